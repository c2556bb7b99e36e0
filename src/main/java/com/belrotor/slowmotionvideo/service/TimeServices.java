/*
 * Background service that posts a daily reminder notification. onCreate schedules a task every
 * second that reads the NOTIFICATIO_ON preference and, when it is 1, formats the local time as
 * HH:mm:ss and posts the big-picture notification when that text is exactly 21:00:00. The schedule
 * runs until onDestroy shuts the executor down; onStartCommand adds no behaviour. Tapping the
 * notification opens MainActivity on top of its parent stack.
 */
package com.belrotor.slowmotionvideo.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

import com.belrotor.slowmotionvideo.R;
import com.belrotor.slowmotionvideo.activity.MainActivity;
import com.belrotor.slowmotionvideo.utils.Preferenc;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import static com.belrotor.slowmotionvideo.utils.ConstantFlag.NOTIFICATIO_ON;

public class TimeServices extends Service {
    private static final  String TAG = "TimeServices";
        /**
         * Used by showNotification; bigNotification posts under its own local id.
         */
        private static final int NOTIFICATION_ID = 3;
    private Preferenc preferenc;
    private ScheduledExecutorService scheduleTaskExecutor;

    @Override
    public void onCreate() {
        super.onCreate();
        preferenc = new Preferenc(getApplicationContext());
        scheduleTaskExecutor = Executors.newScheduledThreadPool(5);
        // Checks every second whether the daily reminder time has been reached
        scheduleTaskExecutor.scheduleAtFixedRate(new Runnable() {
            public void run() {
                Log.e(TAG, "run: ");
                 // The flag is read on every tick, so switching the preference takes effect within
                 // a second without restarting the service; a missing key reads as 0, meaning off.
                 int check=preferenc.getInt(NOTIFICATIO_ON,0);
                Log.e(TAG, "check: "+check);
                if(check==1) {
                    DateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");
                    Calendar cal = Calendar.getInstance();
                    String time = dateFormat.format(cal.getTime());
                    Log.e(TAG,"time: "+time);
                    // An exact string match at one-second precision: a tick stamped 21:00:00 posts
                    // the notification, while ticks at 20:59:59 or 21:00:01 do not.
                    if (time.equals("21:00:00")) {
                        bigNotification();
                    }
                }
            }
        }, 0, 1, TimeUnit.SECONDS);

    }

    public void bigNotification() {
        // This local id 1 shadows the field value 3, so the reminder and showNotification's
        // notification occupy separate slots, and each new reminder replaces the previous one.
        int NOTIFICATION_ID = 1;
        Bitmap bitmap_image = BitmapFactory.decodeResource(getResources(), R.drawable.app_icon);
        Bitmap big_bitmap_image = BitmapFactory.decodeResource(getResources(), R.drawable.ic_drawer_banner);
        NotificationCompat.BigPictureStyle s =
                new NotificationCompat.BigPictureStyle().bigPicture(big_bitmap_image).setSummaryText("Slow motion video is waiting for you.");
        android.support.v7.app.NotificationCompat.Builder nb = new android.support.v7.app.NotificationCompat.Builder(this);
        // The result of this build() is discarded; the notification actually posted comes from
        // nb.build() below, which also includes the sound and tap intent set afterwards.
        nb.setContentTitle("Slomo")
                .setContentText("Slow motion video is waiting for you.")
                .setSmallIcon(R.drawable.app_icon)
                .setLargeIcon(bitmap_image)
                .setStyle(s)
                .build();
        Uri soundUri = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.nitification_sound);
        nb.setSound(soundUri);
        Intent notificationIntent = new Intent(this, MainActivity.class);
        PendingIntent.getActivity(this, 0, notificationIntent, 0);
        // The stack holds MainActivity's declared parent activities followed by MainActivity
        // itself.
        TaskStackBuilder TSB = TaskStackBuilder.create(this);
        TSB.addParentStack(MainActivity.class);
        TSB.addNextIntent(notificationIntent);
        PendingIntent resultPendingIntent =
                TSB.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
        nb.setContentIntent(resultPendingIntent);
        // Auto-cancel removes the notification when it is tapped.
        nb.setAutoCancel(true);
        NotificationManager mNotificationManager =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Builds the notification and issues it.
        mNotificationManager.notify(NOTIFICATION_ID, nb.build());
    }


    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service cannot be bound, only started.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Posts a plainer big-picture notification through the platform builder under NOTIFICATION_ID
     * 3, with no sound or tap action.
     */
    private void showNotification() {
        Bitmap bitmap_image = BitmapFactory.decodeResource(getResources(), R.drawable.ic_drawer_banner);
        Notification notification = new Notification.Builder(this)
                .setContentTitle("Slomo")
                .setContentText("Slow motion video is waiting for you.")
                .setSmallIcon(R.drawable.app_icon)
                .setStyle(new Notification.BigPictureStyle()
                        .bigPicture(bitmap_image))
                .build();

        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(this);
        //  Notification id
        notificationManagerCompat.notify(NOTIFICATION_ID, notification);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // shutdown stops further ticks from being scheduled; a tick already running finishes.
        scheduleTaskExecutor.shutdown();
    }
}
