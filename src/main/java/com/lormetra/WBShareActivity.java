/*
 * Empty subclass that inherits all behaviour of the Umeng WBShareCallBackActivity unchanged.
 */
package com.lormetra;

import com.umeng.socialize.media.WBShareCallBackActivity;

public class WBShareActivity extends WBShareCallBackActivity {
}
