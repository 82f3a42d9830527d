package com.dralenia.qwb;

import android.widget.ListView;

import com.dralenia.qwb.utils.MD5Encryption;
import com.dralenia.qwb.utils.TimeUtil;

/** AppHarness plus couriers on duty and orders carried with the owner's QR codes. */
public abstract class SessionHarness extends AppHarness {

	/** Puts a courier on duty at a point of a city. */
	static void onDuty(String sid, String lat, String lng, String city) {
		http().updateWorkingStatus(sid, "1", lng, lat, city);
	}

	/** A courier on duty in Nanjing (city 218) at a point. */
	String courier(String phone, String lat, String lng) {
		String sid = register(phone);
		onDuty(sid, lat, lng, "218");
		return sid;
	}

	/** The courier grabs the order and, when signed, hands it over with the owner's QR codes (as CaptureActivity would). */
	static void carry(String sn, String sid, boolean signed) throws Exception {
		http().getRushOrder(sn, sid);
		for (int step = 0; signed && step < 2; step++) {
			String v = json(http().getRqCode(sn, md5(md5(sn) + TimeUtil.getCodeTime(System.currentTimeMillis())))).getJSONObject("respond").getString("verify");
			String code = md5(md5(sn) + v + "bangni");
			if (step == 0) {
				http().doTakeGoods(sn, code, sid, "1");
			} else {
				http().doSignedGoods(sn, code, sid, "1");
			}
		}
	}

	static String md5(String s) {
		return MD5Encryption.getEncryption(s);
	}

	static void longClick(ListView list, int pos) {
		list.getOnItemLongClickListener().onItemLongClick(list, row(list, pos), pos, pos);
	}
}
