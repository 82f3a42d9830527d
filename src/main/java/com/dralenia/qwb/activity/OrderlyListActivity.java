/*
 * Hosts three swipeable fragment pages under three tabs. The first tab is a TextView, while the
 * other two are wired as LinearLayouts and recolored through separate TextViews. Tab taps jump the
 * pager to index 0, 1 or 2, and scrolling slides an underline image. Selecting a page turns its
 * tab text green and the others gray, and the back key becomes a local "exit" broadcast.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dralenia.qwb.R;
import com.dralenia.qwb.fragment.list.AmountFragment;
import com.dralenia.qwb.fragment.list.DistanceFragment;
import com.dralenia.qwb.fragment.list.IntelligentFragment;
import com.dralenia.qwb.utils.DensityUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class OrderlyListActivity extends FragmentActivity implements View.OnClickListener {
	private LinearLayout list_distance_ll;
	private TextView list_distance_tv;
	private LinearLayout list_amount_ll;
	private TextView list_amount_tv;
	private ViewPager list_viewpager;
	private ArrayList<Fragment> fragmentList= new ArrayList<Fragment>();
	private TextView list_intelligent_tv;
	private ImageView list_select_line;
	private MyPagerAdapter adapter;
	// 判断是否退出
	private static Boolean isExit = false;
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_list);
		list_intelligent_tv=(TextView)findViewById(R.id.list_intelligent_tv);
		list_distance_ll=(LinearLayout)findViewById(R.id.list_distance_ll);
		list_distance_tv=(TextView)findViewById(R.id.list_distance_tv);
		list_amount_ll=(LinearLayout)findViewById(R.id.list_amount_ll);
		list_amount_tv=(TextView)findViewById(R.id.list_amount_tv);
		list_viewpager=(ViewPager)findViewById(R.id.list_viewpager);
		list_select_line=(ImageView)findViewById(R.id.list_select_line);
		list_intelligent_tv.setOnClickListener(this);
		list_distance_ll.setOnClickListener(this);
		list_amount_ll.setOnClickListener(this);
		fragmentList.clear();
		// The order of these adds fixes the page indexes that onClick and onPageSelected rely on:
		// 0, 1 and 2.
		fragmentList.add(new IntelligentFragment());
		fragmentList.add(new DistanceFragment());
		fragmentList.add(new AmountFragment());
		adapter= new MyPagerAdapter(getSupportFragmentManager(),fragmentList);
		list_viewpager.setAdapter(adapter);
		list_viewpager.setOnPageChangeListener(new MyOnPageChangeListener());
		list_viewpager.setCurrentItem(0);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.list_intelligent_tv:
			list_viewpager.setCurrentItem(0);
			break;
		// The distance and amount tabs listen on their LinearLayouts, so a tap anywhere in that
		// container switches the page.
		case R.id.list_distance_ll:
			
			list_viewpager.setCurrentItem(1);
			break;
		case R.id.list_amount_ll:
			list_viewpager.setCurrentItem(2);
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
		 * Unlike a cached width, the window width and the underline's layout params are looked up
		 * again on every scroll frame.
		 */
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			//滑动时引导线的变化
			WindowManager wm=(WindowManager)OrderlyListActivity.this.getSystemService(Context.WINDOW_SERVICE);
			int width=wm.getDefaultDisplay().getWidth();
			RelativeLayout.LayoutParams lpDirection=(RelativeLayout.LayoutParams)list_select_line.getLayoutParams();
			// width/6 is the first tab's centre, width/3 is one tab's width, and 30 dp in pixels
			// is subtracted. With width 720 and 30 dp as 60 px, position 0 swiped a quarter
			// (offset 0.25) gives 120 - 60 + 60 + 0 = 120 px. width/6 and width/3 are integer
			// divisions, so any remainder is dropped.
			lpDirection.leftMargin=(int) (width/6-DensityUtil.dip2px(OrderlyListActivity.this, 30)+width/3*positionOffset+width/3*position);
			list_select_line.setLayoutParams(lpDirection);
		}
		@Override
		public void onPageSelected(int position) {
			// All three labels are reset to gray first, so for positions 0 to 2 exactly one label
			// is green afterwards.
			list_intelligent_tv.setTextColor(getResources().getColor(R.color.gray_deep3));
			list_distance_tv.setTextColor(getResources().getColor(R.color.gray_deep3));
			list_amount_tv.setTextColor(getResources().getColor(R.color.gray_deep3));
			switch (position) {
			case 0:
				list_intelligent_tv.setTextColor(getResources().getColor(R.color.green));
				break;
			case 1:
				list_distance_tv.setTextColor(getResources().getColor(R.color.green));
				break;
			case 2:
				list_amount_tv.setTextColor(getResources().getColor(R.color.green));
				break;
			default:
				break;
			}
		}
		
	}
	
	// ViewPager适配器
		class MyPagerAdapter extends FragmentStatePagerAdapter {
			/**
			 * Holds the very list object the activity fills, so later changes to that list are
			 * seen here.
			 */
			private List<Fragment> fragmentList;

			public MyPagerAdapter(FragmentManager fm, List<Fragment> fragmentList) {
				super(fm);
				this.fragmentList = fragmentList;
			}

			@Override
			public Fragment getItem(int arg0) {
				// A null or empty list yields null instead of throwing; otherwise arg0 must be a
				// valid index into the list.
				return (fragmentList == null || fragmentList.size() == 0) ? null : fragmentList.get(arg0);
			}

			@Override
			public int getCount() {
				return (fragmentList == null) ? 0 : fragmentList.size();
			}

			/**
			 * The empty body skips FragmentStatePagerAdapter's own destroyItem, so pages scrolled
			 * out of range are neither removed nor state-saved, and their fragments stay in the
			 * fragment manager.
			 */
			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {

			}

		}
		//activity的按键监听事件
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			// Back is consumed and only sends the local "exit" broadcast, without finishing this
			// activity; other keys get the default handling.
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
		 * This isExit is this class's own static flag, separate from any other activity's. The
		 * first call sets it, shows the toast and schedules a Timer that clears it after 2000 ms
		 * on the timer's own thread. A second call within that window finishes the activity and
		 * ends the process with System.exit(0).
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
