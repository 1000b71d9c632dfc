/*
 * Parses an image upload answer down to one uuid under body.image.
 */
package com.seldelio.forum.mode;

import com.seldelio.forum.mode.base.BaseResponseHeader;

/**
 * Result of an image upload: body.image.uuid, sent later with the post or reply that uses it.
 */
public class UpdateImageBean extends BaseResponseHeader {

    private BodyBean body;

    public BodyBean getBody() {
        return body;
    }

    public class BodyBean {

        private ImageBean image;

        public ImageBean getImage() {
            return image;
        }
    }

    public class ImageBean {

        /**
         * Null when the key is absent. getImage itself returns null when the image object is
         * missing, so check both before sending the uuid on.
         */
        private String uuid;

        public String getUuid() {
            return uuid;
        }
    }
}
