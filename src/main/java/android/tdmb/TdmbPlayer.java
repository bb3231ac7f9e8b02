/*
 * Wraps a native T-DMB tuner and player library in a Java object. Public commands such as
 * ChannelScan, ChannelSelect and Play take an optional wake lock and call one native method each,
 * and results come back later. Native code calls the static postEventFromNative* methods with a
 * WeakReference to the player. These fill the shared channel, scan, RSSI and current-channel
 * objects and queue messages on an EventHandler running on a private looper thread, which calls
 * the registered listener and may send play-state and test-tool broadcasts. With a Context, a
 * second thread polls the wired headset and switches the antenna path; release() ends both threads
 * and finalizes the native side.
 */
package android.tdmb;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.lang.ref.WeakReference;
import java.util.List;

public class TdmbPlayer
{
    
    static {
        // Loads the JNI library when the class is first initialized, so every native method below
        // is bound before any constructor can reach _NativeSetup*. If the library is missing,
        // class initialization fails with UnsatisfiedLinkError and no player can be built.
        System.loadLibrary("dmb_jni");
    }

    private static final String TAG = "DMBFramework";
    private static final String VERSION = "Class TdmbPlayer v4.3.9 (2013.11.29)";

    /**
     * App or device type codes passed to the constructors. Only SMT_DMB_HYBRID changes Java-side
     * behaviour here, by making the (Context, int) constructor create mCurCHInfo; the other values
     * are only handed to native setup.
     */
    public static final int    TEST_DMB = 2;
    public static final int SMT_DMB = 1;
    public static final int ALMERO_DMB = 0;
    public static final int SMT_DMB_HYBRID = 4;
    public static final int DEFAULT_DMB = 3;

    /**
     * Source codes for ChannelSelect: DMB_SRC_AIR resumes antenna monitoring and sends a
     * channel-change start time to the test tool, while any other value parks the antenna thread
     * and sends no timing broadcast.
     */
    public static final int DMB_SRC_AIR = 0;
    public static final int DMB_SRC_FILE = 1;

    public static final int TDMB_MODE_TUNER = 0;
    public static final int TDMB_MODE_EMULATOR = 1;

    public static final int CMDACTION_RESULT_OK = 0;
    public static final int CMDACTION_RESULT_FAIL = 1;
    /**
     * Intent action for the broadcasts built in sendbroadcastToStabilityTool; each one carries
     * TDMB_CmdWhat, TDMB_CmdResultArg1 and TDMB_CmdResultArg2 as Integer extras.
     */
    public static final String CMDACTION_TDMB_RESULT = "com.almero.app.tdmbstabilitytool.result";

    private static final Object lock = new Object();
    /**
     * Monitor the antenna thread waits on. ChannelScan, ChannelSelect from air, StartNetBERTest
     * and release change the flags and then notify it.
     */
    private static final Object antennalock = new Object();
    /**
     * Monitor that postEventFromNative waits on for up to 1.5 s when the handler does not exist
     * yet. The looper thread notifies it after creating the handler, but only if mWaitForLooper is
     * set by then.
     */
    private static final Object looperlock = new Object();
    /**
     * Static, so all players share it. Each constructor clears it before starting its looper
     * thread, and postEventFromNative sets it before waiting. It stays set until the next
     * constructor clears it.
     */
    private static boolean mWaitForLooper;
    /**
     * Also static. The Context-taking constructors overwrite it. The no-Context constructors, the
     * handler broadcasts and the stability-tool calls use whatever the last such constructor
     * stored, or null if none ran.
     */
    private static Context mContext;
    /**
     * Static flag set by findStabilityTool. While it is false, sendbroadcastToStabilityTool
     * returns without building or sending anything, for every player.
     */
    private static boolean mStabilityToolLive = false;

    /**
     * Created on the looper thread by SetEventHandler, so it can still be null right after a
     * constructor returns. The postEventFromNative* methods check it before queueing.
     */
    private EventHandler mEventHandler;
    /**
     * Sent as the uripath extra in every play-state broadcast from broadcastPlayerState.
     */
    private static final Uri METADATA_TDMB = Uri.parse("content://media/external/tdmb");
    
    /**
     * Headset state read on each antenna-thread poll. True means a wired headset is plugged in,
     * which selects TDMB_ANT_EARJACK; false selects TDMB_ANT_INTERNAL.
     */
    private boolean mAntennaState;
    /**
     * Baseline for change detection. The antenna thread calls SetAntennaPath only when
     * mAntennaState differs from it. SetFirstAntennaPath resets it, so a wake-up does not cause a
     * second switch for the state just applied.
     */
    private boolean mPreAntennaState;
    /**
     * True parks the antenna thread on antennalock. It starts true in the Context constructors, so
     * a new thread waits until a scan, an air select or a BER test clears it.
     */
    private boolean mAntennaThreadWait;
    /**
     * Set by release to end the antenna thread. ChannelScan, ChannelSelect from air and
     * StartNetBERTest clear it and start a new thread when they find it set.
     */
    private boolean mAntennaThreadQuit;
    /**
     * AudioManager used only for isWiredHeadsetOn. It is assigned only on the paths that set up
     * the antenna thread.
     */
    private AudioManager manager;

    private Surface mSurface;
    private SurfaceHolder mSurfaceHolder;
    private int mListenerContext;
    /**
     * handleMessage drops every event except EVENT_LOOP_QUIT while this is 0.
     */
    private int mNativeContext; // accessed by native methods
    private int mNativeSurfaceTexture;  // accessed by native methods
    /**
     * Set by SetKeepScreenOnWhilePlaying. The screen stays on only while this and mStayAwake are
     * both true and a SurfaceHolder is set.
     */
    private boolean mScreenOnWhilePlaying;
    /**
     * Mirrors the last stayAwake argument: true after any command that takes the wake lock, false
     * only after release.
     */
    private boolean mStayAwake;

    private TdmbJpegSlideShow mJpegSlideShow;
    private TdmbJpegSlideShow mTdmbJpegSlideShow;
    private TdmbDLS mTdmbDls;

    /**
     * Current channel for SMT_DMB_HYBRID players. The (Context, int) constructor creates it with
     * mIdx -1, and postEventFromNativeForCurrentChannelInfo writes it in place. It stays null for
     * every other constructor and type.
     */
    public TdmbChannelInfoForHybrid mCurCHInfo;
    /**
     * True only when this player owns an antenna thread. Every antenna-flag step in the commands
     * and in release is skipped while it is false.
     */
    private boolean mContextState;
    /**
     * Last PLAYER_* value applied by broadcastPlayerState. It suppresses repeated PLAY and STOP
     * broadcasts and starts at PLAYER_STOP in every constructor.
     */
    private int mPlayState;
    
    /**
     * Starts at NATIVE_SETUP_FAIL. Only the constructors that take a Context update it.
     */
    private int mNativeSetup = NATIVE_SETUP_FAIL;
    /**
     * Null until SetWakeMode runs. While it is null, stayAwake only updates the flag and the
     * screen setting.
     */
    private PowerManager.WakeLock mWakeLock = null;
    /**
     * Preallocated table of TDMB_MAX_NUM_OF_CHANNELS entries that native code fills by index. The
     * same instance goes to every channel listener, so its entries change in place on the next
     * scan.
     */
    public TdmbChannelExts  mChannels;
    /**
     * Counts written by postEventFromNativeForScanInfo and passed, as the same object, to the scan
     * and channel-info listeners.
     */
    public TdmbChannelScanInfo mChannelScanInfo;
    /**
     * Signal values written by the two RSSI callbacks and passed to OnDisplayRSSIInfo on each
     * TDMB_RSSI_MONITOR event.
     */
    public TDMBRSSIInfo mRSSIInfo;
    
    
    /**
     * Each listener is a single slot: setting a new one replaces the old, and null turns off that
     * event. In handleMessage this also stops the stability-tool broadcast and any play-state
     * broadcast tied to the event.
     */
    private OnVideoPlayStartedListener      mOnVideoPlayStartedListener;
    private OnDisplayVideoListener        mOnDisplayVideoListener;
    private OnDisplayVideoResultListener  mOnDisplayVideoResultListener;
    private OnDisplayRSSIInfoListener        mOnDisplayRSSIInfoListener;
    private OnOperateContentsFileListener mOnOperateContentsFileListener;
    private OnRadioSLSDataListener       mOnRadioSLSDataListener;
    private OnRadioPlayStartedListener      mOnRadioPlayStartedListener;
    private OnUSBANTListener                mOnUSBANTListener;
    private OnAudioSessionIdListener        mOnAudioSessionIdListener;

    private OnErrorNotifyListener         mOnErrorNotifyListener; 

    private OnInitDoneListener              mOnInitDoneListener;
    private OnExitDoneListener              mOnExitDoneListener;
    private OnChannelScanDoneListener       mOnChannelScanDoneListener;
    private OnChannelScanCancelListener     mOnChannelScanCancelListener;
    private OnChannelScanProgRPTListener    mOnChannelScanProgRPTListener;
    private OnChannelInfoListener           mOnChannelInfoListener;
    private OnChannelInfoExtListener        mOnChannelInfoExtListener;
    private OnChannelInfoChangedListener    mOnChannelInfoChangedListener;

    private OnChannelSelectListener         mOnChannelSelectListener;

    private OnPlayStartListener             mOnPlayStartListener;
    private OnPauseListener                 mOnPauseListener;
    private OnResumeListener                mOnResumeListener;
    private OnStopListener                  mOnStopListener;

    private OnCaptureListener               mOnCaptureListener;
    private OnMoveListener                  mOnMoveListener;

    private OnRecordStartListener           mOnRecordStartListener;
    private OnRecordStopListener            mOnRecordStopListener;
    private OnRecordCompleteListener        mOnRecordCompleteListener;

    private OnLocalPlayDoneListener         mOnLocalPlayDoneListener;

    private OnSetVideoWindowListener        mOnSetVideoWindowListener;

    private OnPlayProgReportListener        mOnPlayProgReportListener;

    private OnWeakFieldListener            mOnWeakFieldListener;
    private OnOutOfWeakFieldListener       mOnOutOfWeakFieldListener;

    private OnRadioDLSInfoListener           mOnRadioDLSInfoListener;

    private OnAntennaNumChangeListener      mOnAntennaNumChangeListener;

    /**
     * Constructor without a Context: there is no antenna thread, mContextState stays false and
     * native setup uses _NativeSetup. The stability-tool check uses the static mContext, which is
     * null unless an earlier player stored one.
     */
    public TdmbPlayer() {
        Log.e(TAG, "==================================================");
        Log.e(TAG, VERSION);
        Log.e(TAG, "==================================================");
        Log.d(TAG, "[TDMBJAVA] TdmbPlayer() : (ptr)" + this);

        // Reset before the looper thread starts. The thread reads it after creating the handler to
        // decide whether to notify looperlock.
        mWaitForLooper = false;
        // Starts the handler thread and returns at once. Native events that arrive before the
        // handler exists are held by the bounded wait in postEventFromNative.
        initializeMessageLooper();

        mChannels = new TdmbChannelExts();
        // Each slot gets an inner instance bound to mChannels, so native code can write any index
        // from 0 to 99 without allocating. An index of 100 or more throws
        // ArrayIndexOutOfBoundsException in postEventFromNativeForChannelInfo.
        mChannels.channelInfos = new TdmbChannels.TdmbChannelInfo[TDMB_MAX_NUM_OF_CHANNELS];
        mChannels.channelInfoExts = new TdmbChannelExts.TdmbChannelInfoExt[TDMB_MAX_NUM_OF_CHANNELS];
        for (int i = 0; i < TDMB_MAX_NUM_OF_CHANNELS; i++) {
            mChannels.channelInfos[i] = mChannels.new TdmbChannelInfo();
            mChannels.channelInfoExts[i] = mChannels.new TdmbChannelInfoExt();
        }
        mChannelScanInfo = new TdmbChannelScanInfo();
        mRSSIInfo = new TDMBRSSIInfo();

        mContextState = false;
        mPlayState = PLAYER_STOP;

        // The player is passed inside a WeakReference so native code can hand it back to the
        // static callbacks without keeping the player reachable.
        _NativeSetup(new WeakReference<>(this));

        findStabilityTool(mContext);
        // The cast keeps only the low 32 bits of the uptime in milliseconds. After about 24.8 days
        // (2^31 ms) the TDMB_ENTER_STARTTIME value therefore turns negative.
        sendbroadcastToStabilityTool(mContext, TDMB_ENTER_STARTTIME, 0, (int)SystemClock.elapsedRealtime());
    }

    /**
     * Same flow as the no-argument constructor, except that type is passed to _NativeSetupType.
     */
    public TdmbPlayer(int type) {
        Log.e(TAG, "==================================================");
        Log.e(TAG, VERSION);
        Log.e(TAG, "==================================================");
        Log.d(TAG, "[TDMBJAVA] TdmbPlayer() : (ptr)" + this + " (type)" + type);

        mWaitForLooper = false;
        initializeMessageLooper();

        mChannels = new TdmbChannelExts();
        mChannels.channelInfos = new TdmbChannels.TdmbChannelInfo[TDMB_MAX_NUM_OF_CHANNELS];
        mChannels.channelInfoExts = new TdmbChannelExts.TdmbChannelInfoExt[TDMB_MAX_NUM_OF_CHANNELS];
        for (int i = 0; i < TDMB_MAX_NUM_OF_CHANNELS; i++) {
            mChannels.channelInfos[i] = mChannels.new TdmbChannelInfo();
            mChannels.channelInfoExts[i] = mChannels.new TdmbChannelInfoExt();
        }
        mChannelScanInfo = new TdmbChannelScanInfo();
        mRSSIInfo = new TDMBRSSIInfo();

        mContextState = false;
        mPlayState = PLAYER_STOP;

        _NativeSetupType(new WeakReference<>(this), type);

        findStabilityTool(mContext);
        sendbroadcastToStabilityTool(mContext, TDMB_ENTER_STARTTIME, 0, (int)SystemClock.elapsedRealtime());
    }

    /**
     * Context constructor with a native type. It starts the antenna thread parked, then runs
     * _NativeSetupType and records NATIVE_SETUP_SUCCESS, because that native call returns nothing
     * to check.
     */
    public TdmbPlayer(int type, Context context) {
        Log.e(TAG, "==================================================");
        Log.e(TAG, VERSION);
        Log.e(TAG, "==================================================");
        Log.d(TAG, "[TDMBJAVA] TdmbPlayer() : (ptr)" + this + " (type)" + type);

        mWaitForLooper = false;
        initializeMessageLooper();

        mChannels = new TdmbChannelExts();
        mChannels.channelInfos = new TdmbChannels.TdmbChannelInfo[TDMB_MAX_NUM_OF_CHANNELS];
        mChannels.channelInfoExts = new TdmbChannelExts.TdmbChannelInfoExt[TDMB_MAX_NUM_OF_CHANNELS];
        for (int i = 0; i < TDMB_MAX_NUM_OF_CHANNELS; i++) {
            mChannels.channelInfos[i] = mChannels.new TdmbChannelInfo();
            mChannels.channelInfoExts[i] = mChannels.new TdmbChannelInfoExt();
        }
        mChannelScanInfo = new TdmbChannelScanInfo();
        mRSSIInfo = new TDMBRSSIInfo();

        mAntennaThreadQuit = false;
        mContext = context;
        // A null context throws NullPointerException here. Only the (Context, int) constructor
        // tests for null.
        manager = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);
        mContextState = true;
        mAntennaThreadWait = true;
        // Kept at FAIL during SetFirstAntennaPath, so this first call only records the headset
        // state. The path is first applied when a later scan, air select or BER test calls
        // SetFirstAntennaPath after setup succeeded.
        mNativeSetup = NATIVE_SETUP_FAIL;
        SetFirstAntennaPath();
        // The new thread parks at once because mAntennaThreadWait was just set to true.
        AntennaThread();

        mPlayState = PLAYER_STOP;

        _NativeSetupType(new WeakReference<>(this), type);
        // Set after native setup returns, so SetFirstAntennaPath calls from later commands do
        // apply the antenna path.
        mNativeSetup = NATIVE_SETUP_SUCCESS;

        findStabilityTool(mContext);
        sendbroadcastToStabilityTool(mContext, TDMB_ENTER_STARTTIME, 0, (int)SystemClock.elapsedRealtime());
    }

    /**
     * Context constructor with the default native setup. The flow is the same as in the (int,
     * Context) constructor, but it uses _NativeSetup.
     */
    public TdmbPlayer(Context context) {
        Log.e(TAG, "==================================================");
        Log.e(TAG, VERSION);
        Log.e(TAG, "==================================================");
        Log.d(TAG, "[TDMBJAVA] TdmbPlayer() : (ptr)" + this);

        mWaitForLooper = false;
        initializeMessageLooper();

        mChannels = new TdmbChannelExts();
        mChannels.channelInfos = new TdmbChannels.TdmbChannelInfo[TDMB_MAX_NUM_OF_CHANNELS];
        mChannels.channelInfoExts = new TdmbChannelExts.TdmbChannelInfoExt[TDMB_MAX_NUM_OF_CHANNELS];
        for (int i = 0; i < TDMB_MAX_NUM_OF_CHANNELS; i++) {
            mChannels.channelInfos[i] = mChannels.new TdmbChannelInfo();
            mChannels.channelInfoExts[i] = mChannels.new TdmbChannelInfoExt();
        }
        mChannelScanInfo = new TdmbChannelScanInfo();
        mRSSIInfo = new TDMBRSSIInfo();

        mAntennaThreadQuit = false;
        mContext = context;
        manager = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);
        mContextState = true;
        mAntennaThreadWait = true;
        mNativeSetup = NATIVE_SETUP_FAIL;
        SetFirstAntennaPath();
        AntennaThread();

        mPlayState = PLAYER_STOP;

        _NativeSetup(new WeakReference<>(this));
        mNativeSetup = NATIVE_SETUP_SUCCESS;

        findStabilityTool(mContext);
        sendbroadcastToStabilityTool(mContext, TDMB_ENTER_STARTTIME, 0, (int)SystemClock.elapsedRealtime());
    }

    /**
     * Constructor whose native setup returns a status. mNativeSetup takes that value, and both
     * later antenna-path choices and the ENTER_STARTTIME broadcast use it. A null context gives a
     * player with no antenna thread and no broadcasts.
     */
    public TdmbPlayer(Context context, int app_name) {
        Log.e(TAG, "==================================================");
        Log.e(TAG, VERSION);
        Log.e(TAG, "==================================================");
        Log.d(TAG, "[TDMBJAVA] TdmbPlayer() : (ptr)" + this + " (type)" + app_name + " (context)" + context);

        mWaitForLooper = false;
        initializeMessageLooper();

        mChannels = new TdmbChannelExts();
        mChannels.channelInfos = new TdmbChannels.TdmbChannelInfo[TDMB_MAX_NUM_OF_CHANNELS];
        mChannels.channelInfoExts = new TdmbChannelExts.TdmbChannelInfoExt[TDMB_MAX_NUM_OF_CHANNELS];
        for (int i = 0; i < TDMB_MAX_NUM_OF_CHANNELS; i++) {
            mChannels.channelInfos[i] = mChannels.new TdmbChannelInfo();
            mChannels.channelInfoExts[i] = mChannels.new TdmbChannelInfoExt();
        }
        mChannelScanInfo = new TdmbChannelScanInfo();
        mRSSIInfo = new TDMBRSSIInfo();

        // Because mContext is static, this null is also what other players then pass to their
        // broadcasts and stability-tool checks.
        if ( context == null ) {
            mContextState = false;
            mContext = null;
        }
        // The antenna path is not monitored on these models
        else if ( !Build.MODEL.equals("IM-A870S") && !Build.MODEL.equals("EF52S") && !Build.MODEL.equals("IM-A870K")
                && !Build.MODEL.equals("EF52K") && !Build.MODEL.equals("IM-A870L") && !Build.MODEL.equals("EF52L")
                && !Build.MODEL.equals("IM-A870W") && !Build.MODEL.equals("EF52W") && !Build.MODEL.equals("IM-A880S")
                && !Build.MODEL.equals("EF56S") && !Build.MODEL.equals("IM-A880K") && !Build.MODEL.equals("EF57K")
                && !Build.MODEL.equals("IM-A880L") && !Build.MODEL.equals("EF58L") && !Build.MODEL.equals("IM-A890S")
                && !Build.MODEL.equals("EF59S") && !Build.MODEL.equals("IM-A890K") && !Build.MODEL.equals("EF59K")
                && !Build.MODEL.equals("IM-A890L") && !Build.MODEL.equals("EF59L") ) {
            mAntennaThreadQuit = false;
            mContext = context;
            manager = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);
            mContextState = true;
            mAntennaThreadWait = true;
            // mNativeSetup is FAIL during this antenna setup, so the headset state is only
            // recorded. The app-type native call below replaces the value.
            mNativeSetup = NATIVE_SETUP_FAIL;
            SetFirstAntennaPath();
            AntennaThread();
        }
        else {
            // These models keep the Context for broadcasts and the stability tool, but get no
            // AudioManager and no antenna thread, since mContextState is false.
            Log.d(TAG, "[TDMBJAVA] TdmbPlayer() : (MODEL)" + Build.MODEL.toString() + " : Don't check antenna path");
            mContextState = false;
            mContext = context;
        }

        mPlayState = PLAYER_STOP;

        // Only hybrid players get a current-channel holder. mIdx -1 makes GetCurrentChannelInfo
        // return null for any non-negative index until native code reports a channel.
        if ( app_name == SMT_DMB_HYBRID ) {
            mCurCHInfo = new TdmbChannelInfoForHybrid();
            mCurCHInfo.mIdx = -1;
        }

        // The native status is stored as is. Any value other than NATIVE_SETUP_SUCCESS (0) keeps
        // SetFirstAntennaPath from setting a path later, though the antenna thread still switches
        // the path when the headset changes.
        mNativeSetup = _NativeSetupAppType(new WeakReference<>(this), app_name);
        Log.d(TAG, "[TDMBJAVA] TdmbPlayer() : (mNativeSetup)" + mNativeSetup + " (app_name)" + app_name);

        findStabilityTool(mContext);
        // Sends the setup status as arg1, so the stability tool receives the native setup result
        // with the start time.
        sendbroadcastToStabilityTool(mContext, TDMB_ENTER_STARTTIME, mNativeSetup, (int)SystemClock.elapsedRealtime());
    }

    /**
     * The listener setters only store the reference. handleMessage reads the field when each event
     * is dispatched on the looper thread, so a listener set after an event was queued still
     * receives it.
     */
    public void SetOnErrorNotifyListener( OnErrorNotifyListener listener )
    {
        mOnErrorNotifyListener = listener;
    }

    public void SetOnInitDoneListener( OnInitDoneListener listener )
    {
        mOnInitDoneListener = listener;
    }
    
    public void SetOnUSBANTListener( OnUSBANTListener listener ) {
        mOnUSBANTListener = listener;
    }

    public void SetOnAudioSessionIdListener( OnAudioSessionIdListener listener ) {          
        mOnAudioSessionIdListener = listener;
    }

    public void SetOnExitDoneListener( OnExitDoneListener listener )
    {
        mOnExitDoneListener = listener;
    }

    public void SetOnPlayStartListener( OnPlayStartListener listener )
    {
        mOnPlayStartListener = listener;
    }

    public void SetOnPauseListener( OnPauseListener listener )
    {
        mOnPauseListener = listener;
    }

    public void SetOnResumeListener( OnResumeListener listener )
    {
        mOnResumeListener = listener;
    }

    public void SetOnStopListener( OnStopListener listener )
    {
        mOnStopListener = listener;
    }

    public void SetOnCaptureListener( OnCaptureListener listener )
    {
        mOnCaptureListener = listener;
    }

    public void SetOnMoveListener( OnMoveListener listener )
    {
        mOnMoveListener = listener;
    }

    public void SetOnSetVideoWindowListener( OnSetVideoWindowListener listener )
    {
        mOnSetVideoWindowListener = listener;
    }

    public void SetOnDisplayVideoListener( OnDisplayVideoListener listener )
    {
        mOnDisplayVideoListener = listener;
    }

    public void SetOnDisplayVideoResultListener( OnDisplayVideoResultListener listener )
    {
        mOnDisplayVideoResultListener = listener;
    }

    public void SetOnDisplayRSSIInfoListener( OnDisplayRSSIInfoListener listener )
    {
        mOnDisplayRSSIInfoListener = listener;
    }

    public void SetOnOperateContentsFileListener( OnOperateContentsFileListener listener )
    {
        mOnOperateContentsFileListener = listener;
    }

    public void SetOnRadioSLSDataListener( OnRadioSLSDataListener listener )
    {
        mOnRadioSLSDataListener = listener;
    }

    public void SetOnRadioDLSInfoListener( OnRadioDLSInfoListener listener )
    {
        mOnRadioDLSInfoListener = listener;
    }

    public void SetOnRadioPlayStartedListener( OnRadioPlayStartedListener listener )
    {
        mOnRadioPlayStartedListener = listener;
    }

    public void SetOnRecordStartListener( OnRecordStartListener listener )
    {
        mOnRecordStartListener = listener;
    }

 
    public void SetOnRecordStopListener( OnRecordStopListener listener )
    {
        mOnRecordStopListener = listener;
    }

    public void SetOnRecordCompleteListener( OnRecordCompleteListener listener )
    {
        mOnRecordCompleteListener = listener;
    }

    public void SetOnLocalPlayDoneListener( OnLocalPlayDoneListener listener )
    {
        mOnLocalPlayDoneListener = listener;
    }

    public void SetOnChannelScanDoneListener( OnChannelScanDoneListener listener )
    {
        mOnChannelScanDoneListener = listener;
    }

    public void SetOnChannelScanCancelListener( OnChannelScanCancelListener listener )
    {
        mOnChannelScanCancelListener = listener;
    }

    public void SetOnChannelScanProgRPTListener( OnChannelScanProgRPTListener listener )
    {
        mOnChannelScanProgRPTListener = listener;
    }

    public void SetOnChannelInfoListener( OnChannelInfoListener listener )
    {
        mOnChannelInfoListener = listener;
    }

    public void SetOnChannelInfoExtListener( OnChannelInfoExtListener listener )
    {
        mOnChannelInfoExtListener = listener;
    }

    public void SetOnChannelInfoChangedListener( OnChannelInfoChangedListener listener )
    {
        mOnChannelInfoChangedListener = listener;
    }

    public void SetOnChannelSelectListener( OnChannelSelectListener listener )
    {
        mOnChannelSelectListener = listener;
    }

    public void SetOnWeakFieldListener( OnWeakFieldListener listener )
    {
        mOnWeakFieldListener = listener;
    }

    public void SetOnOutOfWeakFieldListener( OnOutOfWeakFieldListener listener )
    {
        mOnOutOfWeakFieldListener = listener;
    }

    public void SetOnPlayProgReportListener( OnPlayProgReportListener listener )
    {
        mOnPlayProgReportListener = listener;
    }

    public void SetOnAntennaNumChangeListener( OnAntennaNumChangeListener listener )
    {
        mOnAntennaNumChangeListener = listener;
    }

    public void SetOnVideoPlayStartedListener( OnVideoPlayStartedListener listener )
    {
        mOnVideoPlayStartedListener = listener;
    }

    /**
     * Handler bound to the looper thread made in initializeMessageLooper. Every listener call and
     * play-state broadcast in this class runs on that thread, not on the caller's thread or the
     * native thread.
     */
    private class EventHandler extends Handler
    {
        /**
         * Used only for the mNativeContext check. The listener fields are read through the
         * enclosing instance, which is the same object.
         */
        private TdmbPlayer mTdmbPlayer;
            
        public EventHandler(TdmbPlayer tp,Looper looper){
            super(looper);
            mTdmbPlayer = tp;
        } 

        // mPlayState keeps the PLAYER_* command; the broadcast carries the PLAYSTATUS_* value
        public void broadcastPlayerState(Context ctx,int cmd){
            // All three cases send a fixed duration and position of 1 with the current wall-clock
            // time. PLAY and STOP broadcast only when mPlayState changes: two successful TDMB_PLAY
            // events give one broadcast. PAUSE broadcasts every time, so a second PAUSE repeats
            // it.
            Intent i = new Intent(ACTION_METADATA_CHANGED);
            switch(cmd){
                case PLAYER_PLAY:
                    i.putExtra("duration",1);
                    i.putExtra("time", System.currentTimeMillis());
                    i.putExtra("position", 1);
                    i.putExtra("uripath", METADATA_TDMB);
                        
                    // Example: after a successful TDMB_PLAY, a successful TDMB_RESUME finds
                    // PLAYER_PLAY already set and sends nothing.
                    if (mPlayState != PLAYER_PLAY) {
                        mPlayState = PLAYER_PLAY;
                        i.putExtra("playstate", PLAYSTATUS_PLAYING);
                        // mPlayState changes even when ctx is null, so a later broadcast made with
                        // a Context still compares against the real state.
                        if ( ctx != null ) {
                          Log.d(TAG,"[TDMBJAVA] broadcastPlayerState() : (playstate) "+mPlayState);
                              ctx.sendBroadcast(i);
                        }
                    }
                        
                    break;
                case PLAYER_PAUSE:
                    i.putExtra("duration",1);
                    i.putExtra("time", System.currentTimeMillis());
                    i.putExtra("position", 1);
                    i.putExtra("uripath", METADATA_TDMB);
                    i.putExtra("playstate", PLAYSTATUS_PAUSED);
                    mPlayState = PLAYER_PAUSE;

                    if ( ctx != null ) {
                        Log.d(TAG,"[TDMBJAVA] broadcastPlayerState() : (playstate) "+mPlayState);
                              ctx.sendBroadcast(i);
                    }
                    break;
                case PLAYER_STOP:
                    i.putExtra("duration",1);
                    i.putExtra("time", System.currentTimeMillis());
                    i.putExtra("position", 1);
                    i.putExtra("uripath", METADATA_TDMB);
                        
                    // Every constructor starts at PLAYER_STOP, so an Exit or Stop before any play
                    // sends no broadcast.
                    if (mPlayState != PLAYER_STOP) {
                        mPlayState = PLAYER_STOP;
                        i.putExtra("playstate", PLAYSTATUS_STOPPED);
                        if ( ctx != null ) {
                          Log.d(TAG,"[TDMBJAVA] broadcastPlayerState() : (playstate) "+mPlayState);
                              ctx.sendBroadcast(i);
                        }
                    }
                        
                    break;
                default:
                    Log.e(TAG,"[TDMBJAVA] broadcastPlayerState() : Unknown message type "+cmd);
            }
        }

        @Override
        public void handleMessage(Message msg) {
                int param[];

                // Handled before the native-context check, so release can stop the looper even
                // after _NativeFinalize. Looper.quit discards any messages still queued behind
                // this one, which ends the thread.
                if (msg.what == EVENT_LOOP_QUIT) {
                    Log.e(TAG,"[TDMBJAVA] handleMessage() : EVENT_LOOP_QUIT");
                    Looper looper = Looper.myLooper();
                    if (looper != null) {
                        looper.quit();
                    }
                    return;
                }
                

                // Every other event is dropped while the native context is 0, whichever listeners
                // are set.
                if (mTdmbPlayer.mNativeContext == 0) {
                    Log.e(TAG,"[TDMBJAVA] handleMessage() : mNativeContext sinull");
                    return;
                }

                switch(msg.what) {
                    case TDMB_INIT:
                        // In each case the stability-tool broadcast sits inside the listener
                        // check, so with no listener set the tool hears nothing about that event.
                        if ( mOnInitDoneListener != null ) {
                          mOnInitDoneListener.OnInitDone(msg.arg1);
                          sendbroadcastToStabilityTool(mContext,msg.what,msg.arg1,0);
                        }
                        break;
                    case TDMB_EXIT:
                        if ( mOnExitDoneListener != null ) {
                          mOnExitDoneListener.OnExitDone(msg.arg1);
                          sendbroadcastToStabilityTool(mContext,msg.what,msg.arg1,0);
                          // Only arg1 0 leads to a play-state broadcast. Other values reach the
                          // listener and the stability tool but leave mPlayState unchanged.
                          if ( msg.arg1 == 0 ) {
                            broadcastPlayerState(mContext, PLAYER_STOP);
                          }
                        }
                        break;
                    case TDMB_CHANNEL_SCAN_DONE:
                        if ( mOnChannelScanDoneListener != null ) {
                          // The scan and channel objects are the shared live instances, not
                          // copies, so the next native callback overwrites what the listener
                          // holds.
                          mOnChannelScanDoneListener.OnChannelScanDone(msg.arg1,mChannelScanInfo,mChannels);
                          // arg2 is the uptime in milliseconds, the same clock as the
                          // TDMB_CHSCAN_STARTTIME value that ChannelScan sends.
                          sendbroadcastToStabilityTool(mContext,msg.what,msg.arg1,(int)SystemClock.elapsedRealtime());

                        }
                        break;
                    case TDMB_CHANNEL_SCAN_CANCEL:
                        if ( mOnChannelScanCancelListener != null ) {
                          mOnChannelScanCancelListener.OnChannelScanCancel(msg.arg1,mChannelScanInfo,mChannels);
                          sendbroadcastToStabilityTool(mContext,msg.what,msg.arg1,0);
                        }
                        break;
                    case TDMB_SCAN_PROG_RPT:
                        if ( mOnChannelScanProgRPTListener != null ) {
                          mOnChannelScanProgRPTListener.OnChannelScanProgRPT(msg.arg1);
                          sendbroadcastToStabilityTool(mContext,msg.what,msg.arg1,0);
                        }
                        break;
                    case TDMB_CHANNEL_INFO:
                        
                        if ( mOnChannelInfoListener != null ) {
                          // Status is fixed at 0. The stability tool gets the total read back from
                          // mChannelScanInfo, the same value postEventFromNativeForChannelInfo put
                          // into arg1.
                          mOnChannelInfoListener.OnChannelInfo(0,mChannelScanInfo,mChannels);
                          sendbroadcastToStabilityTool(mContext,msg.what,mChannelScanInfo.GetTotalChannelCount(),0);
                        }
                    
                        // Called after, and apart from, the plain listener, with the same objects.
                        // Because mChannels is a TdmbChannelExts, the plain listener could also
                        // cast its argument.
                        if (mOnChannelInfoExtListener != null) {
                            mOnChannelInfoExtListener.OnChannelInfoExt(0, mChannelScanInfo, mChannels);
                        }
                        break;
                    case TDMB_CHANNEL_INFO_CHANGED:
                        if ( mOnChannelInfoChangedListener != null ) {
                          mOnChannelInfoChangedListener.OnChannelInfoChanged();
                          sendbroadcastToStabilityTool(mContext,msg.what,msg.arg1,0);
                        }
                        break;
                    case TDMB_CHANNEL_SELECTED:
                        if ( mOnChannelSelectListener != null ) {
                          mOnChannelSelectListener.OnChannelSelect(msg.arg1,msg.arg2);
                          sendbroadcastToStabilityTool(mContext,msg.what,msg.arg1,msg.arg2);
                        }
                        break;
                    case TDMB_PLAY:
                        if ( mOnPlayStartListener != null ) {
                          mOnPlayStartListener.OnPlayStart(msg.arg1);
                          sendbroadcastToStabilityTool(mContext,msg.what,msg.arg1,0);
                          if ( msg.arg1 == 0 ) {
                            broadcastPlayerState(mContext, PLAYER_PLAY);
                          }
                        }
                        break;
                    case TDMB_STOP:
                        if ( mOnStopListener != null ) {
                          mOnStopListener.OnStop(msg.arg1);
                          sendbroadcastToStabilityTool(mContext,msg.what,msg.arg1,0);
                          if ( msg.arg1 == 0 ) {
                            broadcastPlayerState(mContext, PLAYER_STOP);
                          }
                        }
                        break;
                    case TDMB_PAUSE:
                        if ( mOnPauseListener != null ) {
                          mOnPauseListener.OnPause(msg.arg1);
                          sendbroadcastToStabilityTool(mContext,msg.what,msg.arg1,0);
                          if ( msg.arg1 == 0 ) {
                            broadcastPlayerState(mContext, PLAYER_PAUSE);
                          }
                        }
                        break;
                    case TDMB_RESUME:
                        if ( mOnResumeListener != null ) {
                          mOnResumeListener.OnResume(msg.arg1);
                          sendbroadcastToStabilityTool(mContext,msg.what,msg.arg1,0);
                          if ( msg.arg1 == 0 ) {
                            // A successful resume and a successful move both map to PLAYER_PLAY,
                            // which broadcasts only if the state was not already playing.
                            broadcastPlayerState(mContext, PLAYER_PLAY);
                          }
                        }
                        break;
                    case TDMB_CAPTURE:
                        if ( mOnCaptureListener != null ) {
                          mOnCaptureListener.OnCapture(msg.arg1,msg.arg2);
                          sendbroadcastToStabilityTool(mContext,msg.what,msg.arg1,msg.arg2);
                        }
                        break;
                    case TDMB_MOVE:
                        if ( mOnMoveListener != null ) {
                          mOnMoveListener.OnMove(msg.arg1,msg.arg2);
                          sendbroadcastToStabilityTool(mContext,msg.what,msg.arg1,msg.arg2);
                          if ( msg.arg1 == 0 ) {
                            broadcastPlayerState(mContext, PLAYER_PLAY);
                          }
                        }
                        break;
                    case TDMB_RECORD_START:
                        if ( mOnRecordStartListener != null ) {
                          mOnRecordStartListener.OnRecordStart(msg.arg1);
                          sendbroadcastToStabilityTool(mContext,msg.what,msg.arg1,0);
                        }
                        break;
                    case TDMB_RECORD_STOP:
                        if ( mOnRecordStopListener != null ) {
                          // msg.obj must be an int[] of at least two elements. The tool gets
                          // param[1] here but param[0] for TDMB_RECORD_COMPLETE.
                          param = (int[])msg.obj;
                          mOnRecordStopListener.OnRecordStop(msg.arg1,param[0],param[1]);
                          sendbroadcastToStabilityTool(mContext,msg.what,msg.arg1,param[1]);
                        }
                        break;
                    case TDMB_RECORD_COMPLETE:
                        if ( mOnRecordCompleteListener != null ) {
                          param = (int[])msg.obj;
                          mOnRecordCompleteListener.OnRecordComplete(msg.arg1,param[0],param[1]);
                          sendbroadcastToStabilityTool(mContext,msg.what,msg.arg1,param[0]);
                        }
                        break;
                    case TDMB_LOCAL_PLAY_DONE:
                        if ( mOnLocalPlayDoneListener != null ) {
                          mOnLocalPlayDoneListener.OnLocalPlayDone();
                          sendbroadcastToStabilityTool(mContext,msg.what,msg.arg1,0);
                          if ( msg.arg1 == 0 ) {
                            broadcastPlayerState(mContext, PLAYER_STOP);
                          }
                        }
                        break;
                    case TDMB_WEAK_FIELD:
                        if ( mOnWeakFieldListener != null ) {
                          // Weak-field events, playback progress, RSSI reports and antenna-count
                          // changes are not forwarded to the stability tool from this handler.
                          mOnWeakFieldListener.OnWeakField();
                        }
                        break;
                    case TDMB_OUTOF_WEAK_FIELD:
                        if ( mOnOutOfWeakFieldListener != null ) {
                          mOnOutOfWeakFieldListener.OnOutOfWeakField();
                        }
                        break;
                    case TDMB_VIDEO_SIZE_CHANGED:
                        if (mOnSetVideoWindowListener != null) {
                          mOnSetVideoWindowListener.OnSetVideoWindow();
                          sendbroadcastToStabilityTool(mContext,msg.what,msg.arg1,0);
                        }
                        break;

                    case TDMB_PLAY_PROG_RPT:
                        if ( mOnPlayProgReportListener != null ) {
                          mOnPlayProgReportListener.OnPlayProgReport(msg.arg1);
                        }
                        break;
                    case TDMB_RADIO_DLS:
                        if ( mOnRadioDLSInfoListener != null ) {
                          Log.d(TAG,"[TDMBJAVA] handleMessage() : TDMB_RADIO_DLS (dls)"+msg.obj);
                          // obj is cast to byte[]. The log line above prints the array reference,
                          // not its contents.
                          mOnRadioDLSInfoListener.OnRadioDLSInfo(msg.arg1,msg.arg2,(byte[])msg.obj);
                          sendbroadcastToStabilityTool(mContext,msg.what,msg.arg1,msg.arg2);
                        }
                        break;

                    case TDMB_ANTENNA_NUM_CHANGED:
                        if (mOnAntennaNumChangeListener != null)
                          mOnAntennaNumChangeListener.OnAntennaNumChange(msg.arg1);
                        break;
                    case TDMB_VIDEO_PLAY_STARTED:
                        if ( mOnVideoPlayStartedListener != null ) {
                          mOnVideoPlayStartedListener.OnVideoPlayStarted();
                          // arg2 carries the uptime in milliseconds, the same clock as the
                          // TDMB_CHCHANGE_STARTTIME that ChannelSelect sends for air sources.
                          sendbroadcastToStabilityTool(mContext,msg.what,0,(int)SystemClock.elapsedRealtime());
                        }
                        break;
                    case TDMB_DISPLAY_VIDEO:
                        // The plain listener takes priority. When it is set, the result listener
                        // is not called, even if arg1 carries a native code.
                        if ( mOnDisplayVideoListener != null ) {
                          mOnDisplayVideoListener.OnDisplayVideo();
                          sendbroadcastToStabilityTool(mContext,msg.what,0,0);
                        }
                        else {
                            if ( mOnDisplayVideoResultListener != null ) {
                              Log.e(TAG,"[TDMBJAVA] handleMessage() : TDMB_DISPLAY_VIDEO (err)"+msg.arg1);
                              mOnDisplayVideoResultListener.OnDisplayVideo(msg.arg1);
                              sendbroadcastToStabilityTool(mContext,msg.what,msg.arg1,0);
                            }
                        }
                        break;
                    case TDMB_RSSI_MONITOR:
                        if ( mOnDisplayRSSIInfoListener != null ) {
                          // The listener gets the shared mRSSIInfo filled just before the message
                          // was queued, and the status is fixed at 0.
                          mOnDisplayRSSIInfoListener.OnDisplayRSSIInfo(0,mRSSIInfo);
                        }
                    
                        break;
                    case TDMB_OPERATE_CONTENTS_FILE:
                        if ( mOnOperateContentsFileListener != null ) {
                          mOnOperateContentsFileListener.OnOperateContentsFile(msg.arg1);
                          sendbroadcastToStabilityTool(mContext,msg.what,msg.arg1,0);
                        }
                        break;
                    case TDMB_RADIO_SLS:
                        if ( mOnRadioSLSDataListener != null ) {
                          Log.d(TAG,"[TDMBJAVA] handleMessage() : TDMB_RADIO_SLS (sls)"+msg.obj);
                          mOnRadioSLSDataListener.OnRadioSLSData(msg.arg1,(byte[])msg.obj);
                          sendbroadcastToStabilityTool(mContext,msg.what,msg.arg1,0);
                        }
                        break;
                    case TDMB_RADIO_PLAY_STARTED:
                        if ( mOnRadioPlayStartedListener != null ) {
                          Log.d(TAG,"[TDMBJAVA] handleMessage() : TDMB_RADIO_PLAY_STARTED");
                          mOnRadioPlayStartedListener.OnRadioPlayStarted();
                          sendbroadcastToStabilityTool(mContext,msg.what,msg.arg1,0);
                        }
                        break;

                    case TDMB_USB_ANT:
                        // Unlike most cases, a missing listener here is logged.
                        if ( mOnUSBANTListener != null ) {
                          Log.e(TAG,"[TDMBJAVA] handleMessage() : TDMB_USB_ANT (usbAnt) "+msg.arg1);
                          mOnUSBANTListener.OnUSBANT(msg.arg1);
                          sendbroadcastToStabilityTool(mContext,msg.what,msg.arg1,0);
                        }
                        else
                          Log.e(TAG,"[TDMBJAVA] handleMessage() : mOnUSBANTListener is NULL");
                        break;

                    case TDMB_AUDIOSESSION_ID:
                        if ( mOnAudioSessionIdListener != null ) {
                          Log.e(TAG,"[TDMBJAVA] handleMessage() : TDMB_AUDIOSESSION_ID (audio_session_id) "+msg.arg1);
                          mOnAudioSessionIdListener.OnAudioSessionId(msg.arg1);
                          sendbroadcastToStabilityTool(mContext,msg.what,msg.arg1,0);
                        }
                        else
                          Log.e(TAG,"[TDMBJAVA] handleMessage() : mOnAudioSessionIdListener is NULL");
                        break;

                    case TDMB_ERROR:
                        // An error forces a STOP play-state broadcast whatever arg1 is, but only
                        // when an error listener is set.
                        if (mOnErrorNotifyListener != null ) {
                          mOnErrorNotifyListener.OnErrorNotify(msg.arg1);
                          sendbroadcastToStabilityTool(mContext,msg.what,msg.arg1,0);
                          broadcastPlayerState(mContext, PLAYER_STOP);
                        }
                        break;
                
                    default:
                        // Event codes with no case, such as TDMB_CURRENT_CHANNEL_INFO, are logged
                        // and dropped.
                        Log.e(TAG,"[TDMBJAVA] handleMessage() : Unknown message (type)"+msg.what);
                        break;
                }
                return;
            }
        }
    
    // Runs the event handler on its own looper thread
    private void initializeMessageLooper(){

        // Looper.prepare must run on the new thread before the handler is built. Looper.loop then
        // blocks until EVENT_LOOP_QUIT calls quit, which ends the thread.
        new Thread(){
            @Override
            public void run() {
                Looper.prepare();
                SetEventHandler(Looper.myLooper());

                synchronized (lock) {
                    lock.notify();
                }

                // wake up a native event that is waiting for the handler
                if (mWaitForLooper) {
                    Log.d(TAG,"[TDMBJAVA] initializeMessageLooper() : awake (mWaitForLooper)"+mWaitForLooper);
                    // The flag is read outside looperlock. A native wait that starts after this
                    // check is not woken and ends at its 1.5 s timeout, and the event is still
                    // delivered because the handler exists by then.
                    synchronized (looperlock) {
                        looperlock.notify();
                    }
                }

                Looper.loop();
            }
        }.start();
    }

        /**
         * Called once on the looper thread. A null looper would leave the handler null, which
         * postEventFromNative treats as not ready yet.
         */
        private void SetEventHandler(Looper myLooper)

        {

                if ( myLooper != null )
                        mEventHandler = new EventHandler(this, myLooper);  
                else
                        mEventHandler = null;
                                                 
        }
    
    // Polls the wired headset state and switches the antenna path when it changes
    private void AntennaThread() {
            
        Log.d(TAG, "[TDMBJAVA] AntennaThread()");
    
        // The anonymous thread refers to the player, so it keeps the player reachable until it
        // leaves its loop on mAntennaThreadQuit.
        new Thread() {
            @Override
            public void run() {
                    
                while (mAntennaThreadQuit == false) {
                    // While mAntennaThreadWait is set, the thread parks on antennalock.
                    // ChannelScan, ChannelSelect from air and StartNetBERTest clear the flag and
                    // notify. Exit and ChannelSelect from a file set it, and the thread parks
                    // again at the top of its next loop. The flags are read again under the lock,
                    // so a notify that came before the wait is not lost.
                    if (mAntennaThreadWait) {
                        Log.d(TAG, "[TDMBJAVA] AntennaThread() : Wait");                            
                        try {
                            synchronized (antennalock) {
                                    if (mAntennaThreadWait && !mAntennaThreadQuit) antennalock.wait();
                            }
                        } catch (InterruptedException e) {
                            Log.d(TAG, "[TDMBJAVA] AntennaThread() : Wait : FAIL");                            
                            e.printStackTrace();
                        }
                        Log.d(TAG, "[TDMBJAVA] AntennaThread() : awake");      
                    }
       
                    // Checked after waking, so release ends the loop before another poll or path
                    // switch.
                    if (mAntennaThreadQuit) {
                            break;
                    }

                    try {
                            // Polls every TDMB_WAIT_TIME, 80 ms, so a plug or unplug is acted on
                            // within about one poll.
                            Thread.sleep( TDMB_WAIT_TIME );
                    } catch( InterruptedException e ) {
                            Log.d(TAG, "[TDMBJAVA] AntennaThread() : not Thread.sleep()");                            
                    }

                    // Example: mPreAntennaState is false and a headset is plugged in, so the state
                    // reads true and SetAntennaPath(TDMB_ANT_EARJACK) runs once with the value 0.
                    // Later polls see equal states and do nothing until an unplug sets
                    // TDMB_ANT_INTERNAL, value 1.
                    mAntennaState = manager.isWiredHeadsetOn();
                    if ((mAntennaState != mPreAntennaState)) {
                        if (mAntennaState) {
                            Log.d(TAG, "[TDMBJAVA] AntennaThread(): change(TDMB_ANT_EARJACK)");                    		
                            SetAntennaPath(TDMB_ANT_EARJACK);
                        } else {
							Log.d(TAG, "[TDMBJAVA] AntennaThread(): change(TDMB_ANT_INTERNAL)");                    		
                            SetAntennaPath(TDMB_ANT_INTERNAL);
                        }
                        			
                        mPreAntennaState = mAntennaState;
                    }

                }

                Log.d(TAG, "[TDMBJAVA] AntennaThread() : EXIT");                            
            }
        }.start();
    }
    
    private static final int NATIVE_SETUP_SUCCESS = 0;  
    private static final int NATIVE_SETUP_FAIL = 1;
    private static final int NATIVE_SETUP_FAIL_FWK_ERROR = 2;
    
    /**
     * Reads the headset state now and applies it only if native setup reported
     * NATIVE_SETUP_SUCCESS. Either way, that state becomes the antenna thread's baseline. When the
     * commands wake the thread, it runs under antennalock, so the baseline is set before the
     * thread polls again.
     */
    private void SetFirstAntennaPath() {
        Log.d(TAG, "[TDMBJAVA] SetFirstAntennaPath()");

        mAntennaState = manager.isWiredHeadsetOn();
        if ( mNativeSetup == NATIVE_SETUP_SUCCESS ) {
            if (mAntennaState) {
              SetAntennaPath(TDMB_ANT_EARJACK);
            } else {
			  SetAntennaPath(TDMB_ANT_INTERNAL);
            }
        }

        mPreAntennaState = mAntennaState;
    }
    
    /**
     * Returns FAIL (1) for the constructors without a Context, SUCCESS (0) for the (Context) and
     * (int, Context) constructors, and the native status for the (Context, int) constructor.
     */
    public int getNativeSetupResult() {
        Log.e(TAG,"[TDMBJAVA] getNativeSetupResult() : (mNativeSetup)"+mNativeSetup);
        return ( mNativeSetup );
    }
    
    /**
     * The order is: queue the quit message, end the antenna thread, let the wake lock go, then
     * finalize the native side.
     * Both threads stop on their own time; this method does not wait for them.
     */
    public void release() {

        Log.e(TAG,"[TDMBJAVA] release() : Start");

        // Events queued ahead of the quit message are still handled. Any queued after it are
        // discarded when the looper quits.
        if ( mEventHandler != null ) {
            Log.d(TAG,"[TDMBJAVA] release() : send event EVENT_LOOP_QUIT");
            Message m = mEventHandler.obtainMessage(EVENT_LOOP_QUIT, 0, 0, null);
            mEventHandler.sendMessage(m);
        }

        // Only a player whose antenna thread is still running is signalled. Setting wait as well
        // as quit makes a running thread skip its wait and break at the quit check, and wakes a
        // parked one.
        if (mContextState && !mAntennaThreadQuit) {
            mAntennaThreadWait = true;
            mAntennaThreadQuit = true;
            synchronized (antennalock) {
                Log.d(TAG,"[TDMBJAVA] release() : Quit Antenna Thread");
                antennalock.notify();
            }
        }

        // Releases the wake lock if it is held and clears mStayAwake, which also turns
        // keep-screen-on off for a held SurfaceHolder.
        stayAwake(false);
        _NativeFinalize();
        Log.e(TAG,"[TDMBJAVA] release() : End");
    }

	/**
	 * Only logs. It does not free the native side or stop the threads, so release() must be called
	 * explicitly.
	 */
	@Override
    protected void finalize() {
        
        Log.e(TAG,"[TDMBJAVA] finalize() : finalize (ptr)"+this);
    }


    /**
     * Keeps the holder so keep-screen-on can be applied to it. A null holder passes a null surface
     * to native code.
     */
    public void SetVideoDisplay(SurfaceHolder sh) {
        mSurfaceHolder = sh;
        Surface surface;
        if (sh != null) {
            surface = sh.getSurface();
        } else {
            surface = null;
        }
        _SetVideoSurface(surface);
        updateSurfaceScreenOn();
    }

    /**
     * Drops any holder, so SetKeepScreenOnWhilePlaying and stayAwake no longer change the screen
     * flag for this surface.
     */
    public void SetSurface(Surface surface) {
        if (mScreenOnWhilePlaying && surface != null) {
            Log.w(TAG, "setScreenOnWhilePlaying(true) is ineffective for Surface");
        }
        mSurfaceHolder = null;
        _SetVideoSurface(surface);
        updateSurfaceScreenOn();
    }

    /**
     * Both Init forms go straight to native code without taking the wake lock or touching the
     * antenna thread.
     */
    public void Init() throws IllegalStateException {
        _Init();
    }

    public void Init(int src) throws IllegalStateException {
        _InitType(src);
    }

    /**
     * Parks the antenna thread before the native exit. The thread notices at the top of its next
     * loop, so one more poll can run. The wake lock stays held.
     */
    public void Exit() throws IllegalStateException {

        Log.e(TAG,"[TDMBJAVA] Exit() : Start");

        if (mContextState && !mAntennaThreadWait) {
                    mAntennaThreadWait = true;
        }

        _Exit();
        Log.e(TAG,"[TDMBJAVA] Exit() : End");
    }
    
    /**
     * All scan overloads share one sequence: take the wake lock, restart the antenna thread if
     * release ended it, wake it if parked, send the scan start time, then call native. Example:
     * after Exit the thread is parked, so this clears the wait flag under antennalock, reads the
     * headset and notifies.
     */
    public void ChannelScan() throws IllegalStateException
    {
        Log.d(TAG,"[TDMBJAVA] ChannelScan()");

        stayAwake(true);
            
        if ( mContextState ) {
            // SetFirstAntennaPath runs before the new thread starts, so its first comparison uses
            // the current headset state. The new thread parks because the wait flag is still set,
            // and the next block clears it and notifies.
            if ( mAntennaThreadQuit ) {
                    mAntennaThreadQuit = false;
                    SetFirstAntennaPath();
                    AntennaThread();
            }
                
            if ( mAntennaThreadWait ) {
                    synchronized( antennalock ) {
                        mAntennaThreadWait = false;
                        SetFirstAntennaPath();
                        antennalock.notify();
                    }
            }
        }

        sendbroadcastToStabilityTool(mContext,TDMB_CHSCAN_STARTTIME,0, (int)SystemClock.elapsedRealtime());

        _ChannelScan();
    }

    /**
     * Overload resolution picks the version: ChannelScan(5) calls the int frequency scan, while
     * ChannelScan(5f) calls this one.
     */
    public void ChannelScan(float scan_type) throws IllegalStateException
    {

        Log.d(TAG,"[TDMBJAVA] ChannelScan() : (scan_type)"+scan_type);

        stayAwake(true);
            
        if ( mContextState ) {
            if ( mAntennaThreadQuit ) {
                    mAntennaThreadQuit = false;
                    SetFirstAntennaPath();
                    AntennaThread();
            }
                
            if ( mAntennaThreadWait ) {
                    synchronized( antennalock ) {
                        mAntennaThreadWait = false;
                        SetFirstAntennaPath();
                        antennalock.notify();
                    }
            }
        }

        sendbroadcastToStabilityTool(mContext,TDMB_CHSCAN_STARTTIME,0, (int)SystemClock.elapsedRealtime());

        _ChannelScanType(scan_type);
    }

    /**
     * Same antenna and timing handling as the other scans, without a log line. freq goes to
     * _ChannelScanFreq.
     */
    public void ChannelScan(int freq) throws IllegalStateException
    {
        stayAwake(true);
            
        if ( mContextState ) {
            if ( mAntennaThreadQuit ) {
                    mAntennaThreadQuit = false;
                    SetFirstAntennaPath();
                    AntennaThread();
            }
                
            if ( mAntennaThreadWait ) {
                    synchronized( antennalock ) {
                        mAntennaThreadWait = false;
                        SetFirstAntennaPath();
                        antennalock.notify();
                    }
            }
        }

        sendbroadcastToStabilityTool(mContext,TDMB_CHSCAN_STARTTIME,0, (int)SystemClock.elapsedRealtime());

        _ChannelScanFreq(freq);
    }

    /**
     * Scan cancel and channel info only take the wake lock and leave antenna monitoring as it is.
     */
    public void ChannelScanCancel() throws IllegalStateException
    {
        stayAwake(true);
        _ChannelScanCancel();
    }

    public void ChannelInfo() throws IllegalStateException
    {
        stayAwake(true);
        _ChannelInfo();
    }
    
    /**
     * Only DMB_SRC_AIR sends the channel-change start time to the stability tool. src, ch_idx and
     * filename go to the three-argument native select.
     */
    public void ChannelSelect(int src,int ch_info_size,int ch_idx,String filename) throws IllegalStateException
    {
        stayAwake(true);
            
        if ( mContextState ) {
            // DMB_SRC_AIR needs the antenna, so monitoring is resumed; any other source
            // parks it.
            if ( src == DMB_SRC_AIR ) {
                if ( mAntennaThreadQuit ) {
                        mAntennaThreadQuit = false;
                        SetFirstAntennaPath();
                        AntennaThread();
                }
                    
                if ( mAntennaThreadWait ) {
                        synchronized( antennalock ) {
                            mAntennaThreadWait = false;
                            SetFirstAntennaPath();
                            antennalock.notify();
                        }
                }
            }
            else
                if ( mAntennaThreadWait == false )
                    mAntennaThreadWait = true;
        }

        if ( src == DMB_SRC_AIR ) {
          Log.d(TAG,"[TDMBJAVA] ================ ChannelSelect() :1 ===================");
          sendbroadcastToStabilityTool(mContext,TDMB_CHCHANGE_STARTTIME,0, (int)SystemClock.elapsedRealtime());
        }

        _ChannelSelect(src,ch_idx,filename);
    }

    /**
     * Same antenna and timing handling as the other ChannelSelect. start_time is passed to the
     * four-argument native select.
     */
    public void ChannelSelect(int src,int ch_idx,String filename,int start_time) throws IllegalStateException
    {
        stayAwake(true);
            
        if ( mContextState ) {
            if ( src == DMB_SRC_AIR ) {
                if ( mAntennaThreadQuit ) {
                        mAntennaThreadQuit = false;
                        SetFirstAntennaPath();
                        AntennaThread();
                }
                    
                if ( mAntennaThreadWait ) {
                        synchronized( antennalock ) {
                            mAntennaThreadWait = false;
                            SetFirstAntennaPath();
                            antennalock.notify();
                        }
                }
            }
            else
                if ( mAntennaThreadWait == false )
                    mAntennaThreadWait = true;
        }

        if ( src == DMB_SRC_AIR ) {
          Log.d(TAG,"[TDMBJAVA] ================ ChannelSelect() :2 ===================");
          sendbroadcastToStabilityTool(mContext,TDMB_CHCHANGE_STARTTIME,0, (int)SystemClock.elapsedRealtime());
        }

        _ChannelSelect(src,ch_idx,filename,start_time);
    }
 
    /**
     * The playback commands below all take the wake lock first. A player with a wake mode
     * therefore keeps it from its first command until release, because nothing else calls
     * stayAwake(false), not even Stop.
     */
    public void Play() throws IllegalStateException
    {
        stayAwake(true);
        _Play();
    }

    public void Play(int pause) throws IllegalStateException
    {
        Log.d(TAG,"[TDMBJAVA] Play() : (pause)"+pause);

        stayAwake(true);
        _PlayPause(pause);
    }

    public void Stop(int holding_screen) throws IllegalStateException
    {
        stayAwake(true);
        _Stop(holding_screen);
    }

    public void Pause() throws IllegalStateException
    {
        stayAwake(true);
        _Pause();
    }

    public void Resume() throws IllegalStateException
    {
        stayAwake(true);
        _Resume();
    }

    public void AirPause() throws IllegalStateException
    {
        Log.d(TAG,"[TDMBJAVA] AirPause()");
        stayAwake(true);
        _AirPause();
    }

    public void AirResume() throws IllegalStateException
    {
        Log.d(TAG,"[TDMBJAVA] AirResume()");
        stayAwake(true);
        _AirResume();
    }

    public void Record(String filename,String thumbnail,int thumbnail_dx,int thumbnail_dy,int max_recorded_file_size)
    throws IllegalStateException
    {
        stayAwake(true);
        _Record(filename,thumbnail,thumbnail_dx, thumbnail_dy,max_recorded_file_size);
    }

    public void StopRecord(int cancel) throws IllegalStateException
    {
        stayAwake(true);
        _StopRecord(cancel);
    }

    public void Capture(String filename,boolean overwrite,int width,int height) throws IllegalStateException
    {
        stayAwake (true);
        _Capture(filename,overwrite,width,height);
    }

    public void Move(int mstime) throws IllegalStateException
    {
        stayAwake(true);
        _Move(mstime);
    }
        

    public void Contrast(int contrast_count) throws IllegalStateException
    {
        stayAwake(true);
        _Contrast(contrast_count);
    }

    public void Volume(int volume_count) throws IllegalStateException
    {
        stayAwake(true);
        _Volume(volume_count);
    }

    public void SetVideoWindow(int x,int y,int dx,int dy,int rotation) throws IllegalStateException
    {
        stayAwake(true);
        _SetVideoWindow(x,y,dx,dy,rotation);
    }

    public void DisplayVideo(int video) throws IllegalStateException
    {
        stayAwake(true);
        _DisplayVideo(video);
    }

    public void DisplayRSSIValue(int on) throws IllegalStateException
    {
        stayAwake(true);
        _DisplayRSSIValue(on);
    }

    /**
     * Returns the native value directly and does not take the wake lock.
     */
    public int GetCurrentRSSIValue(int type) throws IllegalStateException
    {
        return ( _GetCurrentRSSIValue(type) );
    }

    /**
     * Copies the slide-show settings at call time, so later changes to jpegSlideShow have no
     * effect until this is called again. A null argument throws NullPointerException before the
     * native call.
     */
    public void SetJPEGSlideShow(TdmbJpegSlideShow jpegSlideShow) throws IllegalStateException
    {
        stayAwake(true);
        _SetSLS(jpegSlideShow.GetJpegSlideShowEnable(),
                        jpegSlideShow.GetJpegSlideShowXorg(),
                        jpegSlideShow.GetJpegSlideShowYorg(),
                        jpegSlideShow.GetJpegSlideShowDx(),
                        jpegSlideShow.GetJpegSlideShowDy()
                        );
    }

    public void SetDLS(boolean DLS) throws IllegalStateException
   {
        stayAwake(true);
        _SetDLS(DLS);
    }

    /**
     * Public, and also called by the antenna thread and by SetFirstAntennaPath. It does not move
     * the antenna thread's baseline, so a path set by hand is replaced at the next headset change.
     */
    public void SetAntennaPath(int path) throws IllegalStateException
    {
        Log.e(TAG,"[TDMBJAVA] SetAntennaPath() : (path)"+path);

        _SetAntennaPath(path);
    }

    /**
     * Wakes antenna monitoring the same way a scan does, but takes no wake lock and sends nothing
     * to the stability tool.
     */
    public void StartNetBERTest(int freq) throws IllegalStateException
    {
        if ( mContextState ) {
            if ( mAntennaThreadQuit ) {
                    mAntennaThreadQuit = false;
                    SetFirstAntennaPath();
                    AntennaThread();
            }
                
            if ( mAntennaThreadWait ) {
                    synchronized( antennalock ) {
                        mAntennaThreadWait = false;
                        SetFirstAntennaPath();
                        antennalock.notify();
                        Log.d(TAG,"[TDMBJAVA] StartNetBERTest() : mAntennaThreadWait = " + mAntennaThreadWait);
                    }
            }
        }
        _StartNetBERTest(freq);
    }

    /**
     * Leaves the antenna thread running. Only Exit, a select from a file or release parks or stops
     * it.
     */
    public void StopNetBERTest() throws IllegalStateException
    {
        _StopNetBERTest();
    }
        
    public void OperateContentsFile(int op,String filename) throws IllegalStateException
    {
        _OperateContentsFile(op,filename);
    }
       
    public TdmbChannelInfoForHybrid GetCurrentChannelInfo(int idx)
    {
        Log.d(TAG,"[TDMBJAVA] GetCurrentChannelInfo() : (idx)"+idx);
			
        // Returns the live object only when idx matches the channel last reported by native.
        // Callers holding it see later updates. Until the first report mIdx is -1, so any
        // non-negative idx gets null. A player that is not SMT_DMB_HYBRID always gets null.
        if ( mCurCHInfo == null || idx != mCurCHInfo.mIdx ) {
          Log.d(TAG,"[TDMBJAVA] GetCurrentChannelInfo() : (idx)"+idx+ " doesn't play now");
          return null;
        }
            
        return mCurCHInfo;
    }

    /**
     * Neither sharpness call takes the wake lock.
     */
    public void SetSharpness(int level) throws IllegalStateException
    {
        _SetSharpness(level);
    }

    public int GetSharpness() throws IllegalStateException
    {
        int getSharpnessValue = _GetSharpness();
        Log.e(TAG,"[TDMBJAVA] GetSharpness() : getSharpnessValue="+getSharpnessValue);

        return getSharpnessValue;
    }

    /**
     * Replaces the wake lock. A held old lock is released and the new one acquired, so the held
     * state carries over. The lock is not reference counted, so one release undoes many
     * stayAwake(true) calls. ON_AFTER_RELEASE is always added to mode, and context must be
     * non-null.
     */
    public void SetWakeMode(Context context, int mode) {
        boolean washeld = false;
        if (mWakeLock != null) {
            if (mWakeLock.isHeld()) {
                washeld = true;
                mWakeLock.release();
            }
            mWakeLock = null;
        }

        PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
        mWakeLock = pm.newWakeLock(PowerManager.ON_AFTER_RELEASE|mode, TdmbPlayer.class.getName());
        mWakeLock.setReferenceCounted(false);
        if (washeld) {
            mWakeLock.acquire();
        }
    }


    /**
     * Only a change calls updateSurfaceScreenOn. With mStayAwake false, the screen flag stays off
     * even when this is true.
     */
    public void SetKeepScreenOnWhilePlaying(boolean screenOn) {
        if (mScreenOnWhilePlaying != screenOn) {
            mScreenOnWhilePlaying = screenOn;
            updateSurfaceScreenOn();
        }
    }

    /**
     * Acquires or releases only when the held state needs to change, then records the flag and
     * refreshes keep-screen-on. Without SetWakeMode, only the screen flag is affected.
     */
    private void stayAwake(boolean awake) {
        if (mWakeLock != null) {
            if (awake && !mWakeLock.isHeld()) {
                mWakeLock.acquire();
            } else if (!awake && mWakeLock.isHeld()) {
                mWakeLock.release();
            }
        }
        mStayAwake = awake;
        updateSurfaceScreenOn();
    }

    /**
     * Example: screen-on is true, a command has taken the wake lock and a holder is set, so
     * setKeepScreenOn(true). After release, mStayAwake is false, so setKeepScreenOn(false).
     */
    private void updateSurfaceScreenOn() {
        if (mSurfaceHolder != null) {
            mSurfaceHolder.setKeepScreenOn(mScreenOnWhilePlaying && mStayAwake);
            }
    }
    
    /**
     * Checks at most the first 50 running services returned by ActivityManager and stores the
     * result in the static flag. A null ctx turns broadcasts off for every player.
     */
    public void findStabilityTool(Context ctx) {

        if ( ctx != null ) {
            ActivityManager hMgr;

            hMgr = (ActivityManager)ctx.getSystemService(Context.ACTIVITY_SERVICE);

            List<ActivityManager.RunningServiceInfo> rs = hMgr.getRunningServices(50);
            Log.d(TAG,"findStabilityTool rs.size() : " + rs.size());
            // mStabilityToolLive is static, so the last check by any instance decides whether every
            // instance sends results.
            mStabilityToolLive = false;

            for ( int i = 0; i < rs.size(); i++) {
                ActivityManager.RunningServiceInfo rsi = rs.get(i);
                // Exact, case-sensitive package match; the first match ends the search.
                if ( (rsi.service.getPackageName()).equals("com.almero.app.TDMBStabilityTool") ) {
                      Log.d(TAG,"findStabilityTool() "+ "TDMBStabilityTool is alive ..........rs.size()="+rs.size());
                      mStabilityToolLive = true;
                      break;
                }
            }
        }
        else
          mStabilityToolLive = false;

    }

    /**
     * Sends only while the tool was found and ctx is non-null. Known codes fall through to the
     * send. TDMB_VIDEO_SIZE_CHANGED and TDMB_RSSI_MONITOR are logged as not valid but still sent,
     * because their case breaks instead of returning. Any other code, such as TDMB_NATIVESETUP,
     * returns without sending.
     */
    public void sendbroadcastToStabilityTool(Context ctx,int cmd,int arg1,int arg2) {

        if ( mStabilityToolLive ) {
            Intent i = new Intent(CMDACTION_TDMB_RESULT);

            i.putExtra("TDMB_CmdWhat",Integer.valueOf(cmd));

            switch( cmd ) {
            case TDMB_INIT:
            case TDMB_EXIT:
            case TDMB_CHANNEL_SCAN_DONE:
            case TDMB_CHANNEL_SCAN_CANCEL:
            case TDMB_SCAN_PROG_RPT:
            case TDMB_CHANNEL_INFO_CHANGED:
            case TDMB_CHANNEL_SELECTED:
            case TDMB_PLAY:
            case TDMB_PAUSE:
            case TDMB_RESUME:
            case TDMB_STOP:
            case TDMB_CAPTURE:
            case TDMB_MOVE:
            case TDMB_RECORD_START:
            case TDMB_RECORD_STOP:
            case TDMB_RECORD_COMPLETE:
            case TDMB_LOCAL_PLAY_DONE:    
            case TDMB_WEAK_FIELD:
            case TDMB_OUTOF_WEAK_FIELD:
            case TDMB_PLAY_PROG_RPT:
            case TDMB_RADIO_DLS:
            case TDMB_ANTENNA_NUM_CHANGED:
            case TDMB_VIDEO_PLAY_STARTED:
            case TDMB_DISPLAY_VIDEO:
            case TDMB_CHANNEL_INFO:
            case TDMB_OPERATE_CONTENTS_FILE:
            case TDMB_RADIO_SLS:
            case TDMB_RADIO_PLAY_STARTED:
            case TDMB_USB_ANT:
            case TDMB_AUDIOSESSION_ID:
            case TDMB_ERROR:
            case TDMB_ENTER_STARTTIME:
            case TDMB_CHCHANGE_STARTTIME:
            case TDMB_CHSCAN_STARTTIME:
                break;
            case TDMB_VIDEO_SIZE_CHANGED:
            case TDMB_RSSI_MONITOR:
                Log.e(TAG,"[TDMBJAVA] sendBroadcastToStabilityToll() : Not Valid (cmd)"+cmd);
                break;
            default:
                Log.e(TAG,"[TDMBJAVA] sendBroadcastToStabilityToll() : Unknown command (cmd)"+cmd);
                return;
            }

            // Stored as boxed Integers, so a receiver reads them as int extras.
            i.putExtra("TDMB_CmdResultArg1",Integer.valueOf(arg1));
            i.putExtra("TDMB_CmdResultArg2",Integer.valueOf(arg2));

            if ( ctx != null )
                ctx.sendBroadcast(i);
            else
                Log.d(TAG,"sendbroadcastToStabilityTool Context in Null");
        }
    }

    // Called from native code to queue an event on the player's handler
    private static void postEventFromNative(Object mediaplayer_ref, int what, int arg1, int arg2, Object obj)
    {
        // A player that has been garbage collected yields null, and the event is then dropped with
        // a log.
        TdmbPlayer mp = (TdmbPlayer)((WeakReference)mediaplayer_ref).get();

        if ( mp == null ) {
            Log.e(TAG,"[TDMBJAVA] postEventFromNative() : TDMBPlayer is null!!!");
        }
        else if ( mp.mEventHandler != null ) {
            Message m = mp.mEventHandler.obtainMessage(what, arg1, arg2, obj);
            mp.mEventHandler.sendMessage(m);
        }
        else {
            // the looper thread has not created the handler yet
            mWaitForLooper = true;
            // Blocks the calling native thread for up to 1.5 s. The looper thread notifies
            // looperlock once the handler exists. If the handler is still missing afterwards, the
            // event is lost.
            try {
                synchronized (looperlock) {
                    Log.d(TAG,"[TDMBJAVA] postEventFromNative() : Wait 1.5sec because mEventHandler is not instantiate");
                    looperlock.wait(1500L);
                    Log.d(TAG,"[TDMBJAVA] postEventFromNative() : awake");
                }
            } catch (InterruptedException e) {
                Log.d(TAG,"[TDMBJAVA] postEventFromNative() : Wait : FAIL");
                e.printStackTrace();
            }

            if ( mp.mEventHandler != null ) {
                Message m = mp.mEventHandler.obtainMessage(what, arg1, arg2, obj);
                mp.mEventHandler.sendMessage(m);
            }
            else {
                Log.d(TAG,"[TDMBJAVA] postEventFromNative() : mEventHandler is null");
            }
        }
    }

    /**
     * Stores the five counts and posts no message. The counts reach listeners with the next scan
     * or channel-info event, which passes mChannelScanInfo.
     */
    private static void postEventFromNativeForScanInfo(Object tdmbplayer_ref, int what, int Video_ch_count,
            int Audio_ch_count, int Data_ch_count, int Visual_radio_ch_count, int Total_ch_count)
    {
        TdmbPlayer mp = (TdmbPlayer)((WeakReference)tdmbplayer_ref).get();

        if ( mp == null ) {
            Log.e(TAG,"[TDMBJAVA] postEventFromNativeForScanInfo() : mp == null");
            return;
        }

        mp.mChannelScanInfo.mVideo_ch_count = Video_ch_count;
        mp.mChannelScanInfo.mAudio_ch_count = Audio_ch_count;
        mp.mChannelScanInfo.mData_ch_count = Data_ch_count;
        mp.mChannelScanInfo.mVisual_radio_ch_count = Visual_radio_ch_count;
        mp.mChannelScanInfo.mTotal_ch_count = Total_ch_count;
    }

    // Fills one channel entry; the last entry posts the event
    private static void postEventFromNativeForChannelInfo(Object mediaplayer_ref, int what, int idx, int channelID,
            long SId, short ChannelType, String ServiceName, String ChannelName, int Frequency, int SubChId, short EId,
            boolean lastIdx)
    {
        TdmbPlayer mp = (TdmbPlayer)((WeakReference)mediaplayer_ref).get();

        if ( mp == null ) {
            Log.e(TAG,"[TDMBJAVA] postEventFromNativeForChannelInfo() : mp == null");
            return;
        }

        // idx must be in 0..99, the size of the preallocated tables. Slots beyond the current
        // count keep values from earlier scans. Example: 12 channels give 12 calls with idx 0 to
        // 11, the last with lastIdx true, so listeners get one TDMB_CHANNEL_INFO event whose arg1
        // is the total count.
        mp.mChannels.channelInfos[idx].ChannelID = channelID;
        mp.mChannels.channelInfos[idx].SId = SId;
        mp.mChannels.channelInfos[idx].ChannelType = ChannelType;
        mp.mChannels.channelInfos[idx].ServiceName = ServiceName;
        mp.mChannels.channelInfos[idx].ChannelName = ChannelName;
        mp.mChannels.channelInfos[idx].Frequency = Frequency;
        mp.mChannels.channelInfos[idx].SubChId = SubChId;
        mp.mChannels.channelInfoExts[idx].EnsembleId = EId;

        if ( lastIdx ) {
            // Unlike postEventFromNative, there is no wait here. With no handler yet, the event is
            // dropped.
            if ( mp.mEventHandler != null ) {
                Message m = mp.mEventHandler.obtainMessage(what, mp.mChannelScanInfo.mTotal_ch_count, 0, Integer.valueOf(0));
                mp.mEventHandler.sendMessage(m);
            }
        }
    }

    /**
     * Writes the current channel in place without posting an event, so GetCurrentChannelInfo sees
     * it at once and callers already holding mCurCHInfo see the new values. It writes into
     * mCurCHInfo, which only the SMT_DMB_HYBRID path of the (Context, int) constructor creates.
     */
    private static void postEventFromNativeForCurrentChannelInfo(Object tdmbplayer_ref, int Idx, int EId, long SId,
            int SubCHId, int SCIds)
    {
        TdmbPlayer dp = (TdmbPlayer)((WeakReference)tdmbplayer_ref).get();

        if ( dp == null ) {
            Log.e(TAG,"[TDMBJAVA] postEventFromNativeForCurrentChannelInfo() : TdmbPlayer is null!!!");
        }
        else {
            dp.mCurCHInfo.mIdx = Idx;
            dp.mCurCHInfo.mEId = EId;
            dp.mCurCHInfo.mSId = SId;
            dp.mCurCHInfo.mSCIds = SCIds;
            dp.mCurCHInfo.mSubCHId = SubCHId;
        }
    }

    /**
     * The four-value variant sets mRxPowerLevel to a fixed 100, while
     * postEventFromNativeForRSSIRxPowerInfo passes the real level. Both then queue what with zero
     * arguments and a boxed 0 as obj.
     */
    private static void postEventFromNativeForRSSIInfo(Object tdmbplayer_ref, int what, int SNR, int PCBER, int RSBER,
            int RSSI)
    {
        TdmbPlayer dp = (TdmbPlayer)((WeakReference)tdmbplayer_ref).get();

        if ( dp == null ) {
            Log.e(TAG,"[TDMBJAVA] postEventFromNativeForRSSIInfo() : TdmbPlayer is null!!!");
        }
        else {
            dp.mRSSIInfo.mSNR = SNR;
            dp.mRSSIInfo.mPCBER = PCBER;
            dp.mRSSIInfo.mRSBER = RSBER;
            dp.mRSSIInfo.mRSSI = RSSI;
            dp.mRSSIInfo.mRxPowerLevel = 100;

            if ( dp.mEventHandler != null ) {
                Message m = dp.mEventHandler.obtainMessage(what, 0, 0, Integer.valueOf(0));
                dp.mEventHandler.sendMessage(m);
            }
        }
    }

    private static void postEventFromNativeForRSSIRxPowerInfo(Object tdmbplayer_ref, int what, int SNR, int PCBER,
            int RSBER, int RSSI, int RxPowerLevel)
    {
        TdmbPlayer dp = (TdmbPlayer)((WeakReference)tdmbplayer_ref).get();

        if ( dp == null ) {
            Log.e(TAG,"[TDMBJAVA] postEventFromNativeForRSSIRxPowerInfo() : TdmbPlayer is null!!!");
        }
        else {
            dp.mRSSIInfo.mSNR = SNR;
            dp.mRSSIInfo.mPCBER = PCBER;
            dp.mRSSIInfo.mRSBER = RSBER;
            dp.mRSSIInfo.mRSSI = RSSI;
            dp.mRSSIInfo.mRxPowerLevel = RxPowerLevel;

            if ( dp.mEventHandler != null ) {
                Message m = dp.mEventHandler.obtainMessage(what, 0, 0, Integer.valueOf(0));
                dp.mEventHandler.sendMessage(m);
            }
        }
    }
    
    /**
     * Native entry points bound by the library loaded in the static block; each public command
     * forwards to one of them. Only _NativeSetupAppType, _GetCurrentRSSIValue and _GetSharpness
     * return a value.
     */
    private final native void _NativeSetup(Object TDMBPlayer_this);
    private final native int _NativeSetupAppType(Object TDMBPlayer_this,int appType);
    private final native void _NativeSetupType(Object TDMBPlayer_this,int type);
    private final native void _NativeFinalize();
    private native void _SetVideoSurface(Surface surface);
    private native void _Init() throws IllegalStateException;
    private native void _InitType(int src) throws IllegalStateException;
    private native void _Exit() throws IllegalStateException;
    private native void _ChannelScan() throws IllegalStateException;
    private native void _ChannelScanType(float scan_type) throws IllegalStateException;
    private native void _ChannelScanFreq(int freq) throws IllegalStateException;
    private native void _ChannelScanCancel() throws IllegalStateException;
    private native void _ChannelInfo() throws IllegalStateException;
        
    private native void _ChannelSelect(int src,int ch_idx,String filename) throws IllegalStateException;
    private native void _ChannelSelect(int src,int ch_idx,String filename,int start_time) throws IllegalStateException;
    private native void _PlayPause(int pause) throws IllegalStateException;

    private native void _Play() throws IllegalStateException;
    private native void _Stop(int holding_screen) throws IllegalStateException;
    private native void _Pause() throws IllegalStateException;
    private native void _Resume() throws IllegalStateException;
    private native void _AirPause() throws IllegalStateException;
    private native void _AirResume() throws IllegalStateException;
    private native void _Record(String filename,String thumbnail,int thumbnail_dx,int thumbnail_dy,int max_recorded_file_size) throws IllegalStateException;
    private native void _StopRecord(int cancel) throws IllegalStateException;
        
    private native void _Capture(String filename,boolean overwrite,int width,int height) throws IllegalStateException;
    private native void _Move(int mstime) throws IllegalStateException;
    private native void _Contrast(int contrast_count) throws IllegalStateException;
    private native void _Volume(int volume_count) throws IllegalStateException;
    private native void _SetVideoWindow(int x, int y, int dx, int dy, int rotation) throws IllegalStateException;
    private native void _DisplayVideo(int video) throws IllegalStateException;
    private native void _DisplayRSSIValue(int on) throws IllegalStateException;

private native int _GetCurrentRSSIValue(int type) throws IllegalStateException;

        private native void _SetSLS(boolean enable,int x, int y, int dx, int dy) throws IllegalStateException;
        private native void _SetDLS(boolean dls) throws IllegalStateException;
        private native void _SetAntennaPath(int path) throws IllegalStateException;
        private native void _StartNetBERTest(int freq) throws IllegalStateException;
        private native void _StopNetBERTest() throws IllegalStateException;
        private native void _OperateContentsFile(int op,String filename) throws IllegalStateException;
        
        private native void _SetSharpness(int level) throws IllegalStateException;
        private native int _GetSharpness() throws IllegalStateException;

        /**
         * Inner holder for the hybrid current channel. The enclosing player writes its private
         * fields directly from the native callback, and callers only read them through the
         * getters.
         */
        public class TdmbChannelInfoForHybrid {
        private int mIdx;
        private int mSubCHId;
        private int mSCIds;
        private int mEId;
        private long mSId;
    
        public int GetIdx() {
           return mIdx;
        }
        public long   GetSId() {
           return mSId;
        }
        public int GetEId() {
           return mEId;
        }
        public int GetSubCHId() {
           return mSubCHId;
        }
        public int GetSCIds() {
           return mSCIds;
        }
        };

        /**
         * Base channel table. The getters index channelInfos directly, so chIdx must be in 0..99.
         * Entries at or beyond the total count hold defaults or values from an earlier scan.
         */
        public class TdmbChannels {
        private int mTotalChannelNum;

        /**
         * Package-private fields written by postEventFromNativeForChannelInfo through mChannels.
         */
        public class TdmbChannelInfo {
                    int  ChannelID;
                    long SId;
                    short ChannelType;
                    String ServiceName;
                    String ChannelName;
                    int  Frequency;
                    int  SubChId;
        };

        public TdmbChannelInfo [] channelInfos;
            
        public int GetChannelID(int chIdx) {
        return channelInfos[chIdx].ChannelID;
        }
        
        public long GetChannelSID(int chIdx) {
        return channelInfos[chIdx].SId;
        }
        
        public short GetChannelType(int chIdx) {
        return channelInfos[chIdx].ChannelType;
        }
        
        public String GetChannelServiceName(int chIdx) {
                return channelInfos[chIdx].ServiceName;
        }
        
        public String GetChannelChannelName(int chIdx) {
        return channelInfos[chIdx].ChannelName;
        }
        
        public int GetChannelFrequency(int chIdx) {
        return channelInfos[chIdx].Frequency;
        }
        public int GetChannelSubChId(int chIdx) {
        return channelInfos[chIdx].SubChId;
        }
        }

        /**
         * Counts written only by postEventFromNativeForScanInfo; all are 0 until the first report.
         */
        public class TdmbChannelScanInfo {

        private int  mVideo_ch_count;
        private int  mAudio_ch_count;
        private int  mData_ch_count;
        private int  mVisual_radio_ch_count;
        private int  mTotal_ch_count;
    
        public int GetVideoChannelCount() {
        return mVideo_ch_count;
        }
            
        public int GetAudioChannelCount() {
        return mAudio_ch_count;
        }
    
        public int GetDataChannelCount() {
        return mData_ch_count;
        }
   
        public int GetVisualChannelCount() {
        return mVisual_radio_ch_count;
        }
    
        public int GetTotalChannelCount() {
        return mTotal_ch_count;
        }
        };
    
    /**
     * Adds a channelInfoExts table with the same indices as channelInfos. The player always
     * creates this subtype, so listeners typed with TdmbChannels receive it too.
     */
    public class TdmbChannelExts extends TdmbChannels
        {
               /**
                * Only EnsembleId is filled by the channel callback; the reserved fields keep their
                * Java defaults.
                */
               public class TdmbChannelInfoExt {
                          short EnsembleId;
                          int reserved1;
                          int reserved2;
                          int reserved3;
                          char reserved4;
                          String reserved5;
            } ;

          public TdmbChannelInfoExt [] channelInfoExts;
            
        public short GetEnsembleId(int chIdx) {
        return channelInfoExts[chIdx].EnsembleId;
        }
            
        public int GetReserved1(int chIdx) {
        return channelInfoExts[chIdx].reserved1;
        }
        
        public int GetReserved2(int chIdx) {
        return channelInfoExts[chIdx].reserved2;
        }
          
        public int GetReserved3(int chIdx) {
        return channelInfoExts[chIdx].reserved3;
        }
        
        public char GetReserved4(int chIdx) {
        return channelInfoExts[chIdx].reserved4;
        }
    
     public String GetReserved5(int chIdx) {
        return channelInfoExts[chIdx].reserved5;
        }
    }

        /**
         * Values from the RSSI callbacks; GetRxPowerLevel returns 100 after the four-value
         * callback.
         */
        public class TDMBRSSIInfo {
        private int  mSNR;
        private int  mPCBER;
        private int  mRSBER;
        private int  mRSSI;
        private int  mRxPowerLevel;

        public int GetSNR() {
        return mSNR;
        }
        
        public int GetPCBER() {
        return mPCBER;
        }
        
        public int GetRSBER() {
        return mRSBER;
        }
        
        public int GetRSSI() {
        return mRSSI;
        }
        
        public int GetRxPowerLevel() {
        return mRxPowerLevel;
        }
        };
    
        /**
         * Settings holder the caller fills before SetJPEGSlideShow. As an inner class it is
         * created with player.new TdmbJpegSlideShow(). It starts disabled with a zero window.
         */
        public class TdmbJpegSlideShow {

        private boolean mEnable;
        private int     mX;
        private int     mY;
        private int     mDx;
        private int     mDy;
    
        public boolean GetJpegSlideShowEnable() {
        return mEnable;
        }
                
        public void SetJpegSlideShowEnable(boolean enable) {
        this.mEnable = enable;
        }
    
        public void SetJpegSlideShowWindow(int x, int y, int dx, int dy) {
        this.mX = x;
        this.mY = y;
        this.mDx = dx;
        this.mDy = dy;
        }
    
        public int GetJpegSlideShowXorg() {
                return mX;
        }
               
        public int GetJpegSlideShowYorg() {
        return mY;
        }

    public int GetJpegSlideShowDx() {
        return mDx;
        }

         public int GetJpegSlideShowDy() {
        return mDy;
        }
    };

        public class TdmbDLS {

        private boolean mEnable;
    
        public boolean GetDlsEnable() {
        return mEnable;
        }
        };
    
        /**
         * Must not match any native event code, since handleMessage tests it before everything
         * else.
         */
        static private final int    EVENT_LOOP_QUIT = 900;
        static private final int    MAX_TDMB_CHANNEL_NUM = 40;
        /**
         * Antenna poll interval in milliseconds.
         */
        static private final long   TDMB_WAIT_TIME = 80L;
        static private final int    TDMB_SRC_LOCAL_FILE = 1;
        static private final int    TDMB_SRC_AIR = 0;
        public static final int     TDMB_VIDEO_OFF = 1;
        public static final int     TDMB_VIDEO_ON = 0;
        public static final int     TDMB_VIDEO_REFRESH = 2;
        /**
         * Antenna path codes passed to _SetAntennaPath. The antenna thread only ever picks EARJACK
         * or INTERNAL.
         */
        static private final int    TDMB_ANT_EARJACK = 0;
        static private final int    TDMB_ANT_INTERNAL = 1;
        static private final int    TDMB_ANT_EXTERNAL = 2;
        static private final int    TDMB_ROTATION_0 = 0;
        static private final int    TDMB_ROTATION_90 = 1;
        static private final int    TDMB_ROTATION_180 = 2;
        static private final int    TDMB_ROTATION_270 = 3;
        /**
         * Event codes that native code posts through postEventFromNative*; the values must match
         * the ones the native side sends.
         */
        static private final int    TDMB_INIT = 0;
        static private final int    TDMB_EXIT = 1;
        static private final int    TDMB_CHANNEL_SCAN_DONE = 2;
        static private final int    TDMB_CHANNEL_SCAN_CANCEL = 3;
        static private final int    TDMB_SCAN_PROG_RPT = 4;
        static private final int    TDMB_CHANNEL_INFO = 26;
        static private final int    TDMB_CHANNEL_INFO_CHANGED = 5;
        static private final int    TDMB_CHANNEL_SELECTED = 6;
        static private final int    TDMB_PLAY = 7;
        static private final int    TDMB_PAUSE = 8;
        static private final int    TDMB_RESUME = 9;
        static private final int    TDMB_STOP = 10;
        static private final int    TDMB_CAPTURE = 11;
        static private final int    TDMB_MOVE = 12;
        static private final int    TDMB_RECORD_START = 13;
        static private final int    TDMB_RECORD_STOP = 14;
        static private final int    TDMB_RECORD_COMPLETE = 15;
        static private final int    TDMB_LOCAL_PLAY_DONE = 16;
        static private final int    TDMB_WEAK_FIELD = 17;
        static private final int    TDMB_OUTOF_WEAK_FIELD = 18;
        static private final int    TDMB_VIDEO_SIZE_CHANGED = 19;
        static private final int    TDMB_PLAY_PROG_RPT = 20;
        static private final int    TDMB_RADIO_DLS = 21;
        static private final int    TDMB_ANTENNA_NUM_CHANGED = 22;
        static private final int    TDMB_VIDEO_PLAY_STARTED = 23;
        static private final int    TDMB_DISPLAY_VIDEO = 24;
        static private final int    TDMB_RSSI_MONITOR = 25;
        static private final int    TDMB_USB_ANT = 31;
        static private final int    TDMB_AUDIOSESSION_ID = 32;
        static private final int    TDMB_CURRENT_CHANNEL_INFO = 33;
        static private final int    TDMB_OPERATE_CONTENTS_FILE = 27;
        static private final int    TDMB_RADIO_SLS = 28;
        static private final int    TDMB_RADIO_PLAY_STARTED = 29;
        static private final int    TDMB_ERROR = 100;

        /**
         * Timing codes used only as stability-tool commands, never as handler events.
         * TDMB_NATIVESETUP falls to the default case in sendbroadcastToStabilityTool and is not
         * sent.
         */
        public static final int TDMB_CHCHANGE_STARTTIME = 1002;
        public static final int TDMB_CHSCAN_STARTTIME = 1003;
        public static final int TDMB_ENTER_STARTTIME = 1001;
        public static final int TDMB_NATIVESETUP = 1010;

        public static final int TDMB_RSSI_TYPE_SNR = 0;
        public static final int TDMB_RSSI_TYPE_PCBER = 1;
        public static final int TDMB_RSSI_TYPE_RSBER = 2;
        public static final int TDMB_RSSI_TYPE_ANTENNA = 3;

        public static final int TDMB_CONTENTS_CREATE = 0;
        public static final int TDMB_CONTENTS_DELETE = 1;
        public static final int TDMB_CONTENTS_ISEXIST = 2;
        public static final int TDMB_CONTENTS_GETBUF = 3;
        public static final int TDMB_CONTENTS_GETINFO = 4;

        static private final String ACTION_METADATA_CHANGED = "android.tdmb.action.METADATA_CHANGED";
        /**
         * Size of the preallocated channel tables; MAX_TDMB_CHANNEL_NUM (40) does not limit them.
         */
        static final private int    TDMB_MAX_NUM_OF_CHANNELS = 100;
    
        /**
         * Values sent in the playstate extra of play-state broadcasts.
         */
        static private final int PLAYSTATUS_STOPPED    = (0x0);
        static private final int PLAYSTATUS_PLAYING    = (0x1);
        static private final int PLAYSTATUS_PAUSED    = (0x2);
        static private final int PLAYSTATUS_SEEKFWD    = (0x3);
        static private final int PLAYSTATUS_REWIND    = (0x4);

        /**
         * Values kept in mPlayState. broadcastPlayerState handles only PLAY, PAUSE and STOP.
         */
        static private final int PLAYER_SEEK_COMPLETE    = (1);
        static private final int PLAYER_PLAY    = (2);
        static private final int PLAYER_PAUSE    = (3);
        static private final int PLAYER_STOP    = (4);
        static private final int PLAYER_SEEK_TO     = (5);

    /**
     * Listener interfaces called on the looper thread from handleMessage. A slow callback delays
     * every later event for this player.
     */
    public interface OnVideoPlayStartedListener {
        void OnVideoPlayStarted();
    };

    public interface OnDisplayVideoListener {
        void OnDisplayVideo();
    };

    /**
     * Called for TDMB_DISPLAY_VIDEO only when no OnDisplayVideoListener is set, with the native
     * code from arg1.
     */
    public interface OnDisplayVideoResultListener {
        void OnDisplayVideo(int error);
    };

    public interface OnDisplayRSSIInfoListener {
        void OnDisplayRSSIInfo(int arg1, TDMBRSSIInfo tdmbRSSIInfo);
    };

    public interface OnOperateContentsFileListener {
        void OnOperateContentsFile(int result);
    };

    public interface OnRadioSLSDataListener {
        void OnRadioSLSData(int type, byte[] data);
    };

    public interface OnRadioPlayStartedListener {
        void OnRadioPlayStarted();
    };

    public interface OnUSBANTListener {
        void OnUSBANT(int arg1);
    };

    public interface OnAudioSessionIdListener {
        void OnAudioSessionId(int arg1);
    };

    public interface OnInitDoneListener
    {
        void OnInitDone(int cmdStatus);
    };

    public interface OnErrorNotifyListener
    {
        void OnErrorNotify(int errorCode);
    };

    public interface OnChannelInfoExtListener
    {
        /**
         * Called right after OnChannelInfo for the same event, with status 0 and the same shared
         * objects.
         */
        void OnChannelInfoExt(int status, TdmbChannelScanInfo scanInfo, TdmbChannelExts channelInfo);
    };

    public interface OnChannelInfoListener
    {
        void OnChannelInfo(int status, TdmbChannelScanInfo scanInfo, TdmbChannels channelInfo);
    };

    public interface OnExitDoneListener
    {
        void OnExitDone(int status);
    };

    public interface OnChannelSelectListener {
        void OnChannelSelect(int arg1, int arg2);
    };

    public interface OnChannelInfoChangedListener 
    {
        void OnChannelInfoChanged();
    };

    public interface OnChannelScanCancelListener
    {
        void OnChannelScanCancel(int status, TdmbChannelScanInfo scanInfo, TdmbChannels channelInfo);
    };

    public interface OnChannelScanProgRPTListener
    {
        void OnChannelScanProgRPT(int arg1);
    };

    public interface OnChannelScanDoneListener
    {
        /**
         * status is the native arg1. The objects hold the counts and table as native callbacks
         * last wrote them.
         */
        void OnChannelScanDone(int status, TdmbChannelScanInfo scanInfo, TdmbChannels channelInfo);
    };

    public interface OnPauseListener {
        void OnPause(int arg1);
    };

    public interface OnResumeListener {
        void OnResume(int arg1);
    };

    public interface OnStopListener {
        void OnStop(int arg1);
    };

    public interface OnPlayStartListener {
        void OnPlayStart(int arg1);
    };

    public interface OnCaptureListener {
        void OnCapture(int arg1,int arg2);
    };

    public interface OnMoveListener {
        void OnMove(int arg1,int arg2);
    };

    public interface OnRecordStartListener {
        void OnRecordStart(int arg1);
    };

    public interface OnRecordStopListener {
        /**
         * arg2 and arg3 are the two elements of the int[] the native side sends as obj.
         */
        void OnRecordStop(int arg1,int arg2,int arg3);
    };

    public interface OnRecordCompleteListener {
        void OnRecordComplete(int arg1,int arg2,int arg3);
    };

    public interface OnLocalPlayDoneListener {
        void OnLocalPlayDone();
    };

    public interface OnWeakFieldListener {
        void OnWeakField();
    };

    public interface OnOutOfWeakFieldListener {
        void OnOutOfWeakField();
    };

    public interface OnSetVideoWindowListener {
        void OnSetVideoWindow();
    };

    public interface OnPlayProgReportListener {
        void OnPlayProgReport(int arg1);
    };

    public interface OnRadioDLSInfoListener {
        void OnRadioDLSInfo(int arg1,int arg2,byte[] arg3);
    };

    public interface OnAntennaNumChangeListener {
        /**
         * antennaNum is the native arg1. This event is not forwarded to the stability tool.
         */
        void OnAntennaNumChange(int antennaNum);
    };

}
