/*
 * Records the lock for one scene: the scene, its lock type and whether it is unlocked. All three
 * fields have setters, and unlock defaults to false, so a new bean starts locked.
 */
package com.lz.localgamecmydr.bean;

public class LockPointBean {
    private String scene;
    private String locktype;
    private boolean unlock;

    public String getScene() {
        return scene;
    }

    public void setScene(String scene) {
        this.scene = scene;
    }

    public String getLocktype() {
        return locktype;
    }

    public void setLocktype(String locktype) {
        this.locktype = locktype;
    }

    public boolean isUnlock() {
        return unlock;
    }

    public void setUnlock(boolean unlock) {
        this.unlock = unlock;
    }
}
