/*
 * Finds eScope devices on the network and connects to one of them, either automatically or from a
 * dialog list. onCreate starts a ScanDevicesController scan and a three-second
 * TimerCountScanDevice round. Each found device arrives through onReceivedEScopeDevices and is
 * added to the static listDevices, which the dialog's adapter also shows. A single device is
 * connected two seconds after it is found, while several open the list dialog, whose clicks go to
 * onClickItemDevices. Connecting runs startInitServerStreaming and then onGoingStreaming, which
 * opens ActivityLiveStreaming; failures drop the device from the list and leave when none remain.
 */
package vn.lanmerex.escope.views;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;

import vn.lanmerex.AppConfig;
import vn.lanmerex.android.utils.GStreamerSurfaceView;
import vn.lanmerex.escope.R;
import vn.lanmerex.escope.adapter.ScanDevicesAdapter;
import vn.lanmerex.escope.controller.Response;
import vn.lanmerex.escope.controller.ScanDevicesController;
import vn.lanmerex.escope.controller.SocketController;
import vn.lanmerex.escope.models.AppController;
import vn.lanmerex.escope.models.EScopeDevices;

public class ActivityScanDevices extends AppCompatActivity implements ScanDevicesController.ScanEScopeDevicesListener,
		ScanDevicesAdapter.ScanDevicesClickItemListener {

	private static final String TAG = ActivityScanDevices.class.getName();
	/**
	 * Length in milliseconds of one scan round; the timer ticks each second, but only onFinish
	 * does any work.
	 */
	private static final long TIME_OUT_SCAN_DEVICES = 3000;

	/**
	 * Intent extra; when true, a chosen device only has its address saved and the activity returns
	 * CODE_RESULT_GET_IP_SUCCESS instead of starting a stream.
	 */
	public static final String KEY_UPDATE_GALLERY = "update_gallery";
	/**
	 * Position passed for a device connected automatically rather than clicked in the list; the
	 * failure paths then finish the activity and remove index 0 instead of a list row.
	 */
	public static final int ONLY_ONE_DEVICE = -100;
	public static final int CODE_RESULT_GET_IP_SUCCESS = 100;

	private Context mContext;
	private Dialog mDialogListDevices = null;
	private ListView listview;

	private ScanDevicesAdapter adapter;
	/**
	 * Static, so it outlives any one instance; onCreate replaces it with a new empty list, and the
	 * adapter holds a reference to that same list.
	 */
	private static ArrayList<EScopeDevices> listDevices;

	private ScanDevicesController mScanDevices = null;
	private LinearLayout layoutWaitScan;
	private SocketController socketController;
	private TimerCountScanDevice mTimerCountScanDevice;

	public boolean updateGallery = false;
	private boolean isHasDevices = false;
	private boolean isPaused = false;
	/**
	 * Number of scan rounds the timer has finished; at three the search ends, and neither
	 * auto-connect nor the dialog starts afterwards. It is never reset, so rounds run before a
	 * pause still count after onResume.
	 */
	private int mCountScanDevices = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setColorStatusBar();
		Intent intent = this.getIntent();
		if (intent != null) {
			// Read before super.onCreate, so the flag is set before the layout and the scan start.
			updateGallery = intent.getBooleanExtra(KEY_UPDATE_GALLERY, false);
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scan_devices);
		mContext = this;
		layoutWaitScan = (LinearLayout) findViewById(R.id.layout_wait);
		socketController = new SocketController();
		listDevices = new ArrayList<EScopeDevices>();
		mScanDevices = new ScanDevicesController(mContext);
		mScanDevices.setScanEScopeDevicesListener(this);
		startScanEScopeDevice();
		// Three rounds of 3000 ms give a search of at most nine seconds when nothing is found.
		mTimerCountScanDevice = new TimerCountScanDevice(TIME_OUT_SCAN_DEVICES, 1000);
		mTimerCountScanDevice.start();
	}

	private void setColorStatusBar() {
		Window window = this.getWindow();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			window.setStatusBarColor(Color.BLACK);
		}
	}

	private void onCreateDialogListView() {
		// Hides the waiting layout; the dialog shows the same listDevices that scanning keeps
		// filling.
		layoutWaitScan.setVisibility(View.GONE);
		mDialogListDevices = new Dialog(this);
		mDialogListDevices.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialogListDevices.setContentView(R.layout.dialog_scan_device);
		listview = (ListView) mDialogListDevices.findViewById(R.id.mainListView);
		adapter = new ScanDevicesAdapter(mContext, listDevices);
		adapter.setScanDevicesClickItemListener(this);
		listview.setAdapter(adapter);
		try {
			if (mDialogListDevices != null) {
				mDialogListDevices.show();
				// Not cancelling on an outside touch, together with the key listener, keeps the
				// dialog up until a device is chosen or back is pressed.
				mDialogListDevices.setCanceledOnTouchOutside(false);
				onInitListenerKeyBackDialog(mDialogListDevices);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void onInitListenerKeyBackDialog(final Dialog dialog) {
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface arg0, int keyCode,
			                     KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					finish();
					overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
				}
				// Returning true consumes every key the dialog receives, not only back.
				return true;
			}
		});
	}

	private void startInitServerStreaming(final EScopeDevices devices, final int position) {
		Log.w(TAG, "start init server");
		// The address is stored in AppController before connecting, so every failure branch below
		// clears it to an empty string.
		saveAddressEScope(devices);
		if (updateGallery){
			Handler handler = new Handler();
			// After one second the caller gets CODE_RESULT_GET_IP_SUCCESS and reads the saved
			// address itself; no socket is opened on this path.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					setResult(CODE_RESULT_GET_IP_SUCCESS);
					finish();
					overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
				}
			}, 1000);
		} else {
			socketController.eScopeInitConnectServer(new Response.Listener() {
				@Override
				public void onSuccess() {
					onGoingStreaming(devices, position);
				}

				@Override
				public void onFailure() {

				}
			}, new Response.ErrorListener<String>() {
				@Override
				public void onError(String error) {
					AppController.shareInstance().setServerAddress("");
					// For the auto-connected device the activity finishes; otherwise only the
					// clicked row is removed, and the dialog stays while rows are left.
					if (position == ONLY_ONE_DEVICE) {
						exitScanActivity();
						listDevices.remove(0);
					} else {
						removeItemListView(position);
					}
				}
			});
		}
	}

	private void onGoingStreaming(final EScopeDevices devices, final int position) {
		Log.w(TAG, "going streaming");
		AppConfig.ESCOPE_WIFI = devices.getDevicesName();
		// The device's reply picks the frame size: 4:3 or 16:9 values are written into static
		// GStreamerSurfaceView fields before ActivityLiveStreaming starts and this activity
		// finishes.
		socketController.eScopeRequestStreaming(AppConfig.REQUEST_CONNECT, new Response.StreamingResponseListener() {
					@Override
					public void onStreamingWith43() {
						GStreamerSurfaceView.mediaWidth = AppConfig.WIDTH_43;
						GStreamerSurfaceView.mediaHeight = AppConfig.HEIGHT_43;
						AppConfig.ESCOPE_WIFI = devices.getDevicesName();
						Intent intent = new Intent(ActivityScanDevices.this, ActivityLiveStreaming.class);
						startActivity(intent);
						finish();
					}

					@Override
					public void onStreamingWith169() {
						GStreamerSurfaceView.mediaWidth = AppConfig.WIDTH_169;
						GStreamerSurfaceView.mediaHeight = AppConfig.HEIGHT_169;
						AppConfig.ESCOPE_WIFI = devices.getDevicesName();
						Intent intent = new Intent(ActivityScanDevices.this, ActivityLiveStreaming.class);
						startActivity(intent);
						finish();
					}

					@Override
					public void onRefuse() {
						AppController.shareInstance().setServerAddress("");
						if (position == ONLY_ONE_DEVICE) {
							exitScanActivity();
							listDevices.remove(0);
						} else {
							removeItemListView(position);
						}
					}
				}, new Response.ErrorListener<String>() {
					@Override
					public void onError(String error) {
						AppController.shareInstance().setServerAddress("");
						if (position == ONLY_ONE_DEVICE) {
							exitScanActivity();
							listDevices.remove(0);
						} else {
							removeItemListView(position);
						}
					}
				}
		);
	}

	private void clearDialog() {
		if (mDialogListDevices != null) {
			mDialogListDevices.dismiss();
			// Nulling adapter makes onReceivedEScopeDevices stop refreshing a list that is no
			// longer shown.
			mDialogListDevices = null;
			adapter = null;
		}
	}

	private void startScanEScopeDevice() {
		mScanDevices.startScanDevices();
	}

	private void stopScanEScopeDevice() {
		mScanDevices.stopScanDevices();
	}

	private void saveAddressEScope(EScopeDevices devices) {
		AppController.shareInstance().setServerAddress(devices.getIpAddress());
		AppConfig.ESCOPE_WIFI = devices.getDevicesName().trim();
		Log.w(TAG, "Wi-Fi name hotspot " + AppConfig.ESCOPE_WIFI + "-");
	}

	private void showToastNoDetectDevice() {
		// The worker thread only posts back to the UI thread, where the list is checked at that
		// moment; the toast appears only when no device is stored.
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (listDevices.size() <= 0 || listDevices == null) {
							Toast.makeText(mContext,
									getString(R.string.no_detected_devices), Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		};
		Thread thread = new Thread(runnable);
		thread.start();
	}

	private void removeItemListView(final int position) {
		// The removal itself runs on the UI thread, so the adapter sees the change there; if the
		// last device is removed, the activity exits. position must be a valid index into
		// listDevices.
		Thread threadRefresh = new Thread(new Runnable() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (listDevices == null) {
							exitScanActivity();
						} else {
							listDevices.remove(position);
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
							if (listDevices.size() == 0) {
								exitScanActivity();
							}
						}
					}
				});
			}
		});
		threadRefresh.start();
	}

	private void exitScanActivity() {
		showToastNoDetectDevice();
		this.finish();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		// Back finishes the activity, and the key still goes on to the default handling.
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		clearDialog();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Scanning and the timer stop on pause so no round finishes while the activity is not in
		// front. onResume starts them again while no device has been found.
		isPaused = true;
		mTimerCountScanDevice.cancel();
		stopScanEScopeDevice();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Scanning restarts only after a real pause and while nothing has been found; with a
		// device already listed, the activity just waits.
		if (isPaused && listDevices.size() == 0) {
			startScanEScopeDevice();
			mTimerCountScanDevice.start();
		}
		isPaused = false;
	}

	@Override
	public void onReceivedEScopeDevices(final EScopeDevices devices) {
		// Cancelling the timer on any result stops the retry rounds; from here the search depends
		// on the two-second check below.
		mTimerCountScanDevice.cancel();
		Log.w(TAG, devices.getDevicesName() + "-" + devices.getIpAddress());
		listDevices.add(devices);
		if (adapter != null) {
			adapter.notifyDataSetChanged();
			listview.setAdapter(adapter);
		}
		Log.w(TAG, "size list = " + listDevices.size());
		// Only the first device schedules the check; devices found in the next two seconds just
		// grow the list. Example: one device, then a second within two seconds, gives size 2 and
		// opens the dialog instead of connecting.
		if (listDevices.size() == 1) {
			Log.w(TAG, "wait auto click");
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							// Back in the meantime finished the activity: nothing is connected.
							if (isFinishing()) {
								return;
							}
							Log.w(TAG, "list size in post delay = " + listDevices.size());
							if (listDevices.size() == 1 && mCountScanDevices < 3) {
								Log.w(TAG, "begin streaming");
								startInitServerStreaming(devices, ONLY_ONE_DEVICE);
								layoutWaitScan.setVisibility(View.GONE);
							} else if (listDevices.size() > 1 && mDialogListDevices == null && mCountScanDevices < 3) {
								onCreateDialogListView();
								Log.w(TAG, "Create list devices in delay");
							}
						}
					}, 2000);
				}
			});
		}
	}

	@Override
	public void onClickItemDevices(EScopeDevices devices, int position) {
		startInitServerStreaming(devices, position);
	}

	/**
	 * Counts scan rounds: each onFinish restarts the scan and the timer while the list is empty,
	 * and the search stops after the third round.
	 */
	class TimerCountScanDevice extends CountDownTimer {

		public TimerCountScanDevice(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
		}

		@Override
		public void onFinish() {
			mCountScanDevices++;
			Log.w(TAG, "count scan devices " + mCountScanDevices);
			// Example with no devices: rounds one and two restart the scan, and round three sees
			// count 3 and size 0 and exits with the no-device toast. With one listed device it
			// also exits at the third round.
			if (mCountScanDevices >= 3) {
				mTimerCountScanDevice.cancel();
				if (listDevices.size() <= 1) {
					exitScanActivity();
					return;
				}
			}
			// Stopping and then starting gives the controller a fresh scan for the next round.
			if (listDevices.size() == 0) {
				stopScanEScopeDevice();
				startScanEScopeDevice();
				mTimerCountScanDevice.start();
			}
			Log.w(TAG, "count devices is saved in list devices = " + listDevices.size());
		}
	}
}
