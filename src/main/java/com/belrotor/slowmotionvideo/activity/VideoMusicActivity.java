/*
 * Lets the user pick a device audio track, preview it, choose a start point and mux the trimmed
 * track into the video passed in the launching intent. Picking a track copies it on a background
 * task to a fixed audio.mp3 file, then a fresh looping MediaPlayer plays that copy while a 100 ms
 * handler loop drives the seek bar and clock. Releasing the seek bar stores its position in
 * Preferenc as the trim start. Save runs two FFmpeg passes through one handler chain: first the
 * audio is cut from the start time into default.mp3, then it is muxed with the video, and the
 * result opens in VideoSaveActivity. The FFmpeg binary is loaded in onCreate, ahead of any Save.
 */
package com.belrotor.slowmotionvideo.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.belrotor.slowmotionvideo.R;
import com.belrotor.slowmotionvideo.adapter.MusicAdapter;
import com.belrotor.slowmotionvideo.callback.SingleCallback;
import com.belrotor.slowmotionvideo.model.MusicInfo;
import com.belrotor.slowmotionvideo.utils.ConstantFlag;
import com.belrotor.slowmotionvideo.utils.Preferenc;
import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;
import com.google.android.gms.ads.AdView;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * The player, its progress loop, the selection flags and the path fields are shared by the UI
 * callbacks, the copy task and the FFmpeg callbacks, all of which run on the main thread.
 */
public class VideoMusicActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "VideoMusicActivity";
    private ListView audioListView;
    private LinearLayout music_control_layout;
    private TextView toolbarTitle;
    private ImageView btn_play, btnBack, btnSave;
    private TextView total_time, current_time, song_name, play_stop;
    private SeekBar seekBar;
    /**
     * The player is replaced on every pick, so code that runs later must read this field again
     * rather than keep an old reference.
     */
    private MediaPlayer mp = new MediaPlayer();
    private Handler mHandler = new Handler();
    private MusicAdapter adapter;
    private ArrayList<MusicInfo> allAudio;
    /**
     * noselectSong becomes 1 after the first pick and stays 1; Save refuses to run while it is 0.
     * selectSongRange is 1 only after the user has finished a drag on the seek bar since the last
     * pick.
     */
    private int selectSongRange, noselectSong;
    private String videoInputPath, input_audio_path, output_audio_path, video_output_path;
    private Preferenc pref;
    private String commandStr = "";
    private ProgressDialog progressDialog;
    private FFmpeg ffmpeg;
    /**
     * audioFlag is 1 while the trim pass is pending or running and is cleared when it succeeds, so
     * the shared success callback can tell the trim pass from the mux pass.
     */
    private int aud_HH, aud_MM, aud_SS, audioFlag = 0;
    private AdView mAdMobAdView;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.videomusic);
        setMyFont((ViewGroup) findViewById(android.R.id.content));

        Intent intent = getIntent();
        if (intent != null) {
            // The video path can stay null when the intent has no such extra; it is only read
            // later, when the mux command is built.
            videoInputPath = intent.getStringExtra(ConstantFlag.VIDEO_KEY);
        }
        pref = new Preferenc(getApplicationContext());
        allAudio = getAudioFiles(getApplicationContext());
        audioListView = (ListView) findViewById(R.id.audioListView);

        // The adapter is built over the audio list loaded just above, and its item callback is
        // wired further down.
        if (adapter==null) {
            adapter = new MusicAdapter(this, allAudio);
            audioListView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }

        toolbarTitle = (TextView) findViewById(R.id.toolbarTitle);
        toolbarTitle.setText("Add Music");

        total_time = (TextView) findViewById(R.id.total_time);
        current_time = (TextView) findViewById(R.id.current_time);
        song_name = (TextView) findViewById(R.id.song_name);
        seekBar = (SeekBar) findViewById(R.id.play_seekbar_music);
        btn_play = (ImageView) findViewById(R.id.play_music);
        play_stop = (TextView) findViewById(R.id.play_stop);
        music_control_layout = (LinearLayout) findViewById(R.id.music_control_layout);
        btnBack = (ImageView) findViewById(R.id.btnBack);
        btnSave = (ImageView) findViewById(R.id.btnSave);
        btnSave.setVisibility(View.VISIBLE);
        btnBack.setOnClickListener(this);
        btnSave.setOnClickListener(this);
        btn_play.setOnClickListener(this);

        // On a pick, the selection flags are reset so that Save trims the new track from the
        // default start unless the user drags the seek bar again.
        adapter.setItemClickCallback(new SingleCallback<Boolean, MusicInfo, Integer>() {
            @Override
            public void onSingleCallback(Boolean isSelected, MusicInfo audio, Integer position) {
                if (audio != null) {
                    noselectSong=1;
                    selectSongRange=0;
                    music_control_layout.setVisibility(View.VISIBLE);
                   // Stopping here is the first half of switching tracks; playSong then releases
                   // and replaces the stopped player.
                   if (mp.isPlaying()){
                       mp.stop();
                   }
                    copyAudioFile(audio.getAudiopath(), audio.getAudioname(), audio.getDuration());
                }
            }
        });

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                try {
                    if (mp.isPlaying() || mp != null) {
                        // Only drags by the user seek the player. UpdateSongTime also calls
                        // setProgress every 100 ms, but those calls report fromUser false, so they
                        // do not seek back into the player.
                        if (fromUser)
                            mp.seekTo(progress);
                    } else if (mp == null) {
                        Toast.makeText(getApplicationContext(), "Media is not running",Toast.LENGTH_SHORT).show();
                        seekBar.setProgress(0);
                    }
                }
                catch(Exception e)
                {
                    // Any exception from the player, for example one thrown in a state where
                    // seeking is not allowed, disables the bar for good.
                    seekBar.setEnabled(false);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Progress is in milliseconds because the bar's max is set to the player's
                // duration. Example: 83500 ms gives 0 h, 1 min, 23 s, stored as "00:01:23", which
                // mergeAudioVideo later rebuilds from the three ints.
                int seekTouch = seekBar.getProgress();
                int hrs = (int) (TimeUnit.MILLISECONDS.toHours(seekTouch) % 24);
                int min = (int) (TimeUnit.MILLISECONDS.toMinutes(seekTouch) % 60);
                int sec = (int) (TimeUnit.MILLISECONDS.toSeconds(seekTouch) % 60);
                pref.putInt("aud_HH", hrs);
                pref.putInt("aud_MM", min);
                pref.putInt("aud_SS", sec);
                selectSongRange = 1;
                pref.putString("startingTime", String.format("%02d:%02d:%02d", hrs, min, sec));

            }
        });

        mAdMobAdView = (AdView) findViewById(R.id.admob_adview);
        if (isPurchage()){
            mAdMobAdView.setVisibility(View.GONE);
        } else {
            showBannerAds(mAdMobAdView);
        }

        // This non-cancelable dialog is later shown by Save; each pick replaces it with a new one
        // in copyAudioFile, and the FFmpeg callbacks use whichever instance the field holds at
        // that moment.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.apply_loader));
        progressDialog.setCancelable(false);

        // The binary is loaded once here so that the FFmpeg field is set before Save can run a
        // command.
        loadFFMpegBinary();
    }


    /**
     * The spinner stays up and blocks input until the copy task's onPostExecute dismisses it and
     * starts playback.
     */
    private void copyAudioFile(String path, String title, long duration) {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.apply_loader));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        progressDialog.show();
        new CopyAudioFile(path, title, duration).execute("");
    }

    /**
     * The source track is copied to a fixed file, so each pick overwrites the previous copy, and
     * both FFmpeg passes read from that one path.
     */
    private class CopyAudioFile extends AsyncTask<String, Void, Boolean> {
        String audioPath, songTitle;
        long songDuration;
        String copyAudioPath;

        public CopyAudioFile(String path, String title, long duration) {
            audioPath = path;
            songTitle = title;
            songDuration = duration;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                // The old copy is deleted first, so an earlier, longer track does not leave bytes
                // behind in the file.
                deleteFile(makeSubAppFolder(makeAppFolder("GIFMaker"), "Audio") + "/audio.mp3");
                copyAudioPath = makeSubAppFolder(makeAppFolder("GIFMaker"), "Audio") + "/audio.mp3";
                FileInputStream fis = new FileInputStream(audioPath);
                FileOutputStream fos = new FileOutputStream(copyAudioPath);
                try {
                    byte[] buf = new byte[1024];
                    int len;
                    // The loop copies in 1 KB chunks until read returns -1 at end of file. The
                    // finally block closes both streams even when a read or write throws.
                    while ((len = fis.read(buf)) > 0) {
                        fos.write(buf, 0, len);
                    }
                } finally {
                    fis.close();
                    fos.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The result is true whatever happened, so onPostExecute always tries to play the copy
            // path; a failed copy only shows up when the player cannot open the file.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            progressDialog.dismiss();
            playSong(copyAudioPath, songTitle, songDuration);
        }
    }

    /**
     * The hours, minutes and seconds for the duration are computed once and used both for the
     * stored totals and for the end time. Example: 3725000 ms gives "01:02:05" in preferences,
     * while the label shows only "02:05" because hours are dropped.
     */
    public void playSong(String audioPath, String audioTitle, long duration) {
        pref.putString("play_url", audioPath);
        // The play URL is saved and then read back, so input_audio_path, which the trim command
        // uses as its input, is always the copied file and not the original track.
        input_audio_path = pref.getString("play_url");

        int hrs = (int) (TimeUnit.MILLISECONDS.toHours(duration) % 24);
        int min = (int) (TimeUnit.MILLISECONDS.toMinutes(duration) % 60);
        int sec = (int) (TimeUnit.MILLISECONDS.toSeconds(duration) % 60);

        pref.putString("audio_total_duration", String.format("%02d:%02d:%02d", hrs, min, sec));
        pref.putInt("audTotal_HH", hrs);
        pref.putInt("audTota_MM", min);
        pref.putInt("audTotal_SS", sec);
        total_time.setText(String.format("%02d:%02d", min, sec));
        song_name.setText(audioTitle);
        song_name.setSelected(true);

        try {
            // A new player is created for every pick; the item callback has already stopped the
            // previous one if it was playing, and it is released here.
            mp.release();
            mp = new MediaPlayer();
            try {
                mp.setDataSource(audioPath);
                mp.prepare();
                mp.start();
                // The play_stop label doubles as the play state: onClick, onResume and Save all
                // read or set this exact text instead of asking the player.
                play_stop.setText("isPlaying");
                btn_play.setImageResource(R.drawable.ic_btn_pause);

            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(getApplicationContext(), "Video Error",Toast.LENGTH_SHORT).show();
            }

            // The bar's range matches the track length in milliseconds, so progress values map
            // directly to seek positions and to the trim start.
            seekBar.setMax(mp.getDuration());
            // endingTime holds the full track length; this class never reads it back.
            pref.putString("endingTime", String.format("%02d:%02d:%02d", hrs, min, sec));
            seekBar.setProgress(mp.getCurrentPosition());
            // UpdateSongTime reposts itself every 100 ms, so this starts a loop that keeps the bar
            // and clock in step with playback; the previous pick's loop is removed first.
            mHandler.removeCallbacks(UpdateSongTime);
            mHandler.postDelayed(UpdateSongTime, 100);
            // Loop playback of the finished player
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    mediaPlayer.start();
                }
            });

        } catch (IllegalArgumentException ie) {
            ie.printStackTrace();
        } catch (RuntimeException re) {
            re.printStackTrace();
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "Video Error",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Only minutes and seconds are shown, matching the total time label. The loop keeps running
     * while playback is paused and stops only when its callbacks are removed.
     */
    private Runnable UpdateSongTime = new Runnable() {
        @Override
        public void run() {
            int c_time = mp.getCurrentPosition();

            int hrs = (int) (TimeUnit.MILLISECONDS.toHours(c_time) % 24);
            int min = (int) (TimeUnit.MILLISECONDS.toMinutes(c_time) % 60);
            int sec = (int) (TimeUnit.MILLISECONDS.toSeconds(c_time) % 60);
            current_time.setText(String.format("%02d:%02d", min, sec));

            seekBar.setProgress(c_time);

            mHandler.postDelayed(this, 100);
        }
    };

    @Override
    public void onClick(View view) {
        // Back, Save and play/pause share this one listener, and the view id picks the action.
        switch (view.getId()) {
            case R.id.btnBack:
                onBackPressed();

                break;

            case R.id.btnSave:
                mergeAudioVideo();
                break;

            case R.id.play_music:
                // The toggle relies only on the label text, so the label and the player must stay
                // in step; playSong, Save and this branch update both together.
                if (play_stop.getText().equals("isPlaying")) {
                    mp.pause();
                    play_stop.setText("isPause");
                    btn_play.setImageResource(R.drawable.ic_btn_play);
                } else {
                    mp.start();
                    play_stop.setText("isPlaying");
                    btn_play.setImageResource(R.drawable.ic_btn_pause);
                }
                break;
        }
    }

    /**
     * The trim start is read from preferences, so it reflects the last drag even if that came from
     * an earlier pick. It is only used when selectSongRange shows a drag since the current pick.
     */
    private void mergeAudioVideo() {
        progressDialog.show();
        aud_HH = pref.getInt("aud_HH", 0);
        aud_MM = pref.getInt("aud_MM", 0);
        aud_SS = pref.getInt("aud_SS", 0);

        // The trimmed audio always goes to this fixed default.mp3 path, which the mux command and
        // the final cleanup both rely on.
        output_audio_path = makeSubAppFolder(makeAppFolder("GIFMaker"), "Audio") + "/default.mp3";

        if (noselectSong == 0) {
            progressDialog.dismiss();
            Toast.makeText(getApplicationContext(), "Select song",Toast.LENGTH_SHORT).show();
        } else {
            if (selectSongRange == 1) {
                audioFlag = 1;
                String startingTime = String.format("%02d:%02d:%02d", aud_HH, aud_MM, aud_SS);
                commandStr = "";
                // Playback is paused and the label set to match before the trim runs, so the
                // preview does not keep playing during the FFmpeg work.
                mp.pause();
                play_stop.setText("isPause");
                btn_play.setImageResource(R.drawable.ic_btn_play);

                try {
                    // The command is built as one string and split on single spaces into FFmpeg's
                    // argument array. Audio is stream-copied from startingTime to the end into
                    // default.mp3.
                    commandStr = "-i " + input_audio_path + " -strict experimental -acodec copy -ss " + startingTime + " " + output_audio_path;
                    String command[] = commandStr.split(" ");
                    if (command.length != 0) {
                        execFFmpegBinary(command);
                    } else {
                        progressDialog.dismiss();
                        Toast.makeText(this, getString(R.string.empty_command_toast), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    progressDialog.dismiss();
                    e.printStackTrace();
                }
            } else {
                audioFlag = 1;
                // When the user has not dragged since the pick, the cut starts at 00:00:01 instead
                // of at zero.
                String startingTime = String.format("%02d:%02d:%02d", 0, 0, 1);
                commandStr = "";
                mp.pause();
                play_stop.setText("isPause");
                btn_play.setImageResource(R.drawable.ic_btn_play);

                try {
                    commandStr = "-i " + input_audio_path + " -strict experimental -acodec copy -ss " + startingTime + " " + output_audio_path;
                    String command[] = commandStr.split(" ");
                    if (command.length != 0) {
                        execFFmpegBinary(command);
                    } else {
                        progressDialog.dismiss();
                        Toast.makeText(this, getString(R.string.empty_command_toast), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    progressDialog.dismiss();
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * Loading runs every time, but the FFmpeg instance is fetched only once. An unsupported device
     * or a failed load ends in a dialog that closes the screen.
     */
    private void loadFFMpegBinary() {
        try {
            if (ffmpeg == null) {
                Log.d(TAG, "ffmpeg : era nulo");
                ffmpeg = FFmpeg.getInstance(this);
            }
            ffmpeg.loadBinary(new LoadBinaryResponseHandler() {
                @Override
                public void onFailure() {
                    showUnsupportedExceptionDialog();
                }

                @Override
                public void onSuccess() {
                    Log.d(TAG, "ffmpeg : correct Loaded");
                }
            });
        } catch (FFmpegNotSupportedException e) {
            showUnsupportedExceptionDialog();
        } catch (Exception e) {
            Log.d(TAG, "EXception no controlada : " + e);
        }
    }


    /**
     * The dialog cannot be dismissed any other way; its only button finishes the activity, because
     * Save cannot work without the binary.
     */
    private void showUnsupportedExceptionDialog() {
        new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(getResources().getString(R.string.device_not_supported))
                .setMessage(getResources().getString(R.string.device_not_supported_message))
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        VideoMusicActivity.this.finish();
                    }
                })
                .create()
                .show();

    }

    /**
     * The same method runs both passes: the trim pass calls it again from its own success callback
     * to start the mux pass, with a new handler object.
     */
    private void execFFmpegBinary(final String[] command) {
        try {
            // One handler drives both passes; onFinish dismisses the dialog after each one,
            // except after a trim pass that started the mux pass.
            ffmpeg.execute(command, new ExecuteBinaryResponseHandler() {
                // This field belongs to each handler object; it is set only on the trim pass that
                // goes on to start the mux pass, so that pass's onFinish leaves the shared dialog
                // showing.
                boolean muxStarted;

                @Override
                public void onFailure(String s) {
                    Log.d(TAG, "FAILED with output : " + s);
                    // On failure the dialog is still dismissed by onFinish, and the flags stay as
                    // they were, so the user can press Save again.
                    Toast.makeText(VideoMusicActivity.this, "Fail",Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(String s) {

                    Log.d(TAG, "SUCCESS with output : " + s);
                    // After trimming the audio, mux it into the video; after muxing, open the result
                    if (audioFlag == 1) {
                        audioFlag = 0;
                        // A timestamp in milliseconds gives each saved video its own file name in
                        // the Video subfolder.
                        video_output_path = makeSubAppFolder(makeAppFolder("GIFMaker"), "Video") + "/Vid_" + System.currentTimeMillis() + ".mp4";
                        // Video stream 0 of the first input and audio stream 0 of the trimmed file
                        // are mapped, streams are copied, and -shortest cuts the output at
                        // whichever stream ends first.
                        commandStr = "-i " + videoInputPath + " -i " + output_audio_path + " -strict experimental -vcodec mpeg4 -b 2097152 -c copy -map 0:v:0 -map 1:a:0 -shortest " + video_output_path;
                        String command[] = commandStr.split(" ");
                        if (command.length != 0) {
                            muxStarted = true;
                            execFFmpegBinary(command);
                        } else {
                            Toast.makeText(VideoMusicActivity.this, getString(R.string.empty_command_toast), Toast.LENGTH_LONG).show();
                        }
                    } else {
                        // After a successful mux, both the trimmed audio and the copied track are
                        // deleted, since only the new video is kept.
                        deleteFile(output_audio_path);
                        deleteFile(input_audio_path);
                        // The existing VideoSaveActivity is finished through its static reference
                        // before a new one is opened with the muxed path, so only one save screen
                        // stays on the back stack.
                        VideoSaveActivity.videoSaveActivity.finish();
                        Intent k = new Intent(VideoMusicActivity.this, VideoSaveActivity.class);
                        k.putExtra(ConstantFlag.VIDEO_KEY, video_output_path);
                        startActivity(k);
                        finish();
                    }
                }

                @Override
                public void onProgress(String s) {
                    Log.d(TAG, "progress : " + s);

                    // The message is only reset on FFmpeg output lines that contain "time=", and
                    // it always gets the same loader text; no progress value is shown.
                    if (s.contains("time=")) {
                        progressDialog.setMessage(getResources().getString(R.string.apply_loader));
                    }
                }

                @Override
                public void onStart() {
                    Log.d(TAG, "Started command : ffmpeg " + command);
                    progressDialog.setMessage(getResources().getString(R.string.apply_loader));

                }

                @Override
                public void onFinish() {
                    // Concatenating the array logs its object identity, not its arguments.
                    Log.d(TAG, "Finished command : ffmpeg " + command);
                    if (!muxStarted) {
                        progressDialog.dismiss();
                    }
                }
            });
        } catch (FFmpegCommandAlreadyRunningException e) {
            Log.e(TAG, "execFFmpegBinary: " + e);
            e.printStackTrace();
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        if (mp != null) {
            mp.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Playback restarts only if the label still says it was playing, so a track paused by the
        // user stays paused.
        if (mp != null && play_stop.getText().equals("isPlaying")) {
            mp.start();
        }
    }

    @Override
    public void onBackPressed() {
        // The superclass call finishes the activity first, and then the player is stopped so the
        // track does not keep sounding after leaving.
        super.onBackPressed();
        if (mp != null) {
            mp.stop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The progress loop is removed before the player is released, so a later tick does not
        // read the position of a released player.
        mHandler.removeCallbacks(UpdateSongTime);
        mp.release();
    }

}
