/*
 * Shows the installed app's versionName under the 版本 label, with a back control that closes the
 * screen.
 */
package com.dralenia.qwb.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dralenia.qwb.R;

/**
 * 关于: the app's name and installed versionName.
 */
public class AboutActivity extends BaseActivity {

	private TextView activity_about_back_tv;
	private TextView activity_about_version_tv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		activity_about_back_tv = (TextView) findViewById(R.id.activity_about_back_tv);
		activity_about_version_tv = (TextView) findViewById(R.id.activity_about_version_tv);
		try {
			// Flags 0 ask getPackageInfo for no extra sections, and versionName needs none. If
			// NameNotFoundException is thrown, the stack trace is printed and the text view keeps
			// the text from the layout.
			activity_about_version_tv.setText("版本 " + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		activity_about_back_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
