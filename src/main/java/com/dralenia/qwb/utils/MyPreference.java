/*
 * Persists app settings and the logged-in user's account data in a single SharedPreferences file,
 * as strings plus one boolean. The file is reached through a lazily created, process-wide
 * instance. Each put writes one key and commits synchronously before returning. Each get reads
 * that key and falls back to a fixed default when the key was never written. Every key is a
 * literal repeated inside its put/get pair, so both methods must keep the same spelling.
 */
package com.dralenia.qwb.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class MyPreference {
    private SharedPreferences userSetting;
    /**
     * volatile makes the instance written inside the synchronized block visible to threads that
     * pass the unsynchronized first check in getInstance.
     */
    private static volatile MyPreference instance;
    private Context context;
    public static final String USER_PREFERENCES = "user_preferences";

    private MyPreference(Context context){
        userSetting = context.getSharedPreferences(MyPreference.USER_PREFERENCES,
                Context.MODE_APPEND);
        this.context = context;
    }

    /**
     * Only the first call's context opens the file and is kept; later calls ignore their context
     * and return the same instance.
     */
    public static MyPreference getInstance(Context context){
        if(instance == null){
            synchronized (MyPreference.class) {
                if(instance == null){
                    instance = new MyPreference(context);
                }
            }
        }
        return instance;
    }

    public void putLat(String lat){
        // commit() writes on the calling thread and its boolean result is discarded; putString
        // with a null value removes the key, so the next getLat returns "0.00" again.
        userSetting.edit().putString("lat", lat).commit();
    }

    public String getLat(){
        return userSetting.getString("lat", "0.00");
    }

    public void putLng(String lng){
        userSetting.edit().putString("lng", lng).commit();
    }

    public String getLng(){
        return userSetting.getString("lng", "0.00");
    }

    public void putCity(String city){
        userSetting.edit().putString("city", city).commit();
    }

    public String getCity(){
        // Defaults differ per key, so a caller testing for an unset value must compare against
        // that key's own default, for example "1" here but "" for getUserId.
        return userSetting.getString("city", "1");
    }
    public void putCityID(String cityID){
        userSetting.edit().putString("cityID", cityID).commit();
    }

    public String getCityID(){
        return userSetting.getString("cityID", "218");
    }
    public void putUserId(String userId){
        userSetting.edit().putString("userId", userId).commit();
    }

    public String getUserId(){
        return userSetting.getString("userId", "");
    }
    public void putURL(String url){
        userSetting.edit().putString("url", url).commit();
    }

    public String getURL(){
        return userSetting.getString("url", "");
    }
    public void putHasNew(boolean hasNew){
        userSetting.edit().putBoolean("hasNew", hasNew).commit();
    }

    public boolean getHasNew(){
        return userSetting.getBoolean("hasNew", false);
    }

    //判断是否实名认证
    public void putIsRealnameAuth(String is_realname_auth){
        userSetting.edit().putString("is_realname_auth", is_realname_auth).commit();
    }
    public String getIsRealnameAuth(){
        // "0" is returned until a value has been stored under is_realname_auth.
        return userSetting.getString("is_realname_auth", "0");
    }
    //当前用户的身份证认证
    public void putCardID(String cardID) {
        userSetting.edit().putString("cardID", cardID).commit();
    }

    public String getCardId() {
        // Reads the same "cardID" key that putCardID writes, despite the different casing in the
        // method name.
        return userSetting.getString("cardID", "1");
    }
    // 当前登录用户的id
    public void putStrikerId(String strikerId) {
        userSetting.edit().putString("strikerId", strikerId).commit();
    }

    public String getStrikerId() {
        return userSetting.getString("strikerId", "");
    }
    //客户端id
    public void putClientId(String clientId) {
        userSetting.edit().putString("clientId", clientId).commit();
    }

    public String getClientId() {
        return userSetting.getString("clientId", "111");
    }
    //用户名称
    public void putLoginName(String loginName){
        userSetting.edit().putString("loginName", loginName).commit();
    }

    public String getLoginName(){
        return userSetting.getString("loginName", "");
    }
    //环信密码
    public void putHuanxinPass(String huanxin_pass){
        userSetting.edit().putString("huanxin_pass", huanxin_pass).commit();
    }

    public String getHuanxinPass(){
        return userSetting.getString("huanxin_pass", "1");
    }
    //登录用户的环信id
    public void putHuanxinId(String huanxin_id){
        userSetting.edit().putString("huanxin_id", huanxin_id).commit();
    }

    public String getHuanxinId(){
        return userSetting.getString("huanxin_id", "1");
    }

    //登录密码
    public void putLoginPassword(String loginPassword){
        userSetting.edit().putString("loginPassword", loginPassword).commit();
    }

    public String getLoginPassword(){
        return userSetting.getString("loginPassword", "");
    }

}
