/*
 * Shows a system notification built from pipe-separated text in the launching intent, then closes
 * without setting any layout. The text splits into a title, a body and a target package. Tapping
 * the notification opens that package's store page, through the store app when it is installed and
 * through the web page otherwise.
 */
package com.fenravo.play.image2emoji;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import java.util.regex.Pattern;

public class notifi extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The push host starts this screen with the message in the extra "message".
        run(getIntent().getStringExtra("message"));
        finish();
    }

    public void run(String message) {

        // A launch without the extra does nothing, and the screen just closes.
        if (message!=null) {
            Log.w("notiti", message);
            String title = "";
            String contents = "";
            String uri_app = "";
            // split takes a regex, so the bar is quoted to match it literally. For example,
            // "Sale|Half off" gives title Sale, body Half off and this app as the target. Trailing
            // empty parts are dropped, so "Sale||" has one token.
            String[] token = message.split(Pattern.quote("|"));

            title = token[0].trim();
            if (token.length > 1) {
                contents = token[1].trim();
            }
            if (token.length > 2) {
                uri_app = token[2].trim();
            }
            // A missing or blank third part points the notification at this app's own store page.
            if (uri_app.equals("")) {
                uri_app = this.getPackageName();
            }
            Log.w("notiti", contents);
            Log.w("notiti", title);
            Log.w("notiti", uri_app);

            sendNotification(contents, title, uri_app);
        }
    }

    public void sendNotification(String contents, String title, String uri_app) {
        Intent i = null;

        PackageManager manager = this.getPackageManager();
        // getPackageInfo throws NameNotFoundException when the store app is absent, which selects
        // the web link instead.
        try {
            manager.getPackageInfo(
                    "com.android.vending", 0);
            i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + uri_app));
        } catch (PackageManager.NameNotFoundException e) {
            i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + uri_app));
        }
        String chanel_id = "Main";
        int notifi_id = 1020;
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 1, i, 0);

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // From Android O on, a notification needs a channel to be shown; creating a channel that
        // already exists changes nothing, so this runs on every call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(
                    chanel_id,
                    "Channel info",
                    NotificationManager.IMPORTANCE_DEFAULT
            );
            notificationManager.createNotificationChannel(channel);
        }
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, chanel_id)
                .setSmallIcon(R.drawable.x_0x2ca0e3)
                .setContentTitle(title)
                .setContentText(contents)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);
        // The fixed id 1020 replaces any earlier notification from this class instead of adding
        // another.
        notificationManager.notify(notifi_id, notificationBuilder.build());
    }

}
