/*
 * Finds the app's launcher activity from its launch intent and sends it in a badge-update
 * broadcast, together with the package name and the count raised to at least 0. With no launch
 * intent or component, nothing is sent.
 */
package com.dorderex.communicate.utils;

import android.content.Context;
import android.content.Intent;

/**
 * 桌面图标未读数角标, 通过启动器的 BADGE_COUNT_UPDATE 广播设置
 */
public class BadgeUtil {

	public static void setBadgeCount(Context context, int count) {
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		if (launch == null || launch.getComponent() == null) {
			return;
		}
		Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
		intent.putExtra("badge_count", Math.max(count, 0));
		intent.putExtra("badge_count_package_name", context.getPackageName());
		intent.putExtra("badge_count_class_name", launch.getComponent().getClassName());
		context.sendBroadcast(intent);
	}
}
