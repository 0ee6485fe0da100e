/*
 * Looks up a string meta-data entry declared in the manifest for this app's own package, printing
 * the stack trace and returning null if the package lookup fails.
 */
package com.evralin.tools;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class ReadMetaDataUtil {
	
	public static String getMetaData(Context context, String name) {
		String data = null;

		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			data = info.metaData.getString(name);

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return data;
	}
}
