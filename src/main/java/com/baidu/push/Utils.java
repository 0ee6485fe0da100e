package com.baidu.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

/**
 * 百度推送的辅助方法。
 */
public class Utils {

    /**
     * PushMessageReceiver.onBind stores the channel id in prefs "bdpush"; an id there means the
     * app is bound, so Main does not start push again.
     */
    public static boolean hasBind(Context context) {
        SharedPreferences sp = context.getSharedPreferences("bdpush", Context.MODE_PRIVATE);
        return !TextUtils.isEmpty(sp.getString("channel_id", null));
    }

    /**
     * 读取AndroidManifest.xml中application的meta-data，没有时返回null。
     */
    public static String getMetaValue(Context context, String metaKey) {
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = ai.metaData;
            if (metaData != null) {
                return metaData.getString(metaKey);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }
}
