/*
 * Empty base activity the app's screens extend; it adds nothing to Activity.
 */
package com.lanletia;

import android.app.Activity;

public class AppBaseActivity extends Activity {

}
