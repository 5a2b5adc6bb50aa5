// Stand-in for the analytics SDK; this build sends no analytics, so its one call does nothing.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
	public static void updateOnlineConfig(Context context) {
	}
}
