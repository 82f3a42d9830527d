/*
 * Common base class for the app's screens, adding nothing to FragmentActivity.
 */
package com.dralenia.qwb.activity;

import android.support.v4.app.FragmentActivity;

public class BaseActivity extends FragmentActivity {
	
}
