/*
 * Pins VideoControl's time formats: milliseconds to HH:MM:SS.hh and to HH:MM:SS, parsing back to
 * milliseconds, and 0 for a URI that can't be read.
 */
package com.belrotor.slowmotionvideo.utils;

import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

@RunWith(RobolectricTestRunner.class)
public class VideoControlTest {

    @Test
    public void formatsDurations() {
        // 3 723 456 ms is 1 h 2 min 3 s 456 ms. The hundredths are cut rather than rounded, giving
        // .45.
        assertEquals("01:02:03.45", VideoControl.getDuration(3723456));
        assertEquals("00:00:09.05", VideoControl.getDuration(9050));
        // Hours are not capped at two digits, so 100 h prints as 100.
        assertEquals("100:00:00.00", VideoControl.getDuration(360000000));
        assertEquals("01:02:03", VideoControl.getDurationInSecond(3723456));
    }

    @Test
    public void parsesTimeCodes() {
        assertEquals(3723450, VideoControl.progressDurationInMs("01:02:03.45"));
        // A time code must include hours. "02:03" is one part short, and parsing it throws.
        assertThrows(ArrayIndexOutOfBoundsException.class, () -> VideoControl.progressDurationInMs("02:03"));
    }

    @Test
    public void unreadableUriHasNoDuration() {
        assertEquals(0, VideoControl.getDuration(RuntimeEnvironment.getApplication(), Uri.parse("content://media/none")));
    }
}
