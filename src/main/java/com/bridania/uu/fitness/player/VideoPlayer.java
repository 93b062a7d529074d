/*
 * Wraps MediaPlayer for one video at a time. start() frees any earlier player, builds a new one
 * wired to the single PlayerListeners object, and prepares it asynchronously; onPrepared then
 * starts playback and a self-reposting position tick on the main-thread handler. Failures, whether
 * thrown during setup in start() or reported by the player, free the player and reach the
 * listener's onError. setDisplay must come before start, since the surface is only handed to the
 * player there.
 */
package com.bridania.uu.fitness.player;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.SurfaceHolder;

/**
 * Plays one video at a time into a SurfaceHolder with android.media.MediaPlayer and reports what
 * happens to a VideoPlayerListener, on the main thread. Each start() plays from a fresh player.
 */
public class VideoPlayer {
    /** How often the position is reported while playing. */
    private static final long PLAYING_INTERVAL = 500;

    /**
     * Built on the main looper, so the position tick and the setup error post always run on the
     * main thread.
     */
    private Handler mHandler;
    /**
     * Null whenever nothing is loaded; release() sets it back to null, and the tick checks it.
     */
    private MediaPlayer mMediaPlayer;
    private SurfaceHolder mSurfaceHolder;
    private VideoPlayerListener mVideoPlayerListener;

    public interface VideoPlayerListener {
        void onBufferEnd();

        void onBufferStart();

        void onBuffering(int percent);

        void onCompletion();

        void onError();

        void onPlaying(int position);

        void onPrepared();

        void onSeekComplete();

        void onVideoSizeChanged(int width, int height);
    }

    public VideoPlayer(Context context) {
        // The context only supplies the main looper and is not kept.
        mHandler = new Handler(context.getMainLooper());
    }

    public void setVideoPlayerListener(VideoPlayerListener videoPlayerListener) {
        mVideoPlayerListener = videoPlayerListener;
    }

    /**
     * The surface the next start() draws into.
     */
    public void setDisplay(SurfaceHolder surfaceHolder) {
        mSurfaceHolder = surfaceHolder;
    }

    /**
     * Releases any video playing now, then prepares url and plays it once it is ready.
     */
    public void start(String url) {
        // Releasing first stops the old player's tick and callbacks before the new player exists.
        release();
        mMediaPlayer = new MediaPlayer();
        // One listener object serves all seven callbacks and reads mVideoPlayerListener at call
        // time, so a listener set later still receives them.
        mMediaPlayer.setOnPreparedListener(mListeners);
        mMediaPlayer.setOnCompletionListener(mListeners);
        mMediaPlayer.setOnErrorListener(mListeners);
        mMediaPlayer.setOnInfoListener(mListeners);
        mMediaPlayer.setOnBufferingUpdateListener(mListeners);
        mMediaPlayer.setOnSeekCompleteListener(mListeners);
        mMediaPlayer.setOnVideoSizeChangedListener(mListeners);
        try {
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // mSurfaceHolder is null if setDisplay was never called; MediaPlayer accepts null here
            // and then has no surface for the picture.
            mMediaPlayer.setDisplay(mSurfaceHolder);
            mMediaPlayer.setDataSource(url);
            // Returns at once; playback begins only in onPrepared.
            mMediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            // Frees the half-built player so a failed start leaves mMediaPlayer null, as after
            // release().
            release();
            // Reported later like the player's own errors, not from inside start().
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mVideoPlayerListener != null) {
                        mVideoPlayerListener.onError();
                    }
                }
            });
        }
    }

    /**
     * Stops and frees the player; does nothing when none is playing.
     */
    public void release() {
        // Removing a tick that is not posted does nothing, so this is fine to call repeatedly.
        mHandler.removeCallbacks(mPlayingRunnable);
        if (mMediaPlayer != null) {
            // A released MediaPlayer can't be used again, hence the field is cleared for start()
            // to build a fresh one.
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    /**
     * Reports the position every PLAYING_INTERVAL until the player is released.
     */
    private Runnable mPlayingRunnable = new Runnable() {
        @Override
        public void run() {
            // A tick that was already queued can still run after release; it stops the chain here.
            if (mMediaPlayer == null) {
                return;
            }
            // getCurrentPosition is in milliseconds, so 1.5 s into the video reports 1500; while
            // paused the tick keeps reposting but reports nothing.
            if (mMediaPlayer.isPlaying() && mVideoPlayerListener != null) {
                mVideoPlayerListener.onPlaying(mMediaPlayer.getCurrentPosition());
            }
            // Reposting every 500 ms gives about two reports per second until release removes the
            // tick.
            mHandler.postDelayed(this, PLAYING_INTERVAL);
        }
    };

    private PlayerListeners mListeners = new PlayerListeners();

    private class PlayerListeners implements MediaPlayer.OnPreparedListener,
            MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
            MediaPlayer.OnInfoListener, MediaPlayer.OnBufferingUpdateListener,
            MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnVideoSizeChangedListener {

        @Override
        public void onPrepared(MediaPlayer mp) {
            mp.start();
            if (mVideoPlayerListener != null) {
                mVideoPlayerListener.onPrepared();
            }
            // Removing first keeps a single chain of ticks even if onPrepared fires more than
            // once.
            mHandler.removeCallbacks(mPlayingRunnable);
            mHandler.post(mPlayingRunnable);
        }

        @Override
        public void onCompletion(MediaPlayer mp) {
            // The player is not released on completion; it stays until the next start() or
            // release().
            if (mVideoPlayerListener != null) {
                mVideoPlayerListener.onCompletion();
            }
        }

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            // Also stops the position tick, and leaves mMediaPlayer null so no stale tick or later
            // call touches the failed player.
            release();
            if (mVideoPlayerListener != null) {
                mVideoPlayerListener.onError();
            }
            // Handled here, so no completion follows.
            return true;
        }

        @Override
        public boolean onInfo(MediaPlayer mp, int what, int extra) {
            if (mVideoPlayerListener != null) {
                // Only buffering start and end are passed on; other info codes are ignored.
                if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                    mVideoPlayerListener.onBufferStart();
                } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                    mVideoPlayerListener.onBufferEnd();
                }
            }
            // false reports the info as not handled, which leaves MediaPlayer's behaviour
            // unchanged.
            return false;
        }

        @Override
        public void onBufferingUpdate(MediaPlayer mp, int percent) {
            if (mVideoPlayerListener != null) {
                // percent is the share of the stream buffered so far, from 0 to 100.
                mVideoPlayerListener.onBuffering(percent);
            }
        }

        @Override
        public void onSeekComplete(MediaPlayer mp) {
            if (mVideoPlayerListener != null) {
                mVideoPlayerListener.onSeekComplete();
            }
        }

        @Override
        public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
            if (mVideoPlayerListener != null) {
                mVideoPlayerListener.onVideoSizeChanged(width, height);
            }
        }
    }
}
