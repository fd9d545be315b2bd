package com.draletro.mesh.smart.bean;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

import java.io.Serializable;

/**
 * A mesh region, stored in table MeshShare. The user name is the mesh name and the user key the
 * mesh password. A high-grade region may be shared and changed; a low-grade one, imported from a
 * low-grade QR code, may only be used.
 */
@Table(name = MeshShare.TABLE_MESH_SHARE)
public class MeshShare implements Serializable {

    public static final String TABLE_MESH_SHARE = "MeshShare";
    public static final String COLUMN_MESH_SHARE_NAME = "mesh_share_name";
    public static final String COLUMN_MESH_SHARE_USER_NAME = "mesh_share_user_name";
    public static final String COLUMN_MESH_SHARE_USER_KEY = "mesh_share_user_key";
    public static final String COLUMN_MESH_SHARE_GRADE = "mesh_share_grade";
    public static final String COLUMN_MESH_SHARE_FROM = "mesh_share_from";
    public static final String COLUMN_MESH_SHARE_ENABLE = "mesh_share_enable";
    public static final String COLUMN_MESH_SHARE_TIMESTAMP = "mesh_share_timestamp";

    /** Grades as carried in the QR code: 0 low, 1 high. */
    public static final int GRADE_LOW = 0;
    public static final int GRADE_HIGH = 1;

    @Id
    private int id;

    @Column(column = COLUMN_MESH_SHARE_NAME)
    private String name;

    @Column(column = COLUMN_MESH_SHARE_USER_NAME)
    private String userName;

    @Column(column = COLUMN_MESH_SHARE_USER_KEY)
    private String userKey;

    @Column(column = COLUMN_MESH_SHARE_GRADE)
    private int grade;

    /** 0 when created on this phone, 1 when imported from a QR code. */
    @Column(column = COLUMN_MESH_SHARE_FROM)
    private int from;

    @Column(column = COLUMN_MESH_SHARE_ENABLE)
    private boolean enable;

    /** Last use in milliseconds; the newest region is the one searched at start. */
    @Column(column = COLUMN_MESH_SHARE_TIMESTAMP)
    private long timestamp;

    public MeshShare() {
    }

    /**
     * A region made on this phone: high grade, enabled, stamped now.
     */
    public MeshShare(String userName, String userKey) {
        this.userName = userName;
        this.userKey = userKey;
        this.grade = GRADE_HIGH;
        this.from = 0;
        this.enable = true;
        this.timestamp = System.currentTimeMillis();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserKey() {
        return userKey;
    }

    public void setGrade(int grade) {
        this.grade = grade;
    }

    public boolean isHighGrade() {
        return grade == GRADE_HIGH;
    }

    public boolean isLowGrade() {
        return grade == GRADE_LOW;
    }

    public void setFrom(int from) {
        this.from = from;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
