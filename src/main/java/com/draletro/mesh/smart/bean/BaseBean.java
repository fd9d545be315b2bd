/*
 * Base for stored beans. It holds the xUtils @Id key plus delay fields that @Transient keeps out
 * of the table.
 */
package com.draletro.mesh.smart.bean;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Transient;

import java.io.Serializable;

public abstract class BaseBean implements Serializable {
	@Id
	protected long id;
	
	/**
	 * This is the xUtils annotation, not the Java transient modifier, so Java serialization still
	 * writes these fields.
	 */
	@Transient
	protected int delayId = 0;
	
	@Transient
	protected long delayStartMillisecond = 0;
	
	public long getId() {
		return id;
	}
	
	public void setId(long id) {
		this.id = id;
	}
	
	public int getDelayId() {
		return delayId;
	}
	
	public void setDelayId(int delayId) {
		this.delayId = delayId;
	}
	
	public long getDelayStartMillisecond() {
		return delayStartMillisecond;
	}
	
	public void setDelayStartMillisecond(long delayStartMillisecond) {
		this.delayStartMillisecond = delayStartMillisecond;
	}
}
