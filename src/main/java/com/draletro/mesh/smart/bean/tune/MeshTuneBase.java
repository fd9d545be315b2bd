package com.draletro.mesh.smart.bean.tune;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;

import java.io.Serializable;

/**
 * Row id and tune timestamp shared by the tune tables. A tune, its elements and their effects
 * carry the same timestamp, which is how AppDb finds and deletes them together.
 */
public class MeshTuneBase implements Serializable {

    public static final String COLUMN_MESH_TUNE_TIMESTAMP = "mesh_tune_timestamp";

    @Id
    protected int id;

    @Column(column = COLUMN_MESH_TUNE_TIMESTAMP)
    protected long timestamp;

    public MeshTuneBase() {
    }

    public void setId(int id) {
        this.id = id;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
