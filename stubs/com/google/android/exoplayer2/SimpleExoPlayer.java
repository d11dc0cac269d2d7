// Stand-in for ExoPlayer 2.9's SimpleExoPlayer (no served version has this API): it decodes and
// renders nothing. prepare opens the source's Uri (a file, or http/https) on a worker thread and
// reports buffering, then ready, to the listeners on the player's thread, or onPlayerError when the
// source can't be read.
package com.google.android.exoplayer2;

import android.media.AudioManager;
import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.video.VideoRendererEventListener;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SimpleExoPlayer implements Player {
    private final Handler handler = new Handler();
    private final List<Player.EventListener> listeners = new CopyOnWriteArrayList<>();
    private boolean playWhenReady;
    private int playbackState = STATE_IDLE;

    public void prepare(MediaSource mediaSource) {
        Uri uri = ((ExtractorMediaSource) mediaSource).uri;
        setPlaybackState(STATE_BUFFERING);
        new Thread(() -> {
            IOException failure = null;
            try (InputStream ignored = open(uri)) {
                // readable
            } catch (IOException e) {
                failure = e;
            }
            IOException error = failure;
            handler.post(() -> {
                if (playbackState != STATE_BUFFERING) {
                    return;
                }
                if (error == null) {
                    setPlaybackState(STATE_READY);
                } else {
                    for (Player.EventListener listener : listeners) {
                        listener.onPlayerError(new ExoPlaybackException(error));
                    }
                    setPlaybackState(STATE_IDLE);
                }
            });
        }).start();
    }

    private static InputStream open(Uri uri) throws IOException {
        if (uri.getScheme() == null || "file".equals(uri.getScheme())) {
            return new FileInputStream(uri.getPath());
        }
        URLConnection connection = new URL(uri.toString()).openConnection();
        if (connection instanceof HttpURLConnection
                && ((HttpURLConnection) connection).getResponseCode() != HttpURLConnection.HTTP_OK) {
            throw new IOException("HTTP " + ((HttpURLConnection) connection).getResponseCode());
        }
        return connection.getInputStream();
    }

    private void setPlaybackState(int state) {
        playbackState = state;
        // Posted, so that listeners added right after prepare hear it, as with ExoPlayer
        handler.post(() -> {
            for (Player.EventListener listener : listeners) {
                listener.onPlayerStateChanged(playWhenReady, state);
            }
        });
    }

    public void addListener(Player.EventListener listener) {
        listeners.add(listener);
    }

    public void setVideoDebugListener(VideoRendererEventListener listener) {
        // Nothing is rendered, so there are no renderer events to report
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
    }

    public int getPlaybackState() {
        return playbackState;
    }

    public int getAudioStreamType() {
        return AudioManager.STREAM_MUSIC;
    }

    public void stop(boolean reset) {
        setPlaybackState(STATE_IDLE);
    }

    public void release() {
        listeners.clear();
        playbackState = STATE_IDLE;
    }
}
