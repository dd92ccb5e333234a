/*
 * Shows a live camera stream drawn by native GStreamer code and adds photo capture, local video
 * recording, camera tuning and a remote-control pad, all driven over a socket connection to the
 * device. onCreate sets the window flags and registers this activity as the streaming and
 * lost-connection listener. It then starts native initialisation on a background thread, picks one
 * of two layouts from GStreamerSurfaceView.mediaHeight, and binds views before any listener that
 * uses them. The controls stay hidden until the streaming controller reports success. Camera
 * values are cached in the shared CameraConfigure instance. When the screen is left, isBackGallery
 * decides whether onDestroy sends the disconnect request.
 */
package vn.lanmerex.escope.views;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.freedesktop.gstreamer.GStreamer;

import vn.lanmerex.AppConfig;
import vn.lanmerex.android.utils.AnimatorCustom;
import vn.lanmerex.android.utils.DDialogUtil;
import vn.lanmerex.android.utils.FileUtils;
import vn.lanmerex.android.utils.FontViewUtil;
import vn.lanmerex.android.utils.GStreamerSurfaceView;
import vn.lanmerex.android.utils.LayoutUtil;
import vn.lanmerex.android.utils.VerticalSeekBar;
import vn.lanmerex.android.utils.WheelView;
import vn.lanmerex.escope.R;
import vn.lanmerex.escope.controller.HttpController;
import vn.lanmerex.escope.controller.LoadImageController;
import vn.lanmerex.escope.controller.Response;
import vn.lanmerex.escope.controller.SocketController;
import vn.lanmerex.escope.controller.SocketManager;
import vn.lanmerex.escope.controller.StreamingController;
import vn.lanmerex.escope.models.AppController;
import vn.lanmerex.escope.models.CameraConfigure;
import vn.lanmerex.escope.models.ImageDetail;
import vn.lanmerex.escope.models.UrlModel;
import vn.lanmerex.escope.models.response.CameraModeResponse;
import vn.lanmerex.escope.models.response.ImageResponse;

/**
 * Acts as the callback target for stream results, surface lifecycle, gallery fragment events and
 * loss of the socket connection, so most state changes arrive on threads other than the UI thread.
 */
public class ActivityLiveStreaming extends AppCompatActivity  implements StreamingController.StreamingListener, SurfaceHolder.Callback, FragmentViewVideoRecord.OnDeleteItemViewPager, FragmentSlideImageDetail.OnDeleteItemGridView, FragmentSlideImageDetail.OnBackGalleryListener, Response.LostConnectionListener {

	private static final boolean PRESSED = true;
	private static final boolean UN_PRESS = false;
	private static final String TAG = ActivityLiveStreaming.class.getSimpleName();
	/**
	 * Path of the file whose thumbnail is shown in imgGallery; setImageThumbnail and
	 * setImageThumbnailDownload set it, and a posted runnable reads it later.
	 */
	protected String pathImage = null;	
	private ImageView imgControlMain;
	private ImageView imgControlEnter;
	private FontViewUtil controlRight;
	private FontViewUtil controlUp;
	private FontViewUtil controlLeft;
	private FontViewUtil controlDown;
	/**
	 * maxSeekBar, stepSeekBar and minSeekBar are always set together in cellClick, before the seek
	 * bar is shown. onProgressChanged maps progress to value as min + step * progress, and
	 * getRealValueSeekBarGlobal inverts that.
	 */
	private int maxSeekBar;
	private int stepSeekBar;
	private RelativeLayout rlayoutOption;		
	private boolean isPressImageRecord = false;	
	private ProgressWheel videoWaitingProgressbar;
	/**
	 * True between the start and stop branches of remoteRecord; it decides which branch the next
	 * capture-button press takes in video mode.
	 */
	private boolean isRecordVideo = false;
	/**
	 * Filled in onInitViewWidget from the two buttons; getLayoutParams returns the live object, so
	 * any later width or height change made through a button's params also shows up here.
	 */
	RelativeLayout.LayoutParams paramsPhoto;
	RelativeLayout.LayoutParams paramsVideo;
	Dialog dialogShowSaveIMG;	
	private SurfaceView sv;
	private Context mContext;
	/**
	 * Recording clock: startTime is the uptime when recording starts, and updateTime is
	 * timeSwapBuff plus the time elapsed since startTime.
	 */
	private long startTime = 0;
	private long timeInMilliseconds = 0;
	private long timeSwapBuff = 0;
	private long updateTime = 0;
	private TextView btnShowTimeRecord;
	private ImageButton imvCapturePhoto;
	private ImageButton btnShowSetting;
	private ImageButton btnBackShowSetting;
	private ImageButton imvRecordVideo;
	private ImageView imgGallery;
	private ProgressBar progressBarLoadImageThumbnail;
	private TextView tvModeLabel;
	private TextView tvModeValue;
	private Dialog dialogCapture;
	/**
	 * A new Handler is created in each start branch of remoteRecord; the stop branch removes
	 * updateTimeRecord from this same instance, so start must come before stop.
	 */
	protected Handler handler;
	private LinearLayout lyShowSeekBarMode;
	private RelativeLayout mainLayout;
	private LinearLayout lyShowContentChangeMode;
	private VerticalSeekBar seekBarMode;
	private View viewSeekBarMode;
	private LinearLayout lyShowWheelAWB;
	private LinearLayout lyShowWheelEX;
	private WheelView mWheelViewAWB;
	private WheelView mWheelViewEX;
	private Animation animAlpha;
	private ImageView imgPlayCircle;
	private boolean isShowLayoutRemote = false;
	/**
	 * isCapture true means the capture button takes a photo. When it is false and isBeginRecord is
	 * true, the same button toggles video recording instead. The imvRecordVideo click flips both
	 * flags together.
	 */
	private boolean isCapture = true;
	private boolean isBeginRecord = false;
	private LinearLayout layoutShowSetting;
	Dialog remoteDialog;
	private SocketController socketController;
	private View viewRemote;
	/*
	 *Khai bao CONSTANTS
	 */
	private static final int OFFSET_WHEEL_VIEW = 1;
	private String pathVideoRecord;
	/**
	 * Set when leaving for Wi-Fi settings or the gallery; when it is true, onDestroy skips
	 * requestServerQuit.
	 */
	private boolean isBackGallery = false;
	private int minSeekBar;	
	/**
	 * Set by onLostConnection; once it is true, requestServerQuit sends nothing, because the
	 * socket is already gone.
	 */
	private boolean isLostConnection = false;
	private boolean isPlayingDesired;
	/**
	 * Any message, whatever its code, opens ActivitySettingWifi with a slide animation and ends
	 * this screen. The handler is built during construction on the main thread, so it runs on the
	 * main looper.
	 */
	Handler msHandler = new Handler() {		
		@Override
		public void handleMessage(Message msg) {	
			super.handleMessage(msg);
			// Must be set before finish so that onDestroy does not also send the disconnect
			// request.
			isBackGallery = true;
			Intent backLauncherActivity = new Intent(ActivityLiveStreaming.this, ActivitySettingWifi.class);			
			startActivity(backLauncherActivity);
			ActivityLiveStreaming.this.overridePendingTransition(
					R.anim.slide_in_left,
					R.anim.slide_out_left);  
			finish();			
		}
	};
	/*
	 * Cap nhat thoi gian ghi video tren man hinh
	 */
	private Runnable updateTimeRecord = new Runnable() {
		@Override
		public void run() {
			// Elapsed recording time since startTime; uptimeMillis does not count deep sleep.
			timeInMilliseconds = SystemClock.uptimeMillis()
					- startTime;
			updateTime = timeSwapBuff + timeInMilliseconds;
			// convert time to show
			int secs = (int) (updateTime / 1000);
			int mins = secs / 60;
			final int hour = mins/60;
			mins = mins % 60;
			secs = secs % 60;
			// remoteRecord disables the capture button when recording starts; it is enabled again
			// once the displayed seconds read 3. That happens at 3 s and again at each later
			// minute mark.
			if (secs == 3) {
				imvCapturePhoto.setEnabled(true);
			}
			btnShowTimeRecord.setText("" + hour + ":" + mins + ":"
					+ String.format("%02d", secs));
			// The runnable reposts itself with no delay, so the text keeps updating until the stop
			// branch of remoteRecord removes it from handler.
			handler.postDelayed(this, 0);
		}
	};

	/**
	 * Replaced on every onCreate; the wheel listeners write AWB and EX both here and to the shared
	 * CameraConfigure instance.
	 */
	private static CameraConfigure cameraConfigure = null;

	/**
	 * Last value sent for the current seek bar setting; onStopTrackingTouch sends only when
	 * valueProgressSeekBar differs from it.
	 */
	private int oldValueSeekBar = 0;
	/**
	 * Clamped setting value computed in onProgressChanged and sent when the finger lifts.
	 */
	private int valueProgressSeekBar;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature has to run before any content is set, so the window setup comes
		// ahead of super.onCreate and setContentView.
		setFullScreenActivity();		
		super.onCreate(savedInstanceState);
		mContext = getContextActivity();
		cameraConfigure = new CameraConfigure();
		socketController = new SocketController();
		// Listeners are registered before native initialisation starts, so an early streaming
		// result or connection loss already reaches this activity.
		StreamingController.shareInstance().setStreamingListener(this);
		SocketManager.shareInstance().setListenerLostConnection(mContext);	
		// Runs on its own thread; the layout and views below are set up without waiting for it.
		initNativeGstreamer();
		Log.e(TAG, "GStreamerSurfaceView.mediaHeight = " + GStreamerSurfaceView.mediaHeight);
		// The layout depends on whether mediaHeight equals AppConfig.HEIGHT_169 or
		// AppConfig.HEIGHT_43; for any other height no layout is set here.
		switch (GStreamerSurfaceView.mediaHeight) {
			case AppConfig.HEIGHT_169:
				setContentView(R.layout.activity_streaming_layout_option_two);
				Log.w(TAG, "activity_streaming_layout_option_two");
				break;
			case AppConfig.HEIGHT_43:
				setContentView(R.layout.activity_streaming_layout_option_one);
				Log.w(TAG, "activity_streaming_layout_option_one");
				break;
			
			default:
				break;
		}
		// Views must be bound before the remote-pad and main listeners are attached, because those
		// methods dereference the fields found here.
		onInitViewWidget();
		onInitViewWidgetLayoutRemote();
		onAddListenerLayoutRemote();
		onAddTouchLayoutRemote();		
		onAddListener();
	}

	/**
	 * Each pad button sends its own remote command constant through remoteKey.
	 */
	private void onAddListenerLayoutRemote() {
		imgControlEnter.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				remoteKey(AppConfig.CLIENT_SOCKET_REQUEST_REMOTE_CENTER);
			}
		});
		controlRight.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				remoteKey(AppConfig.CLIENT_SOCKET_REQUEST_REMOTE_RIGHT);
			}
		});
		controlLeft.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				remoteKey(AppConfig.CLIENT_SOCKET_REQUEST_REMOTE_LEFT);
				
			}
		});
		controlDown.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				remoteKey(AppConfig.CLIENT_SOCKET_REQUEST_REMOTE_DOWN);
				
			}
		});
		controlUp.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				remoteKey(AppConfig.CLIENT_SOCKET_REQUEST_REMOTE_UP);
			}
		});
	}

	/**
	 * Gives press feedback only. The enter key swaps its own image, while the four arrows swap the
	 * shared imgControlMain image to their pressed picture and back to control_normal. Each
	 * listener returns false, so the click listeners still fire.
	 */
	private void onAddTouchLayoutRemote() {
		imgControlEnter.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					imgControlEnter.setImageResource(R.drawable.center_btn_touch);
					break;
				case MotionEvent.ACTION_UP:
					imgControlEnter.setImageResource(R.drawable.center_btn);
					break;
				default:
					break;
				}
				return false;
			}
		});
		controlRight.setOnTouchListener(new View.OnTouchListener() {
						
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					imgControlMain.setImageResource(R.drawable.control_right_touch);
					break;
				case MotionEvent.ACTION_UP:
					imgControlMain.setImageResource(R.drawable.control_normal);
					break;
				default:
					break;
				}
				return false;
			}
		});
		controlLeft.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					imgControlMain.setImageResource(R.drawable.control_left_touch);
					break;
				case MotionEvent.ACTION_UP:
					imgControlMain.setImageResource(R.drawable.control_normal);
					break;
				default:
					break;
				}
				return false;
			}
		});
		controlUp.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					imgControlMain.setImageResource(R.drawable.control_up_touch);
					break;
				case MotionEvent.ACTION_UP:
					imgControlMain.setImageResource(R.drawable.control_normal);
					break;
				default:
					break;
				}
				return false;
			}
		});
		controlDown.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					imgControlMain.setImageResource(R.drawable.control_down_touch);
					break;
				case MotionEvent.ACTION_UP:
					imgControlMain.setImageResource(R.drawable.control_normal);
					break;
				default:
					break;
				}
				return false;
			}
		});
	}

	/**
	 * The pad's views are looked up inside layout_remote, so the ids only need to be unique within
	 * that included layout.
	 */
	private void onInitViewWidgetLayoutRemote() {
		viewRemote = findViewById(R.id.layout_remote);
		imgControlMain = (ImageView)viewRemote.findViewById(R.id.img_control_main);
		imgControlEnter = (ImageView)viewRemote.findViewById(R.id.img_enter);
		controlRight = (FontViewUtil)viewRemote.findViewById(R.id.tv_right);
		controlLeft = (FontViewUtil)viewRemote.findViewById(R.id.tv_left);
		controlUp = (FontViewUtil)viewRemote.findViewById(R.id.tv_up);
		controlDown = (FontViewUtil)viewRemote.findViewById(R.id.tv_down);
	}

	/**
	 * Switches between the remote pad and the settings button and re-applies the same immersive
	 * flags in both cases. When the pad is shown, mainLayout is disabled so its click and touch
	 * listeners do nothing and a tap cannot open the option panel under the pad.
	 */
	private void showRemoteLayout(final boolean isShow) {
		runOnUiThread(new Runnable() {
			public void run() {
				if (isShow) {
					btnBackShowSetting.setVisibility(View.VISIBLE);
					btnShowSetting.setVisibility(View.GONE);
					isShowLayoutRemote = true;
					viewRemote.setVisibility(View.VISIBLE);
					getWindow()
					.getDecorView()
					.setSystemUiVisibility(
							View.SYSTEM_UI_FLAG_LAYOUT_STABLE
									| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
									| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
									| View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
					mainLayout.setEnabled(false);
				} else {
					btnBackShowSetting.setVisibility(View.GONE);
					btnShowSetting.setVisibility(View.VISIBLE);
					getWindow()
					.getDecorView()
					.setSystemUiVisibility(
							View.SYSTEM_UI_FLAG_LAYOUT_STABLE
									| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
									| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
									| View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
					mainLayout.setEnabled(true);
					btnShowSetting.setImageResource(R.drawable.ic_setting_ip);
					isShowLayoutRemote = false;
					viewRemote.setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 * Them listener vao cac doi tuong
	 */
	private void onAddListener() {
		// Starts the capture button with photo/video press feedback; remoteRecord swaps in record
		// feedback while recording runs.
		addTouchHasBackground(false);
		// The empty listener makes the option panel clickable, so it consumes its own taps.
		rlayoutOption.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			}
		});
		viewSeekBarMode.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Log.w(TAG, "touch layout view seekbar mode");
			}
		});
		// A tap on the stream area shows or hides the option panels through showOption.
		mainLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showOption();
			}
		});
		// On each touch-down the system bars are hidden again, since they reappear after user
		// interaction; returning false lets the click still happen.
		mainLayout.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						hideSystemUI();
					} 
					break;
				case MotionEvent.ACTION_UP:
					break;
				default:
					break;
				}
				return false;
			}
		});
		// An open settings panel is closed first; the gallery fragment opens only if the image
		// folder has files.
		imgGallery.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				if (layoutShowSetting.getVisibility() == View.VISIBLE) {
					showOption();
				}
				if (LoadImageController.hasFilesInFolderImage()) {
					addFragmentViewImage();
				}
			}
		});
		// Feedback is reset to the photo/video icons first. In video mode, remoteRecord's start
		// branch then installs record feedback in place of it.
		imvCapturePhoto.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				addTouchHasBackground(false);
				if (isCapture) {
					captureImageFromNHVCAM();
				} else if (isBeginRecord) {
					remoteRecord();
				}
			}
		});
		// Switches between photo and video mode by swapping both button icons and flags, and
		// resets the capture button to its photo size.
		imvRecordVideo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
					resetDimenCapture();
				if (isCapture) {
					isCapture = false;
					isBeginRecord = true;
					imvCapturePhoto.setImageResource(R.drawable.ic_videocam_white_48dp);
					imvRecordVideo.setImageResource(R.drawable.ic_photo_camera_white_48dp);
				} else {
					imvCapturePhoto.setImageResource(R.drawable.ic_photo_camera_white_48dp);
					imvRecordVideo.setImageResource(R.drawable.ic_videocam_white_48dp);
					isCapture = true;
					isBeginRecord = false;
				}
				
			}
		});
		// The pressed icon shown depends on the mode the button will switch to.
		imvRecordVideo.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					if (isCapture) {
						imvRecordVideo.setImageResource(R.drawable.ic_videocam_blue_grey_300_48dp);
					} else {
						imvRecordVideo.setImageResource(R.drawable.ic_photo_camera_blue_grey_300_48dp);
					}
					break;
				case MotionEvent.ACTION_UP:
					if (isCapture) {
						imvRecordVideo.setImageResource(R.drawable.ic_videocam_white_48dp);
					} else {
						imvRecordVideo.setImageResource(R.drawable.ic_photo_camera_white_48dp);
					}
					break;
				default:
					break;
				}
				return false;
			}
		});
		// While the remote pad is shown, this button closes it and tells the device to leave
		// remote mode; otherwise it hides itself and opens the settings panel.
		btnShowSetting.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isShowLayoutRemote) {
					showLayoutCapture(true);
					showRemoteLayout(false);
					remoteKey(AppConfig.CLIENT_SOCKET_REQUEST_REMOTE_EXIT);
				} else {
					btnShowSetting.setVisibility(View.GONE);
					showLayoutOptionCamera(true);
				}
			}
		});
		// Same exit path as the settings button, available only while the remote pad is showing.
		btnBackShowSetting.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isShowLayoutRemote) {
					showLayoutCapture(true);
					showRemoteLayout(false);
					remoteKey(AppConfig.CLIENT_SOCKET_REQUEST_REMOTE_EXIT);
				}
			}
		});
		// Empty item strings are ignored. Otherwise the item text is mapped to an index by
		// CameraConfigure.getIndexAWB, cached, and sent as an AWB configure request.
		mWheelViewAWB.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
	        @Override
	        public void onSelected(int selectedIndex, String item) {
	        	if (item.compareTo("") != 0) {
	        		int index = CameraConfigure.getIndexAWB(item);
	        		cameraConfigure.setAwb(index);
	        		sendConfigureCamera(AppConfig.REQUEST_CONFIG_AWB, index);
	        		CameraConfigure.shareInstance().setAwb(index);
				}
	        }
		});
		// Same flow as AWB, using getIndexEX and the EX request.
		mWheelViewEX.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
	        @Override
	        public void onSelected(int selectedIndex, String item) {
	        	if (item.compareTo("") != 0) {
	        		int index = CameraConfigure.getIndexEX(item);
	        		cameraConfigure.setEx(index);
	        		sendConfigureCamera(AppConfig.REQUEST_CONFIG_EX, index);
	        		CameraConfigure.shareInstance().setEx(index);
				}
	        }
		});
	}

	/**
	 * Sets the capture button's width and height to dimen_ic_capture through its live layout
	 * params.
	 */
	private void resetDimenCapture() {
		int dimen = mContext.getResources().getDimensionPixelSize(R.dimen.dimen_ic_capture);
		imvCapturePhoto.getLayoutParams().width = dimen;
		imvCapturePhoto.getLayoutParams().height = dimen;
	}
	
	/**
	 * Toggles recording. The stop branch runs when isRecordVideo is true and the start branch
	 * otherwise.
	 */
	private void remoteRecord() {
		if (isRecordVideo) {
			// Stop branch: the UI returns to the idle video state, and the timer is removed before
			// native recording stops.
			resetDimenCapture();
			imvRecordVideo.setEnabled(true);
			btnShowTimeRecord.setVisibility(View.GONE);
			imvCapturePhoto.setImageResource(R.drawable.ic_videocam_white_48dp);
			isRecordVideo = false;
			handler.removeCallbacks(updateTimeRecord);
			clickStopRecordVideo();
			// On Honeycomb and later, Glide loads a bitmap from the new video file at
			// pathVideoRecord. Both callbacks hide the spinner and show the gallery with its play
			// overlay, and returning false lets Glide still set the image or error drawable.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				Glide
				.with(mContext)
				.load(pathVideoRecord)
				.asBitmap()
				.thumbnail(0.1f)
				.error(R.drawable.empty_photo)
				.listener(new RequestListener<String, Bitmap>() {

					@Override
					public boolean onException(Exception e, String model,
							Target<Bitmap> target, boolean isFirstResource) {
						progressBarLoadImageThumbnail.setVisibility(View.GONE);
						imgGallery.setVisibility(View.VISIBLE);
						imgPlayCircle.setVisibility(View.VISIBLE);
						return false;
					}

					@Override
					public boolean onResourceReady(Bitmap resource,
								String model, Target<Bitmap> target,
									boolean isFromMemoryCache, boolean isFirstResource) {
						progressBarLoadImageThumbnail.setVisibility(View.GONE);
						imgGallery.setVisibility(View.VISIBLE);
						imgPlayCircle.setVisibility(View.VISIBLE);
						return false;
					}
				})
				.into(imgGallery);
			} else {
				// On older versions a fixed placeholder drawable is shown instead of a frame from
				// the video.
				imgGallery.setVisibility(View.VISIBLE);
				progressBarLoadImageThumbnail.setVisibility(View.GONE);
				imgPlayCircle.setVisibility(View.VISIBLE);
				Glide
				.with(mContext)
				.load(R.drawable.item_image_video_load)
				.asBitmap()
				.thumbnail(0.1f)
				.error(R.drawable.empty_photo)
				.into(imgGallery);
			}
			
		} else {
			// Start branch: the capture button grows to dimen_ic_record and becomes the stop
			// button, and a spinner replaces the thumbnail while recording runs.
			int dimen = mContext.getResources().getDimensionPixelSize(R.dimen.dimen_ic_record);
			imvCapturePhoto.getLayoutParams().width = dimen;
			imvCapturePhoto.getLayoutParams().height = dimen;
			imgGallery.setVisibility(View.GONE);
			imgPlayCircle.setVisibility(View.GONE);
			progressBarLoadImageThumbnail.setVisibility(View.VISIBLE);
			isRecordVideo = true;
			imvRecordVideo.setEnabled(false);
			btnShowTimeRecord.setVisibility(View.VISIBLE);
			imvCapturePhoto.setImageResource(R.drawable.ic_record_video_normal);
			// Record press feedback replaces photo/video feedback until the next
			// addTouchHasBackground(false).
			addTouchHasBackground(true);
			btnShowTimeRecord.setText("00:00:00");
			handler = new Handler();
			// startTime is set before the first post so that the first display reads near zero.
			startTime = SystemClock.uptimeMillis();  
			handler.postDelayed(updateTimeRecord, 0);
			// The file path is kept in pathVideoRecord, because the stop branch loads the
			// thumbnail from it after native recording ends.
			pathVideoRecord = FileUtils.getFormatSaveVideo();				
			// The button stays disabled until updateTimeRecord shows 3 seconds, so a stop cannot
			// follow the start at once.
			imvCapturePhoto.setEnabled(false);
			clickStartRecordVideo(pathVideoRecord);
		}
	}
	/**
	 * them touch
	 * @param isAdd
	 */
	private void addTouchHasBackground(boolean isAdd) {
		// true installs record-button feedback (touch/normal images); false installs feedback that
		// picks the photo or video icon from isCapture.
		if (isAdd) {
			imvCapturePhoto.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						imvCapturePhoto.setImageResource(R.drawable.ic_record_video_touch);
						break;
					case MotionEvent.ACTION_UP:
						imvCapturePhoto.setImageResource(R.drawable.ic_record_video_normal);
						break;
					default:
						break;
					}
					return false;
				}
			});
		} else {
			imvCapturePhoto.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						if (isCapture) {
							imvCapturePhoto.setImageResource(R.drawable.ic_photo_camera_blue_grey_300_48dp);
						} else {
							imvCapturePhoto.setImageResource(R.drawable.ic_videocam_blue_grey_300_48dp);
						}		
						break;
					case MotionEvent.ACTION_UP:
						if (isCapture) {
							imvCapturePhoto.setImageResource(R.drawable.ic_photo_camera_white_48dp);
						} else {
							imvCapturePhoto.setImageResource(R.drawable.ic_videocam_white_48dp);
						}
						break;
					default:
						break;
					}
					return false;
				}
			});
		}
	}

	

	/**
	 * Adds the gallery fragment over the stream with the tag "fromStreaming" and puts it on the
	 * back stack; onBackPressed removes it through removeCurrentFragment.
	 */
	private void addFragmentViewImage() {
		Fragment fragment = new FragmentSlideImageDetail();
		FragmentManager fragmentManager = ActivityLiveStreaming.this.getSupportFragmentManager();  
	    fragmentManager.beginTransaction()
	    		.setCustomAnimations(R.anim.slide_in_left,0,0, R.anim.slide_out_left)	    	
	            .add(R.id.container_fragment_streaming,fragment, "fromStreaming")  
	            .addToBackStack(null)  
	            .commit();	
	}

	private void onInitViewWidget() {
		mainLayout = (RelativeLayout)findViewById(R.id.main_layout);
		btnShowTimeRecord = (TextView) findViewById(R.id.btShowTimeRecord);
		btnShowTimeRecord.setVisibility(View.GONE);
		imvCapturePhoto = (ImageButton) findViewById(R.id.imv_capture);
		imvRecordVideo = (ImageButton) findViewById(R.id.imv_video);
		imgGallery = (ImageView) findViewById(R.id.img_gallery);
		imgPlayCircle = (ImageView) findViewById(R.id.img_play_circle_streaming);		
		imgGallery.setVisibility(View.VISIBLE);
		rlayoutOption = (RelativeLayout)findViewById(R.id.layout_capture_record);
		videoWaitingProgressbar = (ProgressWheel) findViewById(R.id.progressBar1);
		progressBarLoadImageThumbnail = (ProgressBar)findViewById(R.id.progressBar_load_image);
		// The thumbnail is loaded before the surface callback is added; it needs imgGallery,
		// imgPlayCircle and the spinner bound above.
		setImageThumbnail();
		sv = (SurfaceView) findViewById(R.id.surface_video);
		SurfaceHolder sh = sv.getHolder();
		// Registering the callback here makes surfaceCreated hand the Surface to native code once
		// it exists.
		sh.addCallback(this);
		animAlpha = AnimationUtils.loadAnimation(this, R.anim.anim_alpha);
		
		btnShowSetting = (ImageButton) findViewById(R.id.btn_setting);
		btnBackShowSetting = (ImageButton) findViewById(R.id.btn_back_seting);
		layoutShowSetting = (LinearLayout)findViewById(R.id.layoutSetting);		
		// Hides the settings panel; showLayoutOptionCamera applies the change later through a
		// posted runnable.
		showLayoutOptionCamera(false);
		
		lyShowSeekBarMode = (LinearLayout)findViewById(R.id.showSeekBar);
		lyShowContentChangeMode = (LinearLayout)findViewById(R.id.layout_show_content_config);
		viewSeekBarMode = findViewById(R.id.includeSeekBar);
	 	seekBarMode = (VerticalSeekBar)viewSeekBarMode.findViewById(R.id.seekBarVertical);

		tvModeLabel = (TextView) findViewById(R.id.tv_label_config);
		tvModeValue = (TextView) findViewById(R.id.tv_value_config);

	    lyShowWheelAWB = (LinearLayout)findViewById(R.id.showWheelViewAWB);
		mWheelViewAWB = (WheelView)findViewById(R.id.includeWheelViewAWB).findViewById(R.id.wheel_view_awb);
		// Both wheels get offset 2 and their item lists from the CameraConfigure arrays before
		// their first selection is set.
		mWheelViewAWB.setOffset(2);
		mWheelViewAWB.setItems(Arrays.asList(CameraConfigure.LIST_MODE_AWB_WHEEL));

		lyShowWheelEX = (LinearLayout)findViewById(R.id.showWheelViewEX);
		mWheelViewEX = (WheelView)findViewById(R.id.includeWheelViewEX).findViewById(R.id.wheel_view_ex);
		mWheelViewEX.setOffset(2);
		mWheelViewEX.setItems(Arrays.asList(CameraConfigure.LIST_MODE_EX_WHEEL));
		// Initial wheel positions come from the shared CameraConfigure values.
		mWheelViewAWB.setSelection(CameraConfigure.shareInstance().getAwb());
		mWheelViewEX.setSelection(CameraConfigure.shareInstance().getEx());
		paramsPhoto = (RelativeLayout.LayoutParams) imvCapturePhoto.getLayoutParams();
		paramsVideo = (RelativeLayout.LayoutParams) imvRecordVideo.getLayoutParams();
	}

	private void setFullScreenActivity() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// FLAG_LAYOUT_NO_LIMITS lets the window extend past the screen decorations, so the stream
		// can fill the display.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_FULLSCREEN);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			hideSystemUI();
		}	
	}

	/**
	 * The three init steps run in order on a worker thread: native class init, GStreamer.init with
	 * this context, then pipeline creation. Any exception finishes the activity.
	 */
	private void initNativeGstreamer() {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					nativeClassInit();
					GStreamer.init(mContext);
					StreamingController.shareInstance().initGstreamerPipeline();
				} catch (Exception e) {
					finish();
				}
			}
		}).start();		
	}

	private Context getContextActivity() {
		return this;
	}

	@SuppressLint("NewApi")
	public void hideProgressbar() {
		runOnUiThread(new Runnable() {
			public void run() {
				Log.i(TAG, "hideProgressbar");
				videoWaitingProgressbar.setVisibility(View.GONE);
				Log.i(TAG, videoWaitingProgressbar.getVisibility() + "");
				optionMenuShowAble = true;
				showLayoutCapture(true);
				btnShowSetting.setVisibility(View.VISIBLE);
			}
		});
	}

	/**
	 * Gate for showOption; only hideProgressbar sets it to true.
	 */
	private boolean optionMenuShowAble;

	/**
	 * Does nothing until hideProgressbar has run, which only happens after the streaming result
	 * code STREAMING_TASK_SUCCESS.
	 */
	private void showOption() {
		runOnUiThread(new Runnable() {
			public void run() {
				if (optionMenuShowAble) {
					// When settings are open, the tap closes them and brings the capture panel
					// back.
					if (layoutShowSetting.getVisibility() == View.VISIBLE) {
						if (rlayoutOption.getVisibility() == View.VISIBLE) {
							showLayoutCapture(true);
						}
						layoutShowSetting.setVisibility(View.GONE);
						btnShowSetting.setVisibility(View.VISIBLE);
					} else {
						// Both checks run in order on the UI thread, where showLayoutCapture
						// applies at once. A hidden panel is therefore shown and then hidden
						// again, and in this branch the capture panel always ends hidden.
						if (rlayoutOption.getVisibility() == View.GONE) {
							showLayoutCapture(true);
						}
						btnShowSetting.setVisibility(View.VISIBLE);
						if (rlayoutOption.getVisibility() == View.VISIBLE) {
							showLayoutCapture(false);
						}						
						// The seek bar and both wheel panels are also closed, so no setting editor
						// stays open.
						showLayoutSeekbarContent(false);
						showLayoutWheelViewAWB(false);
						showLayoutWheelViewEX(false);
					}
				}
			}
		});
	}
	
	/**
	 * Posts the change through runOnUiThread, so any thread can call it; on the UI thread it
	 * applies at once.
	 */
	private void showLayoutCapture(boolean isShow) {
		final int visibility = isShow ? View.VISIBLE : View.GONE;
		runOnUiThread(new Runnable() {
			public void run() {
				rlayoutOption.setVisibility(visibility);
			}
		});
	}

	/**
	 * The first entry of the local file list becomes the thumbnail; a name containing ".mp4" shows
	 * the play overlay. With an empty list the spinner and overlay are hidden.
	 */
	private void setImageThumbnail() {
		LoadImageController loadImageController = new LoadImageController(mContext);
		ArrayList<ImageDetail> listImage = loadImageController.getListFileLocal();
		if (listImage.size() != 0 && listImage != null) {
			ImageDetail imageDetail = listImage.get(0);
			pathImage = imageDetail.getPathFile();
			Log.d(TAG, "TCPSocket IMG load thumbnail first: " + pathImage);
			Glide.with(mContext).load(pathImage).asBitmap().thumbnail(0.1f).error(R.drawable.empty_photo).into(imgGallery);
			if (imageDetail.getNameFile().contains(".mp4")) {
				imgPlayCircle.setVisibility(View.VISIBLE);
			} else {
				imgPlayCircle.setVisibility(View.GONE);
			}
		} else {
			progressBarLoadImageThumbnail.setVisibility(View.GONE);
			imgPlayCircle.setVisibility(View.GONE);
			Log.d(TAG, "IMG load thumbnail first null ");
		}
	}
	
	/**
	 * The full path is external storage root, plus PATH_FOLDER_NHV_CAM, plus the name the device
	 * reported. Only if that file exists is the thumbnail replaced and the capture button
	 * re-enabled, on the UI thread.
	 */
	private void setImageThumbnailDownload(String nameIMG) {
		String path = Environment.getExternalStorageDirectory()
				.getPath() + LoadImageController.PATH_FOLDER_NHV_CAM;
		File file = new File(path + nameIMG);
		if (file.exists()) {
			pathImage = file.getAbsolutePath();
			Log.d(TAG, "load thumbnail " + pathImage);
			runOnUiThread(new Runnable() {
				public void run() {
					showThumbnailUI(true);
					try {
						Glide
						.with(mContext)
						.load(pathImage)
						.asBitmap().thumbnail(0.1f)
						.animate(AnimatorCustom.getAnimator())
						.error(R.drawable.empty_photo)
						.into(imgGallery);
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					imvCapturePhoto.setEnabled(true);
				}
			});
		} else {
			imgGallery.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * false is the busy state: capture is disabled and the thumbnail is swapped for the spinner.
	 * true shows the thumbnail without the play overlay, because a new capture is a photo.
	 */
	private void showThumbnailUI(boolean isShow) {
		if (isShow) {
			imgPlayCircle.setVisibility(View.GONE); 
			imgGallery.setVisibility(View.VISIBLE);
		} else {
			imvCapturePhoto.setEnabled(false);
			imgPlayCircle.setVisibility(View.GONE);
			imgGallery.setVisibility(View.GONE);
			progressBarLoadImageThumbnail.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Hides the thumbnail and disables capture until the image has been downloaded. Only a
	 * response code of 1 starts the download; any other code or an error shows them again.
	 */
	private void captureImageFromNHVCAM() {
		showThumbnailUI(false);
		// The socket reply arrives off the UI thread; saveImageDidCapture and showCaptureAgain
		// both post their UI changes.
		socketController.eScopeCapture(AppConfig.CLIENT_SOCKET_REQUEST_CAPTURE, 
				new Response.ResultListener<ImageResponse>() {
			@Override
			public void onResponse(ImageResponse response) {
				if (response.getResponse() == AppConfig.TCP_SOCKET_STATUS_CAPTURE_SUCCESS) {
					saveImageDidCapture(response.getNameImage());
				} else {
					showCaptureAgain();
				}
			}
		}, new Response.ErrorListener<String>() {
			@Override
			public void onError(String error) {
				showToast(getResources().getString(R.string.error_connect_server_failure));
				showCaptureAgain();
			}
		});
	}

	/**
	 * After a failed capture or download: the spinner stops, the last thumbnail shows again and
	 * the capture button is enabled.
	 */
	private void showCaptureAgain() {
		runOnUiThread(new Runnable() {
			public void run() {
				progressBarLoadImageThumbnail.setVisibility(View.GONE);
				showThumbnailUI(true);
				imvCapturePhoto.setEnabled(true);
			}
		});
	}

	/**
	 * Fills UrlModel.DOWNLOAD_FILE_URL with the current server address and image name, downloads
	 * the file, and then updates the thumbnail. A download error restores the capture panel and
	 * button and shows a long toast.
	 */
	private void saveImageDidCapture(final String nameIMG) {
		final String url = String.format(UrlModel.DOWNLOAD_FILE_URL, AppController.shareInstance().getServerAddress(), nameIMG);
		Log.w(TAG, "link download image = " + url);
		HttpController.downloadImageAsync(url, new HttpController.RequestResult() {
			
			@Override
			public void onComplete(Object object) {
				String path = (String) object;
				Log.w(TAG, "saved image with path is " + path);
				setImageThumbnailDownload(nameIMG);
				// The same URL is used again to delete the file from the device after a delay.
				reportDownloadComplete(url);
			}
			@Override
			public void onComplete(Object listObject, Object mapObject) {
			}
			@Override
			public void onError(String error) {
				showLayoutCapture(true);
				showCaptureAgain();
				Toast.makeText(
						mContext,
						getResources().getString(
								R.string.label_download_iamge_failed),
								Toast.LENGTH_LONG).show();
			}
		});
	}
	private void reportDownloadComplete(final String url) {
		// 5 * 1000 ms; the timer ticks each second but only onFinish acts, so the delete request
		// goes out about 5 s after the download completes.
		int TIME_OUT_DELETE_IMAGE = 5*1000; // 5s
		new CountDownTimer(TIME_OUT_DELETE_IMAGE,1000) {
			
			@Override
			public void onTick(long millisUntilFinished) {
				
			}
			
			@Override
			public void onFinish() {
				// Every result of the delete is ignored, so a failed delete leaves the file on the
				// device silently.
				HttpController controller = new HttpController();
				controller.deleteOneFile(url, new HttpController.RequestResult() {
					
					@Override
					public void onError(String error) {
						
					}
					
					@Override
					public void onComplete(Object object) {
						
					}
					
					@Override
					public void onComplete(Object listObject, Object mapObject) {
						
					}
				});
			}
		}.start();
	}

	/**
	 * Posts to the UI thread because socket and HTTP callbacks call it from other threads.
	 */
	private void showToast(final String title) {
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				Toast.makeText(ActivityLiveStreaming.this, title, Toast.LENGTH_SHORT).show();
			}
		});
	}

	@SuppressLint("NewApi")
	private void hideSystemUI() {
		// Sticky immersive mode with the status and navigation bars hidden; the bars come back
		// briefly on a swipe and hide again without app code.
		getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE 
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                | View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
	}
	
	/**
	 * Each show builds a new progress dialog and keeps it in remoteDialog; hide dismisses that
	 * stored dialog, so a hide must follow a show.
	 */
	private void remoteDialogWait(boolean isShow, String message) {
		if (isShow) {
			remoteDialog = DDialogUtil.createProgressDialog(mContext, null, message,
					false, true, null);
			remoteDialog.show();
		} else {
			remoteDialog.dismiss();
		}
		
	}

	private int getRealValueSeekBarGlobal(int value) {
		// Example for contrast (min -100, step 1): a value of 20 gives progress (20 + 100) / 1 =
		// 120 on a bar whose max is 200.
		return (value - minSeekBar) / stepSeekBar;
	}
	
	/**
	 * Called from the layout through android:onClick on the setting buttons. Each range is set on
	 * the seek bar before the value request, so the reply is mapped with the new range. For ISO,
	 * 0..500 with step 1 gives max 500.
	 */
	public void cellClick(View view) {

		ImageButton tvItemOption = (ImageButton) findViewById(view.getId());
		switch (tvItemOption.getId()) {
		case R.id.btn_back:
			showOption();
			// Back leaves for Wi-Fi settings only in Wi-Fi mode; in USB tethering mode it only
			// shows a toast.
			switch (AppController.shareInstance().getModeConnect()) {
			case AppConfig.MODE_WIFI:
				switchActivitySettingWifi();
				break;
			case AppConfig.MODE_USB_TETHERING:
				showToast(getResources().getString(R.string.app_use_mode_usb));
				break;
			default:
				break;
			}
			break;
		case R.id.btn_brightness:
			stepSeekBar = 1;
			maxSeekBar = 100;
			minSeekBar = 0;
			seekBarMode.setMax((maxSeekBar - minSeekBar) / stepSeekBar);					
			getValueSingleCamera(AppConfig.CAMERA_TAB_BRIGHTNESS,AppConfig.REQUEST_CONFIG_BRIGHTNESS,CameraConfigure.LABEL_MODE_BRIGHTNESS);
			break;
		case R.id.btn_contrast:
			stepSeekBar = 1;
			maxSeekBar = 100;
			minSeekBar = -100;
			seekBarMode.setMax((maxSeekBar - minSeekBar) / stepSeekBar);					
			getValueSingleCamera(AppConfig.CAMERA_TAB_CONTRAST,AppConfig.REQUEST_CONFIG_CONTRAST,CameraConfigure.LABEL_MODE_CONTRAST);
			break;
		case R.id.btn_sharpness:
			stepSeekBar = 1;
			maxSeekBar = 100;
			minSeekBar = -100;
			seekBarMode.setMax((maxSeekBar - minSeekBar) / stepSeekBar);					
			getValueSingleCamera(AppConfig.CAMERA_TAB_SHARP,AppConfig.REQUEST_CONFIG_SHARP,CameraConfigure.LABEL_MODE_SHARPNESS);
			break;
		case R.id.btn_ex:
			showLayoutWheelViewEX(true);
			showLayoutOptionCamera(false);
			getValueSingleCameraWheel(AppConfig.CAMERA_TAB_EX);
			break;	
		case R.id.btn_awb:
			showLayoutWheelViewAWB(true);
			showLayoutOptionCamera(false);
			getValueSingleCameraWheel(AppConfig.CAMERA_TAB_AWB);
			break;	
		case R.id.btn_iso:
			stepSeekBar = 1;
			minSeekBar = 0;
			maxSeekBar = 500;
			seekBarMode.setMax((maxSeekBar - minSeekBar) / stepSeekBar);					
			getValueSingleCamera(AppConfig.CAMERA_TAB_ISO,AppConfig.REQUEST_CONFIG_ISO,CameraConfigure.LABEL_MODE_ISO);
			break;			
		case R.id.btn_remote:
			openRemote(AppConfig.CLIENT_SOCKET_REQUEST_REMOTE_OPEN);
			break;	
		default:
			
			break;
		}
	}
	private void switchActivitySettingWifi() {
		// The navigation goes through msHandler, so it runs on the main looper whichever thread
		// calls this.
		msHandler.sendEmptyMessage(0);		
	}
	private void sendConfigureCamera(String xml, int value) {
		// Success is silent; a refusal and a connection error give different toasts.
		socketController.eScopeCameraConfigure(xml, value, new Response.Listener() {	
			
			@Override
			public void onSuccess() {
			}

			@Override
			public void onFailure() {
				showToast(getResources().getString(R.string.error_config_failure));
			}
		}, new Response.ErrorListener<String>() {

			@Override
			public void onError(String error) {
				showToast(getResources().getString(R.string.error_connect_server_failure));
			}
		});
	}
	private void getValueSingleCamera(final String attributeValue, final String request, final String label) {
		// The response object itself is not read. Once the reply arrives, the displayed value is
		// taken from the shared CameraConfigure field that matches attributeValue.
		socketController.eScopeGetSingleValueCamera(AppConfig.REQUEST_GET_VALUE_SINGLE_CAMERA, attributeValue, 
				new Response.ResultListener<CameraModeResponse>() {
			
			@Override
			public void onResponse(CameraModeResponse response) {
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						int value = 0;
						if (attributeValue.compareTo(AppConfig.CAMERA_TAB_ISO) == 0) {
							value = CameraConfigure.shareInstance().getIso();
						} else if (attributeValue.compareTo(AppConfig.CAMERA_TAB_CONTRAST) == 0) {
							value = CameraConfigure.shareInstance().getContrast();
						} else if (attributeValue.compareTo(AppConfig.CAMERA_TAB_BRIGHTNESS) == 0) {
							value = CameraConfigure.shareInstance().getBrightness();
						} else if (attributeValue.compareTo(AppConfig.CAMERA_TAB_SHARP) == 0) {
							value = CameraConfigure.shareInstance().getSharpness();
						} else if (attributeValue.compareTo(AppConfig.CAMERA_TAB_AWB) == 0) {
							value = CameraConfigure.shareInstance().getAwb();
						} else if (attributeValue.compareTo(AppConfig.CAMERA_TAB_EX) == 0) {
							value = CameraConfigure.shareInstance().getEx();
						}
						// Example: brightness 40 with min 0 and step 1 sets progress 40.
						seekBarMode.setProgress(getRealValueSeekBarGlobal(value));
						// Attaches listeners bound to this label and request, which replace those
						// of any setting opened before.
						addListenerSeekBar(label, request, value);
					}
				});
			}
		}, new Response.ErrorListener<String>() {

			@Override
			public void onError(String error) {
				showToast(getResources().getString(R.string.error_connect_server_failure));		
			}
		});
	}

	private void getValueSingleCameraWheel(final String attributeValue) {
		socketController.eScopeGetSingleValueCamera(AppConfig.REQUEST_GET_VALUE_SINGLE_CAMERA, attributeValue, 
				new Response.ResultListener<CameraModeResponse>() {
			
			@Override
			public void onResponse(CameraModeResponse response) {
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						// The cached index is moved by one before it becomes the wheel selection.
						if (attributeValue.compareTo(AppConfig.CAMERA_TAB_AWB) == 0) {
							mWheelViewAWB.setSelection(CameraConfigure.shareInstance().getAwb() + 1);  
						} else if (attributeValue.compareTo(AppConfig.CAMERA_TAB_EX) == 0) {
							mWheelViewEX.setSelection(CameraConfigure.shareInstance().getEx() + 1);
						}
					}
				});
			}
		}, new Response.ErrorListener<String>() {

			@Override
			public void onError(String error) {
			}
		});
	}
	private void remoteKey(String param) {
		// The wait dialog is shown before the request and dismissed as soon as eScopeRemoteKey
		// returns. A refusal shows remote_busy, and connection errors are ignored.
		remoteDialogWait(true, getResources().getString(R.string.dialog_remote_waiting_handle));
		socketController.eScopeRemoteKey(param, new Response.Listener() {
			
			@Override
			public void onSuccess() {
			}
			
			@Override
			public void onFailure() {
				showToast(getResources().getString(R.string.remote_busy));
			}
		}, new Response.ErrorListener<String>() {

			@Override
			public void onError(String error) {
			}
		});
		remoteDialogWait(false, "");
	}
	/**
	 * When the device accepts, the option panels close, the capture panel hides and the remote pad
	 * appears; a refusal shows remote_busy.
	 */
	private void openRemote(String param) {
		remoteDialogWait(true, getResources().getString(R.string.dialog_remote_waiting_handle));
		socketController.eScopeOpenRemote(param, new Response.Listener() {
			
			@Override
			public void onSuccess() {
				showOption();
				showLayoutCapture(false);
				showRemoteLayout(true);
			}
			
			@Override
			public void onFailure() {
				showToast(getResources().getString(R.string.remote_busy));
			}
		}, new Response.ErrorListener<String>() {

			@Override
			public void onError(String error) {
			}
		});
		remoteDialogWait(false, "");
	}
	private void showLayoutWheelViewAWB(final boolean isShow) {
		runOnUiThread(new Runnable() {
			public void run() {
				if (isShow) {
					lyShowWheelAWB.setVisibility(View.VISIBLE);
				} else {
					lyShowWheelAWB.setVisibility(View.GONE);
				}
			}
		});
	}
	private void showLayoutWheelViewEX(final boolean isShow) {
		runOnUiThread(new Runnable() {
			public void run() {
				if (isShow) {
					lyShowWheelEX.setVisibility(View.VISIBLE);
				} else {
					lyShowWheelEX.setVisibility(View.GONE);
				}
			}
		});
	}
	/**
	 * The value header and the seek bar are always shown or hidden together.
	 */
	private void showLayoutSeekbarContent(final boolean isShow) {
		runOnUiThread(new Runnable() {
			public void run() {
				if (isShow) {
					lyShowContentChangeMode.setVisibility(View.VISIBLE);
					lyShowSeekBarMode.setVisibility(View.VISIBLE);
				} else {
					lyShowContentChangeMode.setVisibility(View.GONE);
					lyShowSeekBarMode.setVisibility(View.GONE);
				}
			}
		});
	}
	/**
	 * The extra thread only posts back to the UI thread, so the change always lands after the UI
	 * work in progress, unlike the other show methods, which apply at once when called on the UI
	 * thread.
	 */
	private void showLayoutOptionCamera(final boolean isShow) {
		new Thread(new Runnable() {
			public void run() {
				runOnUiThread(new Runnable() {
					public void run() {
						if (isShow) {
							layoutShowSetting.setVisibility(View.VISIBLE);
						} else {
							layoutShowSetting.setVisibility(View.GONE);
						}
					}
				});
			}
		}).start();
	}
	private void addListenerSeekBar(final String label, final String xmlStr, int valueCurrent) {
		// A sentinel outside every range set in cellClick, so the first release after opening a
		// setting always sends its value.
		oldValueSeekBar = -111111111;
		// The settings menu is replaced by the seek bar editor; the header shows the current
		// value, with "%" for brightness only.
		showLayoutOptionCamera(false);
		showLayoutSeekbarContent(true);
		tvModeLabel.setText(label);
		if (label.compareTo(CameraConfigure.LABEL_MODE_BRIGHTNESS) == 0) {
			tvModeValue.setText(valueCurrent + "%");
		} else {
			tvModeValue.setText("" + valueCurrent);
		}
		
		seekBarMode.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Log.w(TAG, "seekBarMode setOnClickListener");
			}
		});
		seekBarMode.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				Log.w(TAG, "oldValueSeekBar = " + oldValueSeekBar + ", valueProgressSeekBar = " + valueProgressSeekBar);
				// A value is sent only when it changed since the last send, so releasing without
				// moving the bar sends nothing.
				if (oldValueSeekBar != valueProgressSeekBar) {
					Log.w(TAG, "onStopTrackingTouch");
					sendConfigureCamera(xmlStr, valueProgressSeekBar);
					oldValueSeekBar = valueProgressSeekBar;
					// The cached field to update is chosen by exact match on the request template
					// passed from cellClick.
					if (xmlStr.compareTo(AppConfig.REQUEST_CONFIG_ISO) == 0) {
						CameraConfigure.shareInstance().setIso(valueProgressSeekBar);
					} 
					if (xmlStr.compareTo(AppConfig.REQUEST_CONFIG_CONTRAST) == 0) {
						CameraConfigure.shareInstance().setContrast(valueProgressSeekBar);
					} 
					if (xmlStr.compareTo(AppConfig.REQUEST_CONFIG_BRIGHTNESS) == 0) {
						CameraConfigure.shareInstance().setBrightness(valueProgressSeekBar);
					} 
					if (xmlStr.compareTo(AppConfig.REQUEST_CONFIG_SHARP) == 0) {
						CameraConfigure.shareInstance().setSharpness(valueProgressSeekBar);
					} 
				}
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				Log.w(TAG, "onStartTrackingTouch");
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Example for contrast (min -100, step 1): progress 150 gives -100 + 150 = 50. The
				// clamp keeps the value within min..max.
				int value = minSeekBar + stepSeekBar * progress;
				if (value < minSeekBar) {
					value = minSeekBar;
				} else if (value > maxSeekBar) {
					value = maxSeekBar;
				}
				if (label.compareTo(CameraConfigure.LABEL_MODE_BRIGHTNESS) == 0) {
					tvModeValue.setText(value + "%");
				} else {
					tvModeValue.setText("" + value);
				}
				valueProgressSeekBar = value;
			}
		});
		
	}

	/**
	 * Asks the media scanner to index one file so other apps can see it; the callback only logs.
	 */
	private void scanFile(String path) {

        MediaScannerConnection.scanFile(this,
                new String[] { path }, null,
                new MediaScannerConnection.OnScanCompletedListener() {

                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                        Log.i("TAG", "Finished scanning " + path);
                    }
                });
    }
	/**
	 * The computed params are replaced at once by the cached object, so the button ends with
	 * paramsPhoto (pressed) or paramsVideo.
	 */
	protected void setLayoutParamsImageCapture(boolean isPress) {
		if (isPress) {//change size
			imvCapturePhoto.setLayoutParams(LayoutUtil.getLayoutParamsChangeSizeImageView(this, imvCapturePhoto));
			imvCapturePhoto.setImageResource(R.drawable.ic_photo_camera_white_48dp);
			imvCapturePhoto.setLayoutParams(paramsPhoto);
		} else {
			imvCapturePhoto.setLayoutParams(LayoutUtil.getLayoutParamsChangeSizeImageView(this, imvCapturePhoto));
			imvCapturePhoto.setLayoutParams(paramsVideo);
		}		
	}
	/**
	 * Same pattern for the record button, ending with paramsPhoto when pressed and paramsVideo
	 * otherwise.
	 */
	protected void setLayoutParamsImageRecordVideo(boolean isPress) {
		if (isPress) {//change size
			imvRecordVideo.setLayoutParams(LayoutUtil.getLayoutParamsChangeSizeImageView(this, imvRecordVideo));
			imvRecordVideo.setImageResource(R.drawable.ic_videocam_white_48dp);
			imvRecordVideo.setLayoutParams(paramsPhoto);
		} else {
			imvRecordVideo.setLayoutParams(LayoutUtil.getLayoutParamsChangeSizeImageView(this, imvRecordVideo));
			imvRecordVideo.setLayoutParams(paramsVideo);
		}		
	}

	@Override
	protected void onPause() {
		// Any pause ends the activity, so going to the background tears the stream down through
		// onDestroy.
		finish();
		super.onPause();
		Log.i(TAG, "ActivityStreaming onPaused");
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		Log.i(TAG, "onStop");
	}

	@Override
	protected void onResume() {
		Log.i(TAG, "onResume");
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		try {			
			// Unless the activity is leaving for the gallery or Wi-Fi settings, the device is told
			// to disconnect.
			if (!isBackGallery) {
				requestServerQuit();						
				finish();
				Log.e(TAG, "wifi setting back");
			} 
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Streaming is stopped on every destroy path, whether or not the disconnect was sent.
		StreamingController.shareInstance().stopStreaming();
		super.onDestroy();
		Log.i(TAG, "onDestroy");
	}	

	private void requestServerQuit() {
		// After a lost connection no disconnect is sent. When the device accepts the disconnect,
		// the TCP socket is closed; failures only show a toast.
		if (!isLostConnection) {
			socketController.eScopeDisconnect(AppConfig.REQUEST_DISCONNECT, new Response.Listener() {
				
				@Override
				public void onSuccess() {
					SocketManager.shareInstance().closeSocketTCP();
				}
				
				@Override
				public void onFailure() {
					showToast(getResources().getString(R.string.error_connect_server_failure));
				}
			}, new Response.ErrorListener<String>() {
				
				@Override
				public void onError(String error) {
					showToast(error);
				}
			});
		}			
	}

	/**
	 * STREAMING_TASK_SUCCESS reveals the controls. STREAMING_TASK_FAIL drops the controller instance
	 * and is returned as the activity result before finishing.
	 */
	@Override
	public void onStreamingTaskDone(int resultCode) {
		Log.i(TAG, "onStreamingTaskDone = " + resultCode);
		switch (resultCode) {
		// On success the waiting wheel gives way to the controls and optionMenuShowAble is set.
		case AppConfig.STREAMING_TASK_SUCCESS:
			hideProgressbar();
			break;
		case AppConfig.STREAMING_TASK_FAIL:
			StreamingController.shareInstance().destroyInstance();				
			Intent resultIntent = new Intent();
			setResult(AppConfig.STREAMING_TASK_FAIL, resultIntent);
			hideProgressbar();
			finish();
			break;
		default:
			break;
		}
	}
	/**
	 * Size changes are only logged; the native side keeps the Surface given in surfaceCreated.
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int arg1, int arg2,
			int arg3) {
		Log.w(TAG, "surfaceChanged");
	}
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Log.w(TAG, "surfaceCreated");
		// Gives the new Surface to native code so the stream can draw into it.
		nativeSurfaceInit(holder.getSurface());
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder arg0) {
		Log.w(TAG, "surfaceDestroyed");
		// Releases the native side's use of the Surface before it is destroyed.
		nativeSurfaceFinalize();
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The home key is consumed here
		if (keyCode == KeyEvent.KEYCODE_HOME) {
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Shows or hides the video surface.
	 */
	public void showSurfaceView(boolean isShow) {
		sv.setVisibility(isShow ? View.VISIBLE : View.GONE);
	}
	
	@Override
	public void onBackPressed() {
		// Back closes the settings panel first, then pops the gallery fragment, and finally
		// finishes.
		if (layoutShowSetting.getVisibility() == View.VISIBLE) {
			showOption();
		} else {
			FragmentManager fragmentManager = ActivityLiveStreaming.this.getSupportFragmentManager();  
			Log.w(TAG, "count back stack: " + fragmentManager.getBackStackEntryCount());
			if (fragmentManager.getBackStackEntryCount() > 0) {	
				// The thumbnail is reloaded before the pop, since files may have been deleted in
				// the gallery.
				setImageThumbnail();
				removeCurrentFragment();
			} else if (fragmentManager.getBackStackEntryCount() <= 0) {
					// isBackGallery is cleared so that onDestroy sends the disconnect request.
					isBackGallery = false;
					finish();
			}
		}
	}
	
	public void removeCurrentFragment() {
		// Removes whatever fragment sits in the container and then pops the back stack entry that
		// addFragmentViewImage added.
		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		Fragment currentFrag = getSupportFragmentManager().findFragmentById(R.id.container_fragment_streaming);
		if (null != currentFrag) {
			transaction.remove(currentFrag);
		}
		transaction.commit();
		FragmentManager fragmentManager = ActivityLiveStreaming.this.getSupportFragmentManager();  
	    fragmentManager.popBackStack();
	}	

	@Override
	public void deletePage(boolean isDelete, int pos) {
		
	}

	@Override
	public void delete(boolean isDelete, int pos) {
		
	}

	/**
	 * Only a true value acts, making the video surface visible again.
	 */
	@Override
	public void refreshGridView(boolean isShow) {
		if (isShow) {
			Log.w(TAG, "showSurface");
			showSurfaceView(isShow);
		}
		
	}

	@Override
	public void onBackGallery(boolean isBack) {
		// With true, the disconnect is sent here and the flag stops onDestroy from sending it
		// again; then the gallery activity opens and this one finishes.
		isBackGallery = isBack;
		if (isBackGallery) {
			requestServerQuit();			
			Intent backLauncherActivity = new Intent(ActivityLiveStreaming.this, ActivityGallery.class);			
			startActivity(backLauncherActivity);
			ActivityLiveStreaming.this.overridePendingTransition(
					R.anim.slide_in_left,
					R.anim.slide_out_left);  
			finish();	
		}
	}
	
	
	/**
	 *Load cac thu vien native
	 */
	static {
		// Runs when the class is first loaded, so both libraries are in memory before any native
		// method below is called.
		System.loadLibrary("streaming_framework");
		System.loadLibrary("OVCamera");
	}
	
/*
	 * *************** NATIVE METHOD**********
	 */
	private static native boolean nativeClassInit(); // Initialize native class
	private native void native_request_servo_rotate(int orientatio_mode);
	private native void native_capture_photo();
	private native int nativeStartRecordVideo(String path);
	private native void nativeStopRecordVideo();
	private native void nativeSurfaceInit(Object surface);
	private native void nativeInitGstreamerDone();
	private native void nativeSurfaceFinalize();
	/**
	 * Returns the native result code.
	 */
	private int clickStartRecordVideo(String path) {
		return nativeStartRecordVideo(path);
	}
	
	private void clickStopRecordVideo() {
		nativeStopRecordVideo();
	}
	
	@Override
	public void onLostConnection() throws WindowManager.BadTokenException {
		Log.e(TAG, "Lost connection");		
		isLostConnection = true;
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
				alertDialogBuilder.setMessage(mContext.getResources().getString(R.string.lost_connection_label));
				alertDialogBuilder.setPositiveButton(mContext.getResources().getString(R.string.exit_label), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						finish();
					}
				});
				alertDialogBuilder.setCancelable(false);
				AlertDialog alertDialog = alertDialogBuilder.create();
				if (!isShowDialog) {
					alertDialog.show();
				}
				isShowDialog = true;
			}
		});
		
	}

	/**
	 * Read and written only inside the runnable posted by onLostConnection, so every access
	 * happens on the UI thread.
	 */
	private boolean isShowDialog = false;
}
