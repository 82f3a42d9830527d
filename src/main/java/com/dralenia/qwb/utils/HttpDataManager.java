/*
 * Wraps the app's server calls behind one process-wide instance. Most methods point the shared
 * Hprose client at a service path under DOMAIN and invoke one remote method with positional string
 * arguments. They log the reply and return it as a raw string; any exception is caught, so a
 * failure reaches the caller as an empty string. The remaining methods send forms or a GET through
 * OkHttp and instead throw IOException on transport errors or a non-2xx status. Every call blocks
 * the calling thread until the server answers, so callers must run them off the Android main
 * thread.
 */
package com.dralenia.qwb.utils;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;

import hprose.client.HproseHttpClient;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HttpDataManager {

	/**
	 * Read from the "qwb.server" system property once, at class load, with a built-in fallback. It
	 * is public and non-final, and every method concatenates it at call time, so reassigning it
	 * redirects all later calls.
	 */
	public static String		DOMAIN = System.getProperty("qwb.server", "https://api.backend.example/api.php");

	/**
	 * One client is shared by every Hprose method. Each method re-targets it with useService right
	 * before invoke, so that pair must stay together and in that order.
	 */
	private HproseHttpClient client;

	/**
	 * volatile makes the double-checked locking in getInstance hand other threads a fully
	 * constructed object.
	 */
	private static volatile HttpDataManager instance;
	/**
	 * Holds the Context from the first getInstance call; no method here reads it.
	 */
	private Context mContext;
	private OkHttpClient okHttpClient;

	private HttpDataManager(Context context) {
		this.client = new HproseHttpClient();
		this.okHttpClient = new OkHttpClient();
		this.mContext = context;
	}

	/**
	 * Only the first caller's Context is stored; later calls return the existing instance and
	 * ignore their argument.
	 */
	public static HttpDataManager getInstance(Context context) {
		if (instance == null) {
			synchronized (HttpDataManager.class) {
				if (instance == null) {
					instance = new HttpDataManager(context);
				}
			}
		}
		return instance;
	}

	/*---------------------------------------------------------订单状态-------------------------------------------------------------*/
	public static String ORDER_STATUS_NO_ORDER 		= "0";//待发单
	/**
	 * Like the status above, each code is a String, so compare codes with equals rather than ==.
	 */
	public static String ORDER_STATUS_NOT_PICK_UP 		= "1";//未取件
	public static String ORDER_STATUS_DISTRIBUTION 		= "2";//配送中
	public static String ORDER_STATUS_NO_SIGN 			= "3";//未签收
	public static String ORDER_STATUS_SIGN 				= "4";//已签收
	public static String ORDER_STATUS_USER_CANCEL 		= "5";//用户取消
	public static String ORDER_STATUS_ADMIN_CANCEL 		= "6";//管理员取消
	public static String ORDER_STATUS_NO_PAY 			= "100";//待付款

	//数据管理方法--------------------------------------------------------------------------------------------------
	/** 用户登陆接口 **/
	public String doLogin(String phone, String password, String clientId) {
		// result is assigned before either log line runs. The second log parses error_msg as a
		// nested JSON string and reads bis_error; if the reply lacks those keys, the exception is
		// caught and the raw reply is still returned.
		String result = "";
		try {
			// Each method re-sets the service path because the shared client may still point at
			// another service from the previous call.
			client.useService(DOMAIN + "/Orderlies/User");
			result = (String) client.invoke("login", new Object[] { phone, password, clientId });
			Log.e(">>>>>>>>>>>doLogin", result);
			Log.e(">>>>>>>>>>>doLogin", JSONObject.parseObject(JSONObject.parseObject(result).get("error_msg").toString()).getString("bis_error"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/** 用户 注册 接口 **/
	public String doRegister(String phone, String password, String vCode) {
		// Same pattern as login: the reply is logged along with its "starts" field, and a parse
		// failure there is swallowed after result is already set.
		String result = "";
		try {
			client.useService(DOMAIN + "/Orderlies/User");
			result = (String) client.invoke("register", new Object[] { phone, password, vCode });
			Log.e(">>>>>>>>>>>doRegister", result);
			Log.e(">>>>>>>>>>>doRegister", JSONObject.parseObject(result).getString("starts"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/** 密码重置 接口 **/
	public String doResetPassword(String phone, String password, String vCode) {
		// Resets the password through the User service. The phone number, new password and
		// verification code are passed in that order.
		String result = "";
		try {
			client.useService(DOMAIN + "/Orderlies/User");
			result = (String) client.invoke("reset_password", new Object[] { phone, password, vCode });
			Log.e(">>>>>>>>>>>doResetPassword", result);
			Log.e(">>>>>>>>>>>doResetPassword", JSONObject.parseObject(result).getString("starts"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Sends the app's version code to checkVersion on the Version service and returns the raw
	 * reply.
	 */
	public String getVersion(String versionCode) {
		String result = "";
		try {
			client.useService(DOMAIN + "/Orderlies/Version");
			result = (String) client.invoke("checkVersion", new Object[] { versionCode });
			Log.e(">>>>>>>>>>>getVersion", result);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/** 获取城市ID **/
	public String getCityNo( String cityName) {
		// Passes the city name to the Area service's cityNo method and returns the raw reply.
		String result = "";
		try {
			client.useService(DOMAIN + "/Orderlies/Area");
			result = (String) client.invoke("cityNo", new Object[] { cityName });
			Log.e(">>>>>>>>>>>getCityNo", result);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/** 通过ID获取城市名 **/
	public String getCityById ( String cityId) {
		// Reverse of getCityNo: looks up a city by its id through city_by_id.
		String result ="";
		try {
			client.useService(DOMAIN + "/Orderlies/Area");
			result = (String) client.invoke("city_by_id", new Object[]{cityId});
			Log.e(">>>>>>>>>>>getCityById", result);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/** 根据城市获取区域信息 **/
	public String getAddress(String city) {
		String result = "";
		try {
			client.useService(DOMAIN + "/Orderlies/Area");
			// Passes the city string as the single argument to the Area service's getAddress
			// method.
			result = (String) client.invoke("getAddress", new Object[] { city });
			Log.e(">>>>>>>>>>>getAddress", result);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/** 发送手机验证码 **/
	public String getVCode(String phone, String type) {
		String result = "";
		try {
			client.useService(DOMAIN + "/Orderlies/User");
			// The type string is passed through unchanged next to the phone number.
			result = (String) client.invoke("vcode", new Object[] { phone, type });
			Log.e(">>>>>>>>>>>getVCode", result);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/** 下单接口 **/
	public String addPlaceOrder(String json) {
		// The whole order travels as one JSON string argument; this method neither builds nor
		// validates it.
		String result = "";
		try {
			client.useService(DOMAIN + "/Orderlies/Orders");
			result = (String) client.invoke("placeOrder", new Object[] { json });
			Log.e(">>>>>>>>addPlaceOrder", result);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/** 人员详情  **/
	public String getUserDetail (String striker_id) {
		String result = "";
		try {
			client.useService(DOMAIN + "/Orderlies/User");
			// Passes only the person's id; the reply is the raw string a caller could parse.
			result = (String) client.invoke("user_detail", new Object[] { striker_id });
			Log.e(">>>>>>>>>getUserDetail", result);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/** 详细订单信息  **/
	public String getOrderDetail (String order_id) {
		String result = "";
		try {
			client.useService(DOMAIN + "/Orderlies/Orders");
			result = (String) client.invoke("order_detail", new Object[] { order_id });
			Log.e(">>>>>>>>>getOrderDetail", result);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/** 抢单  **/
	public String getRushOrder (String order_id, String striker_id) {
		String result = "";
		try {
			client.useService(DOMAIN + "/Orderlies/Orders");
			// The order id comes first and the claiming person's id second, matching rush_order's
			// positional parameters.
			result = (String) client.invoke("rush_order", new Object[] { order_id, striker_id });
			Log.e(">>>>>>>>>getRushOrder", result);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/** 取消订单  **/
	public String doCancelOrder (String order_id, String user_id) {
		String result = "";
		try {
			client.useService(DOMAIN + "/Orderlies/Orders");
			// Cancels on behalf of user_id and returns the server's raw reply.
			result = (String) client.invoke("cancel_order", new Object[] { order_id, user_id });
			Log.e(">>>>>>>>>doCancelOrder", result);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/** 获取订单列表 **/
	public String getOrderList(String userId, String strikerId, String pageStr, String state, String cityid){
		// The positional order differs from the parameter order: state goes third and pageStr
		// sixth. The fourth, fifth and eighth slots are empty strings, and the seventh is the
		// literal "10". Unlike its neighbours, this method does not log the reply.
		String result = "";
		try {
			client.useService(DOMAIN + "/Orderlies/Orders");
			result = (String) client.invoke("order_list", new Object[] { userId, strikerId, state, "", "",pageStr,"10","",cityid });
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
		}
	/** 确认付款  **/
	public String getConfirmPayment (String orderId, String code) {
		String result = "";
		try {
			client.useService(DOMAIN + "/Orderlies/Orders");
			// The second argument is derived from the order id rather than passed in: orderId
			// "8801" is hashed as the string "880110" by MD5Encryption.getEncryption.
			String mCode= MD5Encryption.getEncryption(orderId + "10");
			result = (String) client.invoke("confirm_payment", new Object[] { orderId, mCode });
			Log.e(">>>>>>getConfirmPayment", result);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/** 取件 **/
	public String doTakeGoods(String orderId, String code,String striker_id,String type) {
		String result = "";
		// Logs the code before the call, so it appears in the log even when invoke fails.
		Log.e(">>>>>>getTakeGoods",code);
		try {
			client.useService(DOMAIN + "/Orderlies/Orders");
			// Arguments are the order id, code, person id and type, in that order.
			result = (String) client.invoke("take_goods", new Object[] { orderId, code,striker_id,type });
			Log.e(">>>>>>getTakeGoods",result);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/** 修改密码 **/
	public String doUpdatePassword(String striker_id, String oldPassword, String newPassword) {
		String result = "";
		try {
			client.useService(DOMAIN + "/Orderlies/User");
			// The old password goes second and the new one third.
			result = (String) client.invoke("update_password", new Object[] { striker_id, oldPassword, newPassword });
			Log.e(">>>>>>getUpdatePassword", result);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	/** 签收 **/
	public String doSignedGoods(String orderId, String vCode, String striker_id,String type) {
		String result = "";
		try {
			client.useService(DOMAIN + "/Orderlies/Orders");
			// Same four-argument shape as take_goods, with the verification code in the second
			// slot.
			result = (String) client.invoke("signed_goods", new Object[] { orderId, vCode, striker_id,type });
			Log.e(">>>>>>doSignedGoods",result);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/** 查询周边勤务人员列表（附近勤务）**/
	public String getNearbyStrikersList(String striker_id, String Lng, String Lat, String page, String pagenum, String type, String cityID) {
		String result = "";
		try {
			client.useService(DOMAIN + "/Orderlies/Striker");
			// Longitude precedes latitude in the argument list; swapping Lng and Lat at a call
			// site would shift both.
			result = (String) client.invoke("nearbyStrikersList", new Object[] { striker_id, Lng,Lat,page,pagenum,type,cityID });
			Log.e(">>>>nearbyStrikersList",result);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/** 查询订单数量 **/
	public String getMyOrderCount(String striker_id) {
		String result = "";
		try {
			client.useService(DOMAIN + "/Orderlies/Orders");
			// Takes only the person's id and returns the raw count reply.
			result = (String) client.invoke("getMyOrderCount", new Object[] { striker_id });
			Log.e(">>>getMyOrderCount",result);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/** 查询用户订单信息 **/
	public String getUserOrderInfo(String striker_id) {
		String result = "";
		try {
			client.useService(DOMAIN + "/Orderlies/Orders");
			// Queries the Orders service by person id.
			result = (String) client.invoke("getUserOrderInfo", new Object[] { striker_id });
			Log.e(">>>getUserOrderInfo",result);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/** 修改上班状态**/
	public String updateWorkingStatus(String striker_id, String state,String Lng,String Lat,String cityid) {
		String result = "";
		try {
			client.useService(DOMAIN + "/Orderlies/Striker");
			// Sends the working state together with the current coordinates and city id, longitude
			// first.
			result = (String) client.invoke("updateWorkingStatus", new Object[] { striker_id, state,Lng,Lat,cityid });
			Log.e(">>>updateWorkingStatus",result);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/** 检测客户端ID **/
	public String checkClientId(String client_id, String striker_id) {
		String result = "";
		try {
			client.useService(DOMAIN + "/Orderlies/Version");
			// Pairs the device's client id with the person's id on the Version service.
			result = (String) client.invoke("checkClient_id", new Object[] { client_id, striker_id });
			Log.e(">>>checkClient_id",result);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/** 新增地址**/
	public String addReceiveAddress(String user_id,String user_type_id,String name,String tel,String cityid,String lng,String lat,String place,String address) {
		String result = "";
		try {
			client.useService(DOMAIN + "/Orderlies/Area");
			// The nine arguments are sent in the parameter order, with longitude before latitude.
			result = (String) client.invoke("addReceiveAddress", new Object[] { user_id,user_type_id,name,tel,cityid,lng,lat,place,address });
			Log.e(">>>addReceiveAddress",result);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	/** 地址列表 **/
	public String listReceiveAddress(String user_id,String user_type_id,String page) {
		String result = "";
		try {
			client.useService(DOMAIN + "/Orderlies/Area");
			// A literal "10" follows the page value, as in order_list.
			result = (String) client.invoke("listReceiveAddress", new Object[] { user_id, user_type_id,page, "10" });
			Log.e(">>>listReceiveAddress",result);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/** 删除地址 **/
	public String deleteReceiveAddress(String user_id,String user_type_id,String addressId) {
		String result = "";
		try {
			client.useService(DOMAIN + "/Orderlies/Area");
			// Identifies the address by user, user type and address id.
			result = (String) client.invoke("deleteReceiveAddress", new Object[] { user_id, user_type_id,addressId });
			Log.e(">>>deleteReceiveAddress",result);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/** 保证金充值接口 **/
	public String bondOrder(String striker_id,String num) {
		String result = "";
		try {
			client.useService(DOMAIN + "/Orderlies/Orders");
			// num is passed as a string; no conversion happens here.
			result = (String) client.invoke("bond_order", new Object[] { striker_id,num });
			Log.e(">>>bond_order",result);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	//okhttp----------------------------------------------------------------------------------------------------
	/** 生成保证金充值接口 **/
	public String bondOrderInfo(String out_trade_no) throws IOException {
		// FormBody.Builder.add rejects null values, so every field in these form methods must be
		// non-null or the call throws before any request is sent.
		RequestBody formBody = new FormBody.Builder().add("out_trade_no", out_trade_no).build();
		Request request = new Request.Builder().url(DOMAIN +
				"/Payment/AlipayMobile/bond_order_info").post(formBody).build();
		// execute is synchronous; on Android's main thread it throws NetworkOnMainThreadException.
		Response response = okHttpClient.newCall(request).execute();
		Log.e(">>>bond_order_info",response.toString());
		// Closing the response before throwing frees the connection. The message embeds the
		// response's string form, which includes the status code and URL.
		if (!response.isSuccessful()) {
			response.close();
			throw new IOException("Unexpected code " + response);
		}
			// string() reads the whole body into memory and closes the response, so it can be read
			// only once.
			return	response.body().string();
	}

	/** 修改用户信息 **/
	public String doChangePersonalInfo(String striker_id, String user_id, String user_type_id, String head_img, String province_id,String city_id,	String area_id,	String street_id, String address, String username, String sign_name) throws IOException {
		// Eleven fields posted to change_personal_info; any null among them makes the builder
		// throw.
		RequestBody formBody = new FormBody.Builder()
				.add("striker_id", striker_id)
				.add("user_id", user_id)
				.add("user_type_id",user_type_id)
				.add("head_img", head_img)
				.add("province_id",province_id)
				.add("city_id", city_id)
				.add("area_id",area_id)
				.add("street_id",street_id)
				.add("address",address)
				.add("username",username)
				.add("sign_name", sign_name)
				.build();
		Request request = new Request.Builder()
				.url(DOMAIN + "/Orderlies/Uploads/change_personal_info")
				.post(formBody)
				.build();
		// Same success and error handling as bondOrderInfo.
		Response response = okHttpClient.newCall(request).execute();
		Log.e(">>>doChangePersonalInfo",response.toString());
		if (!response.isSuccessful()) {
			response.close();
			throw new IOException("Unexpected code " + response);
		}
		return	response.body().string();
	}


	/** 用户认证 **/
	public String authentication(String vcode, String photo, String card_positive, String alipay,
								 String striker_id) throws
			IOException {
		// The field order in the form does not have to match the parameter order; the server reads
		// fields by name.
		RequestBody formBody = new FormBody.Builder()
				.add("striker_id", striker_id)
				.add("vcode", vcode)
				.add("photo", photo)
				.add("alipay", alipay)
				.add("card_positive", card_positive)
				.build();
		Request request = new Request.Builder()
				.url(DOMAIN + "/Orderlies/Uploads/authentication")
				.post(formBody)
				.build();
		Response response = okHttpClient.newCall(request).execute();
		Log.e(">>>authentication",response.toString());
		if (!response.isSuccessful()) {
			response.close();
			throw new IOException("Unexpected code " + response);
		}
		// Returns the full body text on any 2xx status.
		return	response.body().string();
	}

	/** 生成勤务账户充值接口 **/
	public String strikerChargeInfo(String user_type_id, String
			charge_fee, String striker_id) throws IOException {
		// striker_id is sent under the key "user_id", not "striker_id".
		RequestBody formBody = new FormBody.Builder()
				.add("user_id", striker_id)
				.add("user_type_id", user_type_id)
				.add("charge_fee", charge_fee)
				.build();
		Request request = new Request.Builder()
				.url(DOMAIN + "/Payment/AlipayMobile/striker_charge_info")
				.post(formBody)
				.build();
		// Blocks until the charge-info reply arrives.
		Response response = okHttpClient.newCall(request).execute();
		Log.e(">>>striker_charge_info",response.toString());
		if (!response.isSuccessful()) {
			response.close();
			throw new IOException("Unexpected code " + response);
		}
		return	response.body().string();
	}

	/** 服务费充值 **/
	public String doStrikerOrderInfo(String out_trade_no)
			throws
			IOException {
		// Posts only the trade number, like bondOrderInfo, but to striker_order_info.
		RequestBody formBody = new FormBody.Builder()
				.add("out_trade_no", out_trade_no)
				.build();
		Request request = new Request.Builder()
				.url(DOMAIN + "/Payment/AlipayMobile/striker_order_info")
				.post(formBody)
				.build();
		Response response = okHttpClient.newCall(request).execute();
		Log.e(">>>doStrikerOrderInfo",response.toString());
		if (!response.isSuccessful()) {
			response.close();
			throw new IOException("Unexpected code " + response);
		}
		return	response.body().string();
	}

	/** 获取二维码 **/
	public String getRqCode(String Order_sn, String code) throws
			IOException {
		// Logs the verification code before sending it.
		Log.e(">>>getQrCode",code);
		// Without post(), OkHttp sends a GET. Order_sn and code are appended to the query string
		// exactly as passed, with no encoding step.
		Request request = new Request.Builder()
				.url(DOMAIN + "/Orderlies/Uploads/qr_code?type=order&order_sn="+ Order_sn +
						"&vcode="+ code).build();
		Response response = okHttpClient.newCall(request).execute();
		Log.e(">>>getRqCode",response.toString());
		if (!response.isSuccessful()) {
			response.close();
			throw new IOException("Unexpected code " + response);
		}
		// Returns the body as text, read once and then closed.
		return	response.body().string();
	}

}
