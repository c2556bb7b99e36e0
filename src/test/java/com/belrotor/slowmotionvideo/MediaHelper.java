/*
 * Support for the activity tests. make and duration call the machine's ffmpeg and ffprobe to
 * create real media and measure it. provide registers Provider under the media authority so that
 * MediaStore queries return fixed rows. waitFor sleeps and drains the main looper so that
 * callbacks posted from worker threads get to run. Provider.rows is static, so each provide call
 * replaces the rows that every later query sees.
 */
package com.belrotor.slowmotionvideo;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import org.robolectric.Robolectric;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

/**
 * Test media made with ffmpeg, a MediaStore that answers with given rows, and a wait that runs the
 * main looper.
 */
public class MediaHelper {

    /** Runs ffmpeg on lavfi input into a new file in dir and returns its path. */
    public static String make(File dir, String name, String... args) throws Exception {
        File out = new File(dir, name);
        // lavfi makes ffmpeg read the -i argument as a generated source, such as testsrc or sine,
        // rather than a file. -y overwrites an existing output.
        List<String> command = new ArrayList<>(List.of("ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi"));
        command.addAll(List.of(args));
        command.add(out.getPath());
        // inheritIO sends ffmpeg's error output to the test console. A nonzero exit fails the test
        // here.
        assertTrue(new ProcessBuilder(command).inheritIO().start().waitFor() == 0);
        return out.getPath();
    }

    /** The duration in seconds of the file's first stream of this type ("audio" or "video"). */
    public static double duration(String path, String type) throws Exception {
        // The stream selector uses the type's first letter, so "audio" gives a:0 and "video" gives
        // v:0.
        Process process = new ProcessBuilder("ffprobe", "-v", "error", "-select_streams", type.substring(0, 1) + ":0",
                "-show_entries", "stream=duration", "-of", "csv=p=0", path).start();
        // With csv=p=0 the output is the bare number, for example "1.000000". An empty output
        // makes parseDouble throw.
        String out = new String(process.getInputStream().readAllBytes()).trim();
        process.waitFor();
        return Double.parseDouble(out);
    }

    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 400 rounds of 50 ms, about 20 s. Each round idles the main looper, so results
        // posted from other threads, such as ffmpeg's, are delivered.
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idle();
        }
        // The condition is checked once more after the loop, so a timeout fails as an assertion
        // instead of returning quietly.
        assertTrue(condition.getAsBoolean());
    }

    /** Makes the MediaStore (authority "media") answer every query with these rows. */
    @SafeVarargs
    public static void provide(Map<String, Object>... rows) {
        Provider.rows = List.of(rows);
        // Registering Provider under "media" makes MediaStore content URIs resolve to it.
        Robolectric.setupContentProvider(Provider.class, "media");
    }

    public static class Provider extends ContentProvider {

        static List<Map<String, Object>> rows;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // The cursor's columns follow the caller's projection, and each row fills only those
            // keys; a key that a row lacks reads as null. The uri, selection and sort order are
            // ignored, so every query returns all rows.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (Map<String, Object> row : rows) {
                Object[] values = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    values[i] = row.get(projection[i]);
                }
                cursor.addRow(values);
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
