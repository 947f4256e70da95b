/*
 * Stand-in for the handset's media engine: a Player over a file's bytes, with its VolumeControl
 * and, for video, a VideoControl. It makes no sound and shows no picture: the media time runs on
 * the clock while started, and the duration comes from the file (a WAV header's byte rate, an MP3
 * first frame's bit rate and the file's length). Kept out of the suite jar.
 */
package javax.microedition.media;

import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.lcdui.StringItem;
import javax.microedition.media.control.VideoControl;
import javax.microedition.media.control.VolumeControl;

final class FilePlayer implements Player, VolumeControl, VideoControl {

    private static final String[] TYPES = {"audio/x-wav", "audio/mpeg", "audio/midi", "audio/amr",
        "audio/mp4", "video/3gpp", "video/mp4", "video/mpeg", "video/x-msvideo"};
    /** kbit/s by the bit-rate index of an MPEG-1 and of an MPEG-2/2.5 Layer III frame */
    private static final int[] KBPS1 = {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320},
        KBPS2 = {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160};

    private final String type;
    private final long duration;
    private final Vector listeners = new Vector();
    private int state = UNREALIZED, level = 100;
    private boolean muted;
    /** media time in microseconds at the moment since (ms), while started */
    private long time, since;
    private Timer clock;
    private StringItem view;

    FilePlayer(byte[] data, String type) {
        this.type = type;
        duration = type.equals("audio/x-wav") ? wav(data) : type.equals("audio/mpeg") ? mp3(data) : TIME_UNKNOWN;
    }

    static String[] typesKnown() {
        return (String[]) TYPES.clone();
    }

    /** The content type by the file's first bytes, null when unknown. */
    static String typeOf(byte[] d) {
        if (has(d, 0, "RIFF")) return has(d, 8, "WAVE") ? TYPES[0] : has(d, 8, "AVI ") ? TYPES[8] : null;
        if (has(d, 0, "ID3") || d.length > 1 && (d[0] & 255) == 255 && (d[1] & 0xE6) == 0xE2) return TYPES[1];
        if (has(d, 0, "MThd")) return TYPES[2];
        if (has(d, 0, "#!AMR")) return TYPES[3];
        if (has(d, 4, "ftyp")) return has(d, 8, "M4A") ? TYPES[4] : has(d, 8, "3g") ? TYPES[5] : TYPES[6];
        if (has(d, 0, "\0\0\1\u00ba") || has(d, 0, "\0\0\1\u00b3")) return TYPES[7];
        return null;
    }

    private static boolean has(byte[] d, int at, String s) {
        if (d.length < at + s.length()) return false;
        for (int i = 0; i < s.length(); i++) if (d[at + i] != (byte) s.charAt(i)) return false;
        return true;
    }

    private static long le(byte[] d, int at) {
        return d[at] & 255 | (d[at + 1] & 255) << 8 | (d[at + 2] & 255) << 16 | (d[at + 3] & 255L) << 24;
    }

    /** The "data" chunk's length (as far as the file holds it) by the byte rate of "fmt ". */
    private static long wav(byte[] d) {
        long rate = 0;
        for (int i = 12; i + 8 <= d.length; ) {
            long n = le(d, i + 4);
            if (has(d, i, "fmt ") && i + 20 <= d.length) rate = le(d, i + 16);
            if (has(d, i, "data") && rate > 0) return Math.min(n, d.length - i - 8) * 1000000 / rate;
            if (n > d.length) break;
            i += 8 + (int) n + (int) (n & 1);
        }
        return TIME_UNKNOWN;
    }

    /** The bytes from the first Layer III frame (after an ID3v2 tag) by that frame's bit rate. */
    private static long mp3(byte[] d) {
        int i = has(d, 0, "ID3") && d.length > 10
            ? 10 + ((d[6] & 127) << 21 | (d[7] & 127) << 14 | (d[8] & 127) << 7 | d[9] & 127) : 0;
        for (; i + 2 < d.length; i++) {
            int b = d[i + 1] & 255, k = (d[i + 2] & 255) >> 4;
            if ((d[i] & 255) == 255 && (b & 0xE6) == 0xE2 && (b & 0x18) != 8 && k > 0 && k < 15)
                return (d.length - i) * 8000L / ((b & 0x18) == 0x18 ? KBPS1 : KBPS2)[k];
        }
        return TIME_UNKNOWN;
    }

    private void open() {
        if (state == CLOSED) throw new IllegalStateException("closed");
    }

    public synchronized void realize() {
        open();
        if (state == UNREALIZED) state = REALIZED;
    }

    public synchronized void prefetch() {
        realize();
        if (state == REALIZED) state = PREFETCHED;
    }

    public synchronized void start() {
        prefetch();
        if (state == STARTED) return;
        if (duration != TIME_UNKNOWN && time >= duration) time = 0;
        since = System.currentTimeMillis();
        state = STARTED;
        clock = new Timer(true);
        clock.schedule(new TimerTask() {
            public void run() {
                tick();
            }
        }, 100, 100);
    }

    /** Shows the time on a video's item; at the end of the media stops and tells the listeners. */
    private void tick() {
        boolean end;
        String shown;
        synchronized (this) {
            end = state == STARTED && duration != TIME_UNKNOWN && getMediaTime() >= duration;
            if (end) stop();
            shown = view == null ? null : text();
        }
        if (shown != null) view.setText(shown);
        for (int i = 0; end && i < listeners.size(); i++)
            ((PlayerListener) listeners.elementAt(i)).playerUpdate(this, PlayerListener.END_OF_MEDIA, Long.valueOf(duration));
    }

    public synchronized void stop() {
        open();
        if (state != STARTED) return;
        time = getMediaTime();
        state = PREFETCHED;
        clock.cancel();
    }

    public synchronized void deallocate() {
        open();
        stop();
        if (state == PREFETCHED) state = REALIZED;
    }

    public synchronized void close() {
        if (state == STARTED) stop();
        state = CLOSED;
    }

    public synchronized long setMediaTime(long t) {
        open();
        if (state == UNREALIZED) throw new IllegalStateException("unrealized");
        time = Math.max(0, duration == TIME_UNKNOWN ? t : Math.min(t, duration));
        since = System.currentTimeMillis();
        return time;
    }

    public synchronized long getMediaTime() {
        long t = state == STARTED ? time + (System.currentTimeMillis() - since) * 1000 : time;
        return duration == TIME_UNKNOWN ? t : Math.min(t, duration);
    }

    public synchronized int getState() {
        return state;
    }

    public long getDuration() {
        open();
        return duration;
    }

    public String getContentType() {
        open();
        return type;
    }

    public void setLoopCount(int count) {
        open();
    }

    public void addPlayerListener(PlayerListener l) {
        open();
        if (l != null) listeners.addElement(l);
    }

    public void removePlayerListener(PlayerListener l) {
        open();
        listeners.removeElement(l);
    }

    public Control[] getControls() {
        return new Control[] {this};
    }

    /** "VolumeControl", and "VideoControl" for video, by the short or the full name. */
    public Control getControl(String name) {
        open();
        if (state == UNREALIZED) throw new IllegalStateException("unrealized");
        if (name.endsWith("VolumeControl") || name.endsWith("VideoControl") && type.startsWith("video/")) return this;
        return null;
    }

    public synchronized int setLevel(int l) {
        return level = Math.max(0, Math.min(100, l));
    }

    public synchronized int getLevel() {
        return level;
    }

    public synchronized void setMute(boolean m) {
        muted = m;
    }

    public synchronized boolean isMuted() {
        return muted;
    }

    /** USE_GUI_PRIMITIVE only: an Item for a Form, showing the type and the time played. */
    public synchronized Object initDisplayMode(int mode, Object arg) {
        if (mode != 0 || arg != null && !"javax.microedition.lcdui.Item".equals(arg)) throw new IllegalArgumentException();
        if (view == null) view = new StringItem(null, text());
        return view;
    }

    private String text() {
        return type + "  " + getMediaTime() / 1000000 + " s";
    }
}
