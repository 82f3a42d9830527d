/*
 * Posts, cancels and clears status-bar notifications whose tap reopens MainActivity with an order
 * number and a tab index as extras. sendMSG uses msgId both as the notification id and as the
 * PendingIntent request code. So cancelMSG with the same id removes that notification, and each id
 * keeps its own intent extras.
 */
package com.dralenia.qwb.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.dralenia.qwb.R;
import com.dralenia.qwb.activity.MainActivity;

public class NotificationUtil {

    /**
     * 发送消息
     */
    @SuppressWarnings("deprecation")
    public static void sendMSG(Context context, String title, String msg, int msgId, String order_sn,int tab){

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        Intent i = new Intent(context, MainActivity.class);
        i.putExtra("order_sn", order_sn);
        i.putExtra("tab", tab);

        i.addCategory(Intent.CATEGORY_LAUNCHER);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // With FLAG_UPDATE_CURRENT, a second send with the same msgId replaces the earlier
        // order_sn and tab extras in the pending intent, and notify then replaces the notification
        // on screen.
        PendingIntent piIntent = PendingIntent.getActivity(context, msgId, i, PendingIntent.FLAG_UPDATE_CURRENT);

        Notification notification=new Notification.Builder(context)
                .setSmallIcon(R.drawable.ic_launcher)
                .setTicker(msg)
                .setContentTitle(title)
                .setContentText(msg)
                .setContentIntent(piIntent)
                .getNotification();
        //把该系统消息定义为点击就会自动清除
        notification.flags=Notification.FLAG_AUTO_CANCEL;
        //设置默认声音
        notification.defaults=Notification.DEFAULT_SOUND;
        //设置震动
        notification.defaults|=Notification.DEFAULT_VIBRATE;

        manager.notify(msgId, notification);
    }

    public static void cancelMSG(Context context, int msgId) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(msgId);
    }

    public static void cancelAllMSG(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Clears every notification this app has posted, whatever its id.
        manager.cancelAll();
    }

}
