/*
 * Sets up the app's local SQLite file. One shared helper creates six tables whose columns are all
 * varchar, plus an area table that it fills by replaying SQL statements from a bundled asset. Each
 * table's name and column names are string constants in a nested class, and the create statements
 * are built from those constants, so code elsewhere can use the same column names. Android's open
 * helper calls onCreate for a new file and onUpgrade when the stored version is lower than
 * DATABASE_VERSION. Both paths finish with executeAssetsSQL, which needs the Context stored by the
 * constructor to reach the assets.
 */
package com.dralenia.qwb.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Class Name：DBHelper Describe： 数据库管理类
 */
public class DBHelper extends SQLiteOpenHelper {
	// 数据库名称
	public static final String dbName = "hprose.sqlite";
	// 数据库版本
	private static final int DATABASE_VERSION = 2;

	/**
	 * Used only by executeAssetsSQL to open the bundled asset. It is set once in the constructor
	 * and held by the static singleton.
	 */
	private Context context = null;

	// t_user
	String CREATE_TUSER_SQL = "create table " + TABLE_TUSER.TABLE_NAME
			+ "(" + BaseColumns._ID + " integer primary key autoincrement,"
			+ TABLE_TUSER.FIELD_USERID + " varchar,"
			+ TABLE_TUSER.FIELD_USERNAME + " varchar,"
			+ TABLE_TUSER.FIELD_PHONE + " varchar,"
			+ TABLE_TUSER.FIELD_USERTYPEID + " varchar,"
			+ TABLE_TUSER.FIELD_HEADIMG + " varchar,"
			+ TABLE_TUSER.FIELD_REALNAME + " varchar,"
			+ TABLE_TUSER.FIELD_GENDER + " varchar,"
			+ TABLE_TUSER.FIELD_IDNO + " varchar,"
			+ TABLE_TUSER.FIELD_MONEY + " varchar,"
			+ TABLE_TUSER.FIELD_CARDNO + " varchar,"
			+ TABLE_TUSER.FIELD_PROVINCEID + " varchar,"
			+ TABLE_TUSER.FIELD_CITYID + " varchar,"
			+ TABLE_TUSER.FIELD_AREAID + " varchar,"
			+ TABLE_TUSER.FIELD_STREETID + " varchar,"
			+ TABLE_TUSER.FIELD_PROVINCENAME + " varchar,"
			+ TABLE_TUSER.FIELD_CITYNAME + " varchar,"
			+ TABLE_TUSER.FIELD_AREANAME + " varchar,"
			+ TABLE_TUSER.FIELD_ADDRESS + " varchar,"
			+ TABLE_TUSER.FIELD_STRIKERID + " varchar,"
			+ TABLE_TUSER.FIELD_RECIVEORDERNUMBER + " varchar,"
			+ TABLE_TUSER.FIELD_ORDERCREATCOUNT + " varchar,"
			+ TABLE_TUSER.FIELD_CREDIT + " varchar," + TABLE_TUSER.FIELD_STRIKERTYPE + " varchar,"
			+ TABLE_TUSER.FIELD_HOMEPAGEBACKGROUNDURL + " varchar," + TABLE_TUSER.FIELD_EARNMONEY + " varchar,"
			+ TABLE_TUSER.FIELD_SIGNNAME + " varchar," + TABLE_TUSER.FIELD_BONDMONEY + " varchar,"
			+ TABLE_TUSER.FIELD_PRAISE + " varchar,"
			+ TABLE_TUSER.FIELD_ILLEGAL + " varchar,"
			+ TABLE_TUSER.FIELD_WORKINGSTATUS + " varchar,"
			+ TABLE_TUSER.FIELD_EXPENSEMONEY + " varchar," + TABLE_TUSER.FIELD_VALIDITYPERIOD + " varchar)";

	/**
	 * Column names for t_user. CREATE_TUSER_SQL declares every one of them as varchar after the
	 * autoincrement _ID, and SQLite gives that text affinity, so a numeric value such as money is
	 * stored and read back as text.
	 */
	public static final class TABLE_TUSER {
		// 表名
		public static final String TABLE_NAME = "t_user";
		// 字段
		public static final String FIELD_USERID = "userId";
		public static final String FIELD_USERNAME = "userName";
		public static final String FIELD_PHONE = "phone";
		public static final String FIELD_USERTYPEID = "userTypeId";
		public static final String FIELD_HEADIMG = "headImg";
		public static final String FIELD_REALNAME = "realName";
		public static final String FIELD_GENDER = "gender";
		/**
		 * SQLite matches column names without regard to case, so IDno and idno name the same
		 * column in a query.
		 */
		public static final String FIELD_IDNO = "IDno";
		public static final String FIELD_MONEY = "money";
		public static final String FIELD_CARDNO = "cardNo";
		public static final String FIELD_PROVINCEID = "provinceId";
		public static final String FIELD_CITYID = "cityId";
		public static final String FIELD_AREAID = "areaId";
		public static final String FIELD_STREETID = "streetId";
		public static final String FIELD_PROVINCENAME = "provinceName";
		public static final String FIELD_CITYNAME = "cityName";
		public static final String FIELD_AREANAME = "areaName";
		public static final String FIELD_ADDRESS = "address";
		public static final String FIELD_STRIKERID = "strikerId";
		public static final String FIELD_RECIVEORDERNUMBER = "reciveOrderNumber";
		public static final String FIELD_ORDERCREATCOUNT = "orderCreatCount";
		public static final String FIELD_CREDIT = "credit";
		public static final String FIELD_STRIKERTYPE = "strikerType";
		public static final String FIELD_HOMEPAGEBACKGROUNDURL = "homepageBackgroundUrl";
		public static final String FIELD_EARNMONEY = "earnMoney";
		public static final String FIELD_SIGNNAME = "signName";
		public static final String FIELD_BONDMONEY = "bondMoney";
		public static final String FIELD_PRAISE = "praise";
		public static final String FIELD_ILLEGAL = "illegal";
		public static final String FIELD_WORKINGSTATUS = "workingStatus";
		/**
		 * This name is written in snake case, unlike the camel-case names around it, and queries
		 * have to use this exact string.
		 */
		public static final String FIELD_EXPENSEMONEY = "expense_money";
		public static final String FIELD_VALIDITYPERIOD = "validityPeriod";
	}
	
	// t_common_address
	String CREATE_TCOMMONADDRESS_SQL = "create table " + TABLE_TCOMMONADDRESS.TABLE_NAME
			+ "(" + BaseColumns._ID + " integer primary key autoincrement,"
			+ TABLE_TCOMMONADDRESS.FIELD_ID + " varchar,"
			+ TABLE_TCOMMONADDRESS.FIELD_NAME + " varchar,"
			+ TABLE_TCOMMONADDRESS.FIELD_TEL + " varchar,"
			+ TABLE_TCOMMONADDRESS.FIELD_PCD + " varchar,"
			+ TABLE_TCOMMONADDRESS.FIELD_CITYID + " varchar,"
			+ TABLE_TCOMMONADDRESS.FIELD_LNG + " varchar,"
			+ TABLE_TCOMMONADDRESS.FIELD_LAT + " varchar,"
			+ TABLE_TCOMMONADDRESS.FIELD_PLACE + " varchar)";

	/**
	 * Column names for t_common_address. The id column here is a separate value from the table's
	 * own autoincrement _ID, so the two can differ for the same row.
	 */
	public static final class TABLE_TCOMMONADDRESS {
		// 表名
		public static final String TABLE_NAME = "t_common_address";
		// 字段
		public static final String FIELD_ID = "id";
		public static final String FIELD_NAME = "name";
		public static final String FIELD_TEL = "tel";
		public static final String FIELD_PCD = "pcd";
		public static final String FIELD_CITYID = "cityId";
		/**
		 * Longitude and latitude are kept as text, so any numeric comparison or distance
		 * calculation needs a cast or a parse after reading.
		 */
		public static final String FIELD_LNG = "lng";
		public static final String FIELD_LAT = "lat";
		public static final String FIELD_PLACE = "place";
	}

	// t_order_list
	String CREATE_TORDERLIST_SQL = "create table " + TABLE_TORDERLIST.TABLE_NAME
			+ "(" + BaseColumns._ID + " integer primary key autoincrement,"
			+ TABLE_TORDERLIST.FIELD_STRIKERID + " varchar,"
			+ TABLE_TORDERLIST.FIELD_OPERATIONPERSONALID + " varchar,"
			+ TABLE_TORDERLIST.FIELD_ORDERSN + " varchar,"
			+ TABLE_TORDERLIST.FIELD_TYPE + " varchar,"
			+ TABLE_TORDERLIST.FIELD_ORDERCODE + " varchar,"
			+ TABLE_TORDERLIST.FIELD_APPSTATUE + " varchar,"
			+ TABLE_TORDERLIST.FIELD_SENDPERSON + " varchar,"
			+ TABLE_TORDERLIST.FIELD_SENDPHONE + " varchar,"
			+ TABLE_TORDERLIST.FIELD_SENDADDRESS + " varchar,"
			+ TABLE_TORDERLIST.FIELD_SENDLNG + " varchar,"
			+ TABLE_TORDERLIST.FIELD_SENDLAT + " varchar,"
			+ TABLE_TORDERLIST.FIELD_RECEIVEPERSON + " varchar,"
			+ TABLE_TORDERLIST.FIELD_RECEIVEPHONE + " varchar,"
			+ TABLE_TORDERLIST.FIELD_RECEIVEADDRESS + " varchar,"
			+ TABLE_TORDERLIST.FIELD_RECEIVELNG + " varchar,"
			+ TABLE_TORDERLIST.FIELD_RECEIVELAT + " varchar,"
			+ TABLE_TORDERLIST.FIELD_PAYFEE + " varchar,"
			+ TABLE_TORDERLIST.FIELD_FINALAPPFEE + " varchar,"
			+ TABLE_TORDERLIST.FIELD_COMMENT + " varchar,"
			+ TABLE_TORDERLIST.FIELD_RECEIVETIME + " varchar,"
			+ TABLE_TORDERLIST.FIELD_SPENDTIME + " varchar,"
			+ TABLE_TORDERLIST.FIELD_PLANRECEIVETIME + " varchar,"
			+ TABLE_TORDERLIST.FIELD_FINISHRECEIVETIME + " varchar,"
			+ TABLE_TORDERLIST.FIELD_DELAYTIME + " varchar,"
			+ TABLE_TORDERLIST.FIELD_CREATETIME + " varchar,"
			+ TABLE_TORDERLIST.FIELD_REMARK + " varchar,"
			+ TABLE_TORDERLIST.FIELD_STRIKERDETAIL + " varchar)";

	/**
	 * Column names for t_order_list. t_my_order_list declares exactly the same strings in the same
	 * order, so values read from one table with these constants fit the other table's columns
	 * unchanged.
	 */
	public static final class TABLE_TORDERLIST {
		// 表名
		public static final String TABLE_NAME = "t_order_list";
		// 字段
		public static final String FIELD_STRIKERID = "striker_id";
		public static final String FIELD_OPERATIONPERSONALID = "operation_personal_id";
		public static final String FIELD_ORDERSN = "order_sn";
		public static final String FIELD_TYPE = "type";
		public static final String FIELD_ORDERCODE = "order_code";
		public static final String FIELD_APPSTATUE = "app_status";
		public static final String FIELD_SENDPERSON = "send_person";
		public static final String FIELD_SENDPHONE = "send_phone";
		public static final String FIELD_SENDADDRESS = "send_address";
		public static final String FIELD_SENDLNG = "send_lng";
		public static final String FIELD_SENDLAT = "send_lat";
		public static final String FIELD_RECEIVEPERSON = "receive_person";
		public static final String FIELD_RECEIVEPHONE = "receive_phone";
		public static final String FIELD_RECEIVEADDRESS = "receive_address";
		public static final String FIELD_RECEIVELNG = "receive_lng";
		public static final String FIELD_RECEIVELAT = "receive_lat";
		public static final String FIELD_PAYFEE = "pay_fee";
		public static final String FIELD_FINALAPPFEE = "final_app_fee";
		public static final String FIELD_COMMENT = "comment";
		public static final String FIELD_RECEIVETIME = "receive_time";
		public static final String FIELD_SPENDTIME = "spend_time";
		/**
		 * Queries have to use the exact string plan_recevie_time. The same form appears in
		 * finish_recevie_time and in t_my_order_list.
		 */
		public static final String FIELD_PLANRECEIVETIME = "plan_recevie_time";
		public static final String FIELD_FINISHRECEIVETIME = "finish_recevie_time";
		public static final String FIELD_DELAYTIME = "delay_time";
		public static final String FIELD_CREATETIME = "create_time";
		public static final String FIELD_REMARK = "remark";
		public static final String FIELD_STRIKERDETAIL = "striker_detail";
	}
	
	// t_my_order_list
		String CREATE_TMYORDERLIST_SQL = "create table " + TABLE_TMYORDERLIST.TABLE_NAME
				+ "(" + BaseColumns._ID + " integer primary key autoincrement,"
				+ TABLE_TMYORDERLIST.FIELD_STRIKERID + " varchar,"
				+ TABLE_TMYORDERLIST.FIELD_OPERATIONPERSONALID + " varchar,"
				+ TABLE_TMYORDERLIST.FIELD_ORDERSN + " varchar,"
				+ TABLE_TMYORDERLIST.FIELD_TYPE + " varchar,"
				+ TABLE_TMYORDERLIST.FIELD_ORDERCODE + " varchar,"
				+ TABLE_TMYORDERLIST.FIELD_APPSTATUE + " varchar,"
				+ TABLE_TMYORDERLIST.FIELD_SENDPERSON + " varchar,"
				+ TABLE_TMYORDERLIST.FIELD_SENDPHONE + " varchar,"
				+ TABLE_TMYORDERLIST.FIELD_SENDADDRESS + " varchar,"
				+ TABLE_TMYORDERLIST.FIELD_SENDLNG + " varchar,"
				+ TABLE_TMYORDERLIST.FIELD_SENDLAT + " varchar,"
				+ TABLE_TMYORDERLIST.FIELD_RECEIVEPERSON + " varchar,"
				+ TABLE_TMYORDERLIST.FIELD_RECEIVEPHONE + " varchar,"
				+ TABLE_TMYORDERLIST.FIELD_RECEIVEADDRESS + " varchar,"
				+ TABLE_TMYORDERLIST.FIELD_RECEIVELNG + " varchar,"
				+ TABLE_TMYORDERLIST.FIELD_RECEIVELAT + " varchar,"
				+ TABLE_TMYORDERLIST.FIELD_PAYFEE + " varchar,"
				+ TABLE_TMYORDERLIST.FIELD_FINALAPPFEE + " varchar,"
				+ TABLE_TMYORDERLIST.FIELD_COMMENT + " varchar,"
				+ TABLE_TMYORDERLIST.FIELD_RECEIVETIME + " varchar,"
				+ TABLE_TMYORDERLIST.FIELD_SPENDTIME + " varchar,"
				+ TABLE_TMYORDERLIST.FIELD_PLANRECEIVETIME + " varchar,"
				+ TABLE_TMYORDERLIST.FIELD_FINISHRECEIVETIME + " varchar,"
				+ TABLE_TMYORDERLIST.FIELD_DELAYTIME + " varchar,"
				+ TABLE_TMYORDERLIST.FIELD_CREATETIME + " varchar,"
				+ TABLE_TMYORDERLIST.FIELD_REMARK + " varchar,"
				+ TABLE_TMYORDERLIST.FIELD_STRIKERDETAIL + " varchar)";

		/**
		 * Only onCreate creates this table and t_order_list. The version 1 branch of onUpgrade
		 * neither drops nor creates them, so their rows carry through that upgrade.
		 */
		public static final class TABLE_TMYORDERLIST {
			// 表名
			public static final String TABLE_NAME = "t_my_order_list";
			// 字段
			public static final String FIELD_STRIKERID = "striker_id";
			public static final String FIELD_OPERATIONPERSONALID = "operation_personal_id";
			public static final String FIELD_ORDERSN = "order_sn";
			public static final String FIELD_TYPE = "type";
			public static final String FIELD_ORDERCODE = "order_code";
			public static final String FIELD_APPSTATUE = "app_status";
			public static final String FIELD_SENDPERSON = "send_person";
			public static final String FIELD_SENDPHONE = "send_phone";
			public static final String FIELD_SENDADDRESS = "send_address";
			public static final String FIELD_SENDLNG = "send_lng";
			public static final String FIELD_SENDLAT = "send_lat";
			public static final String FIELD_RECEIVEPERSON = "receive_person";
			public static final String FIELD_RECEIVEPHONE = "receive_phone";
			public static final String FIELD_RECEIVEADDRESS = "receive_address";
			public static final String FIELD_RECEIVELNG = "receive_lng";
			public static final String FIELD_RECEIVELAT = "receive_lat";
			public static final String FIELD_PAYFEE = "pay_fee";
			public static final String FIELD_FINALAPPFEE = "final_app_fee";
			public static final String FIELD_COMMENT = "comment";
			public static final String FIELD_RECEIVETIME = "receive_time";
			public static final String FIELD_SPENDTIME = "spend_time";
			public static final String FIELD_PLANRECEIVETIME = "plan_recevie_time";
			public static final String FIELD_FINISHRECEIVETIME = "finish_recevie_time";
			public static final String FIELD_DELAYTIME = "delay_time";
			public static final String FIELD_CREATETIME = "create_time";
			public static final String FIELD_REMARK = "remark";
			public static final String FIELD_STRIKERDETAIL = "striker_detail";
		}

	// t_msg_list
	String CREATE_TMSGLIST_SQL = "create table " + TABLE_TMSGLIST.TABLE_NAME
			+ "(" + BaseColumns._ID + " integer primary key autoincrement,"
			+ TABLE_TMSGLIST.FIELD_USER + " varchar,"
			+ TABLE_TMSGLIST.FIELD_FROM + " varchar,"
			+ TABLE_TMSGLIST.FIELD_TIME + " varchar,"
			+ TABLE_TMSGLIST.FIELD_NICKNAME + " varchar,"
			+ TABLE_TMSGLIST.FIELD_URL + " varchar,"
			+ TABLE_TMSGLIST.FIELD_LASTMSG + " varchar)";

	/**
	 * Column names for t_msg_list. Each row holds a user, a sender id, a time, a nickname, a URL
	 * and the last message, all stored as text.
	 */
	public static final class TABLE_TMSGLIST {
		// 表名
		public static final String TABLE_NAME = "t_msg_list";
		// 字段
		public static final String FIELD_USER = "user";
		/**
		 * The column is fromid rather than from. from is an SQL keyword, so a column with that
		 * bare name would have to be quoted in every statement.
		 */
		public static final String FIELD_FROM = "fromid";
		public static final String FIELD_TIME = "time";
		public static final String FIELD_NICKNAME = "nickname";
		public static final String FIELD_URL = "url";
		public static final String FIELD_LASTMSG = "lastmsg";
	}

	// t_striker
	String CREATE_TSTRIKER_SQL = "create table " + TABLE_TSTRIKER.TABLE_NAME
			+ "(" + BaseColumns._ID + " integer primary key autoincrement,"
			+ TABLE_TSTRIKER.FIELD_STRIKERID + " varchar,"
			+ TABLE_TSTRIKER.FIELD_RECIVEORDERNUMBER + " varchar,"
			+ TABLE_TSTRIKER.FIELD_SIGNNAME + " varchar,"
			+ TABLE_TSTRIKER.FIELD_STRIKERTYPE + " varchar,"
			+ TABLE_TSTRIKER.FIELD_WORKINGSTATUE + " varchar,"
			+ TABLE_TSTRIKER.FIELD_LONGITUDE + " varchar,"
			+ TABLE_TSTRIKER.FIELD_LATITUDE + " varchar,"
			+ TABLE_TSTRIKER.FIELD_HUANXINID + " varchar,"
			+ TABLE_TSTRIKER.FIELD_DISTANCE + " varchar,"
			+ TABLE_TSTRIKER.FIELD_USERNAME + " varchar,"
			+ TABLE_TSTRIKER.FIELD_COLLECTEDNUMBER + " varchar,"
			+ TABLE_TSTRIKER.FIELD_COMMENTNUMBER + " varchar,"
			+ TABLE_TSTRIKER.FIELD_HEADIMG + " varchar,"
			+ TABLE_TSTRIKER.FIELD_FROM + " varchar)";

	/**
	 * Column names for t_striker. The t_striker column is tfrom, which also avoids the bare
	 * keyword from.
	 */
	public static final class TABLE_TSTRIKER {
		// 表名
		public static final String TABLE_NAME = "t_striker";
		// 字段
		public static final String FIELD_STRIKERID = "striker_id";
		public static final String FIELD_RECIVEORDERNUMBER = "recive_order_number";
		public static final String FIELD_SIGNNAME = "sign_name";
		public static final String FIELD_STRIKERTYPE = "striker_type";
		public static final String FIELD_WORKINGSTATUE = "working_status";
		public static final String FIELD_LONGITUDE = "longitude";
		public static final String FIELD_LATITUDE = "latitude";
		public static final String FIELD_HUANXINID = "huanxin_id";
		/**
		 * Distance is stored as text, so ORDER BY on it compares strings. For example, "10" sorts
		 * before "9" unless the query casts it to a number.
		 */
		public static final String FIELD_DISTANCE = "distance";
		public static final String FIELD_USERNAME = "username";
		public static final String FIELD_COLLECTEDNUMBER = "collected_number";
		public static final String FIELD_COMMENTNUMBER = "comment_number";
		public static final String FIELD_HEADIMG = "head_img";
		public static final String FIELD_FROM = "tfrom";
	}
	
	// uc_area
		String CREATE_AREA_SQL = "CREATE TABLE `uc_area` (  " + BaseColumns._ID
				+ " integer primary key autoincrement,  "
				+ "name varchar(255),  "
				+ "parentId int(30),  "
				+ "arrparentId varchar(255),  "
				+ "child varchar(255),  "
				+ "arrchildId varchar(255),  "
				+ "orderId int(30),  "
				+ "code varchar(10),  "
				+ "is_cover int(1))";

	/**
	 * The field is volatile so a thread that skips the lock in getInstance sees a fully built
	 * helper, not a partly initialised one.
	 */
	private static volatile DBHelper instance = null;

	/**
	 * The constructor is private, so getInstance is the only way to build a helper. The name and
	 * version given here decide whether onCreate or onUpgrade runs the first time a caller opens
	 * the database.
	 */
	private DBHelper(Context context) {
		// Passing null for the cursor factory makes the helper use the default cursor.
		super(context, dbName, null, DATABASE_VERSION);
		this.context = context;
	}

	/**
	 * 单例设计模式
	 */
	public static DBHelper getInstance(Context context) {
		// The first check runs without locking, so later calls cost little. The second check
		// inside the lock stops two threads that both saw null from each building a helper.
		if (instance == null) {
			synchronized (DBHelper.class) {
				if (instance == null) {
					// Only the Context from the first call is stored; Contexts passed on later
					// calls are ignored.
					instance = new DBHelper(context);
				}
			}
		}
		return instance;
	}

	/**
	 * 创建数据库表格
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Android runs onCreate inside one transaction, so if any statement here throws, none of
		// the tables are kept and onCreate runs again on the next open.
		db.execSQL(CREATE_TUSER_SQL);
		db.execSQL(CREATE_TCOMMONADDRESS_SQL);
		db.execSQL(CREATE_TMSGLIST_SQL);
		db.execSQL(CREATE_TORDERLIST_SQL);
		db.execSQL(CREATE_TMYORDERLIST_SQL);
		db.execSQL(CREATE_TSTRIKER_SQL);

		// uc_area has to exist before the asset script runs, because that script puts its rows
		// into this table.
		db.execSQL(CREATE_AREA_SQL);
		// An IOException, such as a missing asset, is only logged inside executeAssetsSQL, so
		// creation still completes with uc_area empty. An SQL error in the script instead
		// propagates and undoes the whole creation.
		executeAssetsSQL(db, "uc_area.sql");
	}

	/**
	 * 更新表格时删除
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only an upgrade from version 1 changes anything. For example, old 1 and new 2 enters
		// this branch, while old 2 and new 3 would leave the file untouched because no other
		// branch exists.
		if (oldVersion < newVersion && oldVersion < 2) {
			// Only these three tables are dropped, and all their rows are lost. t_user, t_msg_list
			// and t_common_address are then recreated empty.
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_TUSER.TABLE_NAME);
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_TMSGLIST.TABLE_NAME);
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_TCOMMONADDRESS.TABLE_NAME);
			db.execSQL(CREATE_TUSER_SQL);

			// No drop comes before this line or the t_striker creation, so this branch needs those
			// two tables to be absent from the version 1 file. If either exists, execSQL throws
			// and the upgrade transaction keeps none of this branch's changes.
			db.execSQL(CREATE_AREA_SQL);

			db.execSQL(CREATE_TMSGLIST_SQL);
			db.execSQL(CREATE_TSTRIKER_SQL);
			db.execSQL(CREATE_TCOMMONADDRESS_SQL);
			// This refills uc_area from the same asset that onCreate uses.
			this.executeAssetsSQL(db, "uc_area.sql");
		}
	}

	/**
	 * 读取表格schema
	 */
	private void executeAssetsSQL(SQLiteDatabase db, String schemaName) {
		// The asset is opened through the stored Context. The InputStreamReader is given no
		// charset, so it decodes with the platform default.
		BufferedReader in = null;
		try {
			in = new BufferedReader(new InputStreamReader(this.context
					.getAssets().open(schemaName)));
			String line;
			// Lines are added to the buffer until one ends with a semicolon. They are joined with
			// no separator, so a statement split across lines needs whitespace at a line's end or
			// start. For example, "INSERT INTO uc_area" followed by "VALUES (...);" becomes
			// "INSERT INTO uc_areaVALUES (...)".
			String buffer = "";
			// Any text left in the buffer when the file ends without a final semicolon is never
			// executed.
			while ((line = in.readLine()) != null) {
				buffer += line;
				// Trimming lets trailing spaces after the semicolon still end a statement. A line
				// with anything else after its semicolon does not end one.
				if (line.trim().endsWith(";")) {
					// replace removes every semicolon in the buffer, not only the last one, so a
					// semicolon inside a quoted value is removed as well. execSQL then runs
					// exactly one statement.
					db.execSQL(buffer.replace(";", ""));
					buffer = "";
				}
			}
		} catch (IOException e) {
			// A read failure ends the loop. Statements that already ran stay applied, the rest are
			// skipped, and the only trace is this log entry.
			Log.e(">>>db-error", e.toString());
		} finally {
			try {
				if (in != null) {
					// Closing the BufferedReader also closes the InputStreamReader and the asset
					// stream beneath it.
					in.close();
				}
			} catch (IOException e) {
				// A failure while closing is only logged, so it never hides the outcome of the
				// read loop from the caller.
				Log.e(">>>db-error", e.toString());
			}
		}
	}

}
