/*
 * Shows the user's orders as eight swipeable pages, one fragment per order state, with a scrolling
 * tab strip above them. onCreate joins the strip and the ViewPager in an IndicatorViewPager. It
 * fills fragmentList in the same order as the CONTENT titles and hands both to OrderAdapter, which
 * serves each tab title and each page by the same index. The starting page comes from the
 * launching intent's "page" extra, and the back icon closes the screen.
 */
package com.dralenia.qwb.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralenia.qwb.R;
import com.dralenia.qwb.fragment.myorder.MyAdminCancelFragment;
import com.dralenia.qwb.fragment.myorder.MyDistributionOrderFragment;
import com.dralenia.qwb.fragment.myorder.MyNoOrderFragment;
import com.dralenia.qwb.fragment.myorder.MyNoPayFragment;
import com.dralenia.qwb.fragment.myorder.MyNoPickOrderFragment;
import com.dralenia.qwb.fragment.myorder.MyNoSignOrderFragment;
import com.dralenia.qwb.fragment.myorder.MySignOrderFragment;
import com.dralenia.qwb.fragment.myorder.MyUserCancelFragment;
import com.dralenia.qwb.utils.DensityUtil;
import com.shizhefei.view.indicator.IndicatorViewPager;
import com.shizhefei.view.indicator.ScrollIndicatorView;
import com.shizhefei.view.indicator.slidebar.ColorBar;
import com.shizhefei.view.indicator.slidebar.ScrollBar;
import com.shizhefei.view.indicator.transition.OnTransitionTextListener;

import java.util.ArrayList;

/**
 * 我的订单
 */
public class MyOrderActivity extends BaseActivity implements View.OnClickListener{
	private ImageView activity_my_order_back_iv;
	private ScrollIndicatorView indicator;
	private LayoutInflater inflate;
	private IndicatorViewPager  indicatorViewPager;
	private ViewPager orderly_viewpager;
	//某个订单的状态在此处切换，或是调到某个状态
	private int page=0;
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_order);
		orderly_viewpager=(ViewPager)findViewById(R.id.orderly_viewpager);
		inflate = LayoutInflater.from(getApplicationContext());
		indicator = (ScrollIndicatorView)findViewById(R.id.activity_my_order_indicator);
		// The strip gets a green 2 dp bar floating at the bottom under the selected tab, and tab
		// text shifts between green for the selected tab and gray for the others as pages scroll.
		indicator.setScrollBar(new ColorBar(this, this.getResources().getColor(R.color.green),  DensityUtil.dip2px(this, 2), ScrollBar.Gravity.BOTTOM_FLOAT));
		indicator.setOnTransitionListener(new OnTransitionTextListener().setColorId(this, R.color.green, R.color.gray_deep3));
		activity_my_order_back_iv=(ImageView)findViewById(R.id.activity_my_order_back_iv);
		activity_my_order_back_iv.setOnClickListener(this);
		// Index into the eight states in CONTENT order, so 0 opens the unpaid page and 7 the
		// system-cancelled page; a missing extra gives 0.
		page=this.getIntent().getIntExtra("page",0);
		fragmentList=new ArrayList<Fragment>();
		fragmentList.clear();
		// The order of these adds must match CONTENT, because the adapter fetches a tab title and
		// its fragment with the same position.
		fragmentList.add(new MyNoPayFragment());
		fragmentList.add(new MyNoOrderFragment());
		fragmentList.add(new MyNoPickOrderFragment());
		fragmentList.add(new MyDistributionOrderFragment());
		fragmentList.add(new MyNoSignOrderFragment());
		fragmentList.add(new MySignOrderFragment());
		fragmentList.add(new MyUserCancelFragment());
		fragmentList.add(new MyAdminCancelFragment());
		adapter= new OrderAdapter(getSupportFragmentManager());
		indicatorViewPager = new IndicatorViewPager(indicator, orderly_viewpager);
		indicatorViewPager.setAdapter(adapter);
		//某个订单的状态在此处切换，或是调到某个状态
		indicatorViewPager.setCurrentItem(page,true);
	}
	private ArrayList<Fragment> fragmentList=new ArrayList<Fragment>();
	private OrderAdapter adapter;
	private static final String[]  CONTENT =new String[]{"未付款", "未接单", "待取货", "配送中", "拒签", "已签收", "用户取消", "系统取消"};
	private class OrderAdapter extends IndicatorViewPager.IndicatorFragmentPagerAdapter {
		public OrderAdapter(FragmentManager fragmentManager) {
			super(fragmentManager);
		}
		@Override
		public int getCount() {
			return CONTENT.length;
		}
		@Override
		public View getViewForTab(int position, View convertView, ViewGroup container) {
			if (convertView == null) {
				// The tab_top layout's root must be a TextView, since it is cast to one just
				// below; a recycled convertView is reused as it is and only its text is replaced.
				convertView = inflate.inflate(R.layout.tab_top, container, false);
			}
			TextView textView = (TextView) convertView;
			// The modulo keeps the index inside the eight titles; for example, position 9 would
			// show CONTENT[1].
			textView.setText(CONTENT[position % CONTENT.length]);
			return convertView;
		}
		@Override
		public Fragment getFragmentForPage(int position) {
			// Returns the instance built in onCreate rather than a new one, so each position
			// always maps to the same fragment object.
			return fragmentList.get(position);
		}
		@Override
		public int getItemPosition(Object object) {
			// Reporting POSITION_NONE tells the pager that no existing page keeps its place, so
			// any data-set change rebuilds the pages instead of reusing them.
			return FragmentPagerAdapter.POSITION_NONE;
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_my_order_back_iv:
			this.finish();
			break;
		default:
			break;
		}
	}

}
