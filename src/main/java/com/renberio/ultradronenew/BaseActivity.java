package com.renberio.ultradronenew;

import android.app.Activity;

/**
 * Common base of the app's full-screen screens.
 */
public class BaseActivity extends Activity {
}
