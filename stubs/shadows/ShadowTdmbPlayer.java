/*
 * Stand-in for libdmb_jni, the T-DMB chip and its driver, which can't be had off the device.
 * A Robolectric shadow of android.tdmb.TdmbPlayer that implements its private native methods and
 * answers the way the native library does: through TdmbPlayer's own private static
 * postEventFromNative* callbacks, with the WeakReference handed to setup and TdmbPlayer's TDMB_*
 * codes. The air is a text file, stubs/air.txt (the system property tdmb.air names another), a
 * channel a line: frequency in kHz, type (1 audio, 2 video), SNR, PCBER, RSBER, RSSI, name.
 * Recordings and captures are real files at the paths the player gives.
 */
package shadows;

import android.tdmb.TdmbPlayer;
import android.view.Surface;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import javax.imageio.ImageIO;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Answers TdmbPlayer's native calls with events: every reply looks up a TDMB_* code by name and
 * passes it, with the reference saved by setup, to TdmbPlayer's static postEventFromNative*
 * methods, so setup must run before any other call. A scan runs on its own thread, reports
 * progress per frequency, and then replaces the static channel list that _ChannelInfo and
 * _ChannelSelect read. Playing a selected recording starts a thread that moves the position
 * forward every tick until the end, honouring pause and move. reset stops every registered
 * player's threads and clears the channels between tests.
 */
@Implements(value = TdmbPlayer.class, isInAndroidSdk = false)
public class ShadowTdmbPlayer {

    /** The T-DMB band III frequencies in kHz (7A to 13C): a full scan steps through them. */
    private static final int[] BAND = { 175280, 177008, 178736, 181280, 183008, 184736, 187280, 189008, 190736,
            193280, 195008, 196736, 199280, 201008, 202736, 205280, 207008, 208736, 211280, 213008, 214736 };
    private static final long SCAN_STEP_MS = 10;
    private static final int PLAY_TICK_MS = 100;
    private static final int TYPE_AUDIO = 1;
    private static final int TYPE_VIDEO = 2;

    /** The channels found by the last scan: the chip keeps them for the next player. */
    private static final List<String[]> stored = new ArrayList<>();
    private static final List<ShadowTdmbPlayer> live = new ArrayList<>();

    @RealObject private TdmbPlayer player;
    private Object ref;
    private Thread scan;
    private Thread playback;
    private String[] channel;
    private String file;
    private volatile int length;
    private volatile int position;
    private volatile boolean paused;
    private String recordFile;
    private String recordThumb;
    private String recordChannel;
    private int thumbDx;
    private int thumbDy;
    private long recordStart;
    private int sharpness;
    private volatile int antennaPath;
    private Surface surface;

    /** Stops every player's threads and forgets the stored channels. */
    public static synchronized void reset() {
        for (ShadowTdmbPlayer p : live) p.stopThreads();
        live.clear();
        synchronized (stored) {
            stored.clear();
        }
    }

    @Implementation
    protected void _NativeSetup(Object tdmbPlayerRef) {
        setup(tdmbPlayerRef);
    }

    @Implementation
    protected void _NativeSetupType(Object tdmbPlayerRef, int type) {
        setup(tdmbPlayerRef);
    }

    @Implementation
    protected int _NativeSetupAppType(Object tdmbPlayerRef, int appType) {
        setup(tdmbPlayerRef);
        return 0;
    }

    private void setup(Object tdmbPlayerRef) {
        ref = tdmbPlayerRef;
        ReflectionHelpers.setField(player, "mNativeContext", 1);
        synchronized (ShadowTdmbPlayer.class) {
            live.add(this);
        }
    }

    @Implementation
    protected void _NativeFinalize() {
        stopThreads();
        ReflectionHelpers.setField(player, "mNativeContext", 0);
    }

    @Implementation
    protected void _SetVideoSurface(Surface s) {
        surface = s;
    }

    @Implementation
    protected void _SetAntennaPath(int path) {
        antennaPath = path;
    }

    @Implementation
    protected void _SetSharpness(int level) {
        sharpness = level;
    }

    @Implementation
    protected int _GetSharpness() {
        return sharpness;
    }

    @Implementation
    protected void _Init() {
        post("TDMB_INIT", 0, 0, null);
    }

    @Implementation
    protected void _Exit() {
        stopThreads();
        post("TDMB_EXIT", 0, 0, null);
    }

    @Implementation
    protected void _ChannelScan() {
        scan(0);
    }

    @Implementation
    protected void _ChannelScanType(float scanType) {
        scan(0);
    }

    @Implementation
    protected void _ChannelScanFreq(int freq) {
        scan(freq);
    }

    private synchronized void scan(int freq) {
        final int[] freqs = freq == 0 ? BAND : new int[] { freq };
        scan = new Thread(() -> {
            List<String[]> air = air();
            List<String[]> found = new ArrayList<>();
            try {
                for (int i = 0; i < freqs.length; i++) {
                    Thread.sleep(SCAN_STEP_MS);
                    for (String[] c : air) {
                        if (Integer.parseInt(c[0]) == freqs[i]) found.add(c);
                    }
                    post("TDMB_SCAN_PROG_RPT", (i + 1) * 100 / freqs.length, 0, null);
                }
            } catch (InterruptedException e) {
                post("TDMB_CHANNEL_SCAN_CANCEL", 0, 0, null);
                return;
            }
            synchronized (stored) {
                stored.clear();
                stored.addAll(found);
            }
            postChannels("TDMB_CHANNEL_SCAN_DONE", found);
        });
        scan.start();
    }

    @Implementation
    protected synchronized void _ChannelScanCancel() {
        if (scan != null && scan.isAlive()) scan.interrupt();
        else post("TDMB_CHANNEL_SCAN_CANCEL", 0, 0, null);
    }

    @Implementation
    protected void _ChannelInfo() {
        List<String[]> channels;
        synchronized (stored) {
            channels = new ArrayList<>(stored);
        }
        postChannels("TDMB_CHANNEL_INFO", channels);
    }

    @Implementation
    protected void _ChannelSelect(int src, int idx, String filename) {
        stopPlayback();
        if (src == TdmbPlayer.DMB_SRC_AIR) {
            synchronized (stored) {
                channel = idx >= 0 && idx < stored.size() ? stored.get(idx) : null;
            }
            file = null;
            post("TDMB_CHANNEL_SELECTED", channel == null ? 1 : 0, 0, null);
        } else {
            int ms = recordingLength(filename);
            channel = null;
            file = ms < 0 ? null : filename;
            length = Math.max(ms, 0);
            position = 0;
            post("TDMB_CHANNEL_SELECTED", ms < 0 ? 1 : 0, length, null);
        }
    }

    @Implementation
    protected synchronized void _Play() {
        post("TDMB_PLAY", 0, 0, null);
        if (file == null) return;
        paused = false;
        playback = new Thread(() -> {
            try {
                while (position < length) {
                    Thread.sleep(PLAY_TICK_MS);
                    if (paused) continue;
                    position = Math.min(position + PLAY_TICK_MS, length);
                    post("TDMB_PLAY_PROG_RPT", position, 0, null);
                }
                post("TDMB_LOCAL_PLAY_DONE", 0, 0, null);
            } catch (InterruptedException e) {
                // stopped by select, exit or release
            }
        });
        playback.start();
    }

    @Implementation
    protected void _Pause() {
        paused = true;
        post("TDMB_PAUSE", 0, 0, null);
    }

    @Implementation
    protected void _Resume() {
        paused = false;
        post("TDMB_RESUME", 0, 0, null);
    }

    @Implementation
    protected void _Move(int mstime) {
        position = Math.max(0, Math.min(position + mstime, length));
        post("TDMB_MOVE", 0, position, null);
    }

    @Implementation
    protected void _DisplayRSSIValue(int on) {
        String[] c = channel;
        if (on != 1 || c == null) return;
        int rssi = Integer.parseInt(c[5]);
        callback("postEventFromNativeForRSSIRxPowerInfo", ClassParameter.from(Object.class, ref),
                code("TDMB_RSSI_MONITOR"), ClassParameter.from(int.class, Integer.parseInt(c[2])),
                ClassParameter.from(int.class, Integer.parseInt(c[3])),
                ClassParameter.from(int.class, Integer.parseInt(c[4])), ClassParameter.from(int.class, rssi),
                ClassParameter.from(int.class, rssi));
    }

    @Implementation
    protected void _Record(String filename, String thumbnail, int thumbnailDx, int thumbnailDy, int maxSize) {
        recordFile = filename;
        recordThumb = thumbnail;
        thumbDx = thumbnailDx;
        thumbDy = thumbnailDy;
        recordChannel = channel != null ? channel[6] : String.valueOf(file);
        recordStart = System.currentTimeMillis();
        post("TDMB_RECORD_START", 0, 0, null);
    }

    @Implementation
    protected void _StopRecord(int cancel) {
        int ms = (int) (System.currentTimeMillis() - recordStart);
        String name = recordFile;
        recordFile = null;
        if (name == null) {
            post("TDMB_RECORD_STOP", 1, 0, new int[] { 0, 0 });
        } else if (cancel == 1) {
            post("TDMB_RECORD_STOP", 0xfa, 0, new int[] { ms, 0 });
        } else {
            try {
                File f = create(name);
                Files.write(f.toPath(), ("channel=" + recordChannel + "\nms=" + ms + "\n").getBytes("UTF-8"));
                if (recordThumb != null && !recordThumb.isEmpty()) jpeg(recordThumb, thumbDx, thumbDy);
                post("TDMB_RECORD_STOP", 0, 0, new int[] { ms, (int) f.length() });
            } catch (IOException e) {
                post("TDMB_RECORD_STOP", 1, 0, new int[] { ms, 0 });
            }
        }
    }

    @Implementation
    protected void _Capture(String filename, boolean overwrite, int width, int height) {
        if (new File(filename).exists() && !overwrite) {
            post("TDMB_CAPTURE", 1, 0, null);
            return;
        }
        try {
            post("TDMB_CAPTURE", 0, jpeg(filename, width, height), null);
        } catch (IOException e) {
            post("TDMB_CAPTURE", 1, 0, null);
        }
    }

    @Implementation
    protected void _OperateContentsFile(int op, String filename) {
        boolean done = op == TdmbPlayer.TDMB_CONTENTS_DELETE && new File(filename).delete();
        post("TDMB_OPERATE_CONTENTS_FILE", done ? 0 : 1, 0, null);
    }

    private void stopThreads() {
        synchronized (this) {
            if (scan != null) scan.interrupt();
        }
        stopPlayback();
    }

    private synchronized void stopPlayback() {
        if (playback != null) playback.interrupt();
        playback = null;
    }

    /** The scan counts, then each channel; the last one posts what, as the chip does. */
    private void postChannels(String what, List<String[]> channels) {
        int video = 0, audio = 0;
        for (String[] c : channels) {
            if (Integer.parseInt(c[1]) == TYPE_VIDEO) video++;
            else if (Integer.parseInt(c[1]) == TYPE_AUDIO) audio++;
        }
        callback("postEventFromNativeForScanInfo", ClassParameter.from(Object.class, ref), code(what),
                ClassParameter.from(int.class, video), ClassParameter.from(int.class, audio),
                ClassParameter.from(int.class, 0), ClassParameter.from(int.class, 0),
                ClassParameter.from(int.class, channels.size()));
        if (channels.isEmpty()) {
            post(what, 0, 0, null);
            return;
        }
        for (int i = 0; i < channels.size(); i++) {
            String[] c = channels.get(i);
            callback("postEventFromNativeForChannelInfo", ClassParameter.from(Object.class, ref), code(what),
                    ClassParameter.from(int.class, i), ClassParameter.from(int.class, i),
                    ClassParameter.from(long.class, (long) i), ClassParameter.from(short.class, Short.parseShort(c[1])),
                    ClassParameter.from(String.class, c[6]), ClassParameter.from(String.class, c[6]),
                    ClassParameter.from(int.class, Integer.parseInt(c[0])), ClassParameter.from(int.class, i),
                    ClassParameter.from(short.class, (short) 0),
                    ClassParameter.from(boolean.class, i == channels.size() - 1));
        }
    }

    private void post(String what, int arg1, int arg2, Object obj) {
        callback("postEventFromNative", ClassParameter.from(Object.class, ref), code(what),
                ClassParameter.from(int.class, arg1), ClassParameter.from(int.class, arg2),
                ClassParameter.from(Object.class, obj));
    }

    private static void callback(String name, ClassParameter<?>... params) {
        ReflectionHelpers.callStaticMethod(TdmbPlayer.class, name, params);
    }

    private static ClassParameter<Integer> code(String name) {
        return ClassParameter.from(int.class, ReflectionHelpers.<Integer>getStaticField(TdmbPlayer.class, name));
    }

    private static List<String[]> air() {
        List<String[]> channels = new ArrayList<>();
        try {
            for (String line : Files.readAllLines(Paths.get(System.getProperty("tdmb.air", "stubs/air.txt")))) {
                line = line.trim();
                if (!line.isEmpty() && !line.startsWith("#")) channels.add(line.split("\\s+", 7));
            }
        } catch (IOException e) {
            // no air: nothing is found
        }
        return channels;
    }

    /** A recording's length in ms, or -1 when there is none. */
    private static int recordingLength(String filename) {
        Properties recording = new Properties();
        try (FileReader in = new FileReader(filename)) {
            recording.load(in);
            return Integer.parseInt(recording.getProperty("ms"));
        } catch (IOException | NumberFormatException e) {
            return -1;
        }
    }

    private static File create(String filename) {
        File f = new File(filename);
        f.getParentFile().mkdirs();
        return f;
    }

    /** Writes a width x height solid black JPEG and gives its size. */
    private static int jpeg(String filename, int width, int height) throws IOException {
        File f = create(filename);
        if (!ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", f)) {
            throw new IOException("no JPEG writer");
        }
        return (int) f.length();
    }
}
