/*
 * Handles Firebase Cloud Messaging data messages by switching on their "type" field. "update"
 * shows a store notice when the sent version differs from the installed versionName. "custom"
 * shows the sent text linked to the sent site. "redirect" only saves the site under "website" in
 * the default shared preferences. Notifications open their URL through an ACTION_VIEW intent and
 * all share one id, so a new one replaces the last.
 */
package com.welrefen.player.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.welrefen.player.R;

import java.util.Map;

public class FireBaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = "FCM Service";
    private String url;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        parseMessage(remoteMessage);
    }


    private void parseMessage(RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();

        String type = data.get("type");
        // Messages with no type, or with a type not listed below, do nothing.
        if (type != null) {

            switch (type) {

                case "update":

                    String updateAvailable=getString(R.string.downloadFor,getString(R.string.app_name),"Google Play");

                    String link=data.get("site");

                    String version=data.get("version");

                    // Any differing version string triggers the notice, even an older one, while a
                    // missing version sends nothing.
                    if (isUpdateRequired(version))
                    sendNotification(updateAvailable,link);
                    break;

                case "custom":

                    String site=data.get("site");
                    String text=data.get("text");

                    sendNotification(text,site);

                    break;


                case "redirect":

                    String website=data.get("site");
                    AmidOruj(website);
                    break;

            }
        }
    }


    /**
     * Uses plain string equality, so "1.2" and "1.2.0" count as different, and it returns false
     * when version is null or the package lookup fails.
     */
    private boolean isUpdateRequired(String version) {


        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            if (version != null && !version.equals(pInfo.versionName)) return true;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return false;
    }

    private void AmidOruj(String website) {

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // commit writes synchronously, so the value is stored before the method returns.
        sharedPreferences.edit().putString("website",website).commit();


    }


    public void sendNotification(String msg,String url) {


        Intent i = new Intent(Intent.ACTION_VIEW);
        if (url != null) i.setData(Uri.parse(url));
        // With FLAG_UPDATE_CURRENT, a matching pending intent that already exists takes this
        // intent's extras instead of keeping its old ones.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setPriority(Notification.PRIORITY_MAX)
                .setLights(Color.argb(255, 162, 33, 255), 800, 2000)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setVibrate(new long[]{200, 200, 200, 200, 200})
                .setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
                .setContentTitle(getString(R.string.app_name))
                .setContentText(msg)
                .setSound(defaultSoundUri)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Id 0 is fixed, so a new notification replaces one still showing.
        notificationManager.notify(0, notificationBuilder.build());
    }
}
