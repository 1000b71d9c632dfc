// Stand-in for the share and third-party sign-in SDK (com.umeng.socialize), which no registry serves.
package com.umeng.socialize.shareboard;

/** One button of the share board. */
public class SnsPlatform {
    public String mShowWord;
    public String mKeyword;

    public SnsPlatform(String showWord, String keyword) {
        mShowWord = showWord;
        mKeyword = keyword;
    }
}
