/*
 * Drives the screen for flying an aircraft over Wi-Fi. It sizes the sticks, trim bars and buttons
 * as fractions of the screen, shows the video frames that LogicWiFi delivers, and sends a 10-byte
 * control packet every 40 ms. Button handlers never send anything themselves. They set the DataN_M
 * flag fields, and the send timer reads those flags, the static stick values in AirSld and the
 * trim values in Seekbar_package each time it builds a packet. Short pulses such as take-off,
 * landing, stop and trim reset are set on click and cleared by a delayed Handler runnable.
 * onResume configures the library and starts the stream; onDestroy stops it, the send timer and
 * the record timer.
 */
package com.renberio.ultradronenew;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvevan.lgwifilib.LogicWiFi;
import com.zenvevan.lgwifilib.LogicWiFi.lgBroadcastInFo;
import com.zenvevan.lgwifilib.LogicWiFi.lgFrameInFo;
import com.zenvevan.lgwifilib.LogicWiFi.lgH264StreamInFo;
import com.zenvevan.lgwifilib.LogicWiFi.lgRecvInFo;
import com.zenvevan.lgwifilib.LogicWiFi.lgSdCarBasicInFo;
import com.zenvevan.lgwifilib.LogicWiFi.lgSdCarDlState;
import com.zenvevan.lgwifilib.LogicWiFi.lgSdCarFileInFo;
import com.zenvevan.lgwifilib.LogicWiFi.lgSdCarStatusInFo;
import com.zenvevan.newsurfacelib.lgXxhView;
import com.renberio.symatrack.TrackActivity;

import java.io.File;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/*
 * 遥控界面的主页面：绑定各个零件相对应的布局，实现布局的动画效果，并定时发送遥控数据
 */
public class NewlibStartActivity extends BaseActivity implements LogicWiFi.LogicWiFiInterface {
	private static final String TAG = "new720";
	// 遥控器各个零件的布局
	private ImageView middlethro;
	private ImageView fly_corner;
	private ImageView fly_hideclick;
	private RelativeLayout fly_bottom_back;
	private LinearLayout linearlayout;
	private RelativeLayout titlelayout;
	private FrameLayout airslider;
	private FrameLayout tinylayout;
	private ImageView sdbtn,stopbtn;
	private ImageView phonebtn, speed, head;
	private ImageView reset, wifi, mode, battery, gravity, photo, files, record;
	private TextView record_time;
	private ImageView hide;
	public static AirSld show1, show2;
	/**
	 * Set in initlayout from the screen height Y. For Y = 1080: margintop 270 and marginleft 135
	 * (integer division), and textsize 37.8 px.
	 */
	public static double margintop, marginleft, textsize;
	/**
	 * Side length of each square stick pad (Y / 2). initcurrent uses it to centre the knobs.
	 */
	private float size;
	private lgXxhView video_view;
	public static NewlibStartActivity instance = null;
	/**
	 * Created when gravity mode is switched on. onResume restarts it if AirSld.gravitymode is
	 * still true.
	 */
	public static Accelerate acc;
	private String recordTime;
	private String name;
	private Seekbar_package package1, package2, package3;
	public static WifiStateReceiver wifistatereceiver;
	private IntentFilter filter;
	private TextView upl, leftl, upr, leftr;
	private int selectmode;
	private boolean hideswitch;
	private boolean speedbool;
	private boolean headbool;
	private boolean hideclickbool;
	private boolean expandbool;
	private boolean onekeybool;
	
	/**
	 * Screen width and height in pixels. Every layout and animation position below is a fraction
	 * of these, and initlayout does nothing while either is 0.
	 */
	private int X = 0 ,Y = 0;
	/**
	 * Both paths are read once, when the field is initialised. onCreate creates the directories if
	 * they are missing.
	 */
	private String photopath = FileManageSys.get_snapshot_path();
	private String videopath = FileManageSys.get_record_path();
	/**
	 * Non-null only while the control packet is being sent. It is always paired with mTask.
	 */
	private Timer timersend = null;
	/**
	 * One buffer reused on every tick of the send timer. Each tick overwrites all ten bytes before
	 * sending.
	 */
	private byte[] targets = new byte[10];
	private SharedPreferences userInfo,userInfocount;
	/**
	 * Tracks whether wifistatereceiver is registered, so onDestroy unregisters it only once and
	 * only if it was registered.
	 */
	private boolean isConnect = false;
	/**
	 * Each flag holds either 0 or a single bit already at its final position in the packet byte
	 * (for example 0x80 or 0x40). This lets the send task add it to the trim value.
	 */
	private int Data5_6mode,Data5_7speed,Data6_6photo,Data6_7record,
						Data7_6takeoff,Data7_7head,Data8_3landing,Data8_5tinyreset;
	/**
	 * Stop pulse bit for packet byte 8: 0x10 while active, otherwise 0.
	 */
	public static int Data8_4onestop;
	float[] values;
	private ImageView onekeystart_landing,onekeystart_takeoff;
	private final int TIME_UPDATE = 100; //更新录像时间的消息
	private Timer mTimer;
	private TimerTask mTask = null;
	private Toast toast = null;
	/**
	 * Return value of the last StartRecord call, or -1 before any attempt. 0 means recording
	 * started.
	 */
	int recordstatus = -1;
	

	//创建LogicWiFi管理类的实例对象
	private LogicWiFi mLogicWiFi = LogicWiFi.getInstance();
	/**
	 * Built on the main thread, so handleMessage runs there. The record timer thread writes
	 * recordTime and then posts TIME_UPDATE, because only this thread may change record_time.
	 */
	Handler UI_Handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case TIME_UPDATE://显示时间
				record_time.setText(recordTime);
				break;

			default:
				break;
			}
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android rejects window features requested after
		// the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_start_720);
		// Screen size is read before initlayout, which returns without doing anything if either
		// value is 0.
		X = lgUtil.getW(this);
		Y = lgUtil.getH(this);
		Log.e("Newlib", "X " + X + " Y " + Y);

		// initview fills the view fields that initlayout, the listeners and the receiver below all
		// use, so it has to run first.
		initview();
		instance = this;
		initlayout();
		//运用广播监听WiFi连接的强度
		wifistatereceiver = new WifiStateReceiver(this,wifi);
		filter = new IntentFilter();
		filter.addAction(WifiManager.RSSI_CHANGED_ACTION);
		filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		// isConnect is false on a new instance, so the receiver is always registered here. The
		// flag then tells onDestroy to unregister it.
		if (!isConnect) {
			isConnect = !isConnect;
			registerReceiver(wifistatereceiver, filter);
		}
		File file = new File(photopath);
		File file2 = new File(videopath);
		if (!file.exists())
			file.mkdirs();
		if (!file2.exists())
			file2.mkdirs();
		//获取shared preference轻量级数据存储工具类
		userInfo = getSharedPreferences("test_info", 0);
		 userInfocount = 
				PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		//设置监听事件
		gravity.setOnClickListener(new GravityListener());
		hide.setOnClickListener(new HideListener());
		mode.setOnClickListener(new ModeListener());
		files.setOnClickListener(new FilesClickListener());
		fly_hideclick.setOnClickListener(new HideClickListener());
		middlethro.setOnTouchListener(new MiddleThroOnTouchListener());
		onekeystart_takeoff.setOnClickListener(new OneKeyListener());
		onekeystart_landing.setOnClickListener(new OneLandingKeyListener());
		//初始化各个零件的属性
		hideswitch = true;
		speedbool = false;
		headbool = false;
		hideclickbool = true;
		expandbool = false;
		onekeybool = false;
		Data5_7speed = 0x00;
		Data6_6photo = 0x00;
		Data6_7record = 0x00;
		Data7_6takeoff = 0x00;
		Data7_7head = 0x00;
		Data8_3landing = 0x00;
		//开始发送数据（默认开始）
		startsendMsg();
	}

	private void initview() {
		middlethro = findViewById(R.id.middlethro);
		fly_corner = findViewById(R.id.fly_corner);
		fly_hideclick = findViewById(R.id.fly_hideclick);
		fly_bottom_back = findViewById(R.id.fly_bottom_back);
		linearlayout = findViewById(R.id.aircraftlayout);
		titlelayout = findViewById(R.id.starttitle_layout);
		airslider = findViewById(R.id.airslider);
		tinylayout = findViewById(R.id.tinylayout);
		photo = findViewById(R.id.take_photo);
		record = findViewById(R.id.record);
		stopbtn = findViewById(R.id.stopbtn);
		files = findViewById(R.id.files);
		sdbtn = findViewById(R.id.sdbtn);
		phonebtn = findViewById(R.id.phonebtn);
		onekeystart_landing = findViewById(R.id.onekeystart_landing);
		onekeystart_takeoff = findViewById(R.id.onekeystart_takeoff);
		gravity = findViewById(R.id.gravity);
		wifi = findViewById(R.id.wifi);
		battery = findViewById(R.id.battery);
		hide = findViewById(R.id.hide);
		reset = findViewById(R.id.resettune);
		record_time = findViewById(R.id.record_time);
		mode = findViewById(R.id.mode);
		video_view = findViewById(R.id.sView); //绑定播放的界面SurfaceView
		
		package1 = findViewById(R.id.package1);
		package2 = findViewById(R.id.package2);
		package3 = findViewById(R.id.package3);
		speed = findViewById(R.id.speedbtn);
		head = findViewById(R.id.head);
		show1 = findViewById(R.id.show1);
		show2 = findViewById(R.id.show2);
		upl = findViewById(R.id.upl);
		leftl = findViewById(R.id.leftl);
		upr = findViewById(R.id.upr);
		leftr = findViewById(R.id.leftr);
	}

	/**
	 * Positions every control from X and Y; the examples below assume X = 1920 and Y = 1080.
	 */
	private void initlayout() {
		if (X > 0 && Y > 0) {
			//飞控操作界面的调整
			FrameLayout.LayoutParams fly_bottom_Params = new FrameLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			// Gives top 1004 and height 194. The bar starts mostly below the screen, and
			// HideClickListener slides it between 0.93·Y and 0.82·Y.
			fly_bottom_Params.setMargins(0, (int) (Y * 0.93), 0, 0);
			fly_bottom_Params.height = (int) (Y * 0.18);
			//这里设置fly_bottom_back的属性
			fly_bottom_back.setLayoutParams(fly_bottom_Params);

			linearlayout.getLayoutParams().height = (int) (Y * 0.1);
			fly_hideclick.getLayoutParams().width = (int) (X * 0.15);
			fly_corner.getLayoutParams().height = (int) (Y * 0.06);
			fly_corner.getLayoutParams().width = (int) (X * 0.09);

			FrameLayout.LayoutParams sdbtnparams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			// sdbtn and phonebtn get identical margins (left 720, top 936, 213 × 107).
			// FilesClickListener separates them with different translationY animations.
			sdbtnparams.setMargins((X - X / 4) / 2, (int)(Y * 0.867), 0, 0);
			sdbtnparams.width = X/9;
			sdbtnparams.height = (int)(Y * 0.1 - 1);
			//这里设置sdbtn按钮的属性
			sdbtn.setLayoutParams(sdbtnparams); 

			FrameLayout.LayoutParams phonebtnupParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			phonebtnupParams.setMargins((X - X / 4) / 2, (int)(Y * 0.867), 0, 0);
			phonebtnupParams.width = X/9;
			phonebtnupParams.height = (int)(Y * 0.1 - 1);
			//设置phonebtn的属性
			phonebtn.setLayoutParams(phonebtnupParams);

			RelativeLayout.LayoutParams start_landingParams = new RelativeLayout.LayoutParams((int) (X * 0.07),
					(int) (Y * 0.14));
			// Gives left 892 and top 723. The take-off button below shares the same left edge with
			// top Y / 2 = 540. HideClickListener animates both buttons' y starting from these
			// values.
			start_landingParams.setMargins((int) (X * 0.93 / 2), (int) (Y - Y * 0.15- Y * 0.18), 0,
					0);
			//设置onekeystart_landing一键停落键
			onekeystart_landing.setLayoutParams(start_landingParams);

			RelativeLayout.LayoutParams start_takeoffParams = new RelativeLayout.LayoutParams((int) (X * 0.07),
					(int) (Y * 0.14));
			start_takeoffParams.setMargins((int) (X * 0.93 / 2), Y / 2, 0, 0);
			//设置onekeystart_takeoff一键起飞键
			onekeystart_takeoff.setLayoutParams(start_takeoffParams);

			FrameLayout.LayoutParams titlelayoutParams = new FrameLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			titlelayoutParams.setMargins((int) (X * 0.075), (int) (Y * 0.03), 0, 0);
			titlelayoutParams.width = (int) (X * 0.85);
			titlelayoutParams.height = (int) (Y * 0.1);
			//设置titlelayout的布局参数
			titlelayout.setLayoutParams(titlelayoutParams);

			photo.getLayoutParams().width = (int) (Y * 0.15);
			record.getLayoutParams().width = (int) (Y * 0.15);
			stopbtn.getLayoutParams().width = (int) (Y * 0.15);
			wifi.getLayoutParams().width = (int) (Y * 0.15);
			battery.getLayoutParams().width = (int) (Y * 0.15);
			//设置记录时间的布局参数
			FrameLayout.LayoutParams tvparams = new FrameLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			// Centres the 162-px-wide time label horizontally: left (1920 − 162) / 2 = 879, top
			// 108 + 32.4 → 140.
			tvparams.setMargins((int) ((X - Y * 0.15) / 2), (int) (Y * 0.1 + Y * 0.03), 0, 0);
			tvparams.width = (int) (Y * 0.15);
			tvparams.height = (int) (Y * 0.1);
			//设置record_time的属性
			record_time.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (Y * 0.05));
			record_time.setLayoutParams(tvparams);

			//发射机的设置
			margintop = Y / 4;
			marginleft = Y / 8;
			textsize = Y * 0.035;
			
			// Trim bar size is read from package1's own fields and is used only to place package1
			// at the right edge.
			double height = package1.seekbarheight;
			double width = package1.seekbarwidth;
			size = Y / 2;
			// Left edge of the right stick pad and its trim bar: 1920 − 135 − 540 − 57.6 → 1187.
			int packagemargin = (int) (X - marginleft - size - X * 0.03);
			//设置package1各个零件布局参数
			FrameLayout.LayoutParams package1params = new FrameLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			// Vertically centres package1 on Y / 2. The right margin of −X lets it extend past the
			// right edge.
			package1params.setMargins((int) (X - width / 2 - height / 2 - 10), (int) (Y / 2 - height / 2 ), -X, 0);
			//设置package1属性
			package1.setLayoutParams(package1params);
			//设置package2各个零件布局参数
			FrameLayout.LayoutParams package2params = new FrameLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			package2params.setMargins((int) marginleft, (int) (Y * 0.77), 0,0);
			//设置package2属性
			package2.setLayoutParams(package2params);
			//设置package3各个零件布局参数
			FrameLayout.LayoutParams package3params = new FrameLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			package3params.setMargins(packagemargin, (int) (Y * 0.77), 0,0);
			//设置package3属性
			package3.setLayoutParams(package3params);
			//设置show1发射机的布局参数
			FrameLayout.LayoutParams show1Params = new FrameLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			show1Params.setMargins((int) marginleft, (int) margintop, 0,0);
			show1Params.width = Y / 2;
			show1Params.height = Y / 2;
			//设置show1属性
			show1.setLayoutParams(show1Params);
			
			//设置upl布局参数
			FrameLayout.LayoutParams uplparams = new FrameLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			// Centres the label over the left pad and places it textsize + 3 px above the pad:
			// left 135 + (540 − 86.4) / 2 → 361, top 270 − 37.8 − 3 → 229.
			uplparams.setMargins((int) (marginleft + (size - Y * 0.08)/2), (int) (margintop - textsize  - 3), 0,0);
			
			//设置upl属性
			upl.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) textsize);
			upl.setGravity(Gravity.CENTER);
			upl.setLayoutParams(uplparams);
			
			//设置leftl布局参数
			FrameLayout.LayoutParams leftlparams = new FrameLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			// Y * 7 / 200 is integer arithmetic (7560 / 200 = 37), so top = 270 + (540 − 37) / 2 →
			// 521. Left = 135 − 37.8 − 18.9 − 5 → 73.
			leftlparams.setMargins((int) (marginleft - (textsize) - (textsize/2) - 5), (int) (margintop  + (size - Y * 7/200)/2), 0,0);
			
			//设置leftl属性
			leftl.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) textsize);
			leftl.setGravity(Gravity.CENTER);
			leftl.setLayoutParams(leftlparams);

			//设置show2的布局参数
			FrameLayout.LayoutParams show2Params = new FrameLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			show2Params.setMargins(packagemargin, (int) margintop, 0,
					0);
			show2Params.width = Y / 2;
			show2Params.height = Y / 2;
			//设置show2属性
			show2.setLayoutParams(show2Params);

			//设置upr的布局参数
			FrameLayout.LayoutParams uprparams = new FrameLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			// Same rule as upl, but offset from packagemargin so the label sits above the right
			// pad.
			uprparams.setMargins((int) (packagemargin + (size - Y * 0.08)/2), (int) (margintop - textsize - 3), 0,
					0);
			//设置upr属性
			upr.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) textsize);
			upr.setGravity(Gravity.CENTER);
			upr.setLayoutParams(uprparams);

			//设置leftr的布局参数
			FrameLayout.LayoutParams leftrparams = new FrameLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			// Mirrors leftl against the right pad, with a 1 px gap instead of 5.
			leftrparams.setMargins((int) (packagemargin - textsize - (textsize/2) - 1), (int) (margintop + (size - Y *7/200)/2), 0,
					0);
			//设置leftr属性
			leftr.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) textsize);
			leftr.setGravity(Gravity.CENTER);
			leftr.setLayoutParams(leftrparams);
		}
	}

	//生成拍照（或录像首帧）的保存路径
	private String snapshotPath(String timestring, boolean Photo) {
		// Up to API 29 (Q), the FileManageSys directory is used and the name gets no prefix. Above
		// it, the app's own Pictures directory is used, with a "Picture" or "Video" prefix. The
		// extension is always .jpg, so on newer APIs the first video frame is also saved as
		// <Pictures dir>/Video<timestring>.jpg.
		File filesDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		String realpath = null,picture = "";
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
			realpath = (Photo) ? FileManageSys.get_snapshot_path() : FileManageSys.get_record_path();
		} else {
			realpath = (filesDir != null) ? filesDir.getAbsolutePath() + "/" : null;
			picture = (Photo) ? "Picture" : "Video";
		}
		return realpath + picture + timestring + ".jpg";
	}

	//录像
	public void record() {
		// A RecordState of 0 means not recording, so the call starts a recording. Any other value
		// stops it, which makes this one method a toggle.
		if (mLogicWiFi.RecordState() == 0) {

			//把date转化为时间对应的格式化字符串
			Date date = new Date();
			String timestring = FileManageSys.y_sformat.format(date);
			name = FileManageSys.get_record_path() + timestring + ".mp4";
			// Without a connection nothing is started and no field except name changes.
			if (mLogicWiFi.IsConnect() <= 0) {
				return;
			}
			String snappath = snapshotPath(timestring, false);
			if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
				name = FileManageSys.get_record_path() + timestring + ".mp4";
			} else {
				// Above Q the .mp4 goes into the app's Movies directory, while its first-frame
				// .jpg goes into Pictures via snapshotPath.
				File videosDir = getExternalFilesDir(Environment.DIRECTORY_MOVIES);
				name = videosDir.getAbsolutePath() + "/" + timestring + ".mp4";
			}
			// The record flag goes into the control packet before the result of StartRecord is
			// known, and is cleared again when it fails. The first-frame snapshot, the button image
			// and the timer only follow when StartRecord returns 0.
			Data6_7record = 0x80;
			recordstatus = mLogicWiFi.StartRecord(true, name);
			if (recordstatus == 0) {
				//调用相应的功能
				mLogicWiFi.CapturePhoto(snappath, 0, 0);
				record.setImageResource(R.drawable.record_press);					
				record_time.setVisibility(View.VISIBLE);
				//开启定时器获取时间
				startTimerTask();
			} else {
				Data6_7record = 0x00;
			}
			// SD-card recording is started whenever the card is online, whatever StartRecord
			// returned.
			if(mLogicWiFi.SdOnLine()){
				mLogicWiFi.StartSdCarRecord();
			}
		} else {
			// Stop branch: clears the record flag, stops phone and SD-card recording, resets the
			// label to 00:00 and ends the timer.
			Data6_7record = 0x00;
			mLogicWiFi.StopRecord();
			mLogicWiFi.StopSdCarRecord();
			record.setImageResource(R.drawable.record_off);
			record_time.setVisibility(View.GONE);
			record_time.setText("00:00");
			//结束定时器，停止录像
			stopTimerTask();
		}
	}

	/**
	 * Converts milliseconds to mm:ss, zero-padding each part below 10. Minutes do not wrap at 60:
	 * 3,725,000 ms gives 62 minutes and 3725 % 60 = 5 seconds, so "62:05".
	 */
	public static String lgformatTime(long times) {
		long second = times / 1000 % 60;//秒
		long minute = times / (1000 * 60);
		StringBuilder sb1 = new StringBuilder();
		sb1.append((minute < 10) ? "0" : "");
		StringBuilder sb2 = new StringBuilder();
		sb2.append((second < 10) ? "0" : "");
	    return sb1.append(minute).append(":").append(sb2.append(second)).toString();
	}
	
	//开启定时器
	private void startTimerTask() {
		// Runs on the Timer thread right away and then every 200 ms. It reads the elapsed time
		// from the library rather than counting ticks itself.
		mTimer = new Timer();
		mTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				long times = mLogicWiFi.RecordTimes(); 
				recordTime = lgformatTime(times);
				UI_Handler.sendEmptyMessage(TIME_UPDATE);
			}
		}, 0, 200);
	}
	//停止定时器
	private void stopTimerTask() {
		if(mTimer != null){			
			mTimer.cancel();
			mTimer = null;
		}
	}

	/**
	 * Dispatches on the id of the clicked view. Ids not listed are ignored.
	 */
	public void onClick(View view) {
		System.out.println("view.getId(): " + view.getId());
		switch (view.getId()) {
		case R.id.startback:

			// Sending stops before finish so no control packets go out once the screen is gone.
			stopSendMsg();
			finish();
			overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_down);
			break;
		case R.id.record:
			//点击按钮响应效果
			record();
			break;
		case R.id.phonebtn:
			// Static flag that tells FilesActivity to list phone files (false) or SD-card files
			// (true).
			FilesActivity.whethersdcard = false;
			Intent fileintent = new Intent(this, FilesActivity.class);
			startActivity(fileintent);
			overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_top);
			break;
			//拍照命令
		case R.id.take_photo:
			if (mLogicWiFi.IsConnect() > 0) { 
				Date date = new Date();
				String timestring = FileManageSys.y_sformat.format(date);
				String path = snapshotPath(timestring, true);
				mLogicWiFi.CapturePhoto(path, 0, 0);
				// Besides the local JPEG, asks the SD card to take a photo. The toast shows only
				// when connected.
				mLogicWiFi.SdCarGeneralPhoto(1);
				Toast.makeText(this, "snapshot", Toast.LENGTH_SHORT).show();
			}
			break;
			//sdbtn切换sd卡观看
		case R.id.sdbtn: 
			FilesActivity.whethersdcard = true;
			Intent sdintent = new Intent(this, FilesActivity.class);
			startActivity(sdintent);
			overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_top);
			break;
			// 打开轨迹
		case R.id.track:
			Intent trackintent = new Intent(this, TrackActivity.class);
			startActivity(trackintent);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Speed and head toggle a 0x80 bit that stays set until the next tap. Stop and reset are timed
	 * pulses instead.
	 */
	public void onClickFunc(View view) {
		switch(view.getId()){
		case R.id.speedbtn:
			if (!speedbool) {
				speedbool = true;
				Data5_7speed = 0x80;
				speed.setImageResource(R.drawable.high_speed);
			} else {
				speedbool = false;
				Data5_7speed = 0x00;
				speed.setImageResource(R.drawable.low_speed);
			}
			break;
		case R.id.head:
			if (!headbool){
				headbool = true;
				Data7_7head = 0x80;
				head.setImageResource(R.drawable.headbtn);
			} else {
				headbool = false;
				Data7_7head = 0x00;
				head.setImageResource(R.drawable.noheadbtn);
			}
			break;
		case R.id.stopbtn:
			// The stop bit is sent for 1 s, about 25 packets at 40 ms. The button stays disabled
			// until the runnable clears the bit, so a second tap cannot cut the pulse short.
			Data8_4onestop = 0x10; 
			stopbtn.setEnabled(false);
			Runnable stopTask = new Runnable(){
				@Override
				public void run() {
					Data8_4onestop = 0x00;
					stopbtn.setEnabled(true);
				}
			};
			new Handler().postDelayed(stopTask,1000);
			break;
		// Trim bars are set back through refresh, and the reset bit 0x20 is sent for 3 s while the
		// button is disabled.
		case R.id.resettune:
			reset.setEnabled(false);
			reset.setImageResource(R.drawable.resettune_press);
			package1.refresh();
			package2.refresh();
			package3.refresh();
			Data8_5tinyreset = 0x20;
			Runnable resettask = new Runnable(){
				@Override
				public void run() {
					Data8_5tinyreset = 0x00;
					reset.setEnabled(true);
					reset.setImageResource(R.drawable.resettune_off);
				}
			};
			new Handler().postDelayed(resettask,3000);
			break;
			default:
				break;
		}
		
	}

	@Override
	protected void onResume() {
		// Everything below runs on every resume, not only the first one. The library is
		// reconfigured and playback restarted, and the sticks return to centre with the saved mode
		// reapplied.
		super.onResume();
		initLogicLib();
		if (AirSld.gravitymode) {
			acc.startGravity();
		}
		files.setImageResource(R.drawable.file720_off);
		slidercurrent();
		initcurrent();
	}

	//初始化LogicWiFi库的参数并开始播放
	private void initLogicLib() {
		// Registers this activity for callbacks; CallbackStream then receives the video frames.
		mLogicWiFi.Interface = this;//设置回调接口
		mLogicWiFi.ConnetTimeOut = 500;//连接超时 ms
		mLogicWiFi.RecvTimeOutMs = 4000;//接收数据 超时 ms

		// 数据包类型
		mLogicWiFi.DecodeType = 1;

		// 选择 接收的数据缓存 类型
		mLogicWiFi.ListBufferType = 1;

		// 缓存个数
		mLogicWiFi.ListCount = 0;

		// 关闭自定义指令发送定时器
		mLogicWiFi.EnableSendData = false;

			// 音频播放延迟时间
			mLogicWiFi.AudioPlay = 50; //ms

			// 使能音频采集
			mLogicWiFi.AudioCapture = false;

			// 音频回环（0:关闭）
			mLogicWiFi.AudioRecType=0;

			// 使能音频推送（0:关闭）
			mLogicWiFi.AudioPushType=0;

			//自动获取飞机端状态
			mLogicWiFi.AutoGetPriv = true;

			//飞控调试
			mLogicWiFi.EableFlyDbugData = false;

		// Starts the stream last, after every setting above has been applied.
		mLogicWiFi.StartPlay(1, 0);
	}

	/**
	 * Each cancel is guarded by a null check, so calling this again, as onDestroy does after a
	 * back tap, only clears EnableSendData.
	 */
	public void stopSendMsg() {
		mLogicWiFi.EnableSendData = false;
		if (timersend != null){
			Log.e("new720","stopsend");
			timersend.cancel();
			timersend = null;
		}
		if (mTask != null) {
			mTask.cancel();
			mTask = null;
		}
	}
	
	public void startsendMsg() {
		// Without a connection the call returns before creating any timer, so no packet is sent
		// until a later call succeeds.
		if(mLogicWiFi.IsConnect() == 0) return;
		// A running timer is cancelled before a new one is created.
		if(timersend != null && mTask != null){
			stopSendMsg();
		}
		Log.e("new720","startsend");
		mLogicWiFi.EnableSendData = true;
		timersend = new Timer();
		//这里对数据进行头尾的赋值
		timersend.schedule(mTask = new TimerTask() {
			@Override
			public void run() {
				// Byte 0 carries throttle unchanged.
				targets[0] = (byte)AirSld.thro;
				// Remaps elevator around the centre value 128. For example, 200 → 72, 128 → 128,
				// 100 → 155, 0 → 255 and 255 → 127.
				if(AirSld.elev > 128)
					targets[1] = (byte)(AirSld.elev - 128);
				else if(AirSld.elev == 128)targets[1] = (byte)(128);
				else
					targets[1] = (byte)(255 - AirSld.elev); 
				// Rudder and aileron use a different remap: values from 128 up pass through, and
				// lower values become 127 − v, so 100 → 27 and 0 → 127.
				targets[2] = (byte)(AirSld.rudd >= 128 ? AirSld.rudd:127 - AirSld.rudd); 
				targets[3] = (byte)(AirSld.aile >= 128 ? AirSld.aile:127 - AirSld.aile); //0 ~ 255
				targets[4] = (byte)0x20;
				// + binds tighter than &, so the sum is masked. For example, trim 20 plus speed
				// 0x80 gives 148 (0x94). The trim sits in the low bits and the flags in 0x40 and
				// 0x80.
				targets[5] = (byte)((getSeekbarValue(Seekbar_package.elev)) 
						+ Data5_6mode + Data5_7speed & 0xff);
				targets[6] = (byte)((getSeekbarValue(Seekbar_package.rudd)) 
						+ Data6_6photo + Data6_7record & 0xff);
				targets[7] = (byte)((getSeekbarValue(Seekbar_package.aile)) 
						+ Data7_6takeoff + Data7_7head & 0xff);
				// Landing 0x08, stop 0x10 and reset 0x20 are distinct bits, so adding them is the
				// same as OR-ing them.
				targets[8] = (byte)(Data8_5tinyreset + Data8_4onestop + Data8_3landing);
				// 校验位：前九个字节异或后加85
				targets[9] = (byte)((targets[0] ^ targets[1] ^ targets[2] 
						^ targets[3] ^ targets[4] ^ targets[5] ^ targets[6] 
								^ targets[7] ^ targets[8]) + 85);
				mLogicWiFi.SendCtrlData(targets, targets.length);
			}
		}, 0, 40);
	}

	/**
	 * Values up to 31 are mirrored as 32 − v and capped at 31: 0 → 31, 1 → 31, 10 → 22, 31 → 1.
	 * Values above 31 pass through unchanged.
	 */
	public int getSeekbarValue(int value) {
		if(value <= 31){
			value = 31-value+1;
			if(value > 31){
				value = 31;
			}
		}
		return value;
	}
	//初始化遥控器当前位置（显示哪些信息）
	private void slidercurrent() {
		// The saved mode defaults to 1. Any other stored value matches neither branch and leaves
		// the labels, knobs and trim bars as they were.
		selectmode = userInfo.getInt("values", 1);
		if (selectmode == 1) {
			// Mode 1 shows throttle and side movement on the left pad and forward/back and
			// left/right on the right. Mode 2 swaps the two lateral labels and the matching trim
			// bars.
			show1.mode = 2;
			show2.mode = 1;
			upl.setText(R.string.throttle);
			leftl.setText(R.string.lrside);
			upr.setText(R.string.fb);
			leftr.setText(R.string.lr);
			mode.setImageResource(R.drawable.mode1);
			package1.initView(1);
			package2.initView(3);
			package3.initView(2);
		} else if (selectmode == 2) {
			show1.mode = 4;
			show2.mode = 3;
			upl.setText(R.string.throttle);
			leftl.setText(R.string.lr);
			upr.setText(R.string.fb);
			leftr.setText(R.string.lrside);
			mode.setImageResource(R.drawable.mode2);
			package1.initView(1);
			package2.initView(2);
			package3.initView(3);
		}
	}
	
	//摇杆回到中位
	private void initcurrent() {
		// 128 is the centre value that the send task maps back to 128 (or, for rudder and aileron,
		// passes through), so the packet shows a neutral stick.
		AirSld.elev = 128;
		AirSld.aile = 128;
		AirSld.thro = 128;
		AirSld.rudd = 128;
		// Both knobs are centred using show1's radius. postInvalidate asks the views to redraw
		// with the new positions.
		show1.currentY = (size - show1.radius) / 2;
		show1.currentX = (size - show1.radius) / 2;
		show1.postInvalidate();
		show2.currentY = (size - show1.radius) / 2;
		show2.currentX = (size - show1.radius) / 2;
		show2.postInvalidate();
	}
	
	/**
	 * startx and endx are the start and end values for stringx. starty and endy
	 * are the start and end values for stringy. times is the length in ms.
	 */
	private AnimatorSet modelAnimator(Object objects,String stringx, double startx,double endx,
				String stringy,double starty, double endy, long times){
		// Property names are passed as strings, so they must match a float setter on the target
		// view ("x", "y", "translationX", "translationY"). The set is returned unstarted, and
		// callers start it.
		ObjectAnimator moveX = ObjectAnimator.ofFloat(objects, stringx,
				(float) startx, (float) endx);
		ObjectAnimator moveY = ObjectAnimator.ofFloat(objects, stringy,
				(float) starty, (float) endy);
		AnimatorSet set = new AnimatorSet();
		set.play(moveX).with(moveY);
		set.setDuration(times);
		return set;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Recording is stopped here only when IsConnect() is not 1, so a connected recording keeps
		// running while paused.
		if(mLogicWiFi.IsConnect() != 1){
			if(mLogicWiFi.RecordState() != 0){
				Data6_7record = 0x00;
				mLogicWiFi.StopRecord();
				mLogicWiFi.StopSdCarRecord();
				record_time.setVisibility(View.GONE);
				record_time.setText(R.string.time);
				record.setImageResource(R.drawable.record_off);
				stopTimerTask();
			}
		}
		// The expanded file buttons are collapsed on pause. FilesClickListener resets the files
		// icon on the next tap, and onResume resets it as well.
		if(expandbool){
			sdbtn.setVisibility(View.GONE);
			phonebtn.setVisibility(View.GONE);
			expandbool = false;
		}
	}

	@Override
	protected void onDestroy() {
		// Playback is stopped and the callback interface cleared before super.onDestroy, so no
		// frame reaches video_view once the activity is going away.
		mLogicWiFi.StopPlay();
		mLogicWiFi.Interface = null;
		if(isConnect){
			unregisterReceiver(wifistatereceiver);
			wifi.setImageLevel(0);
			isConnect = false;
		}
		stopSendMsg();
		stopTimerTask();
		super.onDestroy();
	}
	
	//把视频帧交给播放界面显示
	@Override
	public void CallbackStream(lgFrameInFo frame,	byte[] buf) {
		// Only frames with StreamFormat 0 are drawn; all others are dropped.
		if (frame.StreamFormat == 0) {
			video_view.doFrame(frame, buf);
		}
	}
	
	@Override
	public void onBackPressed() {
		// super finishes the activity first, and the transition then replaces the default close
		// animation.
		super.onBackPressed();
		System.out.println("按下了back键   onBackPressed()");
		overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_down);
	}

	/**
	 * The remaining LogicWiFi callbacks are empty, so those events are ignored here.
	 */
	@Override
	public void CallbackConnectState(int state) {
		
	}

	@Override
	public void CallbackCapturePhoto(String filepath) {
		
	}

	@Override
	public void CallbackParameters(lgRecvInFo[] lgPacketData) {
		
	}

	@Override
	public void CallbackUpgrade(int Status, int Infos) {
		
	}
	@Override
	public void CallbackRecYuv(byte[] data, int width, int height) {
		
	}

	@Override
	public void CallbackH264Stream(lgH264StreamInFo Info, byte[] Buf) {
		
	}

	@Override
	public void CallbackBroadcastInFo(lgBroadcastInFo msg) {
		
	}

	@Override
	public void CallbackSdCarState(lgSdCarStatusInFo sdinfo) {
		
	}

	@Override
	public void CallbackSdCarDlState(lgSdCarDlState state) {
		
	}

	@Override
	public void CallbackSdCarBasicInFo(lgSdCarBasicInFo msg) {
		
	}

	@Override
	public void CallbackSdCarFileInFo(lgSdCarFileInFo msg) {
		
	}
	
	class GravityListener implements android.view.View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Toggles the static flag, which onResume also reads. Each switch-on creates a new
			// Accelerate rather than reusing the old one.
			AirSld.gravitymode = !AirSld.gravitymode;
			if (AirSld.gravitymode == true) {
				gravity.setImageResource(R.drawable.gravity_press);
				acc = new Accelerate(NewlibStartActivity.this);
				acc.startGravity();
			} else {
				acc.endGravity();
				gravity.setImageResource(R.drawable.gravity_off);
			}
		}
	}

	// 隐藏摇杆
	class HideListener implements android.view.View.OnClickListener {
		@Override
		public void onClick(View v) {
			// A false hideswitch means the sticks are showing. This branch hides them, disables
			// mode switching and stops sending packets. The other branch reverses all three.
			if (!hideswitch) {
				airslider.setVisibility(View.GONE);
				tinylayout.setVisibility(View.GONE);
				stopbtn.setVisibility(View.INVISIBLE);
				onekeystart_takeoff.setVisibility(View.GONE);
				onekeystart_landing.setVisibility(View.GONE);
				hide.setImageResource(R.drawable.hide_press);
				mode.setEnabled(false);
				stopSendMsg();
				hideswitch = true;
			} else {
				onekeystart_takeoff.setVisibility(View.VISIBLE);
				onekeystart_landing.setVisibility(View.VISIBLE);
				airslider.setVisibility(View.VISIBLE);
				tinylayout.setVisibility(View.VISIBLE);
				stopbtn.setVisibility(View.VISIBLE);
				hide.setImageResource(R.drawable.hide_off);
				mode.setEnabled(true);
				startsendMsg();
				hideswitch = false;
			}
		}
	}

	// 操作模式切换
	class ModeListener implements android.view.View.OnClickListener {
		@Override
		public void onClick(View v) {
			// commit writes synchronously, so slidercurrent reads back the new mode straight away.
			// If selectmode is neither 1 nor 2, nothing is written.
			if (selectmode == 1) {
				userInfo.edit().putInt("values", 2)
						.commit();
			} else if (selectmode == 2) {
				userInfo.edit().putInt("values", 1)
						.commit();
			}
			slidercurrent();
			initcurrent();
		}
	}

	class MiddleThroOnTouchListener implements android.view.View.OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Returns false in every case, so the touch is still passed on to the view. Each
			// ACTION_DOWN ends the running Accelerate and creates a new one.
			if (AirSld.gravitymode == false) {
				return false;
			} else {
				// In gravity mode, tilt input runs from the press on the throttle view to the
				// release.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					acc.endGravity();
					acc = new Accelerate(NewlibStartActivity.this);
					acc.startGravity();
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					acc.endGravity();
				}
			}
			return false;
		}
	}

	// 拍照和录像的展出栏
	class FilesClickListener implements android.view.View.OnClickListener {
		@Override
		public void onClick(View v) {

			// sdbtn animates from −0.05·Y to −0.15·Y and phonebtn from 0 to −0.05·Y; for Y = 1080,
			// that is −54 → −162 and 0 → −54. Both start from the same layout position, so they
			// end up stacked. Collapsing just hides them without animation.
			if (!expandbool) {
				AnimatorSet setsdcard = modelAnimator(sdbtn, "translationX", 0, 0, "translationY", -Y * 0.05, -Y * 0.15, 200);
				AnimatorSet setphone = modelAnimator(phonebtn, "translationX", 0, 0, "translationY", 0, -Y * 0.05, 200);
				sdbtn.setVisibility(View.VISIBLE);
				phonebtn.setVisibility(View.VISIBLE);
				setsdcard.start();
				setphone.start();
				files.setImageResource(R.drawable.file720_press);
				expandbool = true;
			} else {
				sdbtn.setVisibility(View.GONE);
				phonebtn.setVisibility(View.GONE);
				 files.setImageResource(R.drawable.file720_off);
				expandbool = false;
			}
		}
	}
	
	// 隐藏显示功能的按键
	private class HideClickListener implements android.view.View.OnClickListener {
		@Override
		public void onClick(View v) {
			// A true hideclickbool means the bar is lowered. The first branch lowers it again: it
			// collapses the file buttons, then moves the bar to 0.93·Y and the take-off and
			// landing buttons back to their layout y.
			if (!hideclickbool) {
				if (expandbool) {
					sdbtn.setVisibility(View.GONE);
					phonebtn.setVisibility(View.GONE);
					expandbool = false;
				}
				AnimatorSet setfly = modelAnimator(fly_bottom_back, "x", 0, 0, "y", Y * 0.82, Y * 0.93, 200);
				setfly.start();
				AnimatorSet setstart_takeoff = modelAnimator(onekeystart_takeoff, "x", X * 0.93 / 2, X * 0.93 / 2, "y", Y * 0.4, Y / 2, 200);
				setstart_takeoff.start();
				AnimatorSet setstart_landing = modelAnimator(onekeystart_landing, "x", X * 0.93 / 2, X * 0.93 / 2, "y", Y - Y * 0.15 - Y * 0.18 * 1.4, Y - Y * 0.15 - Y * 0.18, 200);
				setstart_landing.start();
				fly_corner.setImageResource(R.drawable.menu_up);
				files.setImageResource(R.drawable.file720_off);
				hideclickbool = true;
			} else {
				// Raises the bar from 0.93·Y to 0.82·Y (1004.4 → 885.6 for Y = 1080). Take-off
				// moves up by 0.1·Y (540 → 432) and landing by 0.072·Y (723.6 → 645). The int
				// casts truncate these end values.
				AnimatorSet setfly = modelAnimator(fly_bottom_back, "x", 0, 0, "y", Y * 0.93, Y * 0.82, 200);
				setfly.start();
				fly_corner.setImageResource(R.drawable.menu_down);
				hideclickbool = false;
				AnimatorSet setstart_takeoff = modelAnimator(onekeystart_takeoff, "x", X * 0.93 / 2, X * 0.93 / 2, "y", Y / 2, (int)(Y * 0.4), 200);
				setstart_takeoff.start();
				AnimatorSet setstart_landing = modelAnimator(onekeystart_landing, "x", X * 0.93 / 2, X * 0.93 / 2, "y", Y - Y * 0.15 - Y * 0.18, (int) (Y - Y * 0.15 - Y * 0.18 * 1.4), 200);
				setstart_landing.start();
			}
		}
	}
	
	//扩展的一键起飞键
	class OneKeyListener implements android.view.View.OnClickListener {
		@Override
		public void onClick(View view){
			System.out.println("一键起飞的点击事件");
			// Sets the take-off bit and clears landing, so both are never requested in the same
			// packet. The runnable zeroes take-off after 1 s, about 25 packets.
			Data7_6takeoff |= 0x40;//takeoff
			Data8_3landing &= 0x00;//cancelland
			onekeystart_takeoff.setImageResource(R.drawable.takeoff_sel);
			//Handler().postDelayed(r,long time) 延迟（time）毫秒执行任务（r）
			Runnable takeofftask = new Runnable(){
				@Override
				public void run() {
					onekeystart_takeoff.setImageResource(R.drawable.takeoff_nor);
					Data7_6takeoff &= 0x00;//closetakeoff
				}
			};
			new Handler().postDelayed(takeofftask,1000);
		}
	}
	
	//扩展的一键停落键（单击直接停落）
	class OneLandingKeyListener implements android.view.View.OnClickListener {
		@Override
		public void onClick(View view) {
			// Sets the landing bit and cancels take-off. The landing button image and bit are
			// reset after 1 s, the same pulse length as take-off.
			Data8_3landing |= 0x08;//landing
			Data7_6takeoff &= 0x00;//canceltakeoff
			onekeystart_landing.setImageResource(R.drawable.landing_sel);
			Runnable landingtask = new Runnable(){
				@Override
				public void run() {
					onekeystart_landing.setImageResource(R.drawable.landing_nor);
					Data8_3landing &= 0x00;//closelanding
				}
			};
			new Handler().postDelayed(landingtask,1000);
		}
	}
}
