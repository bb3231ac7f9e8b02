/*
 * Drives the second screen, TDMBTestPlayerAdv, through Robolectric against the air described by
 * the file named in the tdmb.air property. Each test opens the activity through open and acts with
 * click or pickInLatestAlert. Both of those drain the player's pending work, so the effects of a
 * click can be asserted right after it. Assertions read views, toasts, static fields of the
 * activity and fields of the player's shadow, and static fields such as mAutoScan and
 * mValAutoScanProg are shared between the screen and the tests. The close method runs after every
 * test and relies on the screen and controller fields that open set.
 */
package com.almero.app.TDMBTestPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.tdmb.TdmbPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TabHost;
import android.widget.TextView;

import com.almero.test.Sky_access_nand;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import shadows.ShadowTdmbPlayer;

/** Screen 2, TDMBTestPlayerAdv. */
public class AdvTest extends TdmbTestBase {
    /**
     * Debug signal text expected while the first channel, TV One, plays; openPlaying and two tests
     * compare against it to tell that playback has reached that channel.
     */
    private static final String TV_ONE_SIGNAL = "(RSSI) -62\n(PCBER) 120\n(RSBER) 0\n(SNR) 24\n(RxPowerLevel) -62";
    private ActivityController<TDMBTestPlayerAdv> controller;
    private TDMBTestPlayerAdv screen;

    /**
     * Keeps controller and screen in fields so close can tear down the same activity; a null
     * intent starts a plain launch, while the factory tests pass the factorytestrssi extra.
     */
    private TDMBTestPlayerAdv open(Intent intent) {
        controller = Robolectric.buildActivity(TDMBTestPlayerAdv.class, intent).setup();
        screen = controller.get();
        return screen;
    }

    /** Opens the screen and waits for the first channel to play: its signal report shows. */
    private void openPlaying() {
        open(null);
        waitFor("first channel playing", () -> text(R.id.TxtDbgRssiView).equals(TV_ONE_SIGNAL));
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private View view(int id) {
        return screen.findViewById(id);
    }

    /**
     * Draining after the click lets the work the click posted to the player run before the caller
     * asserts.
     */
    private void click(int id) {
        view(id).performClick();
        drain(advPlayer());
    }

    private void pickInLatestAlert(int item) {
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        drain(advPlayer());
    }

    /**
     * Writes the given lines to a fresh temporary file and points tdmb.air at it, so the screen
     * opened next in this test sees that air; with no lines the file is empty. close clears the
     * property so later tests do not inherit it.
     */
    private static void air(String... lines) throws IOException {
        File air = File.createTempFile("air", ".txt");
        air.deleteOnExit();
        Files.write(air.toPath(), Arrays.asList(lines));
        System.setProperty("tdmb.air", air.getPath());
    }

    /**
     * Reads the 32 stored NAND integers and returns the one at index FUNCTEST_TYPE_TDMB, which the
     * factory tests compare with the FUNCTEST_VALUE constants.
     */
    private static int nandFlag() {
        int[] flags = new int[32];
        new Sky_access_nand().Read_nand_int_value(flags);
        return flags[TDMBTestPlayerAdv.FUNCTEST_TYPE_TDMB];
    }

    /**
     * TxtProgTime holds the position and the length on two lines, for example "640\n1500"; this
     * returns the first, 640.
     */
    private int progTime() {
        return Integer.parseInt(text(R.id.TxtProgTime).split("\n")[0]);
    }

    /**
     * Gives the resource id that the button's current drawable was created from, so the play and
     * pause icons can be compared by id.
     */
    private int drawableOf(int id) {
        return shadowOf(((ImageButton) view(id)).getDrawable()).getCreatedFromResId();
    }

    /** Records the playing video channel into the video record file for about ms. */
    private void recordVideo(long ms) {
        click(R.id.BtnRecord);
        assertEquals("Start DMB Record", ShadowToast.getTextOfLatestToast());
        sleep(ms);
        click(R.id.BtnRecord);
        // Waiting for the file keeps the caller from going on before the stopped recording exists
        // on disk.
        waitFor("the recording", () -> new File(CONTENT + "DMB_R000000-000.ts").exists());
    }

    /** Back, as the user leaves: Exit, then onDestroy releases the player once exit is done. */
    @After
    public void close() {
        // Cleared first, so this happens even when the test never opened a screen.
        System.clearProperty("tdmb.air");
        // Nothing is left to do when no screen was opened or the test already destroyed it.
        if (screen == null || screen.isDestroyed()) return;
        // A screen that is already finishing has had its Back, and pressing it again would ask for
        // a second exit.
        if (!screen.isFinishing()) {
            drain(advPlayer());
            screen.onBackPressed();
        }
        controller.pause().stop().destroy();
    }

    @Test
    public void firstOpenScansOnceThenPlaysTheFirstChannel() {
        openPlaying();
        assertEquals("TV One", text(R.id.TxtChannelList));
        assertEquals(View.VISIBLE, view(R.id.ScrnSurfaceView).getVisibility());
    }

    @Test
    public void emptyAirScansOnceThenSaysNoChannel() throws Exception {
        // An air holding only a comment line has no channel, so the first scan finds nothing.
        air("# nothing on the air");
        open(null);
        waitFor("no channel", () -> ShadowToast.showedToast("No Channel"));
        // The counter is static, so it is zeroed here; the final assertion then shows that Reset
        // on an empty list reports No Channel without raising it.
        ReflectionHelpers.setStaticField(TDMBTestPlayerAdv.class, "mValAutoScanProg", 0);
        ShadowToast.reset();
        click(R.id.BtnReset);
        waitFor("no channel again", () -> ShadowToast.showedToast("No Channel"));
        assertEquals(0, (int) ReflectionHelpers.getStaticField(TDMBTestPlayerAdv.class, "mValAutoScanProg"));
    }

    @Test
    public void channelInfoDuringThePendingScanIsIgnored() {
        open(null);
        // ChannelInfo is raised on the player only while the first scan is still pending, as
        // marked by mAutoScan being 1 and the progress dialog showing. The screen must ignore it,
        // go on to the first channel and never report an empty list.
        waitFor("the first scan", () -> TDMBTestPlayerAdv.mAutoScan == 1 && ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        advPlayer().ChannelInfo();
        waitFor("first channel", () -> text(R.id.TxtChannelList).equals("TV One"));
        assertFalse(ShadowToast.showedToast("No Channel"));
    }

    @Test
    public void channelButtonsWrapAroundAndTheNameListTunes() {
        openPlaying();
        // Left from the first of the five channels wraps to the last, Radio Three, and Right from
        // there wraps back to TV One.
        click(R.id.BtnChListLeft);
        assertEquals("Radio Three", text(R.id.TxtChannelList));
        click(R.id.BtnChListRight);
        assertEquals("TV One", text(R.id.TxtChannelList));
        // Tapping the name opens the channel list, where item 2 is TV Two. Its own signal report,
        // RSSI -71, proves the channel was tuned and not only named.
        click(R.id.TxtChannelList);
        pickInLatestAlert(2);
        assertEquals("TV Two", text(R.id.TxtChannelList));
        waitFor("TV Two's signal", () -> text(R.id.TxtDbgRssiView).startsWith("(RSSI) -71"));
    }

    @Test
    public void shrunkenListFallsBackToTheFirstChannel() throws Exception {
        openPlaying();
        // Moving to the last channel, index 4, before a rescan that leaves a single channel puts
        // the kept index out of range, so the screen must fall back to index 0, Only TV.
        click(R.id.BtnChListLeft);
        air("183008 2 18 350 3 -71 Only TV");
        click(R.id.BtnAutoScan);
        pickInLatestAlert(0);
        waitFor("the new list", () -> text(R.id.TxtChannelList).equals("Only TV"));
    }

    @Test
    public void fileListDialogPlaysAChannelOrAFile() {
        openPlaying();
        click(R.id.BtnFileList);
        // The reference is kept because the second BtnFileList click below reuses the same dialog,
        // and its file list is read through it.
        Dialog lists = ShadowDialog.getLatestDialog();
        assertTrue(lists.isShowing());
        TabHost tabs = lists.findViewById(R.id.tabHost);
        assertTrue(shadowOf(tabs).getSpecByTag("Tab 00") != null && shadowOf(tabs).getSpecByTag("Tab 01") != null);
        ListView chList = lists.findViewById(R.id.DlgChListView);
        // The channel tab holds the five air channels; picking position 1 must close the dialog
        // and tune Radio One.
        assertEquals(5, chList.getCount());
        chList.performItemClick(null, 1, 1);
        assertFalse(lists.isShowing());
        waitFor("Radio One", () -> text(R.id.TxtChannelList).equals("Radio One"));

        click(R.id.BtnFileList);
        ListView fileList = lists.findViewById(R.id.DlgFileListView);
        assertEquals("Audio Record File", fileList.getItemAtPosition(1));
        // Position 1 of the file tab is the audio recording. None was made, so the select fails,
        // yet the screen still shows the file's name.
        fileList.performItemClick(null, 1, 1);
        waitFor("file select", () -> ShadowToast.showedToast("Channel Select FAIL"));
        assertEquals("Audio Record File", text(R.id.TxtChannelList));
    }

    @Test
    public void autoScanAsksTheAreaThenScansAndResumes() {
        openPlaying();
        ShadowToast.reset();
        click(R.id.BtnAutoScan);
        AlertDialog areas = ShadowAlertDialog.getLatestAlertDialog();
        // There are two areas with NATIONAL first. Picking area 1 starts a scan under a progress
        // dialog, and once the dialog closes the screen returns to TV One with mAutoScan back at
        // 0.
        assertEquals(2, areas.getListView().getCount());
        assertEquals("NATIONAL", areas.getListView().getItemAtPosition(0));
        pickInLatestAlert(1);
        waitFor("scan dialog", () -> ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        ProgressDialog scanning = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals("Scanning channels...", shadowOf(scanning).getMessage().toString());
        waitFor("scan done", () -> !scanning.isShowing());
        waitFor("playing again", () -> text(R.id.TxtChannelList).equals("TV One") && TDMBTestPlayerAdv.mAutoScan == 0);
    }

    @Test
    @Config(shadows = NotingTuner.class)
    public void areasScanTypesAndTheModeBeforeResumes() {
        openPlaying();
        click(R.id.BtnAutoScan);
        pickInLatestAlert(0);
        // NotingTuner keeps tuner calls as text. Area 0 is expected to set scan type 1.0, and area
        // 1 further down to set 0.0.
        waitFor("scan", () -> NotingTuner.noted.contains("[_ChannelScanType, 1.0]"));

        click(R.id.BtnFileList);
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.DlgFileListView)).performItemClick(null, 0, 0);
        waitFor("file", () -> text(R.id.TxtChannelList).equals("Video Record File"));
        ShadowToast.reset();
        click(R.id.BtnAutoScan);
        pickInLatestAlert(1);
        waitFor("scan", () -> NotingTuner.noted.contains("[_ChannelScanType, 0.0]"));
        // After the scan the screen replays what was chosen before it, the file, so the select
        // fails once more and the name stays.
        waitFor("the file again", () -> TDMBTestPlayerAdv.mAutoScan == 0 && ShadowToast.showedToast("Channel Select FAIL"));
        assertEquals("Video Record File", text(R.id.TxtChannelList));
    }

    @Test
    public void localPlayPausesResumesAndResetsAtTheEnd() {
        openPlaying();
        recordVideo(1000);
        click(R.id.BtnFilePlay);
        waitFor("playing", () -> drawableOf(R.id.BtnFilePlay) == R.drawable.menu_btn_file_pause);
        SeekBar bar = (SeekBar) view(R.id.MenuLocalSeekBar);
        // The bar's maximum is the file length, which TxtProgTime also shows after the newline.
        int length = bar.getMax();
        assertTrue(text(R.id.TxtProgTime).endsWith("\n" + length));
        // Progress must advance at least 200, and the bar must match the text.
        waitFor("progress", () -> progTime() >= 200 && bar.getProgress() == progTime());

        // The first click pauses and shows the play icon; the second resumes and shows pause.
        click(R.id.BtnFilePlay);
        assertEquals(R.drawable.menu_btn_file_play, drawableOf(R.id.BtnFilePlay));
        click(R.id.BtnFilePlay);
        assertEquals(R.drawable.menu_btn_file_pause, drawableOf(R.id.BtnFilePlay));
        // At the end of the file the position and length drop to 0, the bar resets and the icon
        // returns to play.
        waitFor("play done", () -> text(R.id.TxtProgTime).equals("0\n0"));
        assertEquals(0, bar.getProgress());
        assertEquals(R.drawable.menu_btn_file_play, drawableOf(R.id.BtnFilePlay));
    }

    @Test
    public void seekSendsTheOffsetTruncatedToHundreds() {
        openPlaying();
        recordVideo(1500);
        click(R.id.BtnFilePlay);
        waitFor("progress", () -> progTime() >= 500);
        click(R.id.BtnFilePlay);
        // Lets a last progress report land, so paused reads the stopped position.
        settle(150);
        int paused = progTime();
        SeekBar bar = (SeekBar) view(R.id.MenuLocalSeekBar);
        // Worked example: paused at 640, the bar is set to 390, an offset of -250. After resuming,
        // the first new report is expected at 640 - 200 + 100 = 540, so the offset counts as -200.
        bar.setProgress(paused - 250);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        click(R.id.BtnFilePlay);
        waitFor("the next report", () -> progTime() != paused);
        assertEquals(paused - 200 + 100, progTime());
    }

    @Test
    public void recordByChannelType() {
        openPlaying();
        recordVideo(100);
        // After the video recording, Right tunes Radio One, whose recording is announced as DAB
        // and written to the DMB_VR file.
        click(R.id.BtnChListRight);
        click(R.id.BtnRecord);
        assertEquals("Start DAB Record", ShadowToast.getTextOfLatestToast());
        click(R.id.BtnRecord);
        assertEquals("Stop Record", ShadowToast.getTextOfLatestToast());
        waitFor("the audio recording", () -> new File(CONTENT + "DMB_VR000000-000.ts").exists());
    }

    @Test
    public void otherChannelTypeStartsNoRecording() throws Exception {
        // The air holds only Data One, a channel whose type the test expects to be neither video
        // nor audio.
        air("181280 3 24 120 0 -62 Data One");
        open(null);
        waitFor("data channel", () -> text(R.id.TxtChannelList).equals("Data One"));
        // Both clicks fail to start a recording, so no Stop Record toast may follow.
        click(R.id.BtnRecord);
        click(R.id.BtnRecord);
        assertEquals("Fail to Start Record", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowToast.showedToast("Stop Record"));
    }

    @Test
    public void noChannelStartsNoRecording() throws Exception {
        air();
        open(null);
        // With an empty air, Left has no channel to move to and Record then fails.
        waitFor("the empty rescan", () -> ShadowToast.showedToast("No Channel"));
        click(R.id.BtnChListLeft);
        click(R.id.BtnRecord);
        assertEquals("Fail to Start Record", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void captureThenShowItAsTheThirdFile() throws Exception {
        openPlaying();
        // Capture writes DMB_C000000-000.jpg under CONTENT and names the path in its toast.
        click(R.id.BtnCapture);
        assertEquals("Capture (" + CONTENT + "DMB_C000000-000.jpg)", ShadowToast.getTextOfLatestToast());
        assertTrue(new File(CONTENT + "DMB_C000000-000.jpg").exists());

        click(R.id.BtnFileList);
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.DlgFileListView)).performItemClick(null, 2, 2);
        ImageView image = (ImageView) view(R.id.ScrnImageView);
        waitFor("the capture", () -> image.getVisibility() == View.VISIBLE);
        assertEquals(View.INVISIBLE, view(R.id.ScrnSurfaceView).getVisibility());
        assertEquals(320, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void debugButtonShowsAndHidesTheSignal() {
        openPlaying();
        // The signal text starts hidden, and BtnDebug toggles it.
        assertEquals(View.INVISIBLE, view(R.id.TxtDbgRssiView).getVisibility());
        click(R.id.BtnDebug);
        assertEquals(View.VISIBLE, view(R.id.TxtDbgRssiView).getVisibility());
        assertEquals(TV_ONE_SIGNAL, text(R.id.TxtDbgRssiView));
        click(R.id.BtnDebug);
        assertEquals(View.INVISIBLE, view(R.id.TxtDbgRssiView).getVisibility());
    }

    @Test
    public void antennaDialogSetsThePath() {
        openPlaying();
        click(R.id.BtnAntenna);
        // Dialog item 1 sets antennaPath to 0 and item 2 sets it to 1 on the player's shadow, read
        // here by reflection.
        pickInLatestAlert(1);
        assertEquals(0, (int) ReflectionHelpers.getField(Shadow.extract(advPlayer()), "antennaPath"));
        click(R.id.BtnAntenna);
        pickInLatestAlert(2);
        assertEquals(1, (int) ReflectionHelpers.getField(Shadow.extract(advPlayer()), "antennaPath"));
    }

    @Test
    public void screenSizeButtons() {
        openPlaying();
        // The first press gives 800x480 with no margin. The second gives 640x480 with a left
        // margin of 80, which is half of the 160 px the width lost.
        click(R.id.BtnScreenSize);
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view(R.id.ScrnCenterLinearLayout).getLayoutParams();
        assertEquals("800x480+0", lp.width + "x" + lp.height + "+" + lp.leftMargin);
        click(R.id.BtnScreenSize);
        lp = (ViewGroup.MarginLayoutParams) view(R.id.ScrnCenterLinearLayout).getLayoutParams();
        assertEquals("640x480+80", lp.width + "x" + lp.height + "+" + lp.leftMargin);
    }

    @Test
    public void sharpnessBarSeededFromTheTunerAndDragSetsIt() {
        openPlaying();
        // Setting 77 on the player before the box is checked means the bar and label, once shown,
        // must take the value from the tuner.
        advPlayer().SetSharpness(77);
        ((CheckBox) view(R.id.CheckQseedBox)).setChecked(true);
        SeekBar bar = (SeekBar) view(R.id.QseedSeekBar);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(77, bar.getProgress());
        assertEquals("Sharpness : 77", text(R.id.TxtQseedVarView));
        bar.setProgress(150);
        // Only the end of a drag pushes the value. The listener is called by hand because
        // setProgress from code does not end a drag.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        assertEquals(150, advPlayer().GetSharpness());
        assertEquals("Sharpness : 150", text(R.id.TxtQseedVarView));
        ((CheckBox) view(R.id.CheckQseedBox)).setChecked(false);
        assertEquals(View.INVISIBLE, bar.getVisibility());
    }

    @Test
    public void resetPlaysTheChannelAgain() {
        openPlaying();
        ((TextView) view(R.id.TxtDbgRssiView)).setText("");
        click(R.id.BtnReset);
        waitFor("playing again", () -> text(R.id.TxtDbgRssiView).equals(TV_ONE_SIGNAL));
    }

    @Test
    public void tapOnTheScreenHidesAndShowsTheMenuBars() {
        openPlaying();
        assertEquals(View.VISIBLE, view(R.id.MenuTopLinearLayout).getVisibility());
        // Tapping the screen area hides both menu bars, and a second tap shows them again.
        click(R.id.ScrnLinearLayout);
        assertEquals(View.INVISIBLE, view(R.id.MenuTopLinearLayout).getVisibility());
        assertEquals(View.INVISIBLE, view(R.id.MenuBottomLinearLayout).getVisibility());
        click(R.id.ScrnLinearLayout);
        assertEquals(View.VISIBLE, view(R.id.MenuTopLinearLayout).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.MenuBottomLinearLayout).getVisibility());
    }

    @Test
    public void infoMenuShowsVersionAndProgrammer() {
        openPlaying();
        // Menu.FIRST is the info item, which opens an Info alert.
        assertTrue(shadowOf(screen).clickMenuItem(android.view.Menu.FIRST));
        ShadowAlertDialog info = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Info", info.getTitle().toString());
        assertEquals("Version 1.0\nProgrammer: T-DMB test team", info.getMessage().toString());
    }

    @Test
    public void weakFieldShowsTheNoSignalText() {
        openPlaying();
        // A weak-field notice shows TxtDbgWeakView and the leaving notice hides it again; drain
        // lets each notice be handled before the check.
        chip(advPlayer(), "TDMB_WEAK_FIELD", 0, 0, null);
        drain(advPlayer());
        assertEquals(View.VISIBLE, view(R.id.TxtDbgWeakView).getVisibility());
        chip(advPlayer(), "TDMB_OUTOF_WEAK_FIELD", 0, 0, null);
        drain(advPlayer());
        assertEquals(View.INVISIBLE, view(R.id.TxtDbgWeakView).getVisibility());
    }

    @Test
    public void factoryStartScansAndWritesSuccess() {
        // The factorytestrssi extra makes the open scan, write the success flag to NAND and then
        // play the first channel.
        open(new Intent().putExtra("factorytestrssi", 1));
        waitFor("the NAND write", () -> ShadowToast.showedToast("Write success flag to NAND"));
        assertEquals(TDMBTestPlayerAdv.FUNCTEST_VALUE_SUCCESS, nandFlag());
        waitFor("first channel", () -> text(R.id.TxtChannelList).equals("TV One"));
    }

    @Test
    public void factoryFailWithNoChannelsWrittenOnce() throws Exception {
        // With no channels the factory start writes the fail flag. The test then puts NO_TEST back
        // and waits for the automatic rescan; the flag must still read NO_TEST, so only the first
        // scan wrote it.
        air();
        open(new Intent().putExtra("factorytestrssi", 1));
        waitFor("the NAND write", () -> ShadowToast.showedToast("Write fail flag to NAND"));
        assertEquals(TDMBTestPlayerAdv.FUNCTEST_VALUE_FAIL, nandFlag());
        new Sky_access_nand().Access_nand_int_value(268464129, TDMBTestPlayerAdv.FUNCTEST_TYPE_TDMB, TDMBTestPlayerAdv.FUNCTEST_VALUE_NO_TEST);
        waitFor("the automatic rescan", () -> ShadowToast.showedToast("No Channel"));
        assertEquals(TDMBTestPlayerAdv.FUNCTEST_VALUE_NO_TEST, nandFlag());
    }

    @Test
    public void backExitsThenCloseReleases() {
        openPlaying();
        TdmbPlayer player = advPlayer();
        // The looper thread is taken now because advPlayer() returns null once the screen is
        // destroyed.
        Thread looper = ((android.os.Handler) ReflectionHelpers.getField(player, "mEventHandler")).getLooper().getThread();
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
        controller.pause().stop().destroy();
        assertNull(advPlayer());
        assertEquals("TDMB Exit", ShadowToast.getTextOfLatestToast());
        waitFor("the player's looper to end", () -> !looper.isAlive());
    }

    /** Closes the screen; fails where onDestroy waits 5 s for an exit that does not come. */
    private void closeAtOnce() throws InterruptedException {
        // The watchdog sets mErrorNotify after 5 s. interrupt ends it as soon as destroy returns,
        // and join keeps it from outliving this test.
        Thread watchdog = new Thread(() -> {
            try {
                Thread.sleep(5000);
                ReflectionHelpers.setStaticField(TDMBTestPlayerAdv.class, "mErrorNotify", true);
            } catch (InterruptedException closed) {
            }
        });
        watchdog.start();
        long start = System.currentTimeMillis();
        controller.pause().stop().destroy();
        watchdog.interrupt();
        watchdog.join();
        assertTrue("onDestroy waited for an exit that does not come", System.currentTimeMillis() - start < 5000);
        assertNull(advPlayer());
    }

    /** Closed without back, as by a configuration change: no Exit was asked for, so none is awaited. */
    @Test
    public void closeWithoutBackReleasesAtOnce() throws Exception {
        openPlaying();
        closeAtOnce();
    }

    /** The tuner, answering Exit with an error once failing is set. */
    @Implements(value = TdmbPlayer.class, isInAndroidSdk = false)
    public static class FailingExit extends ShadowTdmbPlayer {
        /**
         * The test sets this after the screen is playing, so only the Exit asked for when closing
         * fails.
         */
        boolean failing;

        @Implementation
        protected void _Exit() {
            // Raises a TDMB_EXIT notice with status 1 in place of a real exit.
            if (failing) chip(advPlayer(), "TDMB_EXIT", 1, 0, null);
            else super._Exit();
        }
    }

    @Test
    @Config(shadows = FailingExit.class)
    public void failedExitStillCloses() throws Exception {
        openPlaying();
        ((FailingExit) Shadow.extract(advPlayer())).failing = true;
        screen.onBackPressed();
        // The failed exit must not hold up destroy, and the error toast must have shown.
        closeAtOnce();
        assertTrue(ShadowToast.showedToast("TDMBTestPlayer Exit ERROR"));
    }

    @Test
    public void backBeforeInitStaysAndErrorsClose() {
        openPlaying();
        // A TDMB_EXIT notice with status 0 marks the tuner as exited, and Back then leaves the
        // screen open.
        chip(advPlayer(), "TDMB_EXIT", 0, 0, null);
        drain(advPlayer());
        screen.onBackPressed();
        assertFalse(screen.isFinishing());

        // A TDMB_ERROR notice finishes the screen, and the player's sharpness is expected back at
        // 32.
        chip(advPlayer(), "TDMB_ERROR", 5, 0, null);
        drain(advPlayer());
        assertTrue(screen.isFinishing());
        assertEquals(32, advPlayer().GetSharpness());
    }

    @Test
    public void initFailureCloses() {
        openPlaying();
        // Sharpness is set to 200 so the assertion below shows that the init failure puts it back
        // at 32. The failure with status 1 must also toast that status and finish the screen.
        advPlayer().SetSharpness(200);
        chip(advPlayer(), "TDMB_INIT", 1, 0, null);
        drain(advPlayer());
        assertEquals("TDMB Init Fail (err) 1", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
        assertEquals(32, advPlayer().GetSharpness());
    }
}
