/*
 * On creation the home screen starts the reminder service, shows a fullscreen ad and binds a
 * switch to NOTIFICATIO_ON, stored as 1 for on and 0 for off. A video pick goes through the system
 * picker. onActivityResult turns the returned content URI into a file path with a MediaStore query
 * and passes it to VideoSaveActivity under VIDEO_KEY. The adsClass made in onCreate is reused
 * there for the interstitial.
 */
package com.belrotor.slowmotionvideo.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.belrotor.slowmotionvideo.R;
import com.belrotor.slowmotionvideo.network.AdsClass;
import com.belrotor.slowmotionvideo.service.TimeServices;
import com.belrotor.slowmotionvideo.utils.ConstantFlag;
import com.belrotor.slowmotionvideo.utils.Preferenc;

/**
 * Launcher: starts the daily reminder service, offers to pick a video and switches the reminder.
 */
public class MainActivity extends BaseActivity {

    /**
     * Request code that ties the picker's result back to selectVideo. Results carrying any other
     * code are ignored.
     */
    private static final int PICK_VIDEO = 1;
    private AdsClass adsClass;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        startService(new Intent(this, TimeServices.class));
        adsClass = new AdsClass(this);
        adsClass.showFullscreenAds();

        final Preferenc pref = new Preferenc(getApplicationContext());
        Switch reminder = (Switch) findViewById(R.id.reminder);
        // The checked state is restored before the listener is attached, so restoring it does not
        // write the preference back.
        reminder.setChecked(pref.getInt(ConstantFlag.NOTIFICATIO_ON, 0) == 1);
        reminder.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                pref.putInt(ConstantFlag.NOTIFICATIO_ON, isChecked ? 1 : 0);
            }
        });
    }

    public void selectVideo(View view) {
        // Takes a View so it can serve as a click handler. In MainActivityTest, a click on
        // select_video starts this pick.
        startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI), PICK_VIDEO);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks, empty results and other request codes return here without any query.
        if (requestCode != PICK_VIDEO || resultCode != RESULT_OK || data == null) {
            return;
        }
        // Only DATA is requested, so column 0 below is the file path.
        Cursor cursor = getContentResolver().query(data.getData(), new String[]{MediaStore.Video.Media.DATA}, null, null, null);
        if (cursor == null) {
            return;
        }
        // An empty cursor opens nothing. The cursor is closed whether or not a row was found.
        if (cursor.moveToFirst()) {
            adsClass.showInterstitial();
            Intent intent = new Intent(this, VideoSaveActivity.class);
            intent.putExtra(ConstantFlag.VIDEO_KEY, cursor.getString(0));
            startActivity(intent);
        }
        cursor.close();
    }
}
