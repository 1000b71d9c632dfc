/*
 * Parses one list of areas under the standard header and a body.areas wrapper. Each area is a
 * code, a name and a country code.
 */
package com.seldelio.forum.mode;

import com.seldelio.forum.mode.base.BaseResponseHeader;

import java.util.ArrayList;

/**
 * One level of the area tree, read as body.areas.entries. It is not paged.
 */
public class AddressBean extends BaseResponseHeader {

    private BodyBean body;

    public BodyBean getBody() {
        return body;
    }

    public class BodyBean {

        private AreasBean areas;

        public AreasBean getAreas() {
            return areas;
        }
    }

    public class AreasBean {

        /**
         * Holds the whole level at once, because no paginate key is read.
         */
        private ArrayList<EntriesBean> entries;

        public ArrayList<EntriesBean> getEntries() {
            return entries;
        }
    }

    public class EntriesBean {

        /**
         * Kept as a string, so the exact text the server sent is preserved.
         */
        private String code;
        private String name;
        /**
         * For example "CN".
         */
        private String country_code;

        public String getCode() {
            return code;
        }

        public String getName() {
            return name;
        }

        public String getCountry_code() {
            return country_code;
        }
    }
}
