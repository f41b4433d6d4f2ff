/*
 * Holds one entry: ids, the mimian and midi texts, the type and mtype strings, a time, and two
 * flags. uid and itime have setters but no getters, so this class only stores them. hasCollection
 * and showMiDi can be changed through setters like the other fields.
 */
package com.lz.localgamecmydr.bean;

public class MiYuBean {
    private int uid;
    private String myid;
    private String mimian;
    private String midi;
    private String type;
    private String mtype;
    private int itime;
    /**
     * Both flags are false on a new bean until something sets them.
     */
    private boolean hasCollection;
    private boolean showMiDi;

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getMyid() {
        return myid;
    }

    public void setMyid(String myid) {
        this.myid = myid;
    }

    public String getMimian() {
        return mimian;
    }

    public void setMimian(String mimian) {
        this.mimian = mimian;
    }

    public String getMidi() {
        return midi;
    }

    public void setMidi(String midi) {
        this.midi = midi;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getMtype() {
        return mtype;
    }

    public void setMtype(String mtype) {
        this.mtype = mtype;
    }

    public void setItime(int itime) {
        this.itime = itime;
    }

    public boolean isHasCollection() {
        return hasCollection;
    }

    public void setHasCollection(boolean hasCollection) {
        this.hasCollection = hasCollection;
    }

    public boolean isShowMiDi() {
        return showMiDi;
    }

    public void setShowMiDi(boolean showMiDi) {
        this.showMiDi = showMiDi;
    }
}
