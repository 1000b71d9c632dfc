/*
 * Gson maps a server answer about an account's sign-in methods onto these classes. The header
 * fields come from BaseResponseHeader, and body holds one LoginEmailBean plus a list of
 * OauthLoginsBean, one per provider entry. Nothing here computes anything: callers read body and
 * then its two parts, and each part is null when the answer omits it. The inner classes are
 * non-static, so creating one with new needs an enclosing AccountInfoLoginsBean instance.
 */
package com.seldelio.forum.mode;

import com.seldelio.forum.mode.base.BaseResponseHeader;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class AccountInfoLoginsBean extends BaseResponseHeader {
    private BodyBean body;


    public BodyBean getBody() {
        return body;
    }

    public void setBody(BodyBean body) {
        this.body = body;
    }

    public class BodyBean {
        private LoginEmailBean login_email;
        /**
         * This list is null, not empty, when the answer has no oauth_logins key, so callers must
         * check it before iterating.
         */
        private ArrayList<OauthLoginsBean> oauth_logins;

        public LoginEmailBean getLogin_email() {
            return login_email;
        }

        public void setLogin_email(LoginEmailBean login_email) {
            this.login_email = login_email;
        }

        public ArrayList<OauthLoginsBean> getOauth_logins() {
            return oauth_logins;
        }

        public void setOauth_logins(ArrayList<OauthLoginsBean> oauth_logins) {
            this.oauth_logins = oauth_logins;
        }
    }

    public class LoginEmailBean {
        /**
         * status has the shape of UserBean.CategoryBean, so a change to that class also changes
         * how this field is read.
         */
        private UserBean.CategoryBean status;
        /**
         * value_starred is kept exactly as the answer sends it; no masking or formatting happens
         * here.
         */
        private String value_starred;

        public String getValue_starred() {
            return value_starred;
        }

        public void setValue_starred(String value_starred) {
            this.value_starred = value_starred;
        }

        public UserBean.CategoryBean getStatus() {
            return status;
        }

        public void setStatus(UserBean.CategoryBean status) {
            this.status = status;
        }
    }

    public class OauthLoginsBean {
        /**
         * client_id, client_secret and key are plain strings copied from the answer; nothing here
         * checks or transforms them.
         */
        private String client_id;
        private String client_secret;
        private String key;
        private String name;
        private String url;//认证URL
        /**
         * These JSON keys end in a question mark, which cannot appear in a Java name, so
         * SerializedName ties each key to its field. A missing key leaves its flag false.
         */
        @SerializedName(value = "bindable?")
        private boolean bindable;//是否可以绑定
        @SerializedName(value = "unbindable?")
        private boolean unbindable;//是否可以解绑定
        @SerializedName(value = "already?")
        private boolean already;//是否已经绑定了
        /**
         * oauth_info borrows AccountOauthAuthorizeBean.AauthInfoBean, so it must keep the same
         * shape as that class.
         */
        private AccountOauthAuthorizeBean.AauthInfoBean oauth_info;

        public AccountOauthAuthorizeBean.AauthInfoBean getOauth_info() {
            return oauth_info;
        }

        public void setOauth_info(AccountOauthAuthorizeBean.AauthInfoBean oauth_info) {
            this.oauth_info = oauth_info;
        }

        public String getClient_id() {
            return client_id;
        }

        public void setClient_id(String client_id) {
            this.client_id = client_id;
        }

        public String getClient_secret() {
            return client_secret;
        }

        public void setClient_secret(String client_secret) {
            this.client_secret = client_secret;
        }

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public boolean isBindable() {
            return bindable;
        }

        public void setBindable(boolean bindable) {
            this.bindable = bindable;
        }

        public boolean isUnbindable() {
            return unbindable;
        }

        public void setUnbindable(boolean unbindable) {
            this.unbindable = unbindable;
        }

        public boolean isAlready() {
            return already;
        }

        public void setAlready(boolean already) {
            this.already = already;
        }
    }
}
