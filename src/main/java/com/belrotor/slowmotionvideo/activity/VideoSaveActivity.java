package com.belrotor.slowmotionvideo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.VideoView;

import com.belrotor.slowmotionvideo.R;
import com.belrotor.slowmotionvideo.utils.ConstantFlag;
import com.belrotor.slowmotionvideo.utils.VideoControl;

/**
 * Plays the video at VIDEO_KEY and offers to add music to it.
 */
public class VideoSaveActivity extends BaseActivity {

    /**
     * The newest instance, which VideoMusicActivity closes once it opens the saved video.
     */
    public static VideoSaveActivity videoSaveActivity;
    private String videoPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        videoSaveActivity = this;
        setContentView(R.layout.activity_video_save);
        videoPath = getIntent().getStringExtra(ConstantFlag.VIDEO_KEY);
        VideoControl.injectVideo(this, (VideoView) findViewById(R.id.video_view), videoPath);
    }

    public void addMusic(View view) {
        Intent intent = new Intent(this, VideoMusicActivity.class);
        intent.putExtra(ConstantFlag.VIDEO_KEY, videoPath);
        startActivity(intent);
    }
}
