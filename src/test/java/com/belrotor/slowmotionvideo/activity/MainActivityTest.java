/*
 * Walks the video path from MainActivity to VideoSaveActivity and then to VideoMusicActivity,
 * checking the intent and extras that each screen passes on. It also checks that the reminder
 * switch writes NOTIFICATIO_ON and that a new MainActivity shows the stored value again. The fake
 * MediaStore answers the picked URI with one row whose DATA is the file path.
 */
package com.belrotor.slowmotionvideo.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Switch;
import android.widget.VideoView;

import com.belrotor.slowmotionvideo.MediaHelper;
import com.belrotor.slowmotionvideo.R;
import com.belrotor.slowmotionvideo.service.TimeServices;
import com.belrotor.slowmotionvideo.utils.ConstantFlag;
import com.belrotor.slowmotionvideo.utils.Preferenc;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsReminderAndOpensPickedVideoThenMusicScreen() {
        // Every query returns this row, so the number in the picked URI (7) is irrelevant. Only
        // the DATA path must arrive as the extra.
        MediaHelper.provide(Map.of(MediaStore.Video.Media.DATA, "/storage/clip.mp4"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // startService from onCreate is recorded, not run. The first queued service must be
        // TimeServices.
        assertEquals(TimeServices.class.getName(), shadowOf(main).getNextStartedService().getComponent().getClassName());

        main.findViewById(R.id.select_video).performClick();
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, pick.getData());
        // receiveResult reaches onActivityResult with the pick's own request code, so the
        // PICK_VIDEO check passes.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/video/media/7")));
        Intent save = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoSaveActivity.class.getName(), save.getComponent().getClassName());
        assertEquals("/storage/clip.mp4", save.getStringExtra(ConstantFlag.VIDEO_KEY));

        VideoSaveActivity saveActivity = Robolectric.buildActivity(VideoSaveActivity.class, save).setup().get();
        // After onCreate, the static field refers to this newest VideoSaveActivity.
        assertSame(saveActivity, VideoSaveActivity.videoSaveActivity);
        // The VideoView must have been given the path from the VIDEO_KEY extra.
        assertEquals("/storage/clip.mp4", shadowOf((VideoView) saveActivity.findViewById(R.id.video_view)).getVideoPath());
        saveActivity.findViewById(R.id.add_music).performClick();
        Intent music = shadowOf(saveActivity).getNextStartedActivity();
        assertEquals(VideoMusicActivity.class.getName(), music.getComponent().getClassName());
        assertEquals("/storage/clip.mp4", music.getStringExtra("VideoPath"));
    }

    @Test
    public void reminderSwitchWritesAndShowsThePreference() {
        Preferenc pref = new Preferenc(RuntimeEnvironment.getApplication());
        Switch reminder = (Switch) Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.reminder);
        // A fresh test has no stored value, so the default 0 leaves the switch off.
        assertFalse(reminder.isChecked());
        reminder.performClick();
        assertEquals(1, pref.getInt(ConstantFlag.NOTIFICATIO_ON, 0));

        // A new activity reads the stored 1. This shows the checked state comes from the
        // preference, not from the old view.
        reminder = (Switch) Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.reminder);
        assertTrue(reminder.isChecked());
        reminder.performClick();
        // The default here is 1, so reading 0 proves a 0 was actually stored rather than the key
        // being missing.
        assertEquals(0, pref.getInt(ConstantFlag.NOTIFICATIO_ON, 1));
    }
}
