// Stand-in for the share and third-party sign-in SDK (com.umeng.socialize), which no registry serves.
package com.umeng.socialize.media;

import android.app.Activity;

/** Weibo's share callback screen: with no Weibo app here it receives nothing. */
public class WBShareCallBackActivity extends Activity {
}
