/*
 * Shows a pull-refreshable list whose rows come from the locally stored common-address cursor,
 * rendered by EvaluationAdapter, and re-reads that cursor each time the screen resumes.
 * Long-pressing a row offers four report reasons, and choosing one only shows a toast with the
 * chosen index. Pulling to refresh closes the refresh indicator without reloading any data.
 */
package com.dralenia.qwb.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Toast;

import com.dralenia.qwb.R;
import com.dralenia.qwb.adapter.EvaluationAdapter;
import com.dralenia.qwb.db.DataBaseDataManager;
import com.dralenia.qwb.utils.xlistview.XListView;

public class EvaluationActivity extends BaseActivity implements
		View.OnClickListener {
	private ImageView activity_evaluation_back_iv;
	private XListView activity_evaluation_xlistview;
	private EvaluationAdapter adapter;
	private DataBaseDataManager dataBaseDataManager;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_evaluation);
		dataBaseDataManager = DataBaseDataManager.getInstance(this);
		activity_evaluation_back_iv = (ImageView) findViewById(R.id.activity_evaluation_back_iv);
		activity_evaluation_xlistview = (XListView) findViewById(R.id.activity_evaluation_xlistview);
		// Pull-to-refresh is on, but onRefresh only stops the indicator; load-more stays off.
		activity_evaluation_xlistview.setPullRefreshEnable(true);
		activity_evaluation_xlistview.setPullLoadEnable(false);
		activity_evaluation_xlistview
				.setXListViewListener(new XListView.IXListViewListener() {

					@Override
					public void onRefresh() {
						activity_evaluation_xlistview.stopRefresh();
					}

					@Override
					public void onLoadMore() {
					}
				});
		// Rows come from the same common-address cursor that CommonAddressActivity uses, rendered
		// here through EvaluationAdapter.
		adapter = new EvaluationAdapter(this,
				dataBaseDataManager.getCommonAddress());
		activity_evaluation_xlistview.setAdapter(adapter);
		// listview的长按事件
		activity_evaluation_xlistview
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, int position, long id) {
						String[] items = { "广告或垃圾信息", "色情、淫秽或低俗内容",
								"激进时政或意识形态话题", "其他原因" };
						new AlertDialog.Builder(EvaluationActivity.this)
								.setItems(items,
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												// which is the zero-based index into items, so
												// picking the third reason shows "选择 2".
												Toast.makeText(
														EvaluationActivity.this,
														"选择 " + which,
														Toast.LENGTH_SHORT)
														.show();
											}
										}).setCancelable(true).show();
						return true;
					}
				});
		activity_evaluation_back_iv.setOnClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-reads the cursor on every resume, including the first one right after onCreate, so
		// the cursor passed at construction is replaced at once.
		getData();
	}

	private void getData() {
		adapter.changeCursor(dataBaseDataManager.getCommonAddress());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_evaluation_back_iv:
			finish();
			break;
		default:
			break;
		}
	}
}
