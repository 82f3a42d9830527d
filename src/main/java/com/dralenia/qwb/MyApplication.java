/*
 * Sets up app-wide services when the app starts. It stores the image loader singleton in a static
 * field and initialises the Baidu map SDK. The Hyphenate chat client is initialised only in the
 * main process, whose name equals the package name. EaseUI is initialised afterwards in onCreate.
 */
package com.dralenia.qwb;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Application;
import android.content.Context;
import android.os.Process;
import android.util.Log;

import com.baidu.mapapi.SDKInitializer;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMOptions;
import com.hyphenate.easeui.controller.EaseUI;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Iterator;
import java.util.List;

public class MyApplication extends Application {
	/**
	 * Static so any class can reach the loader without a context; it is null until onCreate has
	 * run.
	 */
	public static ImageLoader imageLoader;

	@Override
	public void onCreate() {
		super.onCreate();
		imageLoader = ImageLoader.getInstance();
		// 在使用SDK各组件之前初始化context信息，传入ApplicationContext
		SDKInitializer.initialize(getApplicationContext());
		initHyphenate();
		EMOptions mEMOptions = new EMOptions();
		mEMOptions.setAcceptInvitationAlways(false);
		EaseUI.getInstance().init(getApplicationContext(), mEMOptions);
	}

	/**
	 * Android runs onCreate once per process, so the process name is looked up by pid. A null
	 * name, or one that differs from the package name, returns before the chat client is touched.
	 */
	private void initHyphenate(){
		EMOptions mEMOptions = new EMOptions();
		int pid = Process.myPid();
		String processAppName = getAppName(pid);
		// 如果app启用了远程的service，此application:onCreate会被调用2次
		// 为了防止环信SDK被初始化2次，加此判断会保证SDK被初始化1次
		// 默认的app会在以包名为默认的process name下运行，如果查到的process name不是app的process name就立即返回
		if (processAppName == null || !processAppName.equalsIgnoreCase(this.getPackageName())) {
			Log.e("MyApplication", "enter the service process!");
			return;
		}
		//初始化
		EMClient.getInstance().init(this, mEMOptions);
		// 在做打包混淆时，关闭debug模式，避免消耗不必要的资源
		EMClient.getInstance().setDebugMode(true);
	}
	/**
	 * Scans the running processes for the given pid and returns that entry's process name, or null
	 * when no entry matches.
	 */
	private String getAppName(int pID) {
		String processName = null;
		ActivityManager am = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningAppProcessInfo> l = am.getRunningAppProcesses();
		Iterator<RunningAppProcessInfo> i = l.iterator();
		while (i.hasNext()) {
			RunningAppProcessInfo info = i.next();
			try {
				if (info.pid == pID) {
					processName = info.processName;
					return processName;
				}
			} catch (Exception e) {
			}
		}
		return processName;
	}

}
