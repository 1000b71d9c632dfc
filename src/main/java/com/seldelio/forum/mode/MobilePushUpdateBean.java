/*
 * Parses the user's push switches. Each setting has a key, a description, a tip and its current
 * boolean value.
 */
package com.seldelio.forum.mode;

import com.seldelio.forum.mode.base.BaseResponseHeader;

import java.util.ArrayList;

/**
 * Push settings of the user, read as body.settings. It is not paged.
 */
public class MobilePushUpdateBean extends BaseResponseHeader {

    private BodyBean body;

    public BodyBean getBody() {
        return body;
    }

    public class BodyBean {

        /**
         * The order follows the JSON array.
         */
        private ArrayList<SettingsBean> settings;

        public ArrayList<SettingsBean> getSettings() {
            return settings;
        }
    }

    public class SettingsBean {

        /**
         * Sent back as form[key] when the switch changes.
         */
        private String key;
        private String description;
        private String tip;
        /**
         * A primitive boolean has no null, so an absent key and an explicit false look the same
         * here.
         */
        private boolean value;

        public String getKey() {
            return key;
        }

        public String getDescription() {
            return description;
        }

        public String getTip() {
            return tip;
        }

        public boolean isValue() {
            return value;
        }
    }
}
