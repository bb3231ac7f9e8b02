/*
 * Runs a test player for a TDMB tuner through TdmbPlayer: live channel playback, playback of
 * recorded or captured files, channel scans, recording, capture, antenna and sharpness control.
 * Player callbacks save their data in static fields and post a message to an inner Handler, which
 * does the UI work and the next step: after init it either scans or asks for channel info, and
 * channel info leads to playVideo, then ChannelSelect, then Play. Resets, scans and file switches
 * set mReset to 1 and call Exit(), and OnExitDone then calls Init() again, so these changes take a
 * full exit and init cycle. On back, Exit() is issued with mExited set, and onDestroy waits for
 * OnExitDone before it releases the player. When launched with the factorytestrssi extra set to 1,
 * the first scan runs at once and its result is written as a pass or fail flag.
 */
package com.almero.app.TDMBTestPlayer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.tdmb.TdmbPlayer;
import android.tdmb.TdmbPlayer.OnChannelInfoListener;
import android.tdmb.TdmbPlayer.OnChannelScanDoneListener;
import android.tdmb.TdmbPlayer.OnChannelScanProgRPTListener;
import android.tdmb.TdmbPlayer.OnChannelSelectListener;
import android.tdmb.TdmbPlayer.OnDisplayRSSIInfoListener;
import android.tdmb.TdmbPlayer.OnErrorNotifyListener;
import android.tdmb.TdmbPlayer.OnExitDoneListener;
import android.tdmb.TdmbPlayer.OnInitDoneListener;
import android.tdmb.TdmbPlayer.OnLocalPlayDoneListener;
import android.tdmb.TdmbPlayer.OnOutOfWeakFieldListener;
import android.tdmb.TdmbPlayer.OnPlayProgReportListener;
import android.tdmb.TdmbPlayer.OnPlayStartListener;
import android.tdmb.TdmbPlayer.OnWeakFieldListener;
import android.tdmb.TdmbPlayer.TDMBRSSIInfo;
import android.tdmb.TdmbPlayer.TdmbChannelScanInfo;
import android.tdmb.TdmbPlayer.TdmbChannels;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;
import android.widget.Toast;

import com.almero.test.Sky_access_nand;

import java.util.ArrayList;

/**
 * Implements SurfaceHolder.Callback so the video surface can be handed to the player in
 * surfaceCreated once it exists.
 */
public class TDMBTestPlayerAdv extends Activity implements SurfaceHolder.Callback{

	private static final String TAG = "TDMBTestPlayerAdv";

	/**
	 * Frame size passed to Record and Capture; the capture image and the record thumbnail are
	 * produced at 320x240.
	 */
	private static final int CAPTURE_IMG_WIDTH  = 320;
	private static final int CAPTURE_IMG_HEIGHT = 240;
	/**
	 * Values matched against ChannelList.GetChannelType; the record button uses them to pick the
	 * output file, and any other type refuses to record.
	 */
	private static final int CH_TYPE_VIDEO = 2;
	private static final int CH_TYPE_AUDIO = 1;
	/**
	 * PLAYER_SCAN only holds while a scan is running; the mode from before the scan is kept in
	 * mPrePlayerMode and put back afterwards.
	 */
	private static final int PLAYER_AIR = 0;
	private static final int PLAYER_LOCAL = 1;
	private static final int PLAYER_SCAN = 2;
	/**
	 * Index of each entry in mStrFileList and mStrFileName; index FILE_TYPE_CAPTURE is shown as a
	 * still image instead of being played.
	 */
	private static final int FILE_TYPE_VIDEO_RECORD = 0;
	private static final int FILE_TYPE_AUDIO_RECORD = 1;
	private static final int FILE_TYPE_CAPTURE = 2;

	/**
	 * Message codes for TDMBTestPlayerAdvEventHandler; each one is posted by exactly one helper
	 * method of that handler.
	 */
	private static final int EVENT_INIT_DONE = 0;
	private static final int EVENT_AUTOSCAN_PROG = 1;
	private static final int EVENT_AUTOSCAN_DONE = 2;
	private static final int EVENT_CHANNEL_INFO = 3;
	private static final int EVENT_PLAY_START = 4;
	private static final int EVENT_CHANNEL_SELECT = 5;
	private static final int EVENT_RSSI_MONITOR = 20;
	private static final int EVENT_WEAK_FIELD = 30;
	private static final int EVENT_OUTOF_WEAK_FIELD = 31;
	private static final int EVENT_PROG_REPORT = 32;
	private static final int EVENT_LOCAL_PLAY_DONE = 33;

	/**
	 * Upper bound of the sharpness seek bar; the default value is restored on an init failure or
	 * an error notification before the activity finishes.
	 */
	private static final int QSEED_SHARPNESS_MAX = 255;
	private static final int QSEED_SHARPNESS_CHANGE = 60;
	private static final int QSEED_SHARPNESS_DEFAULT = 32;

	/**
	 * Dialog IDs passed to showDialog and dismissDialog and resolved in onCreateDialog.
	 */
	private static final int DIALOG_PROGRESS_AUTOSCAN = 0;
	private static final int DIALOG_PROGRESS_WEAK_SIGNAL = 1;
	private static final int DIALOG_CHLIST = 2;
	/**
	 * Set to true when the sharpness check box is ticked; while it is true, onProgressChanged does
	 * not pass values to the player, so the setProgress call in the check box handler does not
	 * send back the value it just read.
	 */
	private static boolean mIsQseedCheckBoxFirstPush = false;

	/**
	 * Kept in static fields so listeners and dialog builders can reach the context and activity.
	 */
	private static Context mContext;
	private static Activity mPlayerActivity;
	/**
	 * Shows or hides the weak-signal text; mTxtWeakView must already be set by setResource.
	 */
	private static void setNoSignalScreen(boolean on) {

		Log.d(TAG, "setNoSignalScreen() : (on)" +on);

		if(on) {
			mTxtWeakView.setVisibility(View.VISIBLE);
		}
		else if(!on) {
			mTxtWeakView.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * 0 until an empty channel list has started one automatic scan; after that an empty list only
	 * shows a toast. onDestroy resets it to 0.
	 */
	private static int mFirstScan = 0;

	private static View mMenuTopLinearLayout;
	private static View mMenuBottomLinearLayout;
	private static View mMenuLocalBottomLinearLayout;
	private static TextView mTxtChView;
	private static Dialog mListDialog;
	private static ListView mDlgChListView;
	private static ListView mDlgFileListView;
	private static View mScrnLinearLayout;
	private static View mScrnCenterLinearLayout;
	/**
	 * The surface shows live or file video; the image view replaces it when a capture file is
	 * opened.
	 */
	private static SurfaceView mScrnSurfaceView;
	private static ImageView mScrnImageView;
	private SeekBar mSeekBar;
	private SeekBar mQseedBar;
	private Handler mTimerHandler;
	private static TextView mTxtWeakView;
	private static TextView mTxtQseedVarView;
	private static ImageButton mBtnChListLeft;
	private static ImageButton mBtnChListRight;
	private static ImageButton mBtnFileList;
	private static ImageButton mBtnAutoScan;
	private static ImageButton mBtnReset;
	private static ImageButton mBtnRecord;
	private static ImageButton mBtnCapture;
	private static ImageButton mBtnDebug;
	private static ImageButton mBtnAntenna;
	private static ImageButton mBtnLocalAntenna;
	private static ImageButton mBtnScreenSize;
	private static ImageButton mBtnLocalScreenSize;
	private static ImageButton mBtnFilePlay;
	private static TextView mTxtRSSIView;
	private static TextView mTxtProgTimeView;
	private static CheckBox mCheckQseedBox;

	/**
	 * Surface holder whose callbacks hand the display to the player.
	 */
	private static SurfaceHolder mScrnSurfaceHolder;
	private static TdmbPlayer mTDMBPlayer;
	private TDMBTestPlayerAdvEventHandler mEventHandler;

	/**
	 * Points at whichever progress dialog onCreateDialog built most recently.
	 */
	private static ProgressDialog mProgDialog;
	private static Bitmap capturefile;

	/**
	 * mExited marks that back issued the final Exit(); mExitDone becomes true when OnExitDone
	 * reports success with no reset pending. onDestroy waits on both.
	 */
	private static boolean mExitDone = false;
	private static boolean mExited = false;

	/**
	 * 1 from a successful OnInitDone until Exit() or a successful exit; playVideo and doAutoscan
	 * act only while it is 1.
	 */
	private static int mInited = 0;
	private static int mScreenSize = 0;
	/**
	 * When 1, the next EVENT_INIT_DONE starts a scan instead of asking for channel info, and
	 * OnChannelInfo ignores its results.
	 */
	public static int mAutoScan = 0;
	/**
	 * When 1, a successful OnExitDone calls Init() again instead of treating the exit as final.
	 */
	private static int mReset = 0;
	private static int mValAutoScanProg = 0;
	/**
	 * Mirrors whether the menu bars are shown; the screen tap listener toggles on it.
	 */
	private static int mShowMenuBar = 0;
	/**
	 * Record toggle: 0 not recording, 1 recording.
	 */
	private static int mRecord = 0;
	/**
	 * File playback state: 0 stopped, 1 playing, 2 paused.
	 */
	private static int mFilePlay = 0;
	/**
	 * mTotalRecTime is the length reported by OnChannelSelect; mProgTime is the latest progress
	 * report. Both are in the player's units.
	 */
	private static int mTotalRecTime = 0;
	private static int mProgTime = 0;

	private static int mPlayerMode = PLAYER_AIR;
	private static int mPrePlayerMode = PLAYER_AIR;

	/**
	 * mStrChannelList and mChannelType are parallel arrays indexed by channel position, replaced
	 * together in OnChannelInfo; mChannelCnt counts the valid entries.
	 */
	private static String mStrChannelList[] = {"No Channel"};
	private static int    mChannelType[]    = new int [1];
	private static int mChannelCnt = 0;
	private static int mValChIdx = 0;
	/**
	 * When non-null, EVENT_CHANNEL_INFO selects the channel with this name and then clears it.
	 */
	private static String mStartChannel;

	/**
	 * Labels of the file list; each index lines up with the path at the same index in
	 * mStrFileName.
	 */
	private static String mStrFileList[] = {"Video Record File", "Audio Record File", "Capture File"};
	private static int mFileCnt = 3;
	private static int mValFileIdx = 0;

	/**
	 * Antenna menu labels; the first two both map to path 0 and the third maps to path 1.
	 */
	private static String mStrAntList[]  = {"EARJACK", "EARJACK(SPEAKER)", "INTERNAL"};
	private static int mValAnt = 0;

	/**
	 * Scan region labels; choosing the first sets mValScan to 1 and the second sets it to 0, which
	 * doAutoscan turns into ChannelScan(1.0f) or ChannelScan(0.0f).
	 */
	private static String mStrScanList[] = {"NATIONAL", "CAPITAL"};
	private static int mValScan = 0;
	/**
	 * mValDbg toggles the RSSI debug text between hidden (0) and shown (1).
	 */
	private static String mStrDbgScrn[] = {"Off Debug Screen", "On Debug Screen"};
	private static int mValDbg = 0;

	/**
	 * Set by an init failure, an error notification or a failed final exit; it lets onDestroy stop
	 * waiting for an exit that will not complete.
	 */
	private static boolean mErrorNotify = false;

	private BroadcastReceiver mTDMBTestPlayerReceiver = new TDMBTestPlayerReceiver();
	/**
	 * Latest signal report; EVENT_RSSI_MONITOR reads whichever report is current when the message
	 * is handled.
	 */
	private static TDMBRSSIInfo mRssi;

	private static final int MENU_INFO = Menu.FIRST + 0;
	/**
	 * Resolver for the channel and file list providers used by the list and DB helpers.
	 */
	public static ContentResolver mResolver;

	/**
	 * Fixed content paths: the record file for video channels, its thumbnail, the capture image
	 * and the record file for audio channels.
	 */
	private static final String FILEPATH = "/data/misc/dmb/content/";
	private static final String FILENAME_RECORDFILE = "/data/misc/dmb/content/DMB_R000000-000.ts";
	private static final String FILENAME_RECORDTHUMBFILE = "/data/misc/dmb/content/DMB_R000000-000.jpg";
	private static final String FILENAME_CAPTURE = "/data/misc/dmb/content/DMB_C000000-000.jpg";
	private static final String FILENAME_VRECORDFILE = "/data/misc/dmb/content/DMB_VR000000-000.ts";
	/**
	 * Test type and result codes written by the factory scan test; mSendFunctionFlag is set when
	 * launched with factorytestrssi equal to 1 and cleared after the one write.
	 */
	public static final int FUNCTEST_TYPE_TDMB = 27;
	public static final int FUNCTEST_VALUE_FAIL		=	0;
	public static final int FUNCTEST_VALUE_SUCCESS		=	1;
	public static final int FUNCTEST_VALUE_NO_TEST 		= 	2;
	public static final int FUNCTEST_VALUE_NO_USED		=	3;
	Sky_access_nand mSky_accessnand = new Sky_access_nand();
	public static boolean mSendFunctionFlag = false;

	private static final int NATIVE_SETUP_SUCCESS = 0;
	private static final int NATIVE_SETUP_FAIL = 1;
	private static final int NATIVE_SETUP_RESERVED = 2;
	/**
	 * Paths in the same order as mStrFileList: index 0 is the file recorded from video channels, 1
	 * the file recorded from audio channels, 2 the capture image.
	 */
	private static final String[] mStrFileName  = {"/data/misc/dmb/content/DMB_R000000-000.ts", "/data/misc/dmb/content/DMB_VR000000-000.ts", "/data/misc/dmb/content/DMB_C000000-000.jpg"};
	private static int mNativeResult = NATIVE_SETUP_FAIL;


	/**
	 * The order matters: views must be found before listeners are attached, the list dialog must
	 * exist before its list views get item listeners, and the player needs its listeners before
	 * Init(), whose answer arrives in OnInitDone and drives everything that follows.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "OnCreate()");

		// Saved statically so the player callbacks and the static helpers can use them.
		mContext = getBaseContext();
		mPlayerActivity = TDMBTestPlayerAdv.this;

		mEventHandler = new TDMBTestPlayerAdvEventHandler();
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.main_adv);
		// Keeps the screen on and drops the title and status bar while the player runs.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		Window win = mPlayerActivity.getWindow();
		if (win != null) {
			win.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}

		setResource();
		createDialog();

		// The player is built before any listener is registered on it.
		mTDMBPlayer = new TdmbPlayer(mContext, TdmbPlayer.TEST_DMB);

		// Static flags survive from an earlier instance in the same process, so each launch clears
		// them.
		mExitDone = false;
		mExited = false;
		Log.d(TAG, "OnCreate() : " +"(mExitDone)" +mExitDone +"(mExited)" +mExited);
		mErrorNotify = false;


			// Factory test launch: when factorytestrssi is 1, mAutoScan makes the first
			// EVENT_INIT_DONE scan right away, and the scan result is written once it finishes.
			Bundle extras = getIntent().getExtras();
			if(extras!=null) { 				
				int factoryRssi = extras.getInt("factorytestrssi", 0); 
				Log.d(TAG, "onCreate() factoryRssi = " +factoryRssi);					
				if(factoryRssi == 1) {				
					mAutoScan = 1;

					mSendFunctionFlag = true;
				} else {
					mSendFunctionFlag = false;
				}
			} else {
				Log.d(TAG, "onCreate() can't receive intent about factory");
			}

			// Listeners go on before Init() so OnInitDone has a receiver.
			setOnTDMBEventListener();
			setOnEventListener();
			mTDMBPlayer.Init();
			// mPlayerMode is PLAYER_AIR here unless carried over, so the air menu bars are shown.
			showMenuBar();
		}

		/**
		 * Caches every view from main_adv in fields; it must run after setContentView or the
		 * lookups return null.
		 */
		private void setResource() {
		mMenuTopLinearLayout        = findViewById(R.id.MenuTopLinearLayout);
		mMenuBottomLinearLayout     = findViewById(R.id.MenuBottomLinearLayout);
		mMenuLocalBottomLinearLayout = findViewById(R.id.MenuLocalBottomLinearLayout);
		mTxtChView                  = (TextView)      	findViewById(R.id.TxtChannelList);
		mScrnLinearLayout           = findViewById(R.id.ScrnLinearLayout);
		mScrnCenterLinearLayout     = findViewById(R.id.ScrnCenterLinearLayout);
		mScrnSurfaceView            = (SurfaceView)          findViewById(R.id.ScrnSurfaceView);
		mScrnImageView            = (ImageView)          findViewById(R.id.ScrnImageView);
		mBtnChListLeft              = (ImageButton)   	findViewById(R.id.BtnChListLeft);
		mBtnChListRight             = (ImageButton)   	findViewById(R.id.BtnChListRight);
		mBtnFileList                = (ImageButton)   	findViewById(R.id.BtnFileList);
		mBtnAutoScan                = (ImageButton)   	findViewById(R.id.BtnAutoScan);
		mBtnReset                   = (ImageButton)   	findViewById(R.id.BtnReset);
		mBtnRecord                  = (ImageButton)   	findViewById(R.id.BtnRecord);
		mBtnCapture                 = (ImageButton)   	findViewById(R.id.BtnCapture);
		mBtnDebug                   = (ImageButton)   	findViewById(R.id.BtnDebug);
		mBtnAntenna                 = (ImageButton)   	findViewById(R.id.BtnAntenna);
		mBtnScreenSize              = (ImageButton)   	findViewById(R.id.BtnScreenSize);
		mBtnLocalAntenna            = (ImageButton)   	findViewById(R.id.BtnLocalAntenna);
		mBtnLocalScreenSize         = (ImageButton)   	findViewById(R.id.BtnLocalScreenSize);
		mTxtRSSIView                = (TextView)         	findViewById(R.id.TxtDbgRssiView);
		mTxtWeakView                = (TextView)  	findViewById(R.id.TxtDbgWeakView);
		mBtnFilePlay                = (ImageButton)   	findViewById(R.id.BtnFilePlay);
		mTxtProgTimeView            = (TextView)      	findViewById(R.id.TxtProgTime);
		mSeekBar                    = (SeekBar)         	findViewById(R.id.MenuLocalSeekBar);
		mQseedBar                   = (SeekBar)         	findViewById(R.id.QseedSeekBar);
		mCheckQseedBox              = (CheckBox)   		findViewById(R.id.CheckQseedBox);
		mTxtQseedVarView            = (TextView)         	findViewById(R.id.TxtQseedVarView);
	}

	/**
	 * Builds the two-tab list dialog: tab 0 holds the channel list and tab 1 the file list.
	 * TabHost.setup() must run before addTab because the host is not inside a TabActivity.
	 */
	private void createDialog() {
		mListDialog = new Dialog(this);
		mListDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mListDialog.setContentView(R.layout.dialog_chlist);

		setDlgListView();

		TabHost tabHost = (TabHost)mListDialog.findViewById(R.id.tabHost);
		tabHost.setup();

		TabSpec spec = tabHost.newTabSpec("Tab 00");
		spec.setIndicator("", getResources().getDrawable(R.drawable.ic_tab_tv));
		spec.setContent(R.id.DlgChListLinearLayout);
		tabHost.addTab(spec);

		spec = tabHost.newTabSpec("Tab 01");
		spec.setIndicator("", getResources().getDrawable(R.drawable.ic_tab_cabinet));
		spec.setContent(R.id.DlgFileListLinearLayout);
		tabHost.addTab(spec);

		tabHost.setCurrentTab(0);
	}

	/**
	 * Rebuilds both list adapters from the first mChannelCnt channel names and the first mFileCnt
	 * file names; with mChannelCnt at 0 the channel tab is empty. It runs again after channel info
	 * and before the dialog opens, so the tabs match the current arrays.
	 */
	private void setDlgListView() {

		mDlgChListView = (ListView) mListDialog.findViewById(R.id.DlgChListView);

		ArrayList<String> chNames = new ArrayList<String>(); for(int i=0; i<mChannelCnt; i++) chNames.add(mStrChannelList[i]); 
		ArrayAdapter<String> chAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, chNames);

		mDlgChListView.setAdapter(chAdapter);
		mDlgChListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		mDlgFileListView = (ListView) mListDialog.findViewById(R.id.DlgFileListView);

		ArrayList<String> fileNames = new ArrayList<String>(); 
		for(int i=0; i<mFileCnt; i++) { 
			fileNames.add(mStrFileList[i]); 
		}

		ArrayAdapter<String> fileAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, fileNames);

		mDlgFileListView.setAdapter(fileAdapter);

		mDlgFileListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
	}

	/**
	 * Reloads channel names from the provider: the count first, then each name by position.
	 */
	private void updateChannelList() {
		mChannelCnt = TDMBTestPlayerChList.GetChTotalCnt(mResolver);		
		mStrChannelList = new String[mChannelCnt]; 
		for(int i=0; i<mChannelCnt; i++) {
			mStrChannelList[i] = TDMBTestPlayerChList.GetChName(mResolver, i); 
		}
	}

	/**
	 * Reloads file names from the provider the same way: the count first, then each name by
	 * position.
	 */
	private void updateFileList() {

		mFileCnt = TDMBTestPlayerFileList.GetFileTotalCnt(mResolver);	 
		mStrFileList = new String[mFileCnt]; 
		for(int i=0; i<mFileCnt; i++) { 
			mStrFileList[i] = TDMBTestPlayerFileList.GetFileName(mResolver, i); 
		}
	}

	/**
	 * Called by the activity for each dialog ID; the scan progress dialog cannot be cancelled, the
	 * weak-signal one can, the list dialog is the one built in createDialog, and an unknown ID
	 * returns null.
	 */
	protected Dialog onCreateDialog(int aID) {

		Dialog dlg = null;

		switch(aID)
		{
		case DIALOG_PROGRESS_AUTOSCAN :
			mProgDialog = new ProgressDialog (this);
		mProgDialog.setMessage(getString(R.string.strDiagScan));
		mProgDialog.setCancelable(false);
		dlg = mProgDialog;
		break;

		case DIALOG_PROGRESS_WEAK_SIGNAL :
			mProgDialog = new ProgressDialog (this);
		mProgDialog.setMessage(getString(R.string.strWeak));
		dlg = mProgDialog;
		break;

		case DIALOG_CHLIST :
			dlg = mListDialog;
		break;

		default:
			break;
		}

		return dlg;
	}

	/**
	 * Each callback stores its data in static fields and asks the event handler to post a message;
	 * the UI work happens in handleMessage.
	 */
	private void setOnTDMBEventListener() {
		mTDMBPlayer.SetOnInitDoneListener(new OnInitDoneListener(){
			public void OnInitDone(int result){

				Log.d(TAG, "[TESTAPP] OnInitDone()" +result);

				// Init succeeded: mark the player ready and clear any pending reset before the
				// follow-up message is posted.
				if(result == 0) {
					mInited = 1;
					mReset = 0;
					mEventHandler.doInitDone();
				}
				else {
					// Init failed: report it, flag the error so onDestroy does not wait, put
					// sharpness back to default and close.
					Toast.makeText(mContext, "TDMB Init Fail (err) " +result, Toast.LENGTH_SHORT).show();
					mErrorNotify = true;
					Log.d(TAG,"OnInitDone() : QSEED_SHARPNESS_DEFAULT");
					mTDMBPlayer.SetSharpness(QSEED_SHARPNESS_DEFAULT);
					finish();
				}
			}
		});
		mTDMBPlayer.SetOnExitDoneListener(new OnExitDoneListener(){
			public void OnExitDone(int result){

				Log.e(TAG, "[TESTAPP] OnExitDone() : " +"(result)" +result);

				if(result == 1) {
					Toast.makeText(mContext, "TDMBTestPlayer Exit ERROR", Toast.LENGTH_SHORT).show();
					// A failed final exit ends the session, so onDestroy() stops waiting for it.
					if(mExited) mErrorNotify = true;
				}
				else {

					// Exit succeeded. With a reset pending, Init() runs again and its OnInitDone
					// restarts the flow, which ends the exit and init cycle used for resets, scans
					// and file switches; otherwise the exit is final.
					mInited = 0;
					Log.d(TAG, "[TESTAPP] OnExitDone() : " +"(mAutoScan)" +mAutoScan +" (mReset)" +mReset);

					if(mReset == 1) {
						Log.d(TAG, "[TESTAPP] OnExitDone() : Reset");
						mReset = 0;
						mTDMBPlayer.Init();
					}
					else {
						Log.d(TAG, "[TESTAPP] OnExitDone() : Exit");
						mExitDone = true;
					}
				}
			}
		});
		mTDMBPlayer.SetOnChannelScanProgRPTListener(new OnChannelScanProgRPTListener(){
			public void OnChannelScanProgRPT(int ratio){

				Log.e(TAG, "[TESTAPP] OnChannelScanProgRPT() : " +"(ratio)" +ratio);

				// The ratio is stored, but the EVENT_AUTOSCAN_PROG case does nothing with it.
				mValAutoScanProg = ratio;
				mEventHandler.progAutoScan();
			}
		});
		mTDMBPlayer.SetOnChannelScanDoneListener(new OnChannelScanDoneListener(){
			public void OnChannelScanDone(int result, TdmbChannelScanInfo ChannelScanInfo, TdmbChannels ChannelList){

				Log.e(TAG, "[TESTAPP] OnChannelScanDone() : " +"(total)" +ChannelScanInfo.GetTotalChannelCount());
				Log.e(TAG, "TDMB AutoScan Done " + "(total)" +ChannelScanInfo.GetTotalChannelCount() + " (Ch1)" +ChannelList.GetChannelChannelName(0) + " (Ch2)" + ChannelList.GetChannelChannelName(1) + " (Ch3)" + ChannelList.GetChannelChannelName(2));

				// The total found by this scan goes to the handler in arg1.
				mEventHandler.doAutoScanDone(ChannelScanInfo.GetTotalChannelCount());
			}
		});
		mTDMBPlayer.SetOnChannelInfoListener(new OnChannelInfoListener(){
			public void OnChannelInfo(int result, TdmbChannelScanInfo ChannelScanInfo, TdmbChannels ChannelList){

				Log.e(TAG, "[TESTAPP] OnChannelInfo() : " +"(total)" +ChannelScanInfo.GetTotalChannelCount());
				Log.e(TAG, "Channel Info " + "(total)" +ChannelScanInfo.GetTotalChannelCount() + " (Ch1)" +ChannelList.GetChannelChannelName(0) + " (Ch2)" + ChannelList.GetChannelChannelName(1) + " (Ch3)" + ChannelList.GetChannelChannelName(2));

				// Ignored while a scan is pending; EVENT_AUTOSCAN_DONE clears mAutoScan before it
				// asks for channel info again, so that answer is taken. The name and type arrays
				// are rebuilt together so their indices stay aligned.
				if(mAutoScan != 1) {
					mChannelCnt = ChannelScanInfo.GetTotalChannelCount();
					mStrChannelList = new String[mChannelCnt]; 
					mChannelType = new int[mChannelCnt]; 

					for(int i=0; i<mChannelCnt; i++) {
						mChannelType[i] = ChannelList.GetChannelType(i);
						mStrChannelList[i] = ChannelList.GetChannelChannelName(i);
					}

					setDlgListView();
					mEventHandler.setChannelList();
				}
			}
		});

		mTDMBPlayer.SetOnChannelSelectListener(new OnChannelSelectListener(){
			public void OnChannelSelect(int result, int TotalRecTime){

				// After back has issued the final Exit(), late select results are dropped.
				if(mExited)
					Log.d(TAG, "[TESTAPP] OnChannelSelectListener() : ch select event is ignored (mExited)" +mExited);
				else
				{
					Log.d(TAG, "[TESTAPP] OnChannelSelectListener() : (retult)" +result);	

					if(result != 0) {
						Toast.makeText(mContext, "Channel Select FAIL", Toast.LENGTH_SHORT).show();
					}
					else {

						// Stored for EVENT_CHANNEL_SELECT, which sizes the seek bar from it.
						mTotalRecTime = TotalRecTime;
						mEventHandler.selectChannelDone();
					}
				}
			}
		});
		mTDMBPlayer.SetOnPlayStartListener(new OnPlayStartListener(){
			public void OnPlayStart(int result){

				Log.d(TAG, "[TESTAPP] OnPlayStart() : " +"(result)" +result);

				// 1 means the media player failed; any other result moves on to EVENT_PLAY_START.
				if(result == 1) {
					Toast.makeText(mContext, "MediaPlayer ERROR", Toast.LENGTH_SHORT).show();
				}
				else {
					mEventHandler.startPlay();
				}
			}
		});

		mTDMBPlayer.SetOnDisplayRSSIInfoListener(new OnDisplayRSSIInfoListener(){
			public void OnDisplayRSSIInfo(int result, TDMBRSSIInfo rssi){

				Log.d(TAG, "[TESTAPP] OnDisplayRSSIInfo() : " +"(SNR)" + rssi.GetSNR() + " (PCBER)" + rssi.GetPCBER() + " (RSBER)" + rssi.GetRSBER() + " (RSSI)" + rssi.GetRSSI() + " (RxPowerLevel)" + rssi.GetRxPowerLevel());

				// Only the latest report is kept; the handler formats it later.
				mRssi = rssi;

				mEventHandler.displayRSSIInfo();
			}
		});
		mTDMBPlayer.SetOnWeakFieldListener(new OnWeakFieldListener(){
			public void OnWeakField(){
				mEventHandler.doWeakField();
			}
		});
		mTDMBPlayer.SetOnOutOfWeakFieldListener(new OnOutOfWeakFieldListener(){
			public void OnOutOfWeakField(){
				mEventHandler.doOutOfWeakField();
			}
		});
		mTDMBPlayer.SetOnPlayProgReportListener(new OnPlayProgReportListener(){
			public void OnPlayProgReport(int ProgressInfo){

				// Stored for EVENT_PROG_REPORT, which moves the seek bar and the time text.
				mProgTime = ProgressInfo;

				mEventHandler.doProgReport();
			}
		});
		mTDMBPlayer.SetOnLocalPlayDoneListener(new OnLocalPlayDoneListener(){
			public void OnLocalPlayDone(){

				mEventHandler.doLocalPlayDone();
			}
		});
		mTDMBPlayer.SetOnErrorNotifyListener(new OnErrorNotifyListener(){
			public void OnErrorNotify(int result){

				Log.d(TAG, "[TESTAPP] OnErrorNotify() : " +"(result)" +result);

				// Any error ends the session: onDestroy stops waiting because mErrorNotify is set,
				// and sharpness goes back to default first.
				mErrorNotify = true;
				Log.d(TAG,"OnErrorNotify() : QSEED_SHARPNESS_DEFAULT");
				mTDMBPlayer.SetSharpness(QSEED_SHARPNESS_DEFAULT);
				finish();


			}
		});
	}

	/**
	 * Wires the video surface and every on-screen control. Most switches either call playVideo
	 * directly or start an exit and init cycle through mReset and Exit().
	 */
	private void setOnEventListener() {

		mScrnSurfaceHolder = mScrnSurfaceView.getHolder();
		mScrnSurfaceHolder.addCallback(this);
		// Push-buffer surfaces let the player write frames straight into the surface.
		mScrnSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

		mScrnLinearLayout.setOnClickListener(mScrnLinearLayoutClickListener);
		mTxtChView.setOnClickListener(mTxtChViewClickListener);
		mBtnChListLeft.setOnClickListener(mBtnChListLeftClickListener);
		mBtnChListRight.setOnClickListener(mBtnChListRightClickListener);
		mBtnFileList.setOnClickListener(mBtnFileListClickListener);
		mBtnAutoScan.setOnClickListener(mBtnAutoScanClickListener);
		mBtnAutoScan.setOnTouchListener(mBtnAutoScanTouchListener);
		mBtnReset.setOnClickListener(mBtnResetClickListener);
		mCheckQseedBox.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				Log.d(TAG, "[TESTAPP] Sharpness New2, isChecked=" +isChecked);
				if(buttonView.getId() == R.id.CheckQseedBox) {
					Log.d(TAG,"buttonView.getId() == R.id.CheckQseedBox, isChecked=" +isChecked);
					// Ticking shows the sharpness bar loaded with the player's current value;
					// unticking only hides the bar and does not restore anything.
					if (isChecked)
					{
						int posQseed = mTDMBPlayer.GetSharpness();
						Log.d(TAG, "1-1.onCheckedChanged() : " +"(posQseed)" +posQseed);
						mQseedBar.setProgress(posQseed);
						mTxtQseedVarView.setText(String.format("Sharpness : %d", posQseed));

						mTxtQseedVarView.setVisibility(View.VISIBLE);
						mQseedBar.setMax(QSEED_SHARPNESS_MAX);
						mQseedBar.setVisibility(android.view.View.VISIBLE);
						mIsQseedCheckBoxFirstPush = true;
					} else {
						Log.d(TAG, "1-2.onCheckedChanged() INVISIBLE");
						mTxtQseedVarView.setVisibility(View.INVISIBLE);
						mQseedBar.setVisibility(android.view.View.INVISIBLE);
					}
				}
			}
		}
		);
		mBtnRecord.setOnClickListener(new OnClickListener(){
			public void onClick(View v){

				Log.d(TAG, "[TESTAPP] Record");

				// The file depends on the current channel's type. An out-of-range index or an
				// unknown type shows a toast and returns with mRecord still 0. The last argument
				// is 1024*1024*1024 = 1,073,741,824.
				if(mRecord == 0) {
					if(mValChIdx < mChannelType.length && mChannelType[mValChIdx] == CH_TYPE_AUDIO) {
						Toast.makeText(mContext, "Start DAB Record", Toast.LENGTH_SHORT).show();
						mTDMBPlayer.Record(FILENAME_VRECORDFILE, "", CAPTURE_IMG_WIDTH, CAPTURE_IMG_HEIGHT, 1024*1024*1024);
					}
					else if(mValChIdx < mChannelType.length && mChannelType[mValChIdx] == CH_TYPE_VIDEO) {
						Toast.makeText(mContext, "Start DMB Record", Toast.LENGTH_SHORT).show();
						mTDMBPlayer.Record(FILENAME_RECORDFILE, "", CAPTURE_IMG_WIDTH, CAPTURE_IMG_HEIGHT,  1024*1024*1024);
					}
					else {
						Toast.makeText(mContext, "Fail to Start Record", Toast.LENGTH_SHORT).show();
						return;
					}

					mRecord = 1;
				}
				else if(mRecord == 1) {
					Toast.makeText(mContext, "Stop Record", Toast.LENGTH_SHORT).show();
					mTDMBPlayer.StopRecord(0);

					mRecord = 0;
				}
			}
		});
		mBtnCapture.setOnClickListener(new OnClickListener(){
			public void onClick(View v){

				Log.d(TAG, "[TESTAPP] Capture");

				Toast.makeText(mContext, "Capture (" +FILENAME_CAPTURE +")", Toast.LENGTH_SHORT).show();
				// Always writes to the same path; opening file index 2 later shows this image.
				mTDMBPlayer.Capture(FILENAME_CAPTURE, true, CAPTURE_IMG_WIDTH, CAPTURE_IMG_HEIGHT);
			}
		});
		mBtnDebug.setOnClickListener(new OnClickListener(){
			public void onClick(View v){

				Log.d(TAG, "[TESTAPP] Debug Screen ON/OFF (mValDbg)" +mValDbg);

				// Toggles only the visibility of the RSSI text; the reports keep arriving either
				// way.
				if(mValDbg == 0) {
					mValDbg = 1;
					mTxtRSSIView.setVisibility(View.VISIBLE);
				}
				else {
					mValDbg = 0;
					mTxtRSSIView.setVisibility(View.INVISIBLE);
				}
			}
		});
		// The air and local menu bars each have antenna and screen-size buttons, and both sets
		// share the same listeners.
		mBtnAntenna.setOnClickListener(mBtnAntennaClickListener);
		mBtnScreenSize.setOnClickListener(mBtnScreenSizeClickListener);
		mBtnLocalScreenSize.setOnClickListener(mBtnScreenSizeClickListener);
		mBtnLocalAntenna.setOnClickListener(mBtnAntennaClickListener);
		// Picking a channel in the tab dialog runs a full exit and init cycle; EVENT_CHANNEL_INFO
		// then plays mValChIdx. Showing the menu again brings up the bottom bar for the new mode.
		mDlgChListView.setOnItemClickListener(new OnItemClickListener(){
			public void onItemClick(AdapterView<?> parent, View view, int position, long id){

				Log.e(TAG, "Channel ListView Item Select (position)" +position);

				dismissDialog(DIALOG_CHLIST);

				mValChIdx = position;
				mPlayerMode = PLAYER_AIR;

				mAutoScan = 0;
				mReset = 1;
				mTDMBPlayer.Exit();

				if(mShowMenuBar == 1)
					showMenuBar();
			}
		});
		// Picking a file works the same way with PLAYER_LOCAL; after reinit EVENT_CHANNEL_INFO
		// plays the file or shows the capture image.
		mDlgFileListView.setOnItemClickListener(new OnItemClickListener(){
			public void onItemClick(AdapterView<?> parent, View view, int position, long id){

				Log.e(TAG, "File ListView Item Select (position)" +position);

				dismissDialog(DIALOG_CHLIST);

				mValFileIdx = position;

				mPlayerMode = PLAYER_LOCAL;

				mAutoScan = 0;
				mReset = 1;
				mTDMBPlayer.Exit();

				if(mShowMenuBar == 1)
					showMenuBar();
			}
		});
		mBtnFilePlay.setOnClickListener(new OnClickListener(){
			public void onClick(View v){

				Log.d(TAG, "[TESTAPP] BtnFilePlay");

				// Cycles the file state: playing (1) pauses to 2, paused resumes to 1, and stopped
				// (0) restarts from file index 0 through an exit and init cycle.
				if(mFilePlay == 1) {
					mFilePlay = 2;

					mTDMBPlayer.Pause();

					mBtnFilePlay.setImageDrawable(getResources().getDrawable(R.drawable.menu_btn_file_play));
				}
				else if(mFilePlay == 2) {
					mFilePlay = 1;

					mTDMBPlayer.Resume();

					mBtnFilePlay.setImageDrawable(getResources().getDrawable(R.drawable.menu_btn_file_pause));
				}
				else if(mFilePlay == 0) {
					mValFileIdx = 0;
					mPlayerMode = PLAYER_LOCAL;

					mAutoScan = 0;
					mReset = 1;
					mTDMBPlayer.Exit();
				}
			}
		});
		mSeekBar.setOnSeekBarChangeListener( new SeekBar.OnSeekBarChangeListener() {
			public void onProgressChanged( SeekBar seekBar, int progress, boolean fromTouch) {}
			public void onStartTrackingTouch( SeekBar seekBar) {
				if ( mSeekBar.equals( seekBar)) {
					Log.d(TAG, "Start Tracking Touch");
				}
			}
			public void onStopTrackingTouch( SeekBar seekBar) {
				if ( mSeekBar.equals( seekBar))
					Log.d(TAG, "Start Tracking Touch");

				if ( mSeekBar.equals( seekBar)) {
					Log.d(TAG, "Stop Tracking Touch");

					// Sends the distance from the last reported position, cut to a multiple of 100
					// toward zero. Forward: 3750 - 1200 = 2550, 2550/100 = 25, giving 2500.
					// Backward: 1000 - 1250 = -250, -250/100 = -2, giving -200.
					int pos = ((mSeekBar.getProgress()-mProgTime)/100)*100;
					mTDMBPlayer.Move(pos);
				}

			}
		});
		mQseedBar.setOnSeekBarChangeListener( new SeekBar.OnSeekBarChangeListener() {
			public void onProgressChanged( SeekBar seekBar, int progress, boolean fromTouch) {
				if ( mQseedBar.equals( seekBar)) {
					// Changes are ignored while the first-push flag is set, and this branch only
					// runs while it is already false.
					if (!mIsQseedCheckBoxFirstPush)
					{
						int posQseed = mQseedBar.getProgress();
						mQseedBar.setProgress(posQseed);
						Log.d(TAG, "3.onProgressChanged() : " +"(posQseed)" +posQseed);
						mTDMBPlayer.SetSharpness(posQseed);
						mTxtQseedVarView.setText(String.format("Sharpness : %d", posQseed));
						mIsQseedCheckBoxFirstPush = false;
						Log.d(TAG, "Now Tracking Touch For Sharpness : " + posQseed);
					}
				}
			}

			// Sends the current value as soon as a drag starts.
			public void onStartTrackingTouch( SeekBar seekBar) {
				if ( mQseedBar.equals( seekBar)) {
					if ( mQseedBar.equals( seekBar))  {
						int posQseed = mQseedBar.getProgress();
						mQseedBar.setProgress(posQseed);
						Log.d(TAG, "onStartTrackingTouch() : " +"(posQseed)" +posQseed);
						mTDMBPlayer.SetSharpness(posQseed);
						mTxtQseedVarView.setText(String.format("Sharpness : %d", posQseed));
						Log.d(TAG, "Start Tracking Touch For Sharpness : " + posQseed);
					}
				}
			}

			public void onStopTrackingTouch( SeekBar seekBar) {

				// Sends the final value when the drag ends, whatever the first-push flag holds.
				int posQseed = mQseedBar.getProgress();
				mQseedBar.setProgress(posQseed);
				Log.d(TAG, "onStopTrackingTouch() : " +"(posQseed)" +posQseed);
				mTDMBPlayer.SetSharpness(posQseed);
				mTxtQseedVarView.setText(String.format("Sharpness : %d", posQseed));
				Log.d(TAG, "Stop Tracking Touch For Sharpness : " + posQseed);
			}
		}
		);
	}

	/**
	 * Inserts an empty row, then fills in name and type through the URI the insert returned, so a
	 * row exists before its values are written.
	 */
	private static void addChDB(String name, int type) { 
		Uri uri = mResolver.insert(TDMBTestPlayerChList.TDMBTestPlayerChListData.CONTENT_URI, null); 
		ContentValues values = new ContentValues(); 
		values.put(TDMBTestPlayerChList.TDMBTestPlayerChListData.CHNAME, name); 
		values.put(TDMBTestPlayerChList.TDMBTestPlayerChListData.CHTYPE, type); 
		mResolver.update(uri, values, null, null); 
	}

	/**
	 * Same two-step insert and update, for the file list provider.
	 */
	private static void addFileDB(String name, int type) { 
		Uri uri = mResolver.insert(TDMBTestPlayerFileList.TDMBTestPlayerFileListData.CONTENT_URI, null); 
		ContentValues values = new ContentValues(); 
		values.put(TDMBTestPlayerFileList.TDMBTestPlayerFileListData.FILENAME, name); 
		values.put(TDMBTestPlayerFileList.TDMBTestPlayerFileListData.FILETYPE, type); 
		mResolver.update(uri, values, null, null); 
	}

	/**
	 * The top bar slides up by its own height (-1.0) and the bottom bar slides down (+1.0) over
	 * 200 ms. Visibility is set at once, and the animation plays over it. In PLAYER_SCAN no bar
	 * moves, but mShowMenuBar still becomes 0.
	 */
	private void hideMenuBar() {

		AnimationSet set = new AnimationSet(true);


		TranslateAnimation animation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				-1.0f
		);
		animation.setDuration(200);
		animation.setInterpolator(new AccelerateDecelerateInterpolator());
		set.addAnimation(animation);


		AnimationSet set2 = new AnimationSet(true);

		TranslateAnimation animation2 = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				1.0f
		);
		animation2.setDuration(200);
		animation2.setInterpolator(new AccelerateDecelerateInterpolator());
		set2.addAnimation(animation2);
		
			if(mPlayerMode == PLAYER_AIR) {
				mMenuTopLinearLayout.startAnimation(set);
				mMenuBottomLinearLayout.startAnimation(set2);
				mMenuTopLinearLayout.setVisibility(View.INVISIBLE);
				mMenuBottomLinearLayout.setVisibility(View.INVISIBLE);
			}
			else if(mPlayerMode == PLAYER_LOCAL) {
				mMenuTopLinearLayout.startAnimation(set);
				mMenuLocalBottomLinearLayout.startAnimation(set2);
				mMenuTopLinearLayout.setVisibility(View.INVISIBLE);
				mMenuLocalBottomLinearLayout.setVisibility(View.INVISIBLE);
			}
			mShowMenuBar = 0;
	}

	/**
	 * Mirror of hideMenuBar, starting at -1.0 and +1.0 and ending in place. It also hides the
	 * other mode's bottom bar, so only the one for the current mode shows.
	 */
	private void showMenuBar() {

		AnimationSet set = new AnimationSet(true);


		TranslateAnimation animation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF,
				0.0f
		);
		animation.setDuration(200);
		animation.setInterpolator(new AccelerateDecelerateInterpolator());
		set.addAnimation(animation);


		AnimationSet set2 = new AnimationSet(true);

		TranslateAnimation animation2 = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF,
				0.0f
		);
		animation2.setDuration(200);
		animation2.setInterpolator(new AccelerateDecelerateInterpolator());
		set2.addAnimation(animation2);
		
			if(mPlayerMode == PLAYER_AIR) {
				mMenuTopLinearLayout.startAnimation(set);
				mMenuBottomLinearLayout.startAnimation(set2);
				mMenuTopLinearLayout.setVisibility(View.VISIBLE);
				mMenuBottomLinearLayout.setVisibility(View.VISIBLE); 
				mMenuLocalBottomLinearLayout.setVisibility(View.INVISIBLE);
			}
			else if(mPlayerMode == PLAYER_LOCAL) {
				mMenuTopLinearLayout.startAnimation(set);
				mMenuLocalBottomLinearLayout.startAnimation(set2);
				mMenuTopLinearLayout.setVisibility(View.VISIBLE);
				mMenuLocalBottomLinearLayout.setVisibility(View.VISIBLE);
				mMenuBottomLinearLayout.setVisibility(View.INVISIBLE);
			}
			mShowMenuBar = 1;
	}

	/**
	 * Hides the menu and drops any further queued runs of itself.
	 */
	private Runnable mHideMenuBarTimerTask = new Runnable() {
		public void run() {
			hideMenuBar();
			mTimerHandler.removeCallbacks(mHideMenuBarTimerTask);
		}
	};

	/**
	 * A tap on the video area toggles the menu bars.
	 */
	private OnClickListener mScrnLinearLayoutClickListener = new OnClickListener(){
		public void onClick(View v){

			Log.d(TAG, "mScrnLinearLayout Clicked " + "(mShowMenuBar)" +mShowMenuBar);

			if(mShowMenuBar == 0)
				showMenuBar();
			else
				hideMenuBar();
		}
	};

	/**
	 * The channel label opens a picker for the current mode. In air mode the pick plays at once
	 * through playVideo with no reinit; in local mode it goes through an exit and init cycle.
	 */
	private OnClickListener mTxtChViewClickListener = new OnClickListener(){
		public void onClick(View v){

			if(mPlayerMode == PLAYER_AIR) {

				Log.d(TAG, "[TESTAPP] mTxtChView.setOnClickListener() : PLAYER_AIR");

				AlertDialog.Builder dlgChList = new AlertDialog.Builder(mPlayerActivity);
				dlgChList.setTitle(getString(R.string.strMenuChList));
				ArrayAdapter<String> arrayAdt = new ArrayAdapter<String>(mPlayerActivity, android.R.layout.select_dialog_item, mStrChannelList);
				dlgChList.setAdapter(arrayAdt, new android.content.DialogInterface.OnClickListener(){ 

					public void onClick(DialogInterface dialog, int which) {

						Log.d(TAG, "[TESTAPP] Channel List (int)" +which);

						mValChIdx = which;
						mPlayerMode = PLAYER_AIR;
						playVideo(mPlayerMode, mValChIdx);
					}
					}
				); 
				dlgChList.setCancelable(true); dlgChList.show();	
			}
			else if(mPlayerMode == PLAYER_LOCAL) {
				Log.d(TAG, "[TESTAPP] mTxtChView.setOnClickListener() : PLAYER_LOCAL");

				AlertDialog.Builder dlgFileList = new AlertDialog.Builder(mPlayerActivity);
				dlgFileList.setTitle(getString(R.string.strMenuFileList));
				ArrayAdapter<String> arrayAdt = new ArrayAdapter<String>(mPlayerActivity, android.R.layout.select_dialog_item, mStrFileList);
				dlgFileList.setAdapter(arrayAdt, new android.content.DialogInterface.OnClickListener(){	

					public void onClick(DialogInterface dialog, int which) {

						Log.d(TAG, "[TESTAPP] File List (int)" +which);

						mValFileIdx = which;
						mPlayerMode = PLAYER_LOCAL;

						mAutoScan = 0;
						mReset = 1;
						mTDMBPlayer.Exit();
					}
					}
				); 
				dlgFileList.setCancelable(true); dlgFileList.show();
			}
		}
	};
	/**
	 * In air mode the step plays at once. In local mode the file index wraps (with 3 files, 0
	 * steps to 2) and then a reinit runs.
	 */
	private OnClickListener mBtnChListLeftClickListener = new OnClickListener(){
		public void onClick(View v){

			Log.d(TAG, "[TESTAPP] Channel Up");

			if(mPlayerMode == PLAYER_AIR) {
				mValChIdx--;
				// The index wraps around. With 5 channels, stepping left from 0 lands on 4, and
				// stepping right from 4 lands on 0. With no channels it stays at 0.
				if(mValChIdx < 0) mValChIdx = Math.max(mChannelCnt-1, 0);
				playVideo(mPlayerMode, mValChIdx);
			}
			else if(mPlayerMode == PLAYER_LOCAL) {
				mValFileIdx--;
				if(mValFileIdx < 0) mValFileIdx = mFileCnt-1;

				mAutoScan = 0;
				mReset = 1;
				mTDMBPlayer.Exit();
			}
		}
	};
	/**
	 * Wraps to 0 past the end. With 0 channels the index goes to 1, which is not below 0, so it
	 * resets to 0.
	 */
	private OnClickListener mBtnChListRightClickListener = new OnClickListener(){
		public void onClick(View v){

			Log.d(TAG, "[TESTAPP] Channel Down");

			if(mPlayerMode == PLAYER_AIR) {
				mValChIdx++;
				if(mValChIdx >= mChannelCnt) mValChIdx = 0;
				playVideo(mPlayerMode, mValChIdx);
			}
			else if(mPlayerMode == PLAYER_LOCAL) {
				mValFileIdx++;
				if(mValFileIdx >= mFileCnt) mValFileIdx = 0;

				mAutoScan = 0;
				mReset = 1;
				mTDMBPlayer.Exit();
			}
		}
	};
	/**
	 * Rebuilds both lists from the current arrays before the dialog opens.
	 */
	private OnClickListener mBtnFileListClickListener = new OnClickListener(){
		public void onClick(View v){

			Log.d(TAG, "[TESTAPP] Display File List");

			setDlgListView();		
			showDialog(DIALOG_CHLIST);
		}
	};
	/**
	 * Picks a region, saves the current mode, switches to PLAYER_SCAN and runs an exit and init
	 * cycle; EVENT_INIT_DONE then sees mAutoScan at 1 and scans.
	 */
	private OnClickListener mBtnAutoScanClickListener = new OnClickListener(){
		public void onClick(View v){

			Log.d(TAG, "[TESTAPP] AutoScan Start");

			AlertDialog.Builder dlgScanList = new AlertDialog.Builder(mPlayerActivity);	
			dlgScanList.setTitle(getString(R.string.strMenuScan));	
			ArrayAdapter<String> arrayAdt = new ArrayAdapter<String>(mPlayerActivity, android.R.layout.select_dialog_item, mStrScanList);
			dlgScanList.setAdapter(arrayAdt, new android.content.DialogInterface.OnClickListener(){ 

				public void onClick(DialogInterface dialog, int which) {

					Log.d(TAG, "[TESTAPP] AutoScan Start" +which);

					if(which == 0)
						mValScan = 1;
					else if(which == 1)
						mValScan = 0;

					mPrePlayerMode = mPlayerMode;
					mPlayerMode = PLAYER_SCAN;
					mAutoScan = 1;
					mReset = 1;
					mTDMBPlayer.Exit();
				}
				}
			);
			dlgScanList.setCancelable(true); dlgScanList.show();
		}
	};

	/**
	 * Returns false on every event so the click listener still gets the press.
	 */
	private OnTouchListener mBtnAutoScanTouchListener = new OnTouchListener() {
		public boolean onTouch(View v, MotionEvent evt) {

			switch(evt.getAction()) {
			case MotionEvent.ACTION_DOWN  :
				break;
			case MotionEvent.ACTION_UP  :
				break;
			}
			return false;
		}
	};

	/**
	 * Reinit without a scan; mode and indices are kept, so the same channel or file starts again.
	 */
	private OnClickListener mBtnResetClickListener = new OnClickListener(){
		public void onClick(View v){

			Log.d(TAG, "[TESTAPP] Reset");

			mAutoScan = 0;
			mReset = 1;
			mTDMBPlayer.Exit();	
		}
	};

	private OnClickListener mBtnAntennaClickListener = new OnClickListener(){
		public void onClick(View v){

			Log.d(TAG, "[TESTAPP] Antenna");

			AlertDialog.Builder dlgAntList = new AlertDialog.Builder(mPlayerActivity);	
			dlgAntList.setTitle(getString(R.string.strMenuAntenna));	
			ArrayAdapter<String> arrayAdt = new ArrayAdapter<String>(mPlayerActivity, android.R.layout.select_dialog_item, mStrAntList);
			dlgAntList.setAdapter(arrayAdt, new android.content.DialogInterface.OnClickListener(){ 

				public void onClick(DialogInterface dialog, int which) {

					Log.d(TAG, "[TESTAPP] Antenna List (int)" +which);

					if(which == 0)
						mValAnt = 0;
					else if(which == 1)
						mValAnt = 0;
					else
						mValAnt = 1;

					// Applied at once; playVideo also applies it again before each select.
					mTDMBPlayer.SetAntennaPath(mValAnt);
				}
				}
			);
			dlgAntList.setCancelable(true); dlgAntList.show();
		}
	};

	private OnClickListener mBtnScreenSizeClickListener = new OnClickListener(){
		public void onClick(View v){

			Log.d(TAG, "[TESTAPP] BtnScreenSize");

			if(mScreenSize == 0) {
				mScreenSize = 1;
				setFullScreen(true);
			}
			else {
				mScreenSize = 0;
				setFullScreen(false);
			}
		}
	};

	/**
	 * Fixed pixel sizes: 800x480 with no margin, or 640x480 shifted 80 px, which centers it when
	 * the parent is 800 px wide (80 + 640 + 80).
	 */
	private void setFullScreen(boolean on) {
		if(on) {
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(800, 480);	
			lp.setMargins(0, 0, 0, 0);
			mScrnCenterLinearLayout.setLayoutParams(lp);	
		}
		else if(!on) {
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(640, 480);	
			lp.setMargins(80, 0, 0, 0);
			mScrnCenterLinearLayout.setLayoutParams(lp);	
		}
	}

	/**
	 * One menu entry, which opens the version and author info dialog.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(Menu.NONE, MENU_INFO, Menu.NONE, getString(R.string.app_info)).setIcon(R.drawable.ic_menu_info);
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem aItem)
	{ 
		boolean handled = false;

		Log.d(TAG, "onOptionsItemSelected() : " +"(item)" +aItem.getItemId());

		switch (aItem.getItemId())
		{
		case MENU_INFO:
			Log.d(TAG, "Option Item Selectd : MENU_INFO");
			AlertDialog.Builder dlgInfo = new AlertDialog.Builder(mPlayerActivity);
			dlgInfo.setTitle(getString(R.string.app_info));
			dlgInfo.setMessage(getString(R.string.version) + "\n" + getString(R.string.programmer));
			dlgInfo.setCancelable(true); dlgInfo.show();			

			handled = true; break;
		default:
			break;
		} 
		return handled;
	}

	/**
	 * Does nothing but warn unless the player is inited. Air mode selects channel ch_idx with an
	 * empty path; local mode passes the path from mStrFileName. The result arrives in
	 * OnChannelSelect, which leads to Play(). Any exception, such as a bad index, is logged and
	 * dropped.
	 */
	private void playVideo(int src, int ch_idx) { 
		try { 
			if(mInited == 1) {
				mTDMBPlayer.SetAntennaPath(mValAnt);
				Log.d(TAG, "[TESTAPP] playVideo() : " +"(src)" +src +" (ch_idx)" +ch_idx);				
				if(src == PLAYER_AIR) {
					// The label is read from the field indices, so callers pass those same indices
					// as ch_idx.
					mTxtChView.setText(mStrChannelList[mValChIdx]);
					mTDMBPlayer.ChannelSelect(src, 0, ch_idx, "");
				}			
				else if(src == PLAYER_LOCAL) {
					mTxtChView.setText(mStrFileList[mValFileIdx]);
					mTDMBPlayer.ChannelSelect(src, 0, ch_idx, mStrFileName[mValFileIdx]);
				}
			}
			else {
				Toast.makeText(mContext, "TDMB Not Inited", Toast.LENGTH_SHORT).show();
			}
		} 
		catch (Exception ex) { 
			Log.e(TAG, "error: " + ex.getMessage(), ex); 
		} 
	}

	/**
	 * Opens the non-cancellable progress dialog first; EVENT_AUTOSCAN_DONE dismisses it. mValScan
	 * 0 scans with 0.0f and any other value with 1.0f. Returns true in every case.
	 */
	private boolean doAutoscan() { 

		Log.d(TAG, "AutoScan Start");

		showDialog(DIALOG_PROGRESS_AUTOSCAN);

		if(mInited == 1) {
			if(mValScan == 0)
				mTDMBPlayer.ChannelScan(0.0f);
			else	
				mTDMBPlayer.ChannelScan(1.0f);
		}

		return true; 
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

		Log.d(TAG,"surfaceChanged called " + "(format)" + format + " (width)" + width + " (height)" +height);
	}

	/**
	 * The player draws into this holder, so video can only appear after the surface has been
	 * created.
	 */
	public void surfaceCreated(SurfaceHolder holder) {

		Log.d(TAG,"surfaceCreated called");

		mTDMBPlayer.SetVideoDisplay(holder);
	}

	public void surfaceDestroyed(SurfaceHolder holder) {

		Log.d(TAG,"surfaceDestroyed called");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		Log.d(TAG, "onDestroy()");

		// When back issued Exit(), blocks in 10 ms steps until OnExitDone reports a final exit or
		// an error has ended the session. release() must not run while the player is still
		// shutting down. Without an Exit() (an error-ended session, a configuration change) there
		// is nothing to wait for; a failed final Exit() sets mErrorNotify.
		while(mExited && !mExitDone && !mErrorNotify) {

			try {
				Thread.sleep(10);
			} catch (Exception e) {
				Log.e(TAG, "Sleep ERROR");
			}

			if(mExitDone)
				break;
		}

		// After waiting, the static state is put back to launch values for a later instance in the
		// same process, and the player is released and dropped.
		mErrorNotify = false;
		mPlayerMode = PLAYER_AIR;
		mFirstScan = 0;
		mTDMBPlayer.release();
		mTDMBPlayer = null;

		Toast.makeText(mContext, "TDMB Exit", Toast.LENGTH_SHORT).show();
	}

	/**
	 * Back only works once the player is inited: it marks the final exit, calls Exit() and lets
	 * the activity close. Otherwise back is ignored and the activity stays open.
	 */
	@Override
	public void onBackPressed() {
		Log.d(TAG, "onBackPressed()");
		
		if(mTDMBPlayer != null && mInited == 1) {
			mInited = 0;
			mExited = true;
			mTDMBPlayer.Exit();
			super.onBackPressed();
		} else {
			mExited = false;
			Log.d(TAG, "onBackPressed() ; Exit() is not called : " +"(mInited)" +mInited +"(mExited)" +mExited);
		}
	}

	/**
	 * Created in onCreate on the main thread, so it uses the main looper, and every message,
	 * including those posted from player callbacks, is handled on the UI thread.
	 */
	private class TDMBTestPlayerAdvEventHandler extends Handler
	{
		public TDMBTestPlayerAdvEventHandler()
		{
			Log.d(TAG, "TDMBTestPlayerAdvEventHandler() : Constructor");
		}
		@Override
		public void handleMessage(Message msg) { 

			Log.d(TAG, "handleMessage() : " +"(msg.what)" +msg.what);

			switch (msg.what) { 
			// Starts a scan when one is pending; otherwise it hides the weak-signal text, marks
			// file playback stopped and asks the player for its channel list.
			case EVENT_INIT_DONE:

				Log.d(TAG, "EVENT_INIT_DONE " + "(mAutoScan)" +mAutoScan);

				if(mAutoScan == 1) {
					doAutoscan();
				}
				else {
					setNoSignalScreen(false);
					mFilePlay = 0;
					mTDMBPlayer.ChannelInfo();
				}
				break;

			case EVENT_AUTOSCAN_PROG:
				break;

			case EVENT_AUTOSCAN_DONE:

				Log.d(TAG, "EVENT_AUTOSCAN_DONE");

				// Cleared before ChannelInfo() so the OnChannelInfo answer is not ignored.
				mAutoScan = 0;

				dismissDialog(DIALOG_PROGRESS_AUTOSCAN);

				mTDMBPlayer.ChannelInfo();

				// Factory test: store the scan result flag in NAND
				if(mSendFunctionFlag) {
					// arg1 holds the count that this scan found; mChannelCnt is only updated by the
					// ChannelInfo() answer that follows.
					if (msg.arg1 == 0) {

						mSky_accessnand.Access_nand_int_value(268464129, FUNCTEST_TYPE_TDMB, FUNCTEST_VALUE_FAIL);
						Toast.makeText(mContext, "Write fail flag to NAND", Toast.LENGTH_SHORT).show();
					} else {
						mSky_accessnand.Access_nand_int_value(268464129, FUNCTEST_TYPE_TDMB, FUNCTEST_VALUE_SUCCESS);
						Toast.makeText(mContext, "Write success flag to NAND", Toast.LENGTH_SHORT).show();
					}
					// Cleared so only the first scan of a factory launch writes a result.
					mSendFunctionFlag = false;
				}
				break;

			case EVENT_CHANNEL_INFO:

				Log.d(TAG, "[TESTAPP] handleMessage() : EVENT_CHANNEL_INFO " + "(mPlayerMode)" +mPlayerMode);

				// Air mode: show the video surface, pick the start channel if one is named, then
				// play.
				if(mPlayerMode == PLAYER_AIR) {
					mScrnImageView.setVisibility(View.INVISIBLE);
					mScrnSurfaceView.setVisibility(View.VISIBLE);

					if((mChannelCnt != 0)) {
						if(mStartChannel != null)
						{
							for(int i=0; i<mChannelCnt; i++) {
								if(mStartChannel.equals(mStrChannelList[i])) {
									mValChIdx = i;
									mStartChannel = null;
									break;
								}
							}
						}

						// Keeps a stale index in range; with index 7 after a scan that found 5
						// channels, play falls back to channel 0.
						if(mValChIdx >= mChannelCnt) {
							Log.d(TAG, "[TESTAPP] handleMessage() : EVENT_CHANNEL_INFO : Chanage mValChIdx from " +mValChIdx +" to 0");
							mValChIdx = 0;
						}
						playVideo(mPlayerMode, mValChIdx);
					}
					else {

						// The first empty list starts one automatic scan through an exit and init
						// cycle; later empty lists only show a toast.
						if(mFirstScan == 0) {
							mAutoScan = 1;
							mReset = 1;
							mTDMBPlayer.Exit();
							mFirstScan = 1;
						}
						else {
							Toast.makeText(mContext, "No Channel", Toast.LENGTH_SHORT).show();
						}
					}
				}
				else {

					if(mPlayerMode == PLAYER_LOCAL) {

						mTxtChView.setText(mStrFileList[mValFileIdx]);

						// The capture entry swaps in the image view. If decoding gives null, the
						// view shows whatever bitmap it last held.
						if(mValFileIdx == FILE_TYPE_CAPTURE) {
							capturefile = BitmapFactory.decodeFile(FILENAME_CAPTURE);
							if(capturefile == null) {
								Log.d(TAG, "[TESTAPP] handleMessage() : EVENT_CHANNEL_INFO " + "(capturefile) null");

								mScrnSurfaceView.setVisibility(View.INVISIBLE);
								mScrnImageView.setVisibility(View.VISIBLE);

							}
							else {
								mScrnImageView.setImageBitmap(capturefile);
								mScrnSurfaceView.setVisibility(View.INVISIBLE);
								mScrnImageView.setVisibility(View.VISIBLE);
							}
						}
						else {
							mScrnImageView.setVisibility(View.INVISIBLE);
							mScrnSurfaceView.setVisibility(View.VISIBLE);
							playVideo(mPlayerMode, mValFileIdx);
						}
					}
					else {
						// PLAYER_SCAN case: this is the channel info that follows a scan. The
						// saved mode comes back and another cycle runs: Exit(), then OnExitDone,
						// Init(), EVENT_INIT_DONE, ChannelInfo(), and finally this case in the
						// restored mode, which starts playback.
						mPlayerMode = mPrePlayerMode;
						mReset = 1;
						mTDMBPlayer.Exit();
					}
				}
				break;

			case EVENT_PLAY_START:

				Log.d(TAG, "[TESTAPP] handleMessage() : TDMB_PLAY_START");

				// Turns on the signal reports behind EVENT_RSSI_MONITOR.
				mTDMBPlayer.DisplayRSSIValue(1);
				setNoSignalScreen(false);


				// Local playback is now running, so the button shows pause and the next press
				// pauses.
				if(mPlayerMode == PLAYER_LOCAL) {

					mFilePlay = 1;

					mBtnFilePlay.setImageDrawable(getResources().getDrawable(R.drawable.menu_btn_file_pause));
				}
				break;
			case EVENT_CHANNEL_SELECT:

				Log.d(TAG, "[TESTAPP] handleMessage() : EVENT_CHANNEL_SELECT " + "(mTotalRecTime)" +mTotalRecTime);

				// Sizes the seek bar only when the select reported a length above 0; otherwise the
				// bar keeps its range.
				if(mTotalRecTime > 0) {
					mProgTime = 0;
					mTxtProgTimeView.setText(mProgTime + "\n" + mTotalRecTime);
					mSeekBar.setMax(mTotalRecTime);
					mSeekBar.setProgress(0);
				}
				// Play() comes after a successful select; OnPlayStart reports the result.
				mTDMBPlayer.Play();
				break;
			case EVENT_RSSI_MONITOR:

				Log.d(TAG, "[TESTAPP] handleMessage() : EVENT_RSSI_MONITOR");

				// Shows the latest stored report. mRssi is set before this message is posted.
				mTxtRSSIView.setText(String.format("(RSSI) %d\n(PCBER) %d\n(RSBER) %d\n(SNR) %d\n(RxPowerLevel) %d", mRssi.GetRSSI(), mRssi.GetPCBER(), mRssi.GetRSBER(), mRssi.GetSNR(), mRssi.GetRxPowerLevel()));
				break;

			case EVENT_WEAK_FIELD:
				setNoSignalScreen(true);
				break;

			case EVENT_OUTOF_WEAK_FIELD:
				setNoSignalScreen(false);
				break;

			case EVENT_PROG_REPORT:

				Log.d(TAG, "[TESTAPP] handleMessage() : EVENT_PROG_REPORT " + "(mProgTime)" +mProgTime);

				// Moves the seek bar to the reported position and shows position over total.
				mSeekBar.setProgress(mProgTime);
				mTxtProgTimeView.setText(mProgTime + "\n" + mTotalRecTime);
				break;

			case EVENT_LOCAL_PLAY_DONE:
				Log.d(TAG, "[TESTAPP] handleMessage() : EVENT_LOCAL_PLAY_DONE");

				// Back to stopped, so the next play press restarts from file index 0 through a
				// reinit.
				mFilePlay = 0;
				mTxtProgTimeView.setText(getString(R.string.strProgress));
				mBtnFilePlay.setImageDrawable(getResources().getDrawable(R.drawable.menu_btn_file_play));
				mSeekBar.setProgress(0);
				break;
			default: 
				break; 
			} 
		}
		/**
		 * Each helper posts one event code to this handler's queue. The Integer 0 in obj is not
		 * read by handleMessage.
		 */
		public void doInitDone() {

			Log.d(TAG, "doInitDone()");

			Message msg = new Message();
			msg.what = EVENT_INIT_DONE;
			msg.obj = Integer.valueOf(0);

			this.sendMessage(msg);
		} 
		public void progAutoScan() {
			Message msg = new Message();
			msg.what = EVENT_AUTOSCAN_PROG;
			msg.obj = Integer.valueOf(0);

			this.sendMessage(msg);
		}
		/**
		 * Carries the scan total in arg1 for the factory test check.
		 */
		public void doAutoScanDone(int total) {
			Message msg = new Message();
			msg.what = EVENT_AUTOSCAN_DONE;
			msg.arg1 = total;
			msg.obj = Integer.valueOf(0);

			this.sendMessage(msg);
		}
		public void setChannelList() {
			Message msg = new Message();
			msg.what = EVENT_CHANNEL_INFO;
			msg.obj = Integer.valueOf(0);

			this.sendMessage(msg);
		}
		public void selectChannelDone() {
			Message msg = new Message();
			msg.what = EVENT_CHANNEL_SELECT;
			msg.obj = Integer.valueOf(0);

			this.sendMessage(msg);
		}
		public void startPlay() {
			Message msg = new Message();
			msg.what = EVENT_PLAY_START;
			msg.obj = Integer.valueOf(0);

			this.sendMessage(msg);
		}
		public void displayRSSIInfo() {
			Message msg = new Message();
			msg.what = EVENT_RSSI_MONITOR;
			msg.obj = Integer.valueOf(0);

			this.sendMessage(msg);
		}
		public void doWeakField() {
			Message msg = new Message();
			msg.what = EVENT_WEAK_FIELD;
			msg.obj = Integer.valueOf(0);

			this.sendMessage(msg);
		}
		public void doOutOfWeakField() {
			Message msg = new Message();
			msg.what = EVENT_OUTOF_WEAK_FIELD;
			msg.obj = Integer.valueOf(0);

			this.sendMessage(msg);
		}
		public void doProgReport() {
			Message msg = new Message();
			msg.what = EVENT_PROG_REPORT;
			msg.obj = Integer.valueOf(0);

			this.sendMessage(msg);
		}

		public void doLocalPlayDone() {
			Message msg = new Message();
			msg.what = EVENT_LOCAL_PLAY_DONE;
			msg.obj = Integer.valueOf(0);

			this.sendMessage(msg);
		}
	}
}
