/*
 * Supplies the header that every response bean shares: a status string, a numeric code, a message
 * and the signed-in account. The body is left to subclasses. Code that needs only the outcome can
 * read getHeader alone.
 */
package com.seldelio.forum.mode.base;

/**
 * Every response is {"header": {...}, "body": {...}}. Response beans extend this class and add
 * their own body. It is concrete, so a call whose body is not read parses into it directly.
 * Subclasses must not declare a field named header, or Gson rejects the duplicate key.
 */
public class BaseResponseHeader {

    /**
     * Null when the answer has no header key, so getHeader().getStatus() needs a guard.
     */
    private HeaderBean header;

    public HeaderBean getHeader() {
        return header;
    }

    public class HeaderBean {

        /**
         * "ok" on success, "error" on failure.
         */
        private String status;
        /**
         * 0 on success, else the HTTP status code.
         */
        private int code;
        /**
         * Readable text, shown to the user on failure.
         */
        private String message;
        /**
         * The signed-in account, null when nobody is signed in.
         */
        private CurrentAccountBean current_account;

        public String getStatus() {
            return status;
        }

        /**
         * Returns 0 both on success and when the key is missing, because code is a primitive int.
         * Compare status to tell the two cases apart.
         */
        public int getCode() {
            return code;
        }

        public String getMessage() {
            return message;
        }

        public CurrentAccountBean getCurrent_account() {
            return current_account;
        }
    }

    public class CurrentAccountBean {

        /**
         * Only uuid and nick_name are mapped. Gson ignores any other account keys in the header.
         */
        private String uuid;
        private String nick_name;

        public String getUuid() {
            return uuid;
        }

        public String getNick_name() {
            return nick_name;
        }
    }
}
