/*
 * Runs TimeServices with the default time zone shifted so that local 21:00 falls just after the
 * service starts, then checks the notifications posted. With the reminder on, one is expected,
 * with the title, picture, raw sound and a MainActivity intent. None is expected when the reminder
 * is off or the service is already destroyed. The helper sets the preference, builds the service,
 * shifts the zone and polls the notification manager.
 */
package com.belrotor.slowmotionvideo.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.net.Uri;

import com.belrotor.slowmotionvideo.R;
import com.belrotor.slowmotionvideo.activity.MainActivity;
import com.belrotor.slowmotionvideo.utils.ConstantFlag;
import com.belrotor.slowmotionvideo.utils.Preferenc;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Date;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Posted notifications are shared by all tests, so the tests that expect none run first.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
@RunWith(RobolectricTestRunner.class)
public class TimeServicesTest {

    /**
     * Sets the reminder preference, puts the local clock half a second into 21:00:00 two seconds
     * from now, when the service's third check falls, and waits past it; destroyed services first.
     */
    private List<Notification> runServiceThrough21(int notificationOn, boolean destroyed) throws InterruptedException {
        Context context = RuntimeEnvironment.getApplication();
        new Preferenc(context).putInt(ConstantFlag.NOTIFICATIO_ON, notificationOn);
        // Milliseconds in a day, 86 400 000.
        long day = 24 * 3600 * 1000;
        // This is the zone offset that makes the local time at now plus 2 s read 21:00:00.500;
        // floorMod keeps it within 0 to one day. For example, if UTC at now plus 2 s is 10:00:00,
        // the offset is 11:00:00.500.
        long offset = Math.floorMod(21 * 3600 * 1000 + 500 - (new Date().getTime() + 2000), day);
        // Offsets over half a day become negative, for example +20 h becomes -4 h, so the zone
        // stays within ±12 h and fits the int cast.
        TimeZone.setDefault(new SimpleTimeZone((int) (offset > day / 2 ? offset - day : offset), "Reminder"));
        ServiceController<TimeServices> service = Robolectric.buildService(TimeServices.class).create();
        if (destroyed) {
            // A service destroyed before the wait must post nothing when 21:00 comes.
            service.destroy();
        }
        ShadowNotificationManager manager = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
        // Polls up to 40 × 100 ms, 4 s in all, stopping at the first notification. The 2 s lead
        // leaves time on both sides of 21:00.
        for (int i = 0; i < 40 && manager.getAllNotifications().isEmpty(); i++) {
            Thread.sleep(100);
        }
        if (!destroyed) {
            // A running service is destroyed only after the wait, so it is still alive when 21:00
            // passes.
            service.destroy();
        }
        return manager.getAllNotifications();
    }

    @Test
    public void postsReminderAt21WhenOn() throws Exception {
        List<Notification> posted = runServiceThrough21(1, false);
        assertEquals(1, posted.size());
        Notification notification = posted.get(0);
        assertEquals("Slomo", notification.extras.getString(Notification.EXTRA_TITLE));
        assertNotNull(notification.extras.get(Notification.EXTRA_PICTURE));
        // The sound must be the raw resource URI under the app's package.
        assertEquals(Uri.parse("android.resource://com.belrotor.slowmotionvideo/" + R.raw.nitification_sound), notification.sound);
        assertEquals(MainActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void postsNothingWhenOff() throws Exception {
        assertTrue(runServiceThrough21(0, false).isEmpty());
    }

    @Test
    public void postsNothingOnceDestroyed() throws Exception {
        assertTrue(runServiceThrough21(1, true).isEmpty());
    }
}
