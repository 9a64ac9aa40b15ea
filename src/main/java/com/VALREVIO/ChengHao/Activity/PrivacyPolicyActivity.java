package com.VALREVIO.ChengHao.Activity;

import com.VALREVIO.ChengHao.WifiVersion.Activity.Me.PolicyActivity;

/**
 * The privacy policy page opened from the start screen; it is the same page as PolicyActivity.
 */
public class PrivacyPolicyActivity extends PolicyActivity {
}
