// Stand-in for Vitamio's widget.VideoView (video player, not served by any registry here): own code written from this app's callers.
package io.vov.vitamio.widget;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import io.vov.vitamio.MediaPlayer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A view that "plays" a video without decoding it: it keeps a playback clock (start, pause,
 * seekTo, speed), reports prepared/seek-complete/completion/error to the listeners on the main
 * thread, and shows .srt subtitles through OnTimedTextListener as the clock passes them.
 * The duration of a local MP4 file is read from its 'mvhd' box; other sources get
 * {@link #UNKNOWN_DURATION_MS}. A local file that does not exist reports an error.
 */
public class VideoView extends View {

    /** Duration given to sources whose length cannot be read without decoding (e.g. http URLs). */
    private static final long UNKNOWN_DURATION_MS = 60_000;
    private static final long TICK_MS = 200;
    private static final int MEDIA_ERROR_UNKNOWN = 1;
    private static final int MEDIA_ERROR_IO = -1004;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final MediaPlayer player = new MediaPlayer(this);

    private Uri uri;
    private int generation;
    private boolean prepared;
    private boolean targetPlaying;
    private boolean playing;
    private long duration = -1;
    private long basePos;
    private long baseUptime;
    private long pendingSeek = -1;
    private float speed = 1f;

    private MediaPlayer.OnPreparedListener onPrepared;
    private MediaPlayer.OnErrorListener onError;
    private MediaPlayer.OnCompletionListener onCompletion;
    private MediaPlayer.OnSeekCompleteListener onSeekComplete;
    private MediaPlayer.OnTimedTextListener onTimedText;
    private MediaController mediaController;

    private final List<Cue> mainCues = new ArrayList<>();
    private final List<Cue> englishCues = new ArrayList<>();
    private final List<Cue> chinaCues = new ArrayList<>();
    private boolean timedTextShown;
    private String lastText;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // A stale tick that runs after pause or release stops here, which keeps the clock from
            // completing a stopped video.
            if (!playing) {
                return;
            }
            long pos = position();
            updateTimedText(pos);
            if (pos >= duration) {
                complete();
            } else {
                main.postDelayed(this, TICK_MS);
            }
        }
    };

    public VideoView(Context context) {
        this(context, null);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        setFocusable(true);
        setOnClickListener(v -> {
            if (mediaController != null && prepared) {
                if (isPlaying()) {
                    pause();
                } else {
                    start();
                }
            }
        });
    }

    public void setVideoPath(String path) {
        setVideoURI(path == null ? null : Uri.parse(path));
    }

    public void setVideoURI(Uri uri) {
        release();
        this.uri = uri;
        // Bumping the generation makes a prepare that was posted for the previous source do
        // nothing.
        final int gen = ++generation;
        final Uri source = uri;
        main.post(() -> {
            if (gen != generation) {
                return;
            }
            prepare(source);
        });
    }

    public void start() {
        targetPlaying = true;
        if (!prepared || playing) {
            return;
        }
        if (basePos >= duration) {
            basePos = 0;
        }
        playing = true;
        baseUptime = SystemClock.uptimeMillis();
        main.removeCallbacks(tick);
        main.post(tick);
    }

    public void pause() {
        targetPlaying = false;
        if (playing) {
            basePos = position();
            playing = false;
            main.removeCallbacks(tick);
        }
    }

    public void stopPlayback() {
        release();
        uri = null;
        generation++;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void seekTo(long msec) {
        if (!prepared) {
            pendingSeek = msec;
            return;
        }
        basePos = Math.max(0, Math.min(msec, duration));
        baseUptime = SystemClock.uptimeMillis();
        lastText = null;
        final int gen = generation;
        main.post(() -> {
            if (gen == generation && onSeekComplete != null) {
                onSeekComplete.onSeekComplete(player);
            }
        });
    }

    public long getDuration() {
        return prepared ? duration : -1;
    }

    public long getCurrentPosition() {
        return prepared ? position() : 0;
    }

    /** Nothing is buffered over a network here: a prepared source counts as fully buffered. */
    public int getBufferPercentage() {
        return prepared ? 100 : 0;
    }

    public void setPlaybackSpeed(float speed) {
        if (speed <= 0) {
            return;
        }
        if (playing) {
            basePos = position();
            baseUptime = SystemClock.uptimeMillis();
        }
        this.speed = speed;
    }

    public void setMediaController(MediaController controller) {
        this.mediaController = controller;
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
        onPrepared = l;
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener l) {
        onError = l;
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener l) {
        onCompletion = l;
    }

    public void setOnSeekCompleteListener(MediaPlayer.OnSeekCompleteListener l) {
        onSeekComplete = l;
    }

    public void setOnTimedTextListener(MediaPlayer.OnTimedTextListener l) {
        onTimedText = l;
    }

    /** Uses this .srt file as the subtitle track (replacing the previous one). */
    public void addTimedTextSource(String path) {
        // Only UTF-8 .srt text is read here, and onTimedTextUpdate is never called, whereas
        // Vitamio's native subtitle reader also handles other formats.
        readSrt(path, mainCues);
    }

    public void setTimedTextShown(boolean shown) {
        timedTextShown = shown;
        lastText = null;
        if (!shown && onTimedText != null) {
            onTimedText.onTimedText("");
        }
    }

    /** TextActivity's two-language subtitles: the English .srt line is shown above the Chinese one. */
    public void setEnglish_path(String path) {
        readSrt(path, englishCues);
    }

    public void setChina_path(String path) {
        readSrt(path, chinaCues);
    }

    // ---- clock ----

    private long position() {
        if (!playing) {
            return basePos;
        }
        long elapsed = SystemClock.uptimeMillis() - baseUptime;
        return Math.min(duration, basePos + (long) (elapsed * speed));
    }

    private void prepare(Uri source) {
        if (source == null) {
            error(MEDIA_ERROR_UNKNOWN, MEDIA_ERROR_IO);
            return;
        }
        String scheme = source.getScheme();
        // Vitamio reads a stream's real length from its decoder, but here every non-file source,
        // and any file without an MP4 'mvhd' box, plays for a fixed minute.
        long length = UNKNOWN_DURATION_MS;
        if (scheme == null || "file".equals(scheme)) {
            File file = new File(source.getPath() == null ? "" : source.getPath());
            if (!file.isFile() || !file.canRead()) {
                error(MEDIA_ERROR_UNKNOWN, MEDIA_ERROR_IO);
                return;
            }
            long mp4 = mp4DurationMs(file);
            if (mp4 > 0) {
                length = mp4;
            }
        }
        duration = length;
        prepared = true;
        basePos = 0;
        if (onPrepared != null) {
            onPrepared.onPrepared(player);
        }
        if (pendingSeek >= 0 && prepared) {
            long seek = pendingSeek;
            pendingSeek = -1;
            seekTo(seek);
        }
        // This runs after onPrepared, so a start() made inside that listener is not repeated, and
        // one made before preparing takes effect here.
        if (targetPlaying && prepared && !playing) {
            start();
        }
    }

    private void complete() {
        basePos = duration;
        playing = false;
        targetPlaying = false;
        main.removeCallbacks(tick);
        if (onCompletion != null) {
            onCompletion.onCompletion(player);
        }
    }

    private void error(int what, int extra) {
        prepared = false;
        playing = false;
        if (onError != null) {
            onError.onError(player, what, extra);
        }
    }

    private void release() {
        main.removeCallbacks(tick);
        prepared = false;
        playing = false;
        targetPlaying = false;
        duration = -1;
        basePos = 0;
        pendingSeek = -1;
        lastText = null;
    }

    // ---- subtitles ----

    private static final class Cue {
        final long start;
        final long end;
        final String text;

        Cue(long start, long end, String text) {
            this.start = start;
            this.end = end;
            this.text = text;
        }
    }

    private void updateTimedText(long pos) {
        if (!timedTextShown || onTimedText == null) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        for (List<Cue> track : new List[] {mainCues, englishCues, chinaCues}) {
            for (Cue c : track) {
                if (pos >= c.start && pos < c.end) {
                    if (sb.length() > 0) {
                        sb.append('\n');
                    }
                    sb.append(c.text);
                }
            }
        }
        String text = sb.toString();
        if (!text.equals(lastText)) {
            lastText = text;
            onTimedText.onTimedText(text);
        }
    }

    private static final Pattern SRT_TIME = Pattern.compile(
        "(\\d+):(\\d{1,2}):(\\d{1,2})[,.](\\d{1,3})\\s*-->\\s*(\\d+):(\\d{1,2}):(\\d{1,2})[,.](\\d{1,3})");

    private void readSrt(String path, List<Cue> into) {
        into.clear();
        lastText = null;
        if (path == null) {
            return;
        }
        try (BufferedReader r = new BufferedReader(
            new InputStreamReader(new FileInputStream(path), StandardCharsets.UTF_8))) {
            String line;
            long start = -1;
            long end = -1;
            StringBuilder text = new StringBuilder();
            while ((line = r.readLine()) != null) {
                line = line.replace("\uFEFF", "");
                Matcher m = SRT_TIME.matcher(line);
                if (m.find()) {
                    start = ms(m, 1);
                    end = ms(m, 5);
                    text.setLength(0);
                } else if (line.trim().isEmpty()) {
                    if (start >= 0 && text.length() > 0) {
                        into.add(new Cue(start, end, text.toString()));
                    }
                    start = -1;
                    text.setLength(0);
                } else if (start >= 0) {
                    if (text.length() > 0) {
                        text.append('\n');
                    }
                    text.append(line.trim());
                }
            }
            if (start >= 0 && text.length() > 0) {
                into.add(new Cue(start, end, text.toString()));
            }
        } catch (IOException e) {
            android.util.Log.w("VideoView", "cannot read subtitles " + path + ": " + e);
        }
    }

    private static long ms(Matcher m, int g) {
        String frac = m.group(g + 3);
        while (frac.length() < 3) {
            frac = frac + "0";
        }
        return ((Long.parseLong(m.group(g)) * 60 + Long.parseLong(m.group(g + 1))) * 60
            + Long.parseLong(m.group(g + 2))) * 1000 + Long.parseLong(frac);
    }

    // ---- MP4 duration ('moov' → 'mvhd') ----

    private static long mp4DurationMs(File file) {
        try (RandomAccessFile f = new RandomAccessFile(file, "r")) {
            long[] moov = findBox(f, 0, f.length(), "moov");
            if (moov == null) {
                return -1;
            }
            long[] mvhd = findBox(f, moov[0], moov[1], "mvhd");
            if (mvhd == null) {
                return -1;
            }
            f.seek(mvhd[0]);
            int version = f.readUnsignedByte();
            f.skipBytes(3);
            long timescale;
            long units;
            if (version == 1) {
                f.skipBytes(16);
                timescale = f.readInt() & 0xffffffffL;
                units = f.readLong();
            } else {
                f.skipBytes(8);
                timescale = f.readInt() & 0xffffffffL;
                units = f.readInt() & 0xffffffffL;
            }
            return timescale == 0 ? -1 : units * 1000 / timescale;
        } catch (IOException | RuntimeException e) {
            return -1;
        }
    }

    /** Finds a box of this type among the boxes in [from, to): returns {payload start, payload end}. */
    private static long[] findBox(RandomAccessFile f, long from, long to, String type) throws IOException {
        long pos = from;
        byte[] name = new byte[4];
        while (pos + 8 <= to) {
            f.seek(pos);
            long size = f.readInt() & 0xffffffffL;
            f.readFully(name);
            long header = 8;
            if (size == 1) {
                size = f.readLong();
                header = 16;
            } else if (size == 0) {
                size = to - pos;
            }
            if (size < header) {
                return null;
            }
            if (type.equals(new String(name, StandardCharsets.ISO_8859_1))) {
                return new long[] {pos + header, Math.min(to, pos + size)};
            }
            pos += size;
        }
        return null;
    }
}
