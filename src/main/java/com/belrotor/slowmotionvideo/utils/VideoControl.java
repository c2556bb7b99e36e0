/*
 * Static helpers for playing a video in a VideoView, reading a media file's length, and converting
 * between milliseconds and clock-style strings. getDuration(long) and getDurationInSecond produce
 * HH:MM:SS with and without hundredths, and progressDurationInMs parses such a string back,
 * dropping anything below a millisecond.
 */
package com.belrotor.slowmotionvideo.utils;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

public class VideoControl {


    /**
     * Makes the view visible, attaches a new MediaController and starts playback right away.
     */
    public static void injectVideo(Context context, VideoView vv, String path) {
        vv.setVisibility(View.VISIBLE);
        MediaController videoMediaController = new MediaController(context);
        vv.setVideoPath(path);
        videoMediaController.setMediaPlayer(vv);
        vv.setMediaController(videoMediaController);
        vv.requestFocus();
        vv.start();
    }

    /**
     * Returns the length in milliseconds, or 0 when the source cannot be opened or the duration is
     * missing or not a number; the inner finally releases the retriever even when parsing throws.
     */
    public static long getDuration(Context context, Uri uri) {
        long duration = 0L;
        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(context, uri);
                String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                duration = Long.parseLong(time);
            } finally {
                retriever.release();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return duration;
    }

    /**
     * Example: 3723456 ms gives hour 1, min 3723456/60000 = 62 % 60 = 2, sec 3723 % 60 = 3 and
     * hundredths 456/10 = 45, so "01:02:03.45".
     */
    public static String getDuration(long milliseconds) {
        long sec = (milliseconds / 1000) % 60;
        long min = (milliseconds / (1000 * 60)) % 60;
        // Hours do not wrap, so 100 hours prints as "100".
        long hour = milliseconds / (1000 * 60 * 60);

        long ms = milliseconds % 1000;
        String strsec = (sec < 10 ? "0" + Long.toString(sec) : Long.toString(sec));
        String strmin = (min < 10 ? "0" + Long.toString(min) : Long.toString(min));
        String strhour = (hour < 10 ? "0" + Long.toString(hour) : Long.toString(hour));

        String strms = Long.toString(ms / 10);
        // Pads the hundredths to two digits: 5 ms gives 0, printed as "00".
        strms = ms / 10 < 10 ? "0" + strms : strms;
        return strhour + ":" + strmin + ":" + strsec + "." + strms;
    }

    public static String getDurationInSecond(long milliseconds) {
        long sec = (milliseconds / 1000) % 60;
        long min = (milliseconds / (1000 * 60)) % 60;
        long hour = milliseconds / (1000 * 60 * 60);

        String strsec = (sec < 10 ? "0" + Long.toString(sec) : Long.toString(sec));
        String strmin = (min < 10 ? "0" + Long.toString(min) : Long.toString(min));
        String strhour = (hour < 10 ? "0" + Long.toString(hour) : Long.toString(hour));


        return strhour + ":" + strmin + ":" + strsec;
    }

    /**
     * Example: "01:02:03.45" gives 3600000 + 120000 + 3450 = 3723450; a string with fewer than
     * three fields throws ArrayIndexOutOfBoundsException, and a non-numeric field throws
     * NumberFormatException.
     */
    public static long progressDurationInMs(String duration) {

        String[] timeCode = duration.split(":");
        double milliseconds = Double.parseDouble(timeCode[0].trim()) * 60 * 60 * 1000
                + Double.parseDouble(timeCode[1].trim()) * 60 * 1000
                + Double.parseDouble(timeCode[2].trim()) * 1000;
        return (long) milliseconds;
    }

}
