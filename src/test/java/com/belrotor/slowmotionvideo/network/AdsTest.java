/*
 * Checks how the purchase flag affects ads. VideoMusicActivity hides its banner once ispurchase is
 * "yes". The fullscreen and interstitial calls must run without throwing, both with and without a
 * purchase.
 */
package com.belrotor.slowmotionvideo.network;

import android.app.Activity;
import android.view.View;

import com.belrotor.slowmotionvideo.R;
import com.belrotor.slowmotionvideo.activity.MainActivity;
import com.belrotor.slowmotionvideo.activity.VideoMusicActivity;
import com.belrotor.slowmotionvideo.utils.ConstantFlag;
import com.belrotor.slowmotionvideo.utils.Preferenc;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    private int bannerVisibility() {
        // Only create is run, so the visibility is whatever onCreate set. Each call builds a new
        // activity, so a changed flag is read afresh.
        return Robolectric.buildActivity(VideoMusicActivity.class).create().get().findViewById(R.id.admob_adview).getVisibility();
    }

    @Test
    public void bannerShowsUnlessPurchased() {
        assertEquals(View.VISIBLE, bannerVisibility());
        new Preferenc(RuntimeEnvironment.getApplication()).putString(ConstantFlag.ispurchase, "yes");
        assertEquals(View.GONE, bannerVisibility());
    }

    @Test
    public void interstitialRunsOnBothBranches() {
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (String purchase : new String[]{"no", "yes"}) {
            new Preferenc(activity).putString(ConstantFlag.ispurchase, purchase);
            AdsClass ads = new AdsClass(activity);
            ads.showFullscreenAds();
            // Eight calls on each branch; the test passes as long as none of them throws.
            for (int i = 0; i < 8; i++) {
                ads.showInterstitial();
            }
        }
    }
}
