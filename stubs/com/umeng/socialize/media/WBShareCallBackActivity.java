// Stand-in for the Umeng social share / sign-in SDK (com.umeng.socialize), which can't be had here.
package com.umeng.socialize.media;

import android.app.Activity;

public class WBShareCallBackActivity extends Activity {
}
