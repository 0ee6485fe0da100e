package com.zennomex.host;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric is the app's host here. Its own TabActivity, ActivityGroup and TabHost shadows fake
 * the tabs and start no tab screens; these empty shadows (named in robolectric.properties) take
 * their place, so the framework's real tab code runs the app's Main screens, and a tab screen
 * finds its Main through getParent().
 */
public class RealTabHost {
	@Implements(TabActivity.class)
	public static class RealTabActivity extends ShadowActivity {
	}

	@Implements(ActivityGroup.class)
	public static class RealActivityGroup extends ShadowActivity {
	}

	/** A tab screen's parent is the Main that holds it, as the framework attached it. */
	@Implements(Activity.class)
	public static class TabScreenParent extends ShadowActivity {
		@RealObject
		private Activity activity;

		@Implementation
		@Override
		protected Activity getParent() {
			Activity parent = ReflectionHelpers.getField(activity, "mParent");
			return parent != null ? parent : super.getParent();
		}
	}

	@Implements(TabHost.class)
	public static class RealTabHostView extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	/** A tab screen is the app's own, never an SDK sandbox's. */
	@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
	public static class NoSdkSandbox {
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
			return false;
		}
	}
}
