/*
 * Mutable holder for one video found by the media scan. Only name and duration have getters here,
 * and the adapter reads those two to draw a row.
 */
package com.jalriro.toolset.vdl.models;

public class Model_Video {
    private boolean boolean_selected;
    private String str_path;
    private String str_thumb;
    /**
     * Length as read from the media store; the gallery test stores 65000 and expects 1:05, so it
     * is in milliseconds.
     */
    private int duration;
    private String name;
    private int id;

    public void setBoolean_selected(boolean boolean_selected) {
        this.boolean_selected = boolean_selected;
    }

    public void setStr_path(String str_path) {
        this.str_path = str_path;
    }

    public void setStr_thumb(String str_thumb) {
        this.str_thumb = str_thumb;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setId(int id) {
        this.id = id;
    }
}
