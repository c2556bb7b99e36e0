/*
 * Nothing is asserted. The run fails only if something throws, for example a lifecycle method of
 * the activity or a service, or Class.forName on a service name that can't be loaded. The services
 * started by the activity's onCreate are recorded rather than run, which is why they are created
 * and started one by one after setup.
 */
package com.belrotor.slowmotionvideo;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrotor.slowmotionvideo.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app on Robolectric, its host here: the launcher activity, then each service it asked
 * to start, and prints the texts its screen shows. Run with: mvn -q test -Dtest=AppLauncher
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // getNextStartedService removes each intent as it returns it, so the loop ends once the
        // queue is empty.
        for (Intent intent; (intent = shadowOf(activity).getNextStartedService()) != null; ) {
            Class<?> service = Class.forName(intent.getComponent().getClassName());
            // startCommand(0, 1) passes no flags and start id 1, as a first start would.
            Robolectric.buildService(service.asSubclass(Service.class), intent).create().startCommand(0, 1);
            System.out.println("started service " + service.getSimpleName());
        }
        System.out.println("screen " + activity.getClass().getSimpleName() + ":");
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        // Hidden TextViews print nothing. A TextView is never descended into, and views that are
        // neither TextView nor ViewGroup print nothing.
        if (view instanceof TextView && view.isShown()) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
