/*
 * Holds push data whose field names follow the server's keys, so renaming a field breaks the
 * mapping. There are no setters, so the fields must be filled reflectively, and a list stays null
 * when its key is absent. Only RecGameBean is Parcelable, so a recommended game id can travel in
 * an Intent or Bundle.
 */
package com.gq.hp.downloadlib.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * GetPushData 返回的推送数据：apk 下载、小程序、小游戏与推荐游戏。
 */
public class PushBean {
    private List<ApkBean> apklist;
    private List<XcxBean> xcxlist;
    private List<GameBean> gamelist;
    private List<RecGameBean> recgamelist;

    public List<ApkBean> getApklist() {
        return apklist;
    }

    public List<XcxBean> getXcxlist() {
        return xcxlist;
    }

    public List<GameBean> getGamelist() {
        return gamelist;
    }

    public List<RecGameBean> getRecgamelist() {
        return recgamelist;
    }

    /**
     * The getter names keep the keys' underscores; for example, apk_url is read by getApk_url.
     */
    public static class ApkBean {
        private String app_name;
        private String pg_name;
        private String apk_url;
        private String btn_icon_url;

        public String getApp_name() {
            return app_name;
        }

        public String getPg_name() {
            return pg_name;
        }

        public String getApk_url() {
            return apk_url;
        }

        public String getBtn_icon_url() {
            return btn_icon_url;
        }
    }

    public static class XcxBean {
        private String app_id;
        private String xcx_id;
        private String to_url;
        private String btn_icon_url;

        public String getApp_id() {
            return app_id;
        }

        public String getXcx_id() {
            return xcx_id;
        }

        public String getTo_url() {
            return to_url;
        }

        public String getBtn_icon_url() {
            return btn_icon_url;
        }
    }

    /**
     * Each *_ad field holds one string per ad format, returned as received without parsing.
     */
    public static class GameBean {
        private String app_id;
        private String sdk_id;
        private String app_host;
        private String btn_icon_url;
        private String reward_ad;
        private String full_video_ad;
        private String insert_ad;
        private String banner_ad;
        private String ex_ad;
        private String feed_ad;

        public String getApp_id() {
            return app_id;
        }

        public String getSdk_id() {
            return sdk_id;
        }

        public String getApp_host() {
            return app_host;
        }

        public String getBtn_icon_url() {
            return btn_icon_url;
        }

        public String getReward_ad() {
            return reward_ad;
        }

        public String getFull_video_ad() {
            return full_video_ad;
        }

        public String getInsert_ad() {
            return insert_ad;
        }

        public String getBanner_ad() {
            return banner_ad;
        }

        public String getEx_ad() {
            return ex_ad;
        }

        public String getFeed_ad() {
            return feed_ad;
        }
    }

    /**
     * The whole object is a single string in the parcel. writeToParcel and the Parcel constructor
     * must read and write fields in the same order if more are added.
     */
    public static class RecGameBean implements Parcelable {
        private String game_id;

        /**
         * Only CREATOR uses this constructor, when Android unparcels the object.
         */
        protected RecGameBean(Parcel in) {
            game_id = in.readString();
        }

        public String getGame_id() {
            return game_id;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(game_id);
        }

        @Override
        public int describeContents() {
            // 0 means the parcel holds no file descriptors.
            return 0;
        }

        /**
         * Android looks up this public static field by the name CREATOR when it unparcels the
         * object.
         */
        public static final Creator<RecGameBean> CREATOR = new Creator<RecGameBean>() {
            @Override
            public RecGameBean createFromParcel(Parcel in) {
                return new RecGameBean(in);
            }

            @Override
            public RecGameBean[] newArray(int size) {
                return new RecGameBean[size];
            }
        };
    }
}
