/*
 * Stores a gateway account's mail, password and last-update timestamp as a database table row
 * keyed by mail, with a login flag that is left out of the table. The two-argument constructor and
 * update() stamp the current time. All four fields, the login flag included, pass through an
 * Android Parcel in a fixed order.
 */
package com.draletro.mesh.smart.bean.gateway;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Transient;

@Table(name = UserGateway.TABLE_USER_GATEWAY)
public class UserGateway implements Parcelable {

    public final static String TABLE_USER_GATEWAY = "UserGateway";
    public final static String COLUMN_USER_MAIL = "mail";
    public final static String COLUMN_USER_PASSWORD = "password";
    public final static String COLUMN_USER_TIMESTAMP = "timestamp";

    /**
     * Mail is the row id, so only one stored row can exist per mail.
     */
    @Id
    @Column(column = COLUMN_USER_MAIL)
    private String mail;

    @Column(column = COLUMN_USER_PASSWORD)
    private String pwd;


    /**
     * Stays 0 when the no-argument constructor is used; it is set to the current time in
     * milliseconds only by the two-argument constructor, update() or the setter.
     */
    @Column(column = COLUMN_USER_TIMESTAMP)
    private long timestamp = 0;

    /**
     * Transient, so it is not stored in the table and reads as false on a loaded row, yet it is
     * still written to and read from the Parcel.
     */
    @Transient
    private boolean login = false;


    public UserGateway() {

    }

    public UserGateway(String mail, String pwd) {
        this.mail = mail;
        this.pwd = pwd;
        this.timestamp = System.currentTimeMillis();
    }

    public String getMail() {
        return mail;
    }

    public void setMail(String mail) {
        this.mail = mail;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public void update() {
        timestamp = System.currentTimeMillis();
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public boolean isLogin() {
        return login;
    }

    public void setLogin(boolean login) {
        this.login = login;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mail);
        dest.writeString(this.pwd);
        dest.writeLong(this.timestamp);
        dest.writeByte(this.login ? (byte) 1 : (byte) 0);
    }

    /**
     * Reads mail, password, timestamp and then the login byte, the exact order writeToParcel
     * writes them.
     */
    protected UserGateway(Parcel in) {
        this.mail = in.readString();
        this.pwd = in.readString();
        this.timestamp = in.readLong();
        this.login = in.readByte() != 0;
    }

    public static final Creator<UserGateway> CREATOR = new Creator<UserGateway>() {
        @Override
        public UserGateway createFromParcel(Parcel source) {
            return new UserGateway(source);
        }

        @Override
        public UserGateway[] newArray(int size) {
            return new UserGateway[size];
        }
    };
}
