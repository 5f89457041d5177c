/*
 * Plain holder for one wallpaper entry: a URL, an integer id and a group id kept as text, with a
 * helper that reads the group id as a number.
 */
package com.pribetix.albumexpert.db.wallpaper;

public class HttpWallpaperInfo {

    private String url;
    private int id;
    private String wallpaper_group_id;

    public String getUrl() {
        return this.url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getWallpaperGroupId() {
        return this.wallpaper_group_id;
    }

    public void setWallpaper_group_id(String wallpaper_group_id) {
        this.wallpaper_group_id = wallpaper_group_id;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getIntGroupId() {
        int group_id = 0;
        // Any text that is not a plain integer, including null, falls back to 0: "12" gives 12,
        // while "abc" or null gives 0.
        try {
            group_id = Integer.parseInt(wallpaper_group_id);
        } catch (Exception e){

        }
        return group_id;
    }
}
