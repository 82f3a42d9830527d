/*
 * Hosts three swipeable fragment pages in a ViewPager under three text tabs. Tapping a tab jumps
 * the pager to its index. Scrolling slides an underline image in step with the swipe, and
 * selecting a page turns that tab's text green and the others gray. The screen width and the
 * underline's layout params are read once in onCreate and shared with the scroll listener through
 * fields. The back key is not handled here; it becomes a local "exit" broadcast.
 */
package com.dralenia.qwb.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dralenia.qwb.R;
import com.dralenia.qwb.fragment.orderly.AttendanceFragment;
import com.dralenia.qwb.fragment.orderly.DeliveryFragment;
import com.dralenia.qwb.fragment.orderly.PickupFragment;
import com.dralenia.qwb.utils.DensityUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class OrderlyActivity extends FragmentActivity implements View.OnClickListener {
	private ImageView orderly_select_line;
	private ViewPager orderly_viewpager;
	private TextView orderly_attendance_tv;
	private TextView orderly_pickup_tv;
	private TextView orderly_delivery_tv;
	private MyPagerAdapter adapter;
	private MyOnPageChangeListener myOnPageChangeListener;
	private WindowManager wm;
	private int width;
	private RelativeLayout.LayoutParams lpDirection;
	
	private ArrayList<Fragment> fragmentList= new ArrayList<Fragment>();

	// 判断是否退出
	private static Boolean isExit = false;
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_orderly);
		orderly_select_line = (ImageView) findViewById(R.id.orderly_select_line);
		orderly_viewpager=(ViewPager)findViewById(R.id.orderly_viewpager);
		orderly_attendance_tv=(TextView)findViewById(R.id.orderly_attendance_tv);
		orderly_pickup_tv=(TextView)findViewById(R.id.orderly_pickup_tv);
		orderly_delivery_tv=(TextView)findViewById(R.id.orderly_delivery_tv);
		wm=(WindowManager)this.getSystemService(Context.WINDOW_SERVICE);
		width=wm.getDefaultDisplay().getWidth();
		// Kept as a field so onPageScrolled can change this same params object and reapply it on
		// every scroll frame.
		lpDirection=(RelativeLayout.LayoutParams)orderly_select_line.getLayoutParams();
		
		orderly_attendance_tv.setOnClickListener(this);
		orderly_pickup_tv.setOnClickListener(this);
		orderly_delivery_tv.setOnClickListener(this);
		myOnPageChangeListener=new MyOnPageChangeListener();
		fragmentList.clear();
		fragmentList.add( new AttendanceFragment());
		fragmentList.add( new PickupFragment());
		fragmentList.add( new DeliveryFragment());
		adapter= new MyPagerAdapter(getSupportFragmentManager(),fragmentList);
		orderly_viewpager.setAdapter(adapter);
		orderly_viewpager.setOnPageChangeListener(myOnPageChangeListener);
		orderly_viewpager.setCurrentItem(0);
	}
	
	@Override
	public void onClick(View v) {
		// The cases use indexes 0, 1 and 2, matching the order in which the fragments were added
		// to fragmentList.
		switch (v.getId()) {
		case R.id.orderly_attendance_tv:
			orderly_viewpager.setCurrentItem(0);
			break;
		case R.id.orderly_pickup_tv:
			orderly_viewpager.setCurrentItem(1);
			break;
		case R.id.orderly_delivery_tv:
			orderly_viewpager.setCurrentItem(2);
			break;

		default:
			break;
		}
	}
	class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {
			
		}
		/**
		 * Places the underline under the current tab plus the fraction already swiped. width/6 is
		 * the centre of the first of three equal tabs, width/3 is one tab's width, and 30 dp
		 * converted to pixels is subtracted. With width 1080 and 30 dp as 90 px, position 1 half
		 * swiped (offset 0.5) gives 180 - 90 + 180 + 360 = 630 px. width/6 and width/3 are integer
		 * divisions, so any remainder is dropped.
		 */
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			//滑动时引导线的变化
			lpDirection.leftMargin=(int) (width/6-DensityUtil.dip2px(OrderlyActivity.this, 30)+width/3*positionOffset+width/3*position);
			orderly_select_line.setLayoutParams(lpDirection);
		}
		@Override
		public void onPageSelected(int position) {
			// All three tabs are reset to gray first, so for positions 0 to 2 exactly one tab is
			// green afterwards.
			orderly_attendance_tv.setTextColor(getResources().getColor(R.color.gray_deep3));
			orderly_pickup_tv.setTextColor(getResources().getColor(R.color.gray_deep3));
			orderly_delivery_tv.setTextColor(getResources().getColor(R.color.gray_deep3));
			switch (position) {
			case 0:
				orderly_attendance_tv.setTextColor(getResources().getColor(R.color.green));
				break;
			case 1:
				orderly_pickup_tv.setTextColor(getResources().getColor(R.color.green));
				break;
			case 2:
				orderly_delivery_tv.setTextColor(getResources().getColor(R.color.green));
				break;
			default:
				break;
			}
		}
		
	}
	// ViewPager适配器
	class MyPagerAdapter extends FragmentStatePagerAdapter {
		/**
		 * Holds the very list object the activity fills, so later changes to that list are seen
		 * here.
		 */
		private List<Fragment> fragmentList;
		public MyPagerAdapter(FragmentManager fm, List<Fragment> fragmentList) {
			super(fm);
			this.fragmentList = fragmentList;
		}

		@Override
		public Fragment getItem(int arg0) {
			// A null or empty list yields null instead of throwing; otherwise arg0 must be a valid
			// index into the list.
			return (fragmentList == null || fragmentList.size() == 0) ? null : fragmentList.get(arg0);
		}

		@Override
		public int getCount() {
			return (fragmentList == null) ? 0 : fragmentList.size();
		}

		/**
		 * The empty body skips FragmentStatePagerAdapter's own destroyItem, so pages scrolled out
		 * of range are neither removed nor state-saved, and their fragments stay in the fragment
		 * manager.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {

		}

	}
	//activity的按键监听事件
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed and only sends the local "exit" broadcast; this activity does not
		// finish itself and leaves that to any receiver of that action. Other keys get the default
		// handling.
		Log.e(">>>onKeyDown", "onKeyDown");
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			intent.setAction("exit");
			LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	/**
	 * isExit is a static flag shared by all instances of this class. The first call sets it, shows
	 * the toast and schedules a Timer that clears it after 2000 ms on the timer's own thread. A
	 * second call within that window finishes the activity and ends the process with
	 * System.exit(0).
	 */
	private void exitBy2Click(){
		if (!isExit) {
			isExit = true;
			Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
			Timer tExit = new Timer();
			tExit.schedule(new TimerTask() {
				@Override
				public void run() {
					isExit = false; // 取消退出
				}
			}, 2000); // 如果2秒钟内没有按下返回键，则启动定时器取消掉刚才执行的任务
		} else {
			finish();
			System.exit(0);
		}
	}
}
