// Stand-in for Vitamio's MediaPlayer (video player, not served by any registry here): own code written from this app's callers.
package io.vov.vitamio;

import io.vov.vitamio.widget.VideoView;

/**
 * The player handed to the listeners of the stand-in VideoView. It decodes nothing: the
 * VideoView keeps the playback clock, and this object only forwards setPlaybackSpeed to it.
 */
public class MediaPlayer {

    public interface OnPreparedListener {
        void onPrepared(MediaPlayer mp);
    }

    public interface OnErrorListener {
        boolean onError(MediaPlayer mp, int what, int extra);
    }

    public interface OnCompletionListener {
        void onCompletion(MediaPlayer mp);
    }

    public interface OnSeekCompleteListener {
        void onSeekComplete(MediaPlayer mp);
    }

    public interface OnTimedTextListener {
        void onTimedText(String text);

        void onTimedTextUpdate(byte[] pixels, int width, int height);
    }

    private final VideoView owner;

    /** Plumbing for VideoView: a player whose clock is the given view's. */
    public MediaPlayer(VideoView owner) {
        this.owner = owner;
    }

    public void setPlaybackSpeed(float speed) {
        owner.setPlaybackSpeed(speed);
    }
}
