/*
 * Runs a test screen for a TdmbPlayer receiver. Buttons and spinners call player methods, and the
 * player reports back through listeners. Those listeners store results in fields and post a
 * message to an inner Handler, which updates the views. Start-up runs in a fixed order: onCreate
 * registers every listener, then calls Init and ChannelInfo. OnInitDone sets mInited, which gates
 * scanning, playback and the NetBER test, and posts TDMB_INIT, which asks for ChannelInfo again.
 * OnChannelInfo rebuilds the channel list with two local-playback entries appended. Play selects a
 * channel, OnChannelSelect calls Play, and OnPlayStart turns RSSI reporting on; exits asked for by
 * a scan or a reset flag end in a fresh Init.
 */
package com.almero.app.TDMBTestPlayer;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.tdmb.TdmbPlayer;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

/**
 * The MediaPlayer listener methods below only log. SurfaceHolder.Callback is used to give the
 * surface to the player once it exists.
 */
public class TDMBTestPlayer extends Activity implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, SurfaceHolder.Callback{
    private static final String TAG = "TDMBTestPlayer";


    /**
     * The view and selection fields are static, so they outlive one activity instance; onCreate
     * assigns every view field again each time it runs.
     */
    private static View mScrnSurfaceLayout;
    private static SurfaceView mSurfaceView;
    private static SurfaceHolder mSurfaceHolder;
    public static ImageView mScrnImageView;
    private static TextView mTxtDLS;
    private static TextView mTxtRSSIInfo;
    private static TextView mTxtAntLevel;
    private static Spinner mSpnFreqs;
    private static TextView mTxtField;
    private static TextView mTxtStatus;
    private static Spinner mSpnAnt;
    private static Spinner mSpnChannels;
    private static Spinner mSpnDbgScrn;

    private static Context mContext;
    /**
     * Used as the capture size passed to Capture, and doubled (640x480) as the enlarged surface
     * size in the surface click toggle.
     */
    private static final int CAPTURE_IMG_WIDTH = 320;
    private static final int CAPTURE_IMG_HEIGHT = 240;
    /**
     * Despite the name, this is a Handler message code; its value 5 fills the gap between
     * TDMB_RSSI_MONITOR_OFF (4) and TDMB_WEAK_FIELD (6) among the codes below.
     */
    private static final int TDMB_ANTENNA_LEVEL = 5;
    /**
     * Parallel to mValFreqList: spinner position i selects mValFreqList[i], so both arrays must
     * keep the same length and order (8 entries each).
     */
    private static String[] mStrFreqList = { "All Frequency", "[8A] 181.28MHz", "[8B] 183.008MHz", "[8C] 184.736MHz", "[9C] 190.736MHz", "[12A] 205.28MHz", "[12B] 207.008MHz", "[13A] 211.28MHz" };
    /**
     * The numbers match the labels in kHz, e.g. position 2 "183.008MHz" gives 183008. Entry 0
     * means "All Frequency" and makes the scan button call ChannelScan() with no frequency.
     */
    private static int mValFreqList[] = { 0, 181280, 183008, 184736, 190736, 205280, 207008, 211280 };
    private static int mValFreq = 0;

    /**
     * Start-up list; OnChannelInfo replaces it with the scanned names plus these same two local
     * entries at the end. mChannelCnt stays 0 until then, so the "count-1 / count-2" local checks
     * match no spinner position.
     */
    private static String[] mStrChannelList = { "Local(DMB)", "Local(DAB)" };
    private static int mChannelCnt = 0;
    private static int mValChIdx = 0;
    /**
     * Position 0 and 1 both use antenna path 0 (1 also sets mHeadsetSpeakerOn); position 2 uses
     * path 1.
     */
    private static String[] mStrAntList = { "EARJACK", "EARJACK(SPEAKER)", "INTERNAL" };
    private static int mValAnt = 0;
    private static String[] mStrDbgScrn = { "Off Debug Screen", "On Debug Screen" };
    /**
     * Spinner position passed to DisplayRSSIValue: 0 turns the RSSI report off, 1 turns it on.
     */
    private static int mValDbg = 1;

    /**
     * Toggle state for the surface click handler: 0 means 480x320, 1 means 640x480.
     */
    private static int mSurfaceSize = 0;
    /**
     * Capture output; onCreate asks the player to delete this file at start-up, and OnCapture
     * reports the name in its toast.
     */
    private static final String FILENAME_CAPTURE = "/data/misc/dmb/content/DMB_C000000-000.jpg";

    /**
     * Record target for the Record button, and also the file played for the "Local(DMB)" channel
     * entry in playVideo.
     */
    private static final String FILENAME_RECORDFILE = "/data/misc/dmb/content/DMB_R000000-000.ts";
    /**
     * File played for the "Local(DAB)" channel entry in playVideo.
     */
    private static final String FILENAME_VRECORDFILE = "/data/misc/dmb/content/DMB_VR000000-000.ts";
    private static final String FILENAME_RECORDTHUMBFILE = "/data/misc/dmb/content/DMB_R000000-000.jpg";

    /**
     * Handler message codes: each poster method in TDMBTestPlayerEventHandler sets one of these as
     * msg.what, and handleMessage switches on it.
     */
    private static final int TDMB_INIT = 0;
    private static final int TDMB_CHANNEL_SCAN_DONE = 1;
    private static final int TDMB_CHANNEL_INFO = 2;
    private static final int TDMB_RSSI_MONITOR = 3;
    private static final int TDMB_RSSI_MONITOR_OFF = 4;
    private static final int TDMB_WEAK_FIELD = 6;
    private static final int TDMB_STRONG_FIELD = 7;
    private static final int TDMB_CHANNEL_SCAN_PROG = 8;
    private static final int TDMB_RECORD_START = 9;
    private static final int TDMB_RECORD_STOP = 10;
    private static final int TDMB_PLAY_START = 11;
    private static final int TDMB_DLS_INFO = 12;
    private static final int TDMB_LOCAL_PROG_RPT = 13;
    private static final int TDMB_SLS_DATA = 14;

    private Button mBtnAutoScan;

    /**
     * Player instance: created in onCreate, released and set to null in onDestroy.
     */
    TdmbPlayer tp;

    private Button mRecordStart;
    private Button mRecordCancel;
    private Button mRecordStop;
    private Button mBtnFF;
    private Button mBtnREW;
    private Button mBtnPause;
    private Button mPlay1;
    private Button mPlay2;
    private Button mPlay3;
    private Button mPlay4;
    private Button mCapture;
    private Button mExit;
    private Button mNetBER;
    private Button mBtnReserved;
    /**
     * Created in onCreate before any listener is registered, so every callback below has a handler
     * to post to.
     */
    private TDMBTestPlayerEventHandler mEventHandler;
    private ViewGroup mContainer;
    /**
     * Latest DLS text, written by OnRadioDLSInfo and shown when TDMB_DLS_INFO is handled.
     */
    private String mDLS;

    /**
     * Latest slide-show image bytes and their size, written together by OnRadioSLSData and decoded
     * in the TDMB_SLS_DATA case.
     */
    private byte[] mSLSData;
    private int mSLSSize;

    private int mErrorFrame = 0;
    private int mTotalFrame = 0;
    private int mRatio = 0;
    private int mValAntLevel = 0;
    private int mValAutoScanProg = 0;
    private int mErrorCode = 0;
    private int mRecordTime = 0;

    private int mChannelMode = 0;
    /**
     * Local playback state: 0 none, 1 playing, 2 paused. The Pause button works only in states 1
     * and 2, and TDMB_INIT resets the state to 0.
     */
    private int mLocalPlay = 0;
    /**
     * Record toggle: 1 after the Record button starts a recording, back to 0 when the button stops
     * it or when TDMB_RECORD_STOP is handled.
     */
    private int mRecord = 0;
    private int mHeadsetSpeakerOn = 0;

    /**
     * Latest RSSI sample, stored by OnDisplayRSSIInfo and read later by the TDMB_RSSI_MONITOR
     * case.
     */
    public static TdmbPlayer.TDMBRSSIInfo mRssi;

    /**
     * 1 only between a successful OnInitDone and the next exit; scan, playVideo and
     * StartNetBERTest do nothing while it is 0.
     */
    static int mInited = 0;
    /**
     * 1 while a scan started from the button is running; OnExitDone treats it as a request to Init
     * again.
     */
    private static int mAutoScan = 0;
    /**
     * Set before an Exit that should be followed by a fresh Init; OnInitDone and OnExitDone clear
     * it.
     */
    private static int mReset = 0;

    @Override
        public void onCreate(Bundle icicle) {
            super.onCreate(icicle);

            // The layout must be set before any findViewById call below.
            setContentView(R.layout.main);
            mContext = this.getBaseContext();

            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

            // The Handler is created here on the activity's thread, so the messages it receives
            // are handled on that thread's Looper.
            mEventHandler = new TDMBTestPlayerEventHandler();
            tp = new TdmbPlayer(0);
            // mInited is static, so an earlier instance may have left it at 1; it is cleared until
            // this player reports OnInitDone.
            mInited = 0;

            mScrnSurfaceLayout = findViewById(R.id.ScrnSurfaceLayout);
            // Fixed 480x320 container size; the surface click toggle restores the same size when
            // it returns from 640x480.
            FrameLayout.LayoutParams scrnlp = new FrameLayout.LayoutParams(480, 320);
            scrnlp.setMargins(0, 0, 0, 0);
            mScrnSurfaceLayout.setLayoutParams(scrnlp);

            mSurfaceView = (SurfaceView) findViewById(R.id.SurfaceViewTDMB);
            mSurfaceHolder = mSurfaceView.getHolder();
            mSurfaceHolder.addCallback(this);
            // The holder gets a callback so surfaceCreated can pass it to the player with
            // SetVideoDisplay.
            mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

            mScrnImageView = (ImageView) findViewById(R.id.ScrnImageView);

            mTxtDLS = (TextView) findViewById(R.id.TxtDLS);
            mTxtDLS.setTextColor(Color.YELLOW);
            mTxtDLS.setText(String.format(""));

            mTxtRSSIInfo = (TextView) findViewById(R.id.TxtRSSIInfo);
            // Zero placeholder shown until the first RSSI report arrives.
            mTxtRSSIInfo.setText(String.format("(SNR) %d (PCBER) %d (RSBER) %d (RSSI) %d", 0, 0, 0, 0));

            mTxtAntLevel = (TextView) findViewById(R.id.TxtAntLevel);
            mTxtAntLevel.setText(String.format("Ant : %d", 0));

            mTxtField = (TextView) findViewById(R.id.TxtField);
            mTxtField.setText(String.format("Strong Field"));

            mTxtStatus = (TextView) findViewById(R.id.TxtStatus);
            mTxtStatus.setTextSize(15);
            mTxtStatus.setText(String.format(""));

            mSpnFreqs = (Spinner) findViewById(R.id.SpnFreqs);
            // The selection listener only copies the matching frequency into mValFreq; the scan
            // button reads it later.
            mSpnFreqs.setOnItemSelectedListener(mSpnFreqsClicked);
            ArrayAdapter<String> adptr_freq = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, mStrFreqList);
            adptr_freq.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            mSpnFreqs.setAdapter(adptr_freq);

            mBtnAutoScan = (Button) findViewById(R.id.Button01);
            // Toggles between starting and cancelling a scan, and only while mInited is 1. A
            // finished scan goes OnChannelScanDone, then TDMB_CHANNEL_SCAN_DONE, then Exit;
            // because mAutoScan is still 1, OnExitDone calls Init again and the channel list is
            // rebuilt.
            mBtnAutoScan.setOnClickListener(
                new Button.OnClickListener() {
                    public void onClick(View v) {
                        Log.d(TAG, "[TESTAPP] AutoScan Start");
                        if (mInited == 1) {
                            if (mAutoScan == 0) {
                                Toast.makeText(mContext, "Start AutoScan" , Toast.LENGTH_SHORT).show();
                                mAutoScan = 1;
                                // Example: spinner position 0 gives mValFreq 0 and a scan of every
                                // frequency; position 1 gives ChannelScan(181280), a scan of that
                                // one frequency.
                                if(mValFreq == 0) tp.ChannelScan();
                                else tp.ChannelScan(mValFreq);
                                mBtnAutoScan.setText("Cancel");
                            } else {
                                Toast.makeText(mContext, "Cancel AutoScan" , Toast.LENGTH_SHORT).show();
                                // Clearing mAutoScan here means a later exit will not trigger a
                                // re-init on behalf of this cancelled scan.
                                mAutoScan = 0;
                                tp.ChannelScanCancel();
                                mBtnAutoScan.setText("Scan");
                                mTxtStatus.setText(String.format(""));
                            }
                        }
                    }
                });


            mSpnAnt = (Spinner) findViewById(R.id.SpnAnt);
            mSpnAnt.setOnItemSelectedListener(mSpnAntClicked);
            ArrayAdapter<String> adptr_ant = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, mStrAntList);
            adptr_ant.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            mSpnAnt.setAdapter(adptr_ant);

            mSpnChannels = (Spinner) findViewById(R.id.SpnChannels);
            mSpnChannels.setOnItemSelectedListener(mSpnChsClicked);
            ArrayAdapter<String> adptr_ch = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, mStrChannelList);
            adptr_ch.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            mSpnChannels.setAdapter(adptr_ch);

            mPlay1 = (Button) findViewById(R.id.BtnPlay1);
            mPlay1.setOnClickListener(
                new Button.OnClickListener() {
                    public void onClick(View v) {
                        Log.d(TAG, "[TESTAPP] Play(Ch1) Start");
                        Toast.makeText(mContext, "Play" , Toast.LENGTH_SHORT).show();

                        // The last two channel positions are the local entries. Example: 3 scanned
                        // channels give mChannelCnt 5, so positions 3 and 4 call playVideo(1, 0)
                        // and set mLocalPlay to 1 so Pause works; position 1 calls playVideo(0,
                        // 1).
                        if (mValChIdx == mChannelCnt - 1 || mValChIdx == mChannelCnt - 2) {
                            mLocalPlay = 1; 
                            playVideo(1, 0); 
                        } else
                            playVideo(0, mValChIdx); 
                    }
                });

            mSpnDbgScrn = (Spinner) findViewById(R.id.SpnDbgScrn);
            mSpnDbgScrn.setOnItemSelectedListener(mSpnDbgScrnClicked);
            ArrayAdapter<String> adptr_dbg = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, mStrDbgScrn);
            adptr_dbg.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            mSpnDbgScrn.setAdapter(adptr_dbg);

            mCapture = (Button) findViewById(R.id.BtnCapture);
            mCapture.setOnClickListener(
                new Button.OnClickListener() {
                    public void onClick(View v) {
                        Log.d(TAG, "[TESTAPP] Capture");
                        // Writes a 320x240 capture to FILENAME_CAPTURE; the result arrives in
                        // OnCapture.
                        tp.Capture(FILENAME_CAPTURE, true, CAPTURE_IMG_WIDTH, CAPTURE_IMG_HEIGHT);
                    }
                });

            mRecordStart = (Button) findViewById(R.id.BtnRecord);
            mRecordStart.setOnClickListener(
                new Button.OnClickListener() {
                    public void onClick(View v) {
                        if (mRecord == 0) {
                            // Starts recording with a 72x54 thumbnail; the last argument is
                            // 1024*1024*1024 = 1073741824. The label changes at once, and
                            // TDMB_RECORD_STOP sets it back when the player reports a stop or
                            // completion.
                            tp.Record(FILENAME_RECORDFILE, FILENAME_RECORDTHUMBFILE, 72, 54, 1024*1024*1024);
                            mRecord = 1;
                            mRecordStart.setText("Stop");
                        } else {
                            // Stop request; the player's answer comes through OnRecordStop, which
                            // posts TDMB_RECORD_STOP.
                            tp.StopRecord(0);
                            mRecord = 0;
                            mRecordStart.setText("Record");
                        }
                    }
                });

            mBtnFF = (Button) findViewById(R.id.BtnFF);
            mBtnFF.setOnClickListener(
                new Button.OnClickListener() {
                    public void onClick(View v) {
                        Log.d(TAG, "[TESTAPP] Local FF");
                        // Seeks by +5000 in local playback; OnMove shows a toast only when the
                        // result is nonzero.
                        tp.Move(5000);
                    }
                });

            mBtnREW = (Button) findViewById(R.id.BtnREW);
            mBtnREW.setOnClickListener(
                new Button.OnClickListener() {
                    public void onClick(View v) {
                        Log.d(TAG, "[TESTAPP] Local REW");
                        // Same as the FF button with -5000.
                        tp.Move(-5000);
                    }
                });

            mBtnPause = (Button) findViewById(R.id.BtnPause);
            mBtnPause.setOnClickListener(
                new Button.OnClickListener() {
                    public void onClick(View v) {
                        // Pause and Resume swap mLocalPlay between 1 and 2 and change the label;
                        // with mLocalPlay 0 (no local playback) the button does nothing.
                        if (mLocalPlay == 1) { 
                            tp.Pause();
                            mBtnPause.setText("Resume");
                            mLocalPlay = 2;
                        }
                        else if (mLocalPlay == 2) {
                            tp.Resume();
                            mBtnPause.setText("Pause");
                            mLocalPlay = 1;
                        }
                    }
                });

            mBtnReserved = (Button) findViewById(R.id.BtnReserved);
            mBtnReserved.setOnClickListener(
                new Button.OnClickListener() {
                    public void onClick(View v) {
                        Log.d(TAG, "[TESTAPP] Reserved (Test Play)");
                        Toast.makeText(mContext, "Reserved (Test Play)" , Toast.LENGTH_SHORT).show();
                        // Broadcast mode with index 255, passed without looking at the channel
                        // spinner. playVideo still picks the file argument from mValChIdx.
                        playVideo(0, 255);
                    }
                });

            // Listeners are set before Init and ChannelInfo, so their results reach the handlers
            // above.
            SetActionResetBtn();
            SetOnTDMBEventListener();
            tp.Init();
            tp.ChannelInfo();
            // Deletes any earlier capture file; the result is shown by OnOperateContentsFile.
            tp.OperateContentsFile(TdmbPlayer.TDMB_CONTENTS_DELETE, FILENAME_CAPTURE);
        }

    /**
     * Despite its label id, the button resets the player: it sets mReset before Exit, so
     * OnExitDone calls Init again instead of staying stopped.
     */
    private void SetActionResetBtn() {
        mExit = (Button) findViewById(R.id.Button03);
        mExit.setOnClickListener(
            new Button.OnClickListener() {
                public void onClick(View v) {
                    Log.d(TAG, "[TESTAPP] Exit() : Start");
                    if (tp != null) {
                        mReset = 1;
                        tp.Exit();
                    }
                }
            });
    }


    private Spinner.OnItemSelectedListener mSpnFreqsClicked = new Spinner.OnItemSelectedListener() {
        public void onItemSelected(AdapterView<?> a, View v, int position, long id) {
            // position indexes mValFreqList directly, which relies on the spinner adapter being
            // built from mStrFreqList of the same length.
            mValFreq = mValFreqList[position];
            Log.d(TAG, "[TESTAPP] mSpnFreqsClicked() : (position)" + position + " (mValFreq)" + mValFreq);
        }
        public void onNothingSelected(AdapterView<?> a) {}
    };

    /**
     * Wires the surface click toggle and every TdmbPlayer callback. Callbacks that change views
     * store data in fields and post through mEventHandler; toasts are made directly in the
     * callback.
     */
    private void SetOnTDMBEventListener() {
        mSurfaceView.setOnClickListener(
            new SurfaceView.OnClickListener() {
                public void onClick(View v) {
                    Log.d(TAG, "[TESTAPP] Change Surface Size");
                    // Example: state 0 sets 320*2 x 240*2 = 640x480 and moves to state 1; state 1
                    // sets 480x320 and moves back to 0.
                    if (mSurfaceSize == 0) {
                        Log.d(TAG, "[TESTAPP] Change Surface Size : (w)320 (h)240");
                        mSurfaceSize = 1;
                        ViewGroup.LayoutParams lp = mSurfaceView.getLayoutParams();
                        lp.width = CAPTURE_IMG_WIDTH * 2;
                        lp.height = CAPTURE_IMG_HEIGHT * 2;
                        mSurfaceView.setLayoutParams(lp);
                    }
                    else if (mSurfaceSize == 1) {
                        Log.d(TAG, "[TESTAPP] Change Surface Size : Full(width) Size");
                        mSurfaceSize = 0;
                        ViewGroup.LayoutParams lp = mSurfaceView.getLayoutParams();
                        lp.width = 480;
                        lp.height = 320;
                        mSurfaceView.setLayoutParams(lp);
                    }
                }
            });

        tp.SetOnInitDoneListener(new TdmbPlayer.OnInitDoneListener() {
                public void OnInitDone(int result)
                {
                    Log.d(TAG, "[TESTAPP] OnInitDone()" + result);
                    // Only result 0 marks the player ready, clears the scan and reset flags and
                    // posts TDMB_INIT, which asks for ChannelInfo. Any other result leaves mInited
                    // 0 and just shows the error code.
                    if (result == 0) {
                        mInited = 1;
                        mAutoScan = 0;
                        mReset = 0;

                        Toast.makeText(mContext, "TDMB Init Done" , Toast.LENGTH_SHORT).show();
                        mEventHandler.doneInit();
                    }
                    else {
                        Toast.makeText(mContext, "TDMB Init Fail (err) " + result, Toast.LENGTH_SHORT).show();
                    }
                }
            });

        tp.SetOnChannelScanProgRPTListener(new TdmbPlayer.OnChannelScanProgRPTListener() {
                public void OnChannelScanProgRPT(int ratio)
                {
                    Log.e(TAG, "[TESTAPP] OnChannelScanProgRPT() : (ratio)" + ratio);
                    // Only the latest ratio is kept; the handler formats whatever the field holds
                    // when the message runs.
                    mValAutoScanProg  = ratio;
                    mEventHandler.progAutoScan();
                }
            });

        tp.SetOnChannelScanDoneListener(new TdmbPlayer.OnChannelScanDoneListener() {
                public void OnChannelScanDone(int result, TdmbPlayer.TdmbChannelScanInfo channelScanInfo, TdmbPlayer.TdmbChannels channels)
                {
                    Log.e(TAG, "[TESTAPP] OnChannelScanDone() : (total)" + channelScanInfo.GetTotalChannelCount());
                    Log.e(TAG, "TDMB AutoScan Done (total)" + channelScanInfo.GetTotalChannelCount() + " (Ch1)" + channels.GetChannelChannelName(0) + " (Ch2)" + channels.GetChannelChannelName(1) + " (Ch3)" + channels.GetChannelChannelName(2));
                    Toast.makeText(mContext, "TDMB AutoScan Done (total)" + channelScanInfo.GetTotalChannelCount() + " (Ch1)" + channels.GetChannelChannelName(0) + " (Ch2)" + channels.GetChannelChannelName(1) + " (Ch3)" + channels.GetChannelChannelName(2), Toast.LENGTH_LONG).show();
                    // The handler answers by calling Exit, which (with mAutoScan still 1) leads to
                    // Init and a new channel list.
                    mEventHandler.doneAutoScan();
                }
            });

        tp.SetOnChannelInfoListener(new TdmbPlayer.OnChannelInfoListener() {
                public void OnChannelInfo(int result, TdmbPlayer.TdmbChannelScanInfo channelScanInfo, TdmbPlayer.TdmbChannels channels)
                {
                    Log.e(TAG, "[TESTAPP] OnChannelInfo() : (total)" + channelScanInfo.GetTotalChannelCount());
                    Log.e(TAG, "Channel Info (total)" + channelScanInfo.GetTotalChannelCount() + " (Ch1)" + channels.GetChannelChannelName(0) + " (Ch2)" + channels.GetChannelChannelName(1) + " (Ch3)" + channels.GetChannelChannelName(2));
                    // Two extra slots follow the scanned names. Example: total 3 gives mChannelCnt
                    // 5, names at 0..2, "Local(DMB)" at 3 and "Local(DAB)" at 4.
                    mChannelCnt = channelScanInfo.GetTotalChannelCount() + 2;
                    mStrChannelList = new String[mChannelCnt];
                    for(int i=0; i<mChannelCnt-2; i++)
                        mStrChannelList[i] = channels.GetChannelChannelName(i);

                    mStrChannelList[mChannelCnt - 2] = "Local(DMB)";
                    mStrChannelList[mChannelCnt - 1] = "Local(DAB)";
                    // The array reference was just replaced, so the handler builds a new spinner
                    // adapter from it in SetChannelList.
                    mEventHandler.setChannelList();		
                }
            });

        tp.SetOnChannelSelectListener(new TdmbPlayer.OnChannelSelectListener() {
                public void OnChannelSelect(int result, int total)
                {
                    Log.d(TAG, "[TESTAPP] OnChannelSelectListener() : (retult)" + result);
                    // A failed select sets mReset and exits, which ends in a fresh Init; a
                    // successful one starts playback with Play.
                    if (result != 0) {
                        Toast.makeText(mContext, "Channel Select FAIL" , Toast.LENGTH_SHORT).show();
                        mReset = 1;
                        tp.Exit();
                    }
                    else {
                        tp.Play();
                    }
                }
            });

        tp.SetOnPlayStartListener(new TdmbPlayer.OnPlayStartListener() {
                public void OnPlayStart(int result)
                {
                    Log.d(TAG, "[TESTAPP] OnPlayStart() : (result)" + result); 
                    // Result 1 is shown as an error; any other result posts TDMB_PLAY_START, which
                    // enables RSSI reporting.
                    if (result == 1) Toast.makeText(mContext, "MediaPlayer ERROR" , Toast.LENGTH_SHORT).show();
                    else mEventHandler.startPlay();
                }
            });

        tp.SetOnPlayProgReportListener(new TdmbPlayer.OnPlayProgReportListener() {
                public void OnPlayProgReport(int ratio)
                {
                    // The ratio travels in msg.arg1 rather than in a shared field.
                    mEventHandler.displayLocalProgRpt(ratio);
                }
            });

        tp.SetOnLocalPlayDoneListener(new TdmbPlayer.OnLocalPlayDoneListener() {
                public void OnLocalPlayDone()
                {
                    Log.d(TAG, "[TESTAPP] OnLocalPlayDone()");
                    Toast.makeText(mContext, "Local Play Done" , Toast.LENGTH_SHORT).show();
                    // At the end of local playback the player is exited and, through mReset,
                    // initialised again.
                    mReset = 1;
                    tp.Exit();
                }
            });

        tp.SetOnPauseListener(new TdmbPlayer.OnPauseListener() {
                public void OnPause(int result)
                {
                    Log.d(TAG, "[TESTAPP] OnPause() : (result)" + result); 
                }
            });

        tp.SetOnResumeListener(new TdmbPlayer.OnResumeListener() {
                public void OnResume(int result)
                {
                    Log.d(TAG, "[TESTAPP] OnResume() : (result)" + result); 
                }
            });

        tp.SetOnCaptureListener(new TdmbPlayer.OnCaptureListener() {
                public void OnCapture(int result, int size)
                {
                    Log.d(TAG, "[TESTAPP] OnCapture() : (result)" + result + " (size)" + size);
                    if (result != 0) Toast.makeText(mContext, "Capture Fail (result)" + result, Toast.LENGTH_SHORT).show();
                    else  Toast.makeText(mContext, "Capture(" + FILENAME_CAPTURE  + ") (size)" + size , Toast.LENGTH_SHORT).show();
                }
            });

        tp.SetOnRecordStartListener(new TdmbPlayer.OnRecordStartListener() {
                public void OnRecordStart(int result)
                {
                    Log.d(TAG, "[TESTAPP] OnRecordStart() : (result)" + result); 
                    // mErrorCode and mRecordTime are shared by the start, stop and complete
                    // callbacks; each overwrites them.
                    mErrorCode = result;
                    if (result != 0) Toast.makeText(mContext, "Record Start Fail (err)" + mErrorCode , Toast.LENGTH_SHORT).show();
                    else {
                        Toast.makeText(mContext, "Record Start" , Toast.LENGTH_SHORT).show();
                        mEventHandler.startRecord();
                    }
                }
            });

        tp.SetOnRecordStopListener(new TdmbPlayer.OnRecordStopListener() {
                public void OnRecordStop(int result, int time, int size)
                {
                    Log.d(TAG, "[TESTAPP] OnRecordStop() : (result)" + result + " (time)" + time + " (size)" + size);
                    mErrorCode = result;
                    mRecordTime = time;
                    if (result != 0) {
                        // Result 0xfa is reported as a cancel, other nonzero results as a failure.
                        // Every branch posts stopRecord, which resets the Record button.
                        if (result == 0xfa) Toast.makeText(mContext, "Record Cancel" , Toast.LENGTH_SHORT).show();
                        else Toast.makeText(mContext, "Record Stop Fail (err)" + mErrorCode , Toast.LENGTH_SHORT).show();
                    }
                    else Toast.makeText(mContext, "Record Stop (RecTime)" + mRecordTime + "ms (RecSize)" +size + "b", Toast.LENGTH_SHORT).show();
                    mEventHandler.stopRecord();		 
                }
            });

        tp.SetOnRecordCompleteListener(new TdmbPlayer.OnRecordCompleteListener() {
                public void OnRecordComplete(int result, int time, int size)
                {
                    Log.d(TAG, "[TESTAPP] OnRecordComplete() : (result)" + result + " (time)" + time + " (size" + size); 
                    mErrorCode = result;
                    mRecordTime = time;
                    // Completion is handled like a stop: the same fields are written and
                    // TDMB_RECORD_STOP resets the record state.
                    if (result != 0) Toast.makeText(mContext, "Record Complete Fail (err)" + mErrorCode , Toast.LENGTH_SHORT).show();
                    else Toast.makeText(mContext, "Record Complete (RecTime)" + mRecordTime + "ms (RecSize)" +size + "b", Toast.LENGTH_SHORT).show();
                    mEventHandler.stopRecord();
                }
            });

        tp.SetOnAntennaNumChangeListener(new TdmbPlayer.OnAntennaNumChangeListener() {
                public void OnAntennaNumChange(int level)
                {
                    // Stored for the TDMB_ANTENNA_LEVEL case, which shows it as "Ant : level".
                    mValAntLevel = level;
                    Log.d(TAG, "[TESTAPP] OnAntennaNumChange() : (level)" + level);
                    mEventHandler.setAntennaLevel();
                }
            });

        tp.SetOnWeakFieldListener(new TdmbPlayer.OnWeakFieldListener() {
                public void OnWeakField() {
                    Log.d(TAG, "[TESTAPP] OnWeakField()");
                    // Weak and out-of-weak field events only switch the text shown by the
                    // TDMB_WEAK_FIELD and TDMB_STRONG_FIELD cases.
                    mEventHandler.setWeakField();
                }
            });

        tp.SetOnOutOfWeakFieldListener(new TdmbPlayer.OnOutOfWeakFieldListener() {
                public void OnOutOfWeakField() {
                    Log.d(TAG, "[TESTAPP] OnOutOfWeakField()");
                    mEventHandler.setStrongField();
                }
            });

        tp.SetOnExitDoneListener(new TdmbPlayer.OnExitDoneListener() {
                public void OnExitDone(int result) {
                    Log.d(TAG, "[TESTAPP] OnExitDone() : (result)" + result);
                    // Result 1 is an exit error and leaves mInited as it was; any other result
                    // counts as a completed exit.
                    if (result == 1) Toast.makeText(mContext, "TDMBTestPlayer Exit ERROR" , Toast.LENGTH_SHORT).show();
                    else {
                        Toast.makeText(mContext, "TDMB Exit Done", Toast.LENGTH_SHORT).show();
                        // From here the gated buttons do nothing until the next successful
                        // OnInitDone.
                        mInited = 0;
                        Log.d(TAG, "[TESTAPP] OnExitDone() : (mAutoScan)" + mAutoScan + " (mReset)" + mReset);
                        // An exit requested by a finished scan or through mReset is followed by a
                        // fresh Init. That Init leads to OnInitDone, then TDMB_INIT, then
                        // ChannelInfo, which rebuilds the channel list. onDestroy clears both
                        // flags before its exit, so nothing restarts.
                        if (mAutoScan == 1 || mReset == 1) {
                            Log.d(TAG, "[TESTAPP] OnExitDone() : Reset");
                            mAutoScan = 0; mReset = 0;
                            tp.Init();
                        }
                        else Log.d(TAG, "[TESTAPP] OnExitDone() : Exit");
                    }
                }
            });

        tp.SetOnDisplayRSSIInfoListener(new TdmbPlayer.OnDisplayRSSIInfoListener() {
                public void OnDisplayRSSIInfo(int round, TdmbPlayer.TDMBRSSIInfo rssi)
                {
                    Log.d(TAG, "[TESTAPP] OnDisplayRSSIInfo() : (SNR)" + rssi.GetSNR() + " (PCBER)" + rssi.GetPCBER() + " (RSBER)" + rssi.GetRSBER() + " (RSSI)" + rssi.GetRSSI());
                    // Keeps a reference to the latest sample; TDMB_RSSI_MONITOR reads its four
                    // values when the message is handled.
                    mRssi = rssi;
                    mEventHandler.displayRSSIInfo();
                }
            });

        tp.SetOnChannelInfoChangedListener(new TdmbPlayer.OnChannelInfoChangedListener() {
                public void OnChannelInfoChanged()
                {
                    Log.d(TAG, "[TESTAPP] OnChannelInfoChanged()");
                    Toast.makeText(mContext, "Channel Info Changed", Toast.LENGTH_SHORT).show();

                }
            });

        tp.SetOnRadioDLSInfoListener(new TdmbPlayer.OnRadioDLSInfoListener() {
                public void OnRadioDLSInfo(int Type, int length, byte[] data)
                {
                    Log.d(TAG, "[TESTAPP] OnRadioDLSInfo() : (char_set)" + Type + " (size)" + length);
                    // The whole array is decoded with the platform default charset; Type and
                    // length are only logged.
                    mDLS = new String(data);
                    mEventHandler.displayDLS();
                }
            });

        tp.SetOnMoveListener(new TdmbPlayer.OnMoveListener() {
                public void OnMove(int result, int time)
                {
                    Log.d(TAG, "[TESTAPP] OnMove() : (result)" + result + " (moved_time)" + time);
                    if (result != 0) Toast.makeText(mContext, "Moved Fail" + time, Toast.LENGTH_SHORT).show();
                }
            });

        tp.SetOnOperateContentsFileListener(new TdmbPlayer.OnOperateContentsFileListener() {
                public void OnOperateContentsFile(int result)
                {
                    Log.d(TAG, "[TESTAPP] OnOperateContentsFile() : (result)" + result);
                    if (result == 0) Toast.makeText(mContext, "Contents File OP Success", Toast.LENGTH_SHORT).show();
                    else Toast.makeText(mContext, "Contents File OP Fail", Toast.LENGTH_SHORT).show();
                }
            });

        tp.SetOnRadioSLSDataListener(new TdmbPlayer.OnRadioSLSDataListener() {
                public void OnRadioSLSData(int size, byte[] data)
                {
                    Log.d(TAG, "[TESTAPP] OnRadioSLSData() : (size)" + size);
                    Toast.makeText(mContext, "rcv JPG Slide Show (size)" + size, Toast.LENGTH_SHORT).show();
                    // The array is kept by reference; the handler decodes its first mSLSSize bytes
                    // into a bitmap and makes the image view visible.
                    mSLSData = data;
                    mSLSSize = size;
                    mEventHandler.displaySLS();
                }
            });

        tp.SetOnRadioPlayStartedListener(new TdmbPlayer.OnRadioPlayStartedListener() {
                public void OnRadioPlayStarted()
                {
                    Log.d(TAG, "[TESTAPP] OnRadioPlayStarted()");
                    Toast.makeText(mContext, "Radio Play Started", Toast.LENGTH_SHORT).show();
                }
            });

    }

    /**
     * Maps the selection to a path and applies it at once. Example: position 1 gives path 0 with
     * mHeadsetSpeakerOn 1, position 0 gives path 0 and clears that flag, and position 2 gives path
     * 1 without touching the flag.
     */
    private Spinner.OnItemSelectedListener mSpnAntClicked = new Spinner.OnItemSelectedListener() {
        public void onItemSelected(AdapterView<?> a, View v, int position, long id) {
            if (position == 0) {
                if (mHeadsetSpeakerOn == 1) mHeadsetSpeakerOn = 0;
                mValAnt = 0;
            }
            else if (position == 1) {
                mValAnt = 0;
                mHeadsetSpeakerOn = 1;
            }
            else {
                mValAnt = 1;
            }
            Log.d(TAG, "[TESTAPP] mSpnAntClicked() : (position)" + position + " (mValAnt)" + mValAnt);
            tp.SetAntennaPath(mValAnt);
        }
        public void onNothingSelected(AdapterView<?> a) {}
    };

    private Spinner.OnItemSelectedListener mSpnChsClicked = new Spinner.OnItemSelectedListener() {
        public void onItemSelected(AdapterView<?> a, View v, int position, long id) {
            // Only remembers the position; the Play button and playVideo read it when playback
            // starts.
            mValChIdx = position;
            Log.d(TAG, "[TESTAPP] mSpnChsClicked() : (position)" + position + " (mValChIdx)" + mValChIdx);
        }
        public void onNothingSelected(AdapterView<?> a) {}
    };

    private Spinner.OnItemSelectedListener mSpnDbgScrnClicked = new Spinner.OnItemSelectedListener() {
        public void onItemSelected(AdapterView<?> a, View v, int position, long id) {
            mValDbg = position;
            Log.d(TAG, "[TESTAPP] mSpnDbgScrnClicked() : (position)" + position + " (mValDbg)" + mValDbg);

            // Resets the shown values to zero first, then tells the player to start (1) or stop
            // (0) its RSSI reports.
            mEventHandler.resetRSSIInfo();
            tp.DisplayRSSIValue(mValDbg);
        }
        public void onNothingSelected(AdapterView<?> a) {}
    };

    /**
     * Starts a channel select for mode and idx only when mInited is 1; the outcome comes back in
     * OnChannelSelect, which calls Play. Exceptions are logged, not rethrown.
     */
    private void playVideo(int mode, int idx)
    {
        try
            {
                if (mInited == 1) {
                    mTxtDLS.setText(String.format(""));
                    // Applies the antenna path again from the current spinner position, with the
                    // same mapping as mSpnAntClicked: positions 0 and 1 give 0, and other
                    // positions give 1.
                    int AntPath = mSpnAnt.getSelectedItemPosition();
                    if (AntPath == 0) tp.SetAntennaPath(AntPath);
                    else if (AntPath == 1) tp.SetAntennaPath(0);
                    else tp.SetAntennaPath(1);
                    Log.d(TAG, "ChannelSelect " + mode);                    

                    // The file argument depends on the spinner position, not on idx: the
                    // second-to-last entry plays FILENAME_RECORDFILE, the last
                    // FILENAME_VRECORDFILE, and any broadcast channel gets an empty name.
                    if (mValChIdx == mChannelCnt - 2) tp.ChannelSelect(mode, 0, idx, FILENAME_RECORDFILE);
                    else if (mValChIdx == mChannelCnt - 1) tp.ChannelSelect(mode, 0, idx, FILENAME_VRECORDFILE);
                    else tp.ChannelSelect(mode, 0, idx, "");

                    mChannelMode = mode;
                }
            }
        catch (Exception e)
            {	
                Log.e(TAG, "error: " + e.getMessage(), e);	
            }
    }

    /**
     * Builds a fresh adapter from the current mStrChannelList, which OnChannelInfo replaces with a
     * new array each time.
     */
    private void SetChannelList() {
        ArrayAdapter<String> adptr_ch = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, mStrChannelList);
        adptr_ch.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpnChannels.setAdapter(adptr_ch);
    }

    /**
     * Uses the stored antenna path and the fixed 181280 frequency, the first real entry of
     * mValFreqList; it does nothing before init.
     */
    private void StartNetBERTest() {
        if (mInited == 1) {
            Toast.makeText(mContext, "Start NetBER Test" , Toast.LENGTH_SHORT).show();
            tp.SetAntennaPath(mValAnt);
            tp.StartNetBERTest(181280);
        }
    }

    /**
     * Runs each message on the Looper of the thread that created it in onCreate. Callbacks stage
     * data in fields (or msg.arg1) and post a code; codes without a case are ignored.
     */
    private class TDMBTestPlayerEventHandler extends Handler {
        @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                case TDMB_INIT:
                    Log.d(TAG, "[TESTAPP] handleMessage() : TDMB_INIT");
                    // After each successful init the channel info is requested again, and any
                    // local playback state is cleared so the Pause button does nothing.
                    tp.ChannelInfo();
                    mTxtStatus.setText(String.format(""));
                    mTxtDLS.setText(String.format(""));
                    mLocalPlay =0;
                    break;

                case TDMB_CHANNEL_SCAN_DONE:
                    Log.d(TAG, "[TESTAPP] handleMessage() : TDMB_CHANNEL_SCAN_DONE");
                    mBtnAutoScan.setText("Scan");
                    mTxtStatus.setText(String.format(""));
                    // mAutoScan is still 1 here, so the exit this starts is followed in OnExitDone
                    // by a new Init.
                    tp.Exit();
                    break;

                case TDMB_CHANNEL_INFO:
                    Log.d(TAG, "[TESTAPP] handleMessage() : TDMB_CHANNEL_SCAN_DONE/TDMB_CHANEL_INFO");
                    SetChannelList();
                    break;

                case TDMB_RSSI_MONITOR:
                    Log.d(TAG, "[TESTAPP] handleMessage() : TDMB_RSSI_MONITOR");
                    mTxtRSSIInfo.setText(String.format("(SNR) %d (PCBER) %d (RSBER) %d (RSSI) %d", mRssi.GetSNR(), mRssi.GetPCBER(), mRssi.GetRSBER(), mRssi.GetRSSI()));
                    break;

                case TDMB_RSSI_MONITOR_OFF:
                    Log.d(TAG, "[TESTAPP] handleMessage() : TDMB_RSSI_MONITOR_OFF");
                    mTxtRSSIInfo.setText(String.format("(SNR) %d (PCBER) %d (RSBER) %d (RSSI) %d", 0, 0, 0, 0));
                    break;
			
                // Matches the value 5 set by setAntennaLevel.
                case TDMB_ANTENNA_LEVEL:
                    Log.d(TAG, "[TESTAPP] handleMessage() : TDMB_ANTENNA_LEVEL");
                    mTxtAntLevel.setText(String.format("Ant : %d", mValAntLevel));
                    break;

                case TDMB_WEAK_FIELD:
                    Log.d(TAG, "[TESTAPP] handleMessage() : TDMB_WEAK_FIELD");
                    mTxtField.setText(String.format("Weak Field"));
                    break;

                case TDMB_STRONG_FIELD:
                    Log.d(TAG, "[TESTAPP] handleMessage() : TDMB_STRONG_FIELD");
                    mTxtField.setText(String.format("Strong Field"));
                    break;

                case TDMB_CHANNEL_SCAN_PROG:
                    Log.d(TAG, "[TESTAPP] handleMessage() : TDMB_CHANNEL_SCAN_PROG");
                    mTxtStatus.setText(String.format("Scanning.. (%d)", mValAutoScanProg));
                    break;

                case TDMB_RECORD_START:
                    Log.d(TAG, "[TESTAPP] handleMessage() : TDMB_RECORD_START");
                    mTxtStatus.setText(String.format("Recording.."));
                    break;

                case TDMB_RECORD_STOP:
                    Log.d(TAG, "[TESTAPP] handleMessage() : TDMB_RECORD_STOP");
                    mTxtStatus.setText(String.format(""));
                    // Clears the record toggle so the next press of the Record button starts a new
                    // recording.
                    mRecord = 0;
                    mRecordStart.setText("Record");
                    break;

                case TDMB_PLAY_START:
                    Log.d(TAG, "[TESTAPP] handleMessage() : TDMB_PLAY_START");
                    // Always passes 1, so RSSI reporting is on after every play start, whatever
                    // the debug spinner shows.
                    tp.DisplayRSSIValue(1);
                    break;

                case TDMB_DLS_INFO:
                    Log.d(TAG, "[TESTAPP] handleMessage() : TDMB_DLS_INFO");
                    mTxtDLS.setText(mDLS);
                    break;

                case TDMB_LOCAL_PROG_RPT:
                    Log.d(TAG, "[TESTAPP] handleMessage() : TDMB_LOCAL_PROG_RPT");
                    // The ratio comes from msg.arg1, set by displayLocalProgRpt.
                    mTxtStatus.setText(String.format("Local Play Ratio (" + msg.arg1 + ")"));
                    break;
				
                case TDMB_SLS_DATA:
                    Log.d(TAG, "[TESTAPP] handleMessage() : TDMB_SLS_DATA" + " (mSLSSize)" + mSLSSize);
                    mScrnImageView.setVisibility(View.VISIBLE);
                    // Decodes only the first mSLSSize bytes of the stored array; the image view
                    // stays visible after the first slide.
                    mScrnImageView.setImageBitmap(BitmapFactory.decodeByteArray(mSLSData, 0, mSLSSize));
                    break;
                }
            }

        /**
         * Each poster method builds a new Message with its code (obj 0) and queues it with
         * sendMessage; handleMessage runs it later.
         */
        public void doneInit() {
            Message msg = new Message();
            msg.what = TDMB_INIT;
            msg.obj= 0;
            sendMessage(msg);
        }

        public void progAutoScan() {
            Message msg = new Message();
            msg.what = TDMB_CHANNEL_SCAN_PROG;
            msg.obj= 0;
            sendMessage(msg);
        }

        public void doneAutoScan() {
            Message msg = new Message();
            msg.what = TDMB_CHANNEL_SCAN_DONE;
            msg.obj= 0;
            sendMessage(msg);
        }

        public void setChannelList() {
            Message msg = new Message();
            msg.what = TDMB_CHANNEL_INFO;
            msg.obj= 0;
            sendMessage(msg);
        }

        public void startPlay() {
            Message msg = new Message();
            msg.what = TDMB_PLAY_START;
            msg.obj= 0;
            sendMessage(msg);
        }

        public void displayRSSIInfo() {
            Message msg = new Message();
            msg.what = TDMB_RSSI_MONITOR;
            msg.obj= 0;
            sendMessage(msg);
        }

        public void resetRSSIInfo() {
            Message msg = new Message();
            msg.what = TDMB_RSSI_MONITOR_OFF;
            msg.obj= 0;
            sendMessage(msg);
        }

        public void setAntennaLevel() {
            Message msg = new Message();
            msg.what = TDMB_ANTENNA_LEVEL;
            msg.obj = 0;
            sendMessage(msg);
        }

        public void setWeakField() {
            Message msg = new Message();
            msg.what = TDMB_WEAK_FIELD;
            msg.obj = 0;
            sendMessage(msg);
        }

        public void setStrongField() {
            Message msg = new Message();
            msg.what = TDMB_STRONG_FIELD;
            msg.obj = 0;
            sendMessage(msg);
        }

        public void startRecord() {
            Message msg = new Message();
            msg.what = TDMB_RECORD_START;
            msg.obj = 0;
            sendMessage(msg);
        }

        public void stopRecord() {
            Message msg = new Message();
            msg.what = TDMB_RECORD_STOP;
            msg.obj = 0;
            sendMessage(msg);
        }

        public void displayDLS() {
            Message msg = new Message();
            msg.what = TDMB_DLS_INFO;
            msg.obj = 0;
            sendMessage(msg);
        }

        /**
         * The only poster that carries data in the message itself, in arg1.
         */
        public void displayLocalProgRpt(int ratio) {
            Message msg = new Message();
            msg.what = TDMB_LOCAL_PROG_RPT;
            msg.arg1 = ratio;
            msg.obj = 0;
            sendMessage(msg);
        }

        public void displaySLS() {
            Message msg = new Message();
            msg.what = TDMB_SLS_DATA;
            msg.obj = 0;
            sendMessage(msg);
        }
    };
	
    /**
     * The three MediaPlayer callbacks only write a log line.
     */
    public void onBufferingUpdate(MediaPlayer arg0, int percent) {
        Log.d(TAG, "onBufferingUpdate percent:" + percent);

    }

    public void onCompletion(MediaPlayer arg0) {
        Log.d(TAG, "onCompletion called");
    }

    public void onPrepared(MediaPlayer players) {
        Log.d(TAG, "onPrepared called");
    }

    /**
     * Format, width and height are only logged; the surface size is set by the layout params
     * elsewhere.
     */
    public void surfaceChanged(SurfaceHolder surfaceholder, int i, int j, int k) {
        Log.d(TAG, "surfaceChanged called" + " (format)" + i + " (width)" + j + " (height)" + k );
        
    }

    public void surfaceCreated(SurfaceHolder holder) {
        Log.d(TAG, "surfaceCreated called");
        // Hands the newly created surface to the player for video output.
        tp.SetVideoDisplay(holder);
    }

    public void surfaceDestroyed(SurfaceHolder surfaceholder) {
        Log.d(TAG, "surfaceDestroyed called");
    }


    @Override
        protected void onDestroy() {
            // Exit is only requested when Init succeeded. mInited is cleared first so the activity
            // does not ask for Exit twice. A scan or reset still pending must not Init again.
            mAutoScan = 0; mReset = 0;
            if (tp != null) {
                if (mInited == 1) {
                    mInited = 0;
                    tp.Exit();
                }
            }

            try {
                // Blocks for two seconds after the Exit request before the player is released.
                Thread.sleep(2000);
            } catch (Exception e) 
                {
                    Log.e(TAG, "Sleep ERROR");
                }

            // After release tp is null, so the Exit button's null check stops it from calling into
            // a released player.
            tp.release();
            tp = null;
            super.onDestroy();
        }	
};
