package com.pribetix.albumexpert.bean;

import com.google.gson.annotations.SerializedName;
import com.pribetix.albumexpert.db.wallpaper.HttpWallpaperInfo;

import java.util.List;

/**
 * Reply of the wallpaper server (get_data), parsed by HttpHelper with Gson:
 * {"data":{"result":{"wallpaper_group_id":"39","havePrevious":false,"haveNext":true,"data":[...]}}}.
 */
public class LockWallpaperBean {

    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private Result result;

        public Result getResult() {
            return result;
        }
    }

    public static class Result {
        @SerializedName("wallpaper_group_id")
        private String wallpaperGroupId;
        private boolean havePrevious;
        private boolean haveNext;
        private List<HttpWallpaperInfo> data;

        public String getWallpaperGroupId() {
            return wallpaperGroupId;
        }

        public boolean isHavePrevious() {
            return havePrevious;
        }

        public boolean isHaveNext() {
            return haveNext;
        }

        public List<HttpWallpaperInfo> getData() {
            return data;
        }
    }
}
