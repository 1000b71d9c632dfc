/*
 * Holds the mobile/system/init answer: about_url, two lucky links, a logo pair and an Android
 * update notice, all read by Gson into nested classes. getLocalInstance rebuilds the whole object
 * from a JSON string stored earlier through SerializableUtile under the name
 * mobile/system/init.json. The answer must have been written there as a String before that method
 * can return anything but null.
 */
package com.seldelio.forum.mode;

import android.content.Context;

import com.seldelio.forum.mode.base.BaseResponseHeader;
import com.seldelio.forum.sharepreferences.SerializableUtile;
import com.google.gson.Gson;

public class MobileSystemInitBean extends BaseResponseHeader {
    private MobileSystemInitBody body;

    /**
     * Returns null when the cache read gives null. Otherwise it casts the value to String and
     * parses it, so a cached object of another type fails the cast and malformed JSON makes Gson
     * throw. Each call parses again; nothing is kept in memory here.
     */
    public static MobileSystemInitBean getLocalInstance(Context context){
        MobileSystemInitBean bean = null;
        // This name must match the one used when the cache was written.
        String jsonString = (String) SerializableUtile.readCacheObject(context,"mobile/system/init.json");
        if(jsonString != null){
            Gson gson = new Gson();
            bean = gson.fromJson(jsonString,MobileSystemInitBean.class);
        }
        return bean;
    }

    public MobileSystemInitBody getBody() {
        return body;
    }

    public void setBody(MobileSystemInitBody body) {
        this.body = body;
    }

    public class MobileSystemInitBody {
        private String about_url;
        private Lucky lucky;
        private AndroidUpdate android;
        private Logo logo;

        public String getAbout_url() {
            return about_url;
        }

        public void setAbout_url(String about_url) {
            this.about_url = about_url;
        }

        public Lucky getLucky() {
            return lucky;
        }

        public void setLucky(Lucky lucky) {
            this.lucky = lucky;
        }

        public AndroidUpdate getAndroid() {
            return android;
        }

        public void setAndroid(AndroidUpdate android) {
            this.android = android;
        }

        public Logo getLogo() {
            return logo;
        }

        public void setLogo(Logo logo) {
            this.logo = logo;
        }
    }

    public class Lucky {
        private String packs_url;
        private String recipes_url;

        public String getPacks_url() {
            return packs_url;
        }

        public void setPacks_url(String packs_url) {
            this.packs_url = packs_url;
        }

        public String getRecipes_url() {
            return recipes_url;
        }

        public void setRecipes_url(String recipes_url) {
            this.recipes_url = recipes_url;
        }
    }

    public class AndroidUpdate {
        private String version;
        /**
         * version is kept as a String while version_value is an int, so only version_value can be
         * compared with numeric operators. A missing key leaves it 0.
         */
        private int version_value;
        /**
         * force_update reads as false when the key is absent.
         */
        private boolean force_update;
        private String url;
        private String description;

        public String getVersion() {
            return version;
        }

        public void setVersion(String version) {
            this.version = version;
        }

        public int getVersion_value() {
            return version_value;
        }

        public void setVersion_value(int version_value) {
            this.version_value = version_value;
        }

        public boolean isForce_update() {
            return force_update;
        }

        public void setForce_update(boolean force_update) {
            this.force_update = force_update;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }
    }

    public class Logo {
        /**
         * small and large are plain strings from the answer; nothing here loads or checks them.
         */
        private String small;
        private String large;

        public String getSmall() {
            return small;
        }

        public void setSmall(String small) {
            this.small = small;
        }

        public String getLarge() {
            return large;
        }

        public void setLarge(String large) {
            this.large = large;
        }
    }
}
