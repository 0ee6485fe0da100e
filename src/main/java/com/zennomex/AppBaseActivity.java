/*
 * Adds nothing to Activity; ChangeLoginPsw extends it as its base class.
 */
package com.zennomex;

import android.app.Activity;

public class AppBaseActivity extends Activity {


}
