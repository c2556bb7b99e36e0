/*
 * Screens inherit these helpers, and none of them keeps state: each call reads the content
 * resolver, the file system, the assets or the preferences afresh. getAudioFiles turns each
 * MediaStore audio row into a MusicInfo. makeAppFolder goes through makeSubAppFolder with the
 * external storage root as parent. setMyFont loads the font once and hands it to the recursive
 * setFont walk, so the asset is not reloaded for every view.
 */
package com.belrotor.slowmotionvideo.activity;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrotor.slowmotionvideo.model.MusicInfo;
import com.belrotor.slowmotionvideo.utils.Preferenc;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.ArrayList;

import static com.belrotor.slowmotionvideo.utils.ConstantFlag.ispurchase;

/**
 * Helpers shared by the screens: the device's audio tracks, the app's folders, its font and ads.
 */
public class BaseActivity extends AppCompatActivity {

    public ArrayList<MusicInfo> getAudioFiles(Context context) {
        ArrayList<MusicInfo> audioList = new ArrayList<>();
        // The order of this projection fixes the column indexes read in the loop: 0 path, 1 title,
        // 2 album, 3 album id, 4 duration. Reordering it means changing those getString and
        // getLong indexes too.
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ALBUM,
                        MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.DURATION}, null, null, null);
        // A null cursor gives back an empty list, not null, so callers can always iterate the
        // result.
        if (cursor == null) {
            return audioList;
        }
        while (cursor.moveToNext()) {
            audioList.add(new MusicInfo(cursor.getString(0), cursor.getString(1), cursor.getString(2),
                    cursor.getLong(3), cursor.getLong(4)));
        }
        cursor.close();
        return audioList;
    }

    /**
     * Creates the folder under external storage and returns its path, without a trailing '/'.
     */
    public String makeAppFolder(String name) {
        return makeSubAppFolder(Environment.getExternalStorageDirectory().getAbsolutePath(), name);
    }

    public String makeSubAppFolder(String parentPath, String name) {
        File folder = new File(parentPath, name);
        // The result of mkdirs is not checked, so the path comes back either way, including when
        // the folder already existed.
        folder.mkdirs();
        return folder.getAbsolutePath();
    }

    /**
     * Deletes the file at the given absolute path; Context.deleteFile takes only a bare name.
     */
    @Override
    public boolean deleteFile(String path) {
        return new File(path).delete();
    }

    /**
     * Puts the app font on every TextView under the group.
     */
    public void setMyFont(ViewGroup group) {
        setFont(group, Typeface.createFromAsset(getAssets(), "fonts/aftaserifthin111.ttf"));
    }

    private void setFont(ViewGroup group, Typeface typeface) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            // Groups are recursed into first, so TextViews nested at any depth get the font.
            // Subclasses of TextView such as Button and EditText also match.
            if (child instanceof ViewGroup) {
                setFont((ViewGroup) child, typeface);
            } else if (child instanceof TextView) {
                ((TextView) child).setTypeface(typeface);
            }
        }
    }

    public boolean isPurchage() {
        // Preferenc.getString turns a missing key into "", so equals never meets null. Only the
        // exact value "yes" counts as purchased.
        return new Preferenc(this).getString(ispurchase).equals("yes");
    }

    public void showBannerAds(AdView adView) {
        adView.loadAd(new AdRequest.Builder().build());
    }
}
