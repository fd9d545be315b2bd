/*
 * A preset lighting mood made of a string resource for its name, a packed ARGB color, a level and
 * a drawable resource. xUtils DB annotations map it to the Atmosphere table, and it can be passed
 * between components as a Parcelable. getDefaults builds eight presets, each with level 255. The
 * parcel carries nameId, resId, color and level, but not id, so a rebuilt object has id 0.
 */
package com.draletro.mesh.smart.bean;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;
import com.draletro.mesh.smart.R;

import java.util.ArrayList;
import java.util.List;

@Table(name = "Atmosphere")
public class Atmosphere implements Parcelable {
	/**
	 * The column names are shared by the annotations below and by any queries against this table.
	 */
	public final static String COLUMN_ATMOSPHERE_NAME_ID = "atmosphere_name_id";
	public final static String COLUMN_ATMOSPHERE_COLOR = "atmosphere_color";
	public final static String COLUMN_ATMOSPHERE_LEVEL = "atmosphere_level";
	public final static String COLUMN_ATMOSPHERE_RES_ID = "atmosphere_res_id";

	@Id
	private int id;

	@Column(column = COLUMN_ATMOSPHERE_NAME_ID)
	private int nameId;
	
	/**
	 * Holds a packed ARGB int as produced by Color.parseColor.
	 */
	@Column(column = COLUMN_ATMOSPHERE_COLOR)
	private int color;
	
	@Column(column = COLUMN_ATMOSPHERE_LEVEL)
	private int level;
	
	@Column(column = COLUMN_ATMOSPHERE_RES_ID)
	private int resId;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getNameId() {
		return nameId;
	}

	public void setNameId(int nameId) {
		this.nameId = nameId;
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public int getResId() {
		return resId;
	}

	public void setResId(int resId) {
		this.resId = resId;
	}

	/**
	 * Builds a zeroed object that callers fill through setters, as getDefaults does.
	 */
	public Atmosphere() {
		this(0, 0, 0, 0);
	}
	
	public Atmosphere(int nameId, int color, int level, int resId) {
		super();
		this.nameId = nameId;
		this.color = color;
		this.level = level;
		this.resId = resId;
	}

	/**
	 * Builds a new list on every call, so changing the returned presets does not affect later
	 * calls. The eight entries keep this fixed order.
	 */
	public static List<Atmosphere> getDefaults(){
		List<Atmosphere> atmosphereList = new ArrayList<Atmosphere>();
		// res[0]: #01A0FA res[1]: #FFA314 res[2]: #B0CF2B
		// res[3]: #FAB3B7 res[4]: #50C68C res[5]: #EC0205
		// res[6]: #F15613 res[7]: #64b0e2
		Atmosphere atmosphere1 = new Atmosphere();
		atmosphere1.setLevel(255);
		atmosphere1.setNameId(R.string.lable_atmosphere1);
		// parseColor turns "#RRGGBB" into an opaque ARGB int, so "#01A0FA" becomes 0xFF01A0FA.
		atmosphere1.setColor(Color.parseColor("#01A0FA"));
		atmosphere1.setResId(R.drawable.atmosphere1);
		atmosphereList.add(atmosphere1);
		
		Atmosphere atmosphere2 = new Atmosphere();
		atmosphere2.setLevel(255);
		atmosphere2.setNameId(R.string.lable_atmosphere2);
		atmosphere2.setColor(Color.parseColor("#FFA314"));
		atmosphere2.setResId(R.drawable.atmosphere2);
		atmosphereList.add(atmosphere2);
		
		Atmosphere atmosphere3= new Atmosphere();
		atmosphere3.setLevel(255);
		atmosphere3.setNameId(R.string.lable_atmosphere3);
		atmosphere3.setColor(Color.parseColor("#B0CF2B"));
		atmosphere3.setResId(R.drawable.atmosphere3);
		atmosphereList.add(atmosphere3);
		
		Atmosphere atmosphere4 = new Atmosphere();
		atmosphere4.setLevel(255);
		atmosphere4.setNameId(R.string.lable_atmosphere4);
		atmosphere4.setColor(Color.parseColor("#FAB3B7"));
		atmosphere4.setResId(R.drawable.atmosphere4);
		atmosphereList.add(atmosphere4);
		
		Atmosphere atmosphere5 = new Atmosphere();
		atmosphere5.setLevel(255);
		atmosphere5.setNameId(R.string.lable_atmosphere5);
		atmosphere5.setColor(Color.parseColor("#50C68C"));
		atmosphere5.setResId(R.drawable.atmosphere5);
		atmosphereList.add(atmosphere5);
		
		Atmosphere atmosphere6 = new Atmosphere();
		atmosphere6.setLevel(255);
		atmosphere6.setNameId(R.string.lable_atmosphere6);
		atmosphere6.setColor(Color.parseColor("#EC0205"));
		atmosphere6.setResId(R.drawable.atmosphere6);
		atmosphereList.add(atmosphere6);
		
		Atmosphere atmosphere7 = new Atmosphere();
		atmosphere7.setLevel(255);
		atmosphere7.setNameId(R.string.lable_atmosphere7);
		atmosphere7.setColor(Color.parseColor("#F15613"));
		atmosphere7.setResId(R.drawable.atmosphere7);
		atmosphereList.add(atmosphere7);
		
		Atmosphere atmosphere8 = new Atmosphere();
		atmosphere8.setLevel(255);
		atmosphere8.setNameId(R.string.lable_atmosphere8);
		// parseColor accepts lowercase hex digits the same way as uppercase.
		atmosphere8.setColor(Color.parseColor("#64b0e2"));
		atmosphere8.setResId(R.drawable.atmosphere8);
		atmosphereList.add(atmosphere8);
		
		return atmosphereList;
	}

	@Override
	public int describeContents() {
		// 0 because no file descriptors are written into the parcel.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order must match the reads in the Parcel constructor exactly. id is not
		// written.
		dest.writeInt(this.nameId);
		dest.writeInt(this.resId);
		dest.writeInt(this.color);
		dest.writeInt(this.level);
	}

	/**
	 * Android uses CREATOR to rebuild instances and arrays from a Parcel.
	 */
	public static final Parcelable.Creator<Atmosphere> CREATOR = new Parcelable.Creator<Atmosphere>() {
		@Override
		public Atmosphere createFromParcel(Parcel source) {
			return new Atmosphere(source);
		}

		@Override
		public Atmosphere[] newArray(int size) {
			return new Atmosphere[size];
		}
	};

	/**
	 * Reads the fields in the order writeToParcel wrote them, and id keeps its default 0.
	 */
	protected Atmosphere(Parcel in) {
		this.nameId = in.readInt();
		this.resId = in.readInt();
		this.color = in.readInt();
		this.level = in.readInt();
	}
}
