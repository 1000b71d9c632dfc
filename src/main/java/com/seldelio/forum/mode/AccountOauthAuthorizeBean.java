/*
 * Holds the header plus a single result_key string in the body of an OAuth authorization answer.
 * AauthInfoBean is nested here as a separate shape, and no field of this class refers to it.
 */
package com.seldelio.forum.mode;

import com.seldelio.forum.mode.base.BaseResponseHeader;

/**
 * Result of an OAuth authorization. body.result_key is "binded" when the third-party account is
 * already bound.
 */
public class AccountOauthAuthorizeBean extends BaseResponseHeader {

    private BodyBean body;

    public BodyBean getBody() {
        return body;
    }

    public class BodyBean {

        /**
         * Null when the body lacks this key.
         */
        private String result_key;

        public String getResult_key() {
            return result_key;
        }
    }

    /**
     * The oauth_info of AccountInfoLoginsBean.OauthLoginsBean. strategy_id is RSA text the app
     * decrypts with its public key.
     */
    public class AauthInfoBean {

        private String strategy_id;

        public String getStrategy_id() {
            return strategy_id;
        }
    }
}
