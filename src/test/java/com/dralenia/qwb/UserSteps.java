package com.dralenia.qwb;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dralenia.qwb.activity.MainActivity;
import com.dralenia.qwb.activity.MineActivity;

/** Steps shared by the account, launch and profile tests: visible texts, dialogs, the "mine" tab. */
public abstract class UserSteps extends AppHarness {
	static final String PHONE = "13800000001", PWD = "secret1";

	/** Every visible text below the view, '|' separated. */
	static String texts(View v) {
		if (v.getVisibility() != View.VISIBLE) {
			return "";
		}
		if (v instanceof TextView) {
			return ((TextView) v).getText() + "|";
		}
		StringBuilder b = new StringBuilder();
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			b.append(texts(((ViewGroup) v).getChildAt(i)));
		}
		return b.toString();
	}

	/** The dialog a click on the view shows. */
	static <D extends Dialog> D clickDialog(Activity a, int id) throws Exception {
		Dialog old = dialog();
		click(a, id);
		return dialog(old);
	}

	static String texts(Dialog d) {
		return texts(d.getWindow().getDecorView());
	}

	/** The "mine" tab: MineActivity as MainActivity hosts it (LocalActivityManager), shown by its tab button. */
	static MineActivity mine(MainActivity main) throws Exception {
		click(main, R.id.main_mine_rl);
		ViewGroup pager = (ViewGroup) main.findViewById(R.id.main_viewpager);
		View[] head = new View[1];
		waitFor(() -> (head[0] = inTab(pager, R.id.fragment_mine_head_iv)) != null);
		return (MineActivity) head[0].getContext();
	}
}
