/*
 * Drives VideoMusicActivity with real files. Before each test, ffmpeg makes a 4 s video and 3 s
 * and 5 s sine tracks, the fake MediaStore lists the two tracks, and the screen is opened through
 * VideoSaveActivity's add_music click. The tests pick, play, pause and seek, then save and measure
 * the output with ffprobe. Each MediaPlayer created is recorded, and the main-looper dump is read,
 * so the tests can check which players were released and whether the song clock's runnable is
 * still queued.
 */
package com.belrotor.slowmotionvideo.activity;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belrotor.slowmotionvideo.R;
import com.belrotor.slowmotionvideo.utils.ConstantFlag;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static com.belrotor.slowmotionvideo.MediaHelper.duration;
import static com.belrotor.slowmotionvideo.MediaHelper.make;
import static com.belrotor.slowmotionvideo.MediaHelper.provide;
import static com.belrotor.slowmotionvideo.MediaHelper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoMusicActivityTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private String video, track, audioCopy, trimmed;
    private VideoSaveActivity saveActivity;
    private ActivityController<VideoMusicActivity> controller;
    private VideoMusicActivity activity;
    private final List<MediaPlayer> players = new ArrayList<>();

    @Before
    public void openMusicScreen() throws Exception {
        // A 4 s, 64x64 test picture. Below, sine=d=3 and sine=d=5 give 3 s and 5 s tones.
        video = make(tmp.getRoot(), "video.mp4", "-i", "testsrc=d=4:s=64x64", "-c:v", "mpeg4");
        track = make(tmp.getRoot(), "a.mp3", "-i", "sine=d=3");
        // Both rows report 3000 ms through row(), although Track B's file actually runs 5 s.
        provide(row(track, "Track A"), row(make(tmp.getRoot(), "b.mp3", "-i", "sine=d=5"), "Track B"));
        // audio.mp3 holds the copy of the picked track, and its size must match the source. The
        // save test asserts that both audio.mp3 and default.mp3 are deleted.
        String audioFolder = Environment.getExternalStorageDirectory() + "/GIFMaker/Audio/";
        audioCopy = audioFolder + "audio.mp3";
        trimmed = audioFolder + "default.mp3";
        // As on a device, a call in a state that doesn't allow it is an error, not a crash.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
            // Players are kept in creation order, so players.get(1) and players.get(2) are the
            // second and third created.
            players.add(player);
        });
        // The shadow player cannot read real files. The copy's path is given 3000 ms and no
        // preparation delay, which is what shows as 00:03.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audioCopy), new ShadowMediaPlayer.MediaInfo(3000, 0));
        saveActivity = Robolectric.buildActivity(VideoSaveActivity.class,
                new Intent().putExtra(ConstantFlag.VIDEO_KEY, video)).setup().get();
        saveActivity.findViewById(R.id.add_music).performClick();
        // The music screen is built from the exact intent VideoSaveActivity started, so its extras
        // match the real flow.
        controller = Robolectric.buildActivity(VideoMusicActivity.class, shadowOf(saveActivity).getNextStartedActivity()).setup();
        activity = controller.get();
    }

    private static Map<String, Object> row(String path, String title) {
        return Map.of(MediaStore.Audio.Media.DATA, path, MediaStore.Audio.Media.TITLE, title,
                MediaStore.Audio.Media.ALBUM, "Album", MediaStore.Audio.Media.ALBUM_ID, 1L, MediaStore.Audio.Media.DURATION, 3000L);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void pickFirstTrack() throws Exception {
        ListView list = (ListView) activity.findViewById(R.id.audioListView);
        // Both provided rows must be listed before row 0 is clicked.
        assertEquals(2, list.getAdapter().getCount());
        list.getAdapter().getView(0, null, list).performClick();
        // Waiting runs the looper until the picked track is playing, which the label shows as
        // "isPlaying".
        waitFor(() -> text(R.id.play_stop).equals("isPlaying"));
    }

    /** The song clock's pending runs on the main looper. */
    private int songClockLoops() {
        // The main queue is dumped and messages whose callback is an inner class of
        // VideoMusicActivity are counted. The split limit -1 keeps trailing empty parts, so the
        // count is pieces minus one; for example, two matches give three pieces.
        StringBuilder queue = new StringBuilder();
        getMainLooper().dump(queue::append, "");
        return queue.toString().split("callback=" + VideoMusicActivity.class.getName() + "\\$", -1).length - 1;
    }

    private void save() throws Exception {
        activity.findViewById(R.id.btnSave).performClick();
        // Saving ends either by finishing the activity or by showing a toast ("Select song" or
        // "Fail"), so either ends the wait.
        waitFor(() -> activity.isFinishing() || ShadowToast.getTextOfLatestToast() != null);
    }

    @Test
    public void addsPickedTrackFromSeekPointToVideo() throws Exception {
        pickFirstTrack();
        assertEquals(new File(track).length(), new File(audioCopy).length());
        assertEquals("Track A", text(R.id.song_name));
        assertEquals("00:03", text(R.id.total_time));
        activity.findViewById(R.id.play_music).performClick();
        // Each click on play_music toggles the label: "isPause" after one click, and "isPlaying"
        // again after a second.
        assertEquals("isPause", text(R.id.play_stop));
        activity.findViewById(R.id.play_music).performClick();
        assertEquals("isPlaying", text(R.id.play_stop));

        SeekBar seekBar = (SeekBar) activity.findViewById(R.id.play_seekbar_music);
        // 2000 sets the seek point. onStopTrackingTouch is called by hand because setProgress
        // alone does not send it.
        seekBar.setProgress(2000);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        save();

        String result = shadowOf(activity).getNextStartedActivity().getStringExtra("VideoPath");
        // The saved file goes into GIFMaker/Video, named Vid_ followed by digits and .mp4.
        assertTrue(result, result.matches(".*/GIFMaker/Video/Vid_\\d+\\.mp4"));
        assertTrue(duration(result, "video") > 0);
        // The 3 s track from 00:00:02 leaves 1 s of sound.
        assertEquals(1.0, duration(result, "audio"), 0.2);
        assertFalse(new File(audioCopy).exists());
        assertFalse(new File(trimmed).exists());
        // Saving also finishes the VideoSaveActivity left behind, through its static field.
        assertTrue(saveActivity.isFinishing());
    }

    @Test
    public void newPickReleasesOldPlayerAndLeavingStopsSongClock() throws Exception {
        pickFirstTrack();
        ListView list = (ListView) activity.findViewById(R.id.audioListView);
        list.getAdapter().getView(1, null, list).performClick();
        // Waits until a third player exists and has started for Track B. The second player created
        // must then be in END, that is, released.
        waitFor(() -> players.size() == 3 && shadowOf(players.get(2)).getState() == ShadowMediaPlayer.State.STARTED);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(1)).getState());
        // Exactly one song-clock runnable is queued after the switch, so a new pick does not stack
        // clocks.
        assertEquals(1, songClockLoops());
        controller.pause().stop().destroy();
        // Once the screen is destroyed, its runnable must be gone from the queue.
        assertEquals(0, songClockLoops());
    }

    @Test
    public void savesFromOneSecondWhenNoStartWasSet() throws Exception {
        pickFirstTrack();
        save();
        String result = shadowOf(activity).getNextStartedActivity().getStringExtra("VideoPath");
        // With no seek, the 3 s track is cut from 1 s, leaving about 2 s of sound.
        assertEquals(2.0, duration(result, "audio"), 0.2);
    }

    @Test
    public void saveBeforePickAsksForSongAndBackLeaves() throws Exception {
        save();
        // Saving before any pick shows "Select song"; back still finishes the screen afterwards.
        assertEquals("Select song", ShadowToast.getTextOfLatestToast());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void failedFfmpegShowsFail() throws Exception {
        pickFirstTrack();
        // Without its input video, ffmpeg exits nonzero. The screen must report this as "Fail" and
        // stay open.
        new File(video).delete();
        save();
        assertEquals("Fail", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }
}
