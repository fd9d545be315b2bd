package com.draletro.mesh.smart.bean.rhythm;

import java.io.Serializable;

/**
 * A track found in MediaStore: title, file path, artist and duration in milliseconds (0 when the
 * lister did not read it).
 */
public class MusicItem implements Serializable {

    private final String name;
    private final String path;
    private final String author;
    private final int duration;

    public MusicItem(String name, String path, String author) {
        this(name, path, author, 0);
    }

    public MusicItem(String name, String path, String author, int duration) {
        this.name = name;
        this.path = path;
        this.author = author;
        this.duration = duration;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public String getAuthor() {
        return author;
    }

    public int getDuration() {
        return duration;
    }
}
