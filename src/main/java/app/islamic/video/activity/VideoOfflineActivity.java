/*
 * Plays a downloaded video from the app's files directory in a full-screen ExoPlayer view, with an
 * overlay for rotation lock, volume, brightness, picture-in-picture and deleting the file.
 * onCreate reads the "Name" and "link" extras, wires the overlay controls, sends two POST requests
 * whose replies are ignored, and posts playVideo to run 100 ms later on handler. playVideo creates
 * the player field, and the back, delete, error, picture-in-picture and destroy paths all act on
 * that one instance. The system bars are hidden again on every resume and on each landscape or
 * portrait configuration change through setFullScreen.
 */
package app.islamic.video.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import app.islamic.video.R;
import app.islamic.video.lib.Utilities;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.LoadControl;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.decoder.DecoderCounters;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultLoadErrorHandlingPolicy;
import com.google.android.exoplayer2.upstream.LoadErrorHandlingPolicy;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.video.VideoRendererEventListener;
import com.wang.avi.AVLoadingIndicatorView;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Implements VideoRendererEventListener only to be registered through setVideoDebugListener in
 * playVideo; onVideoSizeChanged is the one callback with a body, and it only logs.
 */
public class VideoOfflineActivity extends AppCompatActivity implements VideoRendererEventListener {

    public SimpleExoPlayerView playerView;
    public AVLoadingIndicatorView loadingIndicator;
    public SimpleExoPlayer player;
    /**
     * Mirrors whether card_settings is showing. It starts false to match the GONE set in onCreate,
     * and only the exo_hd toggle flips it.
     */
    public boolean settingsVisible = false;
    public View rootView;
    public View decorView;
    public AudioManager audioManager;
    public Handler handler;

    /**
     * The "link" extra. It serves both as the base name of the downloaded file under getFilesDir()
     * and as the id sent in the view report.
     */
    public String videoLink;
    public String videoName;


    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        Log.v("MainActivity", "onVideoSizeChanged [ width: " + width + " height: " + height + "]");
    }


    // Hides the status and navigation bars (immersive sticky where available).
    public final void setFullScreen() {
        rootView.setFitsSystemWindows(false);
        // The LAYOUT_* flags lay the content out as if the bars were already hidden, so the video
        // does not resize when they appear or vanish; HIDE_NAVIGATION and FULLSCREEN are the flags
        // that actually hide them.
        int hideBars = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

            // With IMMERSIVE_STICKY, an edge swipe shows the bars for a moment and they hide again
            // by themselves. In the older branch, any touch brings them back and clears the flags
            // until setFullScreen runs again.
            this.decorView.setSystemUiVisibility(hideBars | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        } else {
            this.rootView.setFitsSystemWindows(false);
            this.decorView.setSystemUiVisibility(hideBars);
        }

    }

    public TextView titleView;

    public void back(View view) {
        this.onBackPressed();
    }

    /**
     * This method is also reached from the on-screen back button, from back(View) and from the
     * player error handler. player is still null in the first 100 ms.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Releasing here stops playback at once instead of leaving it to onDestroy.
        if (player != null) {
            player.release();
        }
        finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Any other orientation value, such as undefined, leaves the bars as they are.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {

            setFullScreen();

        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {

            setFullScreen();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_offline);

        // Keeps the display on while this window is visible, so the screen does not time out
        // during playback.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);


        // Hides the status bar at the window level, apart from the system UI flags that
        // setFullScreen sets and that a touch can clear.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);


        rootView = findViewById(R.id.activity_d);
        decorView = getWindow().getDecorView();
        loadingIndicator = findViewById(R.id.avi);

        titleView = findViewById(R.id.textViewzzz);


        videoName = getIntent().getStringExtra("Name");

        // A missing extra is concatenated as the text "null", so the player would look for
        // "<filesDir>/null.mp4" and end in the error handler.
        videoLink = getIntent().getStringExtra("link");

        titleView.setText(videoName);

        setFullScreen();

        CardView card_settings = findViewById(R.id.card_settings);


        ImageView exo_hd = findViewById(R.id.exo_hd);


        ImageView exo_back = findViewById(R.id.exo_back);

        ImageView exo_pip = findViewById(R.id.exo_pip);


        ImageView exo_rot = findViewById(R.id.exo_rot);

        ImageView exo_del = findViewById(R.id.exo_del);

        SeekBar volumeSeekBar = findViewById(R.id.volumeSeekBar);
        SeekBar lightSeekBar = findViewById(R.id.lightSeekBar);

        TextView txtrot1 = findViewById(R.id.txtrot1);
        TextView txtrot2 = findViewById(R.id.txtrot2);
        TextView txtrot3 = findViewById(R.id.txtrot3);

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);


        card_settings.setVisibility(View.GONE);

        // The button is shown from API 24 (N), but its click handler enters picture-in-picture
        // only from API 26 (O); on API 24 and 25 it shows a toast instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            exo_pip.setVisibility(View.VISIBLE);

        } else {
            exo_pip.setVisibility(View.GONE);
        }

        // The three rotation choices act as radio buttons: the tapped one gets layout_bg and the
        // other two get layout_bgc. They request sensor, forced landscape or forced portrait
        // orientation respectively.
        txtrot1.setOnClickListener(view -> {
            txtrot1.setBackgroundResource(R.drawable.layout_bg);
            txtrot2.setBackgroundResource(R.drawable.layout_bgc);
            txtrot3.setBackgroundResource(R.drawable.layout_bgc);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);

        });

        txtrot2.setOnClickListener(view -> {
            txtrot1.setBackgroundResource(R.drawable.layout_bgc);
            txtrot2.setBackgroundResource(R.drawable.layout_bg);
            txtrot3.setBackgroundResource(R.drawable.layout_bgc);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        });

        txtrot3.setOnClickListener(view -> {
            txtrot1.setBackgroundResource(R.drawable.layout_bgc);
            txtrot2.setBackgroundResource(R.drawable.layout_bgc);
            txtrot3.setBackgroundResource(R.drawable.layout_bg);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        });

        exo_back.setOnClickListener(view -> onBackPressed());

        // The player is released first so it stops reading the file before deletion. Both "<link>"
        // and "<link>.mp4" are removed if they exist, and the toast is shown whether or not either
        // file was there.
        exo_del.setOnClickListener(view -> {
            if (player != null) {
                player.release();
            }
            File file = new File(getFilesDir().getPath() + "/" + videoLink);
            File mp4File = new File(getFilesDir().getPath() + "/" + videoLink + ".mp4");

            if (file.exists()) {
                file.delete();
            }
            if (mp4File.exists()) {
                mp4File.delete();
            }

            Toast.makeText(getApplicationContext(), "ویدیو با موفقیت حذف شد", Toast.LENGTH_SHORT).show();
            finish();
        });

        // The toggle reads settingsVisible rather than the view, so the flag must stay in step
        // with the card's visibility.
        exo_hd.setOnClickListener(view -> {
            if (settingsVisible) {
                card_settings.setVisibility(View.GONE);
                settingsVisible = false;
            } else {
                card_settings.setVisibility(View.VISIBLE);
                settingsVisible = true;
            }
        });

        exo_pip.setOnClickListener(view -> {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                enterPictureInPictureMode();
            } else {
                Toast.makeText(getApplicationContext(), "این قابلیت مخصوص اندروید هشت به بالاست", Toast.LENGTH_SHORT).show();
            }
        });

        // The progress is set before the listener is attached, so this initial 5 does not change
        // the stream volume; only later changes reach setStreamVolume.
        volumeSeekBar.setProgress(5);

        volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {


            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // The progress is used directly as the volume index on the player's audio stream,
                // so progress 7 sets index 7. Flags 0 means the system volume panel is not shown.
                audioManager.setStreamVolume(player.getAudioStreamType(), i, 0);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // As with the volume bar, the initial 50 is set before the listener exists and leaves
        // brightness untouched until the bar moves.
        lightSeekBar.setProgress(50);

        lightSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            private int brightness = 0;

            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                brightness = i;
                WindowManager.LayoutParams layoutpars = getWindow().getAttributes();
                // Maps progress onto a window brightness fraction: 255 gives 1.0, 50 gives about
                // 0.196, and 0 gives 0.0. Only this window's brightness changes, not the system
                // setting.
                layoutpars.screenBrightness = brightness / (float) 255;
                getWindow().setAttributes(layoutpars);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Read inside getParams, so the stored value is taken when Volley builds the request body,
        // not when the request is created.
        SharedPreferences sharedPreferences = getSharedPreferences("hawij_prefs", Context.MODE_PRIVATE);


        RequestQueue requestQueue = Utilities.requestQueue(this);


        // Both listeners are empty, so neither success nor failure changes anything here. The body
        // sends "email" as the stored "sign1" preference, or the fixed fallback string when that
        // key is absent.
        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://videoapp.example/App-V2/api/vip_change.php",
                response -> {
                },
                error -> {
                }
        ) {
            @Override
            public Map<String, String> getParams() {

                HashMap<String, String> params = new HashMap<>();
                params.put("email", sharedPreferences.getString("sign1", "zzzsdasadewqterwr"));
                return params;

            }
        };
        // The queue comes from Utilities and runs the request asynchronously; playback never waits
        // for it.
        requestQueue.add(postRequest);

// Request a string response from the provided URL.
        StringRequest postRequest2 = new StringRequest(Request.Method.POST, "https://videoapp.example/App-V2/api/addnews.php",
                response -> {
                },
                error -> {

                }
        ) {
            @Override
            public Map<String, String> getParams() {

                HashMap<String, String> params = new HashMap<>();
                // "idb" carries videoId(), which is videoLink, and "idzz" is always "2" from this
                // screen.
                params.put("idb", videoId());
                params.put("idzz", "2");
                return params;

            }

        };
        requestQueue.add(postRequest2);

        // player stays null until this runs, 100 ms after onCreate: the back and delete buttons and
        // onDestroy check for it, and the volume bar and picture-in-picture use it. onDestroy
        // cancels this if it has not run yet.
        handler = new Handler();
        handler.postDelayed(
                () -> playVideo(videoLink)
                , 100);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.v("MainActivity", "onDestroy()...");

        // A null token removes every pending callback and message on handler. The only one this
        // class posts is the delayed playVideo, so a quick exit never builds a player after
        // destruction.
        handler.removeCallbacksAndMessages(null);
        if (player != null) {
            player.release();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.v("MainActivity", "onPause()...");
    }

    @Override
    public void onPictureInPictureModeChanged(boolean isInPictureInPictureMode, Configuration newConfig) {
        // Entering picture-in-picture keeps the video playing, and leaving it pauses, so the user
        // comes back to a paused full-screen player.
        if (isInPictureInPictureMode) {

            player.setPlayWhenReady(true);
            player.getPlaybackState();
        } else {

            player.setPlayWhenReady(false);
            player.getPlaybackState();

        }

    }

    @Override
    public void onResume() {
        super.onResume();
        Log.v("MainActivity", "onResume()...");
        setFullScreen();
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.v("MainActivity", "onStart()...");
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.v("MainActivity", "onStop()...");
    }


    /** The id that the view report sends: the offline player's "link" extra is the video's id. */
    public String videoId() {
        return videoLink;
    }

    /**
     * Builds a file URI from the link; for example, link "42" gives "<filesDir>/42.mp4".
     */
    public Uri videoUri(String link) {
        // The downloaded video is stored in the app's files directory.
        return Uri.fromFile(new File(getFilesDir().getPath() + "/" + link + ".mp4"));
    }

    /**
     * The file read is <filesDir>/<link>.mp4, the same path the delete button removes;
     * VideoOnlineActivity plays the link as a Uri.
     */
    public void playVideo(String link) {


        // The bandwidth estimate drives AdaptiveTrackSelection when it chooses among track
        // variants.
        BandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();

        TrackSelection.Factory videoTrackSelectionFactory =
                new AdaptiveTrackSelection.Factory(bandwidthMeter);
        TrackSelector trackSelector =
                new DefaultTrackSelector(videoTrackSelectionFactory);

        LoadControl loadControl = new DefaultLoadControl();
        // Assigning the field here is what makes the null checks in onBackPressed, the delete
        // button and onDestroy start to pass.
        player = ExoPlayerFactory.newSimpleInstance(this, trackSelector, loadControl);

        playerView = findViewById(R.id.player_view);
        playerView.setUseController(true);

        playerView.requestFocus();

        // Binds the view and its built-in controller to this player, so the on-screen play, pause
        // and seek controls drive it.
        playerView.setPlayer(player);

        String userAgent = Util.getUserAgent(this, "ExoPlayerInfo");
        // A file URI is played here, so the user agent has no effect on loading; it matters only
        // to the links that VideoOnlineActivity streams.
        DataSource.Factory mediaDataSourceFactory =
                new DefaultDataSourceFactory(this, userAgent, null);
        LoadErrorHandlingPolicy loadErrorHandlingPolicy = new DefaultLoadErrorHandlingPolicy();
        ExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();


        Uri videoUri = videoUri(link);
        // 1 MiB is loaded between checks on whether loading should continue. The custom cache key
        // and tag are left null.
        @SuppressWarnings("deprecation") MediaSource videoSource = new ExtractorMediaSource(videoUri,
                mediaDataSourceFactory, extractorsFactory, loadErrorHandlingPolicy, null,
                ExtractorMediaSource.DEFAULT_LOADING_CHECK_INTERVAL_BYTES, null);


        // Preparation loads asynchronously. Together with setPlayWhenReady(true) below, playback
        // starts as soon as the state reaches ready.
        player.prepare(videoSource);


        Player.EventListener eventListener = new Player.EventListener() {
            @Override
            public void onLoadingChanged(boolean isLoading) {
                Log.v("MainActivity", "Listener-onLoadingChanged...isLoading:" + isLoading);

            }


            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                Log.v("MainActivity", "Listener-onPlayerStateChanged..." + playbackState);
                // Idle, ready and ended all take the other branch.
                if (playbackState == Player.STATE_BUFFERING) {
                    // The spinner is visible only while the player is buffering.
                    loadingIndicator.show();
                } else {
                    loadingIndicator.hide();
                }
            }

            @Override
            public void onRepeatModeChanged(int repeatMode) {
                Log.v("MainActivity", "Listener-onRepeatModeChanged...");


            }


            @Override
            public void onSeekProcessed() {

            }

            @Override
            public void onPositionDiscontinuity(int reason) {
                Log.v("MainActivity", "Listener-onPositionDiscontinuity...");

            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
                Log.v("MainActivity", "Listener-onPlaybackParametersChanged...");


            }

            @Override
            public void onShuffleModeEnabledChanged(boolean enabled) {
            }


            @Override
            public void onPlayerError(ExoPlaybackException error) {
                Log.v("MainActivity", "Listener-onPlayerError...");
                // stop(false) halts playback without resetting it; onBackPressed then releases the
                // player and finishes, so the toast is the user's only notice of the error.
                player.stop(false);

                Toast.makeText(VideoOfflineActivity.this, "خطا در پخش ویدیو", Toast.LENGTH_SHORT).show();

                VideoOfflineActivity.this.onBackPressed();

            }

            @Override
            public void onTimelineChanged(Timeline timeline, @Nullable Object object, int reason) {
            }

            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
                Log.v("MainActivity", "Listener-onTracksChanged...");

            }

        };
        player.addListener(eventListener);

        player.setPlayWhenReady(true);
        // Registers this activity for the renderer callbacks; this is why the empty
        // VideoRendererEventListener methods below exist.
        player.setVideoDebugListener(this);

    }

    @Override
    public void onDroppedFrames(int count, long elapsedMs) {

    }

    @Override
    public void onVideoDecoderInitialized(String decoderName, long initializedTimestampMs, long initializationDurationMs) {

    }

    @Override
    public void onVideoInputFormatChanged(Format format) {

    }

    @Override
    public void onVideoEnabled(DecoderCounters counters) {

    }

    @Override
    public void onRenderedFirstFrame(Surface surface) {

    }


    @Override
    public void onVideoDisabled(DecoderCounters counters) {

    }


    @Override
    public void attachBaseContext(Context newBase) {
        // Wraps the base context with ViewPump, so every view this activity inflates passes
        // through ViewPump's interceptors.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

}
