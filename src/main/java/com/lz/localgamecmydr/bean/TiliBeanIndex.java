/*
 * Holds the tili settings for one scene: the scene and its parent_scene, tl_num, tl_num_zs and
 * tl_reset_day. All are strings, so numeric values must be parsed by the reader.
 */
package com.lz.localgamecmydr.bean;

public class TiliBeanIndex {
    private String scene;
    private String parent_scene;
    private String tl_num;
    private String tl_num_zs;
    private String tl_reset_day;

    public String getScene() {
        return scene;
    }

    public String getParent_scene() {
        return parent_scene;
    }

    public String getTl_num() {
        return tl_num;
    }

    public String getTl_num_zs() {
        return tl_num_zs;
    }

    public String getTl_reset_day() {
        return tl_reset_day;
    }
}
