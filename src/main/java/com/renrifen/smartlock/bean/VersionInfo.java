/*
 * Holds the version record the server offers, filled through setters; only level and url can be
 * read back from it.
 */
package com.renrifen.smartlock.bean;

/**
 * The newest app version the server offers. level 0 is a forced update, 1 an optional one.
 */
public class VersionInfo {
    private int code;
    private String name;
    private int type;
    private int level;
    /**
     * Stored as given; getUrl returns null until setUrl is called with a value.
     */
    private String url;
    private String updateInfo;

    public void setCode(int code) {
        this.code = code;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setUpdateInfo(String updateInfo) {
        this.updateInfo = updateInfo;
    }
}
