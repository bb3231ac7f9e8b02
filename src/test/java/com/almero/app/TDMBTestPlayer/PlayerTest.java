/*
 * Drives the first screen, TDMBTestPlayer, through Robolectric. Every helper that acts on a view
 * drains the screen's player, tp, afterwards, so posted tuner work has run before assertions.
 * Tests build up state in order: open, scan to fill the channel spinner, play the first air
 * channel, record it, and then use the Local(DMB) and Local(DAB) entries that end the spinner.
 * Expectations rest on toasts, the status text, button labels and files under CONTENT.
 */
package com.almero.app.TDMBTestPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.tdmb.TdmbPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Screen 1, TDMBTestPlayer. */
public class PlayerTest extends TdmbTestBase {
    /**
     * Signal text of the first air channel; NO_SIGNAL is what the display shows with the debug
     * spinner at position 0.
     */
    private static final String AIR_SIGNAL = "(SNR) 24 (PCBER) 120 (RSBER) 0 (RSSI) -62";
    private static final String NO_SIGNAL = "(SNR) 0 (PCBER) 0 (RSBER) 0 (RSSI) 0";
    private ActivityController<TDMBTestPlayer> controller;
    private TDMBTestPlayer screen;

    /**
     * Draining here means the init that starts with the screen has run by the time open returns.
     */
    private TDMBTestPlayer open() {
        controller = Robolectric.buildActivity(TDMBTestPlayer.class).setup();
        screen = controller.get();
        drain(screen.tp);
        return screen;
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private void click(int id) {
        screen.findViewById(id).performClick();
        drain(screen.tp);
    }

    private void select(int spinner, int position) {
        ((Spinner) screen.findViewById(spinner)).setSelection(position);
        drain(screen.tp);
    }

    private List<Object> channels() {
        Spinner s = screen.findViewById(R.id.SpnChannels);
        List<Object> items = new ArrayList<>();
        for (int i = 0; i < s.getCount(); i++) items.add(s.getItemAtPosition(i));
        return items;
    }

    private void waitForToast(String text) {
        waitFor("toast " + text, () -> ShadowToast.showedToast(text));
    }

    /** Scan button, then the new channel list once the scan's Exit and Init have run. */
    private void scan() {
        // Button01 reads Cancel while scanning and Scan again when done; the final drain lets the
        // Exit and Init that follow the scan run.
        click(R.id.Button01);
        waitFor("scan done", () -> text(R.id.Button01).equals("Scan"));
        drain(screen.tp);
    }

    private void playFirstAirChannel() {
        scan();
        click(R.id.BtnPlay1);
        // The signal text appears only once the channel really plays.
        waitFor("RSSI", () -> text(R.id.TxtRSSIInfo).equals(AIR_SIGNAL));
    }

    /** Records the playing channel for about ms; gives the recording's length in the stop toast. */
    private int record(long ms) {
        click(R.id.BtnRecord);
        waitFor("recording", () -> text(R.id.TxtStatus).equals("Recording.."));
        sleep(ms);
        click(R.id.BtnRecord);
        waitFor("record stop", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Record Stop"));
        // Worked example: the toast "Record Stop (RecTime)312ms (RecSize)4096b" passes only if
        // DMB_R000000-000.ts is 4096 bytes long, and 312 is returned.
        Matcher m = Pattern.compile("Record Stop \\(RecTime\\)(\\d+)ms \\(RecSize\\)(\\d+)b").matcher(ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowToast.getTextOfLatestToast(), m.matches());
        assertEquals(Long.parseLong(m.group(2)), new File(CONTENT + "DMB_R000000-000.ts").length());
        return Integer.parseInt(m.group(1));
    }

    @Test
    public void openListsStoredChannelsAndDeletesTheCapture() throws Exception {
        // The first open and scan store the channels; a capture file is then created by hand.
        open();
        scan();
        File capture = new File(CONTENT + "DMB_C000000-000.jpg");
        capture.getParentFile().mkdirs();
        assertTrue(capture.createNewFile());
        ShadowToast.reset();
        // Reopening must list the stored channels followed by the two local entries, delete the
        // capture, and toast both init and the contents-file step.
        open();
        assertEquals(Arrays.asList("TV One", "Radio One", "TV Two", "TV Three", "Radio Three", "Local(DMB)", "Local(DAB)"), channels());
        assertFalse(capture.exists());
        assertTrue(ShadowToast.showedToast("TDMB Init Done"));
        assertTrue(ShadowToast.showedToast("Contents File OP Success"));
    }

    @Test
    public void scanAllShowsProgressThenExitsAndInitsWithTheNewList() {
        open();
        // Before any scan only the two local entries are listed.
        assertEquals(Arrays.asList("Local(DMB)", "Local(DAB)"), channels());
        ShadowToast.reset();
        click(R.id.Button01);
        assertEquals("Cancel", text(R.id.Button01));
        // During the scan the status shows Scanning.. with a number in brackets, and afterwards it
        // is empty. The 7 entries are the five air channels plus the two local ones.
        waitFor("progress", () -> text(R.id.TxtStatus).matches("Scanning\\.\\. \\(\\d+\\)"));
        waitFor("scan done", () -> text(R.id.Button01).equals("Scan"));
        drain(screen.tp);
        assertEquals("", text(R.id.TxtStatus));
        assertTrue(ShadowToast.showedToast("TDMB Exit Done"));
        assertTrue(ShadowToast.showedToast("TDMB Init Done"));
        assertEquals(7, channels().size());
    }

    @Test
    public void oneFrequencyScanAndCancel() {
        open();
        // Frequency position 5 yields only TV Three and Radio Three.
        select(R.id.SpnFreqs, 5);
        scan();
        assertEquals(Arrays.asList("TV Three", "Radio Three", "Local(DMB)", "Local(DAB)"), channels());

        select(R.id.SpnFreqs, 0);
        click(R.id.Button01);
        waitFor("progress", () -> text(R.id.TxtStatus).startsWith("Scanning"));
        // Clicked directly, without a drain, to show that cancel resets the status and the label
        // at once.
        screen.findViewById(R.id.Button01).performClick();
        assertEquals("", text(R.id.TxtStatus));
        assertEquals("Scan", text(R.id.Button01));
        // After the pause the list is unchanged, so the cancelled scan replaced nothing.
        settle(400);
        assertEquals(Arrays.asList("TV Three", "Radio Three", "Local(DMB)", "Local(DAB)"), channels());
    }

    @Test
    public void playAirChannelShowsItsSignal() {
        open();
        playFirstAirChannel();
    }

    @Test
    public void failedSelectsResetAndEachLocalEntryReadsItsOwnRecording() {
        open();
        playFirstAirChannel();
        // A short recording gives Local(DMB) a file to read.
        record(300);
        ShadowToast.reset();
        // BtnReserved makes the select fail, after which the screen exits and inits again.
        click(R.id.BtnReserved);
        waitForToast("TDMB Init Done");
        assertTrue(ShadowToast.showedToast("Channel Select FAIL"));
        assertTrue(ShadowToast.showedToast("TDMB Exit Done"));

        drain(screen.tp);
        ShadowToast.reset();
        // Spinner position 6 is Local(DAB), which fails with no audio recording; position 5,
        // Local(DMB), plays the video recording.
        select(R.id.SpnChannels, 6);
        click(R.id.BtnPlay1);
        waitForToast("Channel Select FAIL");

        waitForToast("TDMB Init Done");
        drain(screen.tp);
        select(R.id.SpnChannels, 5);
        click(R.id.BtnPlay1);
        waitFor("local play", () -> text(R.id.TxtStatus).startsWith("Local Play Ratio"));
    }

    /**
     * Returns the number from "Local Play Ratio (n)", or -1 when the status shows anything else,
     * so waits on a range fail until local play reports.
     */
    private int progress() {
        Matcher m = Pattern.compile("Local Play Ratio \\((\\d+)\\)").matcher(text(R.id.TxtStatus));
        return m.matches() ? Integer.parseInt(m.group(1)) : -1;
    }

    @Test
    public void localPlayPausesResumesMovesAndResetsAtTheEnd() {
        open();
        playFirstAirChannel();
        record(1500);
        select(R.id.SpnChannels, 5);
        click(R.id.BtnPlay1);
        waitFor("progress", () -> progress() >= 500);

        // Pause relabels the button Resume and freezes progress for the 300 ms checked below. REW
        // while paused moves back to the start, which shows as progress below 500 once play
        // resumes.
        click(R.id.BtnPause);
        assertEquals("Resume", text(R.id.BtnPause));
        settle(150);
        int paused = progress();
        settle(300);
        assertEquals(paused, progress());
        click(R.id.BtnREW);
        click(R.id.BtnPause);
        assertEquals("Pause", text(R.id.BtnPause));
        waitFor("played again from the start", () -> progress() >= 0 && progress() < 500);

        click(R.id.BtnPause);
        ShadowToast.reset();
        // FF runs to the end, which toasts Local Play Done and then inits again; the status is
        // empty afterwards.
        click(R.id.BtnFF);
        waitForToast("Local Play Done");
        waitForToast("TDMB Init Done");
        drain(screen.tp);
        assertEquals("", text(R.id.TxtStatus));
    }

    @Test
    public void recordShowsRecordingThenTimeAndSize() throws Exception {
        open();
        playFirstAirChannel();
        assertEquals("Record", text(R.id.BtnRecord));
        int ms = record(200);
        assertTrue(ms >= 200);
        assertEquals("", text(R.id.TxtStatus));
        assertEquals("Record", text(R.id.BtnRecord));
        // Recording also leaves a 72 px wide JPEG beside the .ts file.
        assertEquals(72, ImageIO.read(new File(CONTENT + "DMB_R000000-000.jpg")).getWidth());
    }

    @Test
    public void cancelledRecordingIsReportedAsCancel() {
        open();
        playFirstAirChannel();
        click(R.id.BtnRecord);
        waitFor("recording", () -> text(R.id.TxtStatus).equals("Recording.."));
        // StopRecord(1) on the player itself must be reported as Record Cancel, not as a stop
        // failure, and must leave no .ts file.
        screen.tp.StopRecord(1);
        waitForToast("Record Cancel");
        drain(screen.tp);
        assertFalse(ShadowToast.getTextOfLatestToast().startsWith("Record Stop Fail"));
        assertEquals("", text(R.id.TxtStatus));
        assertFalse(new File(CONTENT + "DMB_R000000-000.ts").exists());
    }

    @Test
    public void captureToastsFileAndSize() throws Exception {
        open();
        playFirstAirChannel();
        click(R.id.BtnCapture);
        File capture = new File(CONTENT + "DMB_C000000-000.jpg");
        // The toast names the file and its length in bytes, and the capture is 320x240.
        assertEquals("Capture(" + capture + ") (size)" + capture.length(), ShadowToast.getTextOfLatestToast());
        assertEquals(320, ImageIO.read(capture).getWidth());
        assertEquals(240, ImageIO.read(capture).getHeight());
    }

    @Test
    public void antennaSpinnerSetsThePath() {
        open();
        Object tuner = Shadow.extract(screen.tp);
        // Spinner position 2 sets antennaPath to 1 and position 1 sets it to 0 on the player's
        // shadow.
        select(R.id.SpnAnt, 2);
        assertEquals(1, (int) ReflectionHelpers.getField(tuner, "antennaPath"));
        select(R.id.SpnAnt, 1);
        assertEquals(0, (int) ReflectionHelpers.getField(tuner, "antennaPath"));
    }

    @Test
    public void debugSpinnerSwitchesTheSignalDisplay() {
        open();
        playFirstAirChannel();
        // Position 0 shows all-zero values even while the channel plays; position 1 shows the live
        // signal.
        select(R.id.SpnDbgScrn, 0);
        assertEquals(NO_SIGNAL, text(R.id.TxtRSSIInfo));
        select(R.id.SpnDbgScrn, 1);
        assertEquals(AIR_SIGNAL, text(R.id.TxtRSSIInfo));
    }

    @Test
    public void exitButtonExitsAndInitsAgain() {
        open();
        ShadowToast.reset();
        // The exit is followed by an init, so the latest toast is Init Done and mInited is 1.
        click(R.id.Button03);
        assertTrue(ShadowToast.showedToast("TDMB Exit Done"));
        assertEquals("TDMB Init Done", ShadowToast.getTextOfLatestToast());
        assertEquals(1, TDMBTestPlayer.mInited);
    }

    @Test
    public void tapOnTheVideoTogglesItsSize() {
        open();
        View video = screen.findViewById(R.id.SurfaceViewTDMB);
        // Each tap swaps the video size, first to 640x480 and then back to 480x320.
        video.performClick();
        ViewGroup.LayoutParams lp = video.getLayoutParams();
        assertEquals("640x480", lp.width + "x" + lp.height);
        video.performClick();
        lp = video.getLayoutParams();
        assertEquals("480x320", lp.width + "x" + lp.height);
    }

    @Test
    public void tunerNoticesShow() throws Exception {
        open();
        TdmbPlayer tp = screen.tp;
        // Each notice carries two numbers and optional bytes; for DLS the second number, 9, is the
        // byte length of "Hello DLS".
        chip(tp, "TDMB_ANTENNA_NUM_CHANGED", 3, 0, null);
        chip(tp, "TDMB_WEAK_FIELD", 0, 0, null);
        chip(tp, "TDMB_RADIO_DLS", 0, 9, "Hello DLS".getBytes("UTF-8"));
        drain(tp);
        assertEquals("Ant : 3", text(R.id.TxtAntLevel));
        assertEquals("Weak Field", text(R.id.TxtField));
        assertEquals("Hello DLS", text(R.id.TxtDLS));
        chip(tp, "TDMB_OUTOF_WEAK_FIELD", 0, 0, null);
        drain(tp);
        assertEquals("Strong Field", text(R.id.TxtField));

        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(32, 24, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        // For SLS the first number is the JPEG byte count. The 32x24 image must be decoded into
        // ScrnImageView and its size toasted.
        chip(tp, "TDMB_RADIO_SLS", jpeg.size(), 0, jpeg.toByteArray());
        drain(tp);
        ImageView sls = screen.findViewById(R.id.ScrnImageView);
        assertEquals(View.VISIBLE, sls.getVisibility());
        assertEquals(32, ((BitmapDrawable) sls.getDrawable()).getBitmap().getWidth());
        assertTrue(ShadowToast.showedToast("rcv JPG Slide Show (size)" + jpeg.size()));

        chip(tp, "TDMB_RADIO_PLAY_STARTED", 0, 0, null);
        drain(tp);
        assertEquals("Radio Play Started", ShadowToast.getTextOfLatestToast());
        chip(tp, "TDMB_CHANNEL_INFO_CHANGED", 0, 0, null);
        drain(tp);
        assertEquals("Channel Info Changed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void closeExitsThenReleases() {
        open();
        // The looper thread is taken before destroy, because destroy sets tp to null.
        Thread looper = ((android.os.Handler) ReflectionHelpers.getField(screen.tp, "mEventHandler")).getLooper().getThread();
        // Destroy without Back must still exit the tuner.
        controller.pause().stop().destroy();
        assertTrue(ShadowToast.showedToast("TDMB Exit Done"));
        assertEquals(null, screen.tp);
        waitFor("the player's looper to end", () -> !looper.isAlive());
    }

    @Test
    public void closeDuringAScanDoesNotInitAgain() {
        open();
        // Destroying while a scan runs must exit but not init again, which leaves mInited at 0.
        click(R.id.Button01);
        ShadowToast.reset();
        controller.pause().stop().destroy();
        assertTrue(ShadowToast.showedToast("TDMB Exit Done"));
        assertFalse(ShadowToast.showedToast("TDMB Init Done"));
        assertEquals(0, TDMBTestPlayer.mInited);
    }

    @Test
    public void initFailureLeavesScanAndPlayInert() {
        open();
        // An exit notice is followed by an init failure with status 1. Afterwards Scan keeps its
        // label, Play does nothing within 200 ms, and tp stays set.
        chip(screen.tp, "TDMB_EXIT", 0, 0, null);
        chip(screen.tp, "TDMB_INIT", 1, 0, null);
        drain(screen.tp);
        assertEquals("TDMB Init Fail (err) 1", ShadowToast.getTextOfLatestToast());
        click(R.id.Button01);
        assertEquals("Scan", text(R.id.Button01));
        click(R.id.BtnPlay1);
        settle(200);
        assertFalse(ShadowToast.showedToast("Start AutoScan"));
        assertFalse(ShadowToast.showedToast("Channel Select FAIL"));
        assertNotNull(screen.tp);
    }
}
