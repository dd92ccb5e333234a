/*
 * Shows the outcome of sending Wi-Fi settings to a device and offers next steps. onCreate builds
 * the views, then WaitSettingWifi pauses one second off the main thread and starts CountTimer.
 * CountTimer counts down 90 seconds and requests a Wi-Fi scan on every third second. When the
 * count ends, or earlier when the stored password equals AppConfig.ESCOPE_WIFI and
 * WifiMobileUtils.checkEscopeConnectWifi reports false, onFinish shows the success or failure
 * layout. On failure it also joins AppConfig.ESCOPE_WIFI on a background thread. The static
 * mWifiResponse, set through setWifiResponse, supplies the SSID and password to every step.
 */
package vn.lanmerex.escope.views;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import mehdi.sakout.fancybuttons.FancyButton;

import vn.lanmerex.AppConfig;
import vn.lanmerex.android.utils.WifiMobileUtils;
import vn.lanmerex.escope.R;
import vn.lanmerex.escope.models.response.WifiResponse;

public class ActivityFeedBackWifi extends AppCompatActivity {

    private final static String TAG = ActivityFeedBackWifi.class.getSimpleName();

    /**
     * Total countdown length in milliseconds; with the 1000 ms tick set in onCreate it gives about
     * 90 ticks.
     */
    private static int TIME_OUT_SCAN_NEW_WIFI = 90000;
    private static int TIME_OUT_SCAN_HOTSPOT = 10000;

    private static final int TOAST_CONNECT_SERVER_FAILED = 0;
    private static final int TOAST_CONFIGURE_WIFI_SUCCESS = 1;
    private static final int TOAST_CONFIGURE_WIFI_FAILED = 2;

    private WifiManager wifiManager;
    private CountTimer mCountTimer;

    private Toolbar mToolbar;
    private Context mContext;
    private FancyButton btnBackStreaming;
    private FancyButton btnViewGallery;
    private FancyButton btnTryAgain;
    /**
     * Static, so it outlives the activity and is shared by all instances. setWifiResponse must be
     * called before the activity starts, because initWidgetView, changeTextFeedback and the timer
     * read it without a null check.
     */
    private static WifiResponse mWifiResponse = null;

    private Handler handlerScanWifi;
    private Handler handlerScanWifiUpdate;

    private SmoothProgressBar progressBar = null;
    private TextView tvFeedBack;
    private TextView tvGuide;
    private TextView tvCountTime;
    private LinearLayout layoutConnectSuccess;
    private LinearLayout layoutConnectFailed;
    private static ActivityFeedBackWifi instance = null;

    private String mPassWordWifi = "";

    public static void setWifiResponse(WifiResponse wifi){
        mWifiResponse = wifi;
    }

    /**
     *
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.mContext = this;

        setContentView(R.layout.fragment_feedback_setting_wifi);

        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        handlerScanWifi = new Handler();
        handlerScanWifiUpdate = new Handler();

        // init CountTimer
        mCountTimer = new  CountTimer(TIME_OUT_SCAN_NEW_WIFI, 1000);

        initWidgetView();
        addListener();

        // The timer is only created above; WaitSettingWifi starts it after a one-second background
        // pause.
        new WaitSettingWifi().execute();
    }

    private void addListener() {

        btnViewGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the gallery and finishes this screen, so Back from the gallery does not
                // come back here.
                Intent backLauncherActivity = new Intent(ActivityFeedBackWifi.this,
                        ActivityGallery.class );
                ActivityFeedBackWifi.this.startActivity(backLauncherActivity);
                ActivityFeedBackWifi.this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                ActivityFeedBackWifi.this.finish();
            }
        });

        btnTryAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns to the previous screen so the settings can be sent again; the slide
                // animation is applied right after finish.
                ActivityFeedBackWifi.this.finish();
                ActivityFeedBackWifi.this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);

            }
        });

        btnBackStreaming.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes to device scanning and finishes this screen, so it is not left on the back
                // stack.
                Intent intent = new Intent(ActivityFeedBackWifi.this, ActivityScanDevices.class);
                ActivityFeedBackWifi.this.startActivity(intent);
                ActivityFeedBackWifi.this.finish();
                ActivityFeedBackWifi.this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
            }
        });
    }

    /**
     * Ham nay se dung handler chay dinh ki 3s scan wifi-mobile 1 lan
     */

    private Runnable scanWifiMobile = new Runnable() {
        @Override
        public void run() {
            // A scan is requested only while Wi-Fi is fully enabled. The runnable reposts itself
            // every 3000 ms either way, so it keeps running until destroyScanWifi removes it.
            if (wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
                 wifiManager.startScan();
            }

            handlerScanWifi.postDelayed(this,3000);
        }
    };

    public  void destroyScanWifi(){
        Log.w("wifi", "stop scan wifi");
        if(handlerScanWifi != null){
            // removeCallbacks drops every pending post of this runnable, which ends the
            // self-reposting chain.
            handlerScanWifi.removeCallbacks(scanWifiMobile);
        }
    }

    public  void resumeScanWifi(){
        Log.w("wifi", "resume scan wifi");
        // Each call starts another chain. With zero delay, the first scan check runs on the next
        // pass of the main looper.
        handlerScanWifi.postDelayed(scanWifiMobile,0);
    }
    private void initWidgetView() {
        mToolbar = getInitToolBar();
        progressBar = (SmoothProgressBar) findViewById(R.id.progressbar_listview);
        tvFeedBack = (TextView) findViewById(R.id.tv_feedback);
        tvGuide = (TextView) findViewById(R.id.tv_guide);
        tvCountTime = (TextView) findViewById(R.id.tv_show_time);
        btnBackStreaming = (FancyButton) findViewById(R.id.btn_back_streaming);
        btnViewGallery = (FancyButton) findViewById(R.id.btn_view_gallery);
        btnTryAgain = (FancyButton) findViewById(R.id.btn_try_again);
        layoutConnectSuccess = (LinearLayout) findViewById(R.id.layout_connect_success);
        layoutConnectFailed = (LinearLayout) findViewById(R.id.layout_connect_failed);

        String label = this.getString(R.string.label_textview_feedback);
        // Must run after setContentView in onCreate, otherwise findViewById returns null. The
        // label string is a format whose placeholder receives the SSID.
        tvFeedBack.setText(String.format(label, mWifiResponse.getSsid()));
    }

    private Toolbar getInitToolBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_wifi);
        toolbar.setNavigationIcon(R.drawable.ic_home_white_24dp);
        toolbar.setTitle(R.string.toolbar_title_setup_wifi);
        toolbar.setTitleTextColor(getResources().getColor(R.color.color_while));
        // setSupportActionBar must come before getSupportActionBar, which would otherwise return
        // null on the next line.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityFeedBackWifi.this.finish();
                ActivityFeedBackWifi.this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
            }
        });

        return toolbar;
    }

    private void showLayoutConnectSuccess(boolean isShow){
        if(isShow){
            layoutConnectSuccess.setVisibility(View.VISIBLE);
        }else{
            layoutConnectSuccess.setVisibility(View.GONE);
        }
    }

    private void showLayoutConnectFailed(boolean isShow){
        if(isShow){
            layoutConnectFailed.setVisibility(View.VISIBLE);
        }else{
            layoutConnectFailed.setVisibility(View.GONE);
        }
    }

    private void changeTextFeedback(boolean isConnectSuccess){

        String feedback, guide;
        if(isConnectSuccess){
            feedback = getString(R.string.label_textview_feedback_connect_success);
            guide = getString(R.string.label_textview_feedback_guide_success);
        }else{
            feedback = getString(R.string.label_textview_feedback_connect_faled);
            guide = getString(R.string.label_textview_feedback_guide_failed);
        }

        // Both strings are formats filled with the same SSID; success and failure each pick their
        // own pair of texts.
        tvFeedBack.setText(String.format(feedback, mWifiResponse.getSsid()));
        tvGuide.setText(String.format(guide, mWifiResponse.getSsid()));
    }

    /**
     * Count timer
     */
    private class CountTimer extends CountDownTimer {

        public CountTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            Log.w(TAG,"CountTimer init");
        }

        @Override
        public void onTick(final long millisUntilFinished) {

            // The timer was started on the main thread, so onTick already runs there and
            // runOnUiThread executes the body immediately.
            ActivityFeedBackWifi.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Integer division floors the remaining time. With 87400 ms left this gives
                    // 87, a multiple of 3, so a scan is requested; 86400 ms gives 86 and no scan.
                    long second = millisUntilFinished / 1000;
                    if (second % 3 == 0) {
                        Log.w(TAG, "scan wifi");
                        wifiManager.startScan();
                    }
                    // compareTo returns 0 only for identical strings. When the password differs,
                    // only the remaining seconds are shown. When it matches, the countdown ends
                    // early as soon as checkEscopeConnectWifi reports false.
                    if(mWifiResponse.getPassword().compareTo(AppConfig.ESCOPE_WIFI) != 0){
                        tvCountTime.setText(String.format(ActivityFeedBackWifi.this.getString(R.string.label_time_wait), second));
                    }else{
                        if(!WifiMobileUtils.checkEscopeConnectWifi(mContext)){
                            // onFinish is called directly to show the result at once, and cancel
                            // stops further ticks and the timer's own call to onFinish.
                            mCountTimer.onFinish();
                            mCountTimer.cancel();
                        }
                    }

                }
            });
        }

        @Override
        public void onFinish() {
            tvCountTime.setVisibility(View.GONE);
            // With the matching password, success is shown without checking the connection.
            // Otherwise checkEscopeConnectWifi decides between the success and failure layouts.
            if(mWifiResponse.getPassword().compareTo(AppConfig.ESCOPE_WIFI) == 0){
                showLayoutConnectSuccess(true);
                progressBar.setVisibility(View.GONE);
                changeTextFeedback(true);
            }else{
                if(WifiMobileUtils.checkEscopeConnectWifi(mContext)){
                    showLayoutConnectSuccess(true);
                    progressBar.setVisibility(View.GONE);
                    changeTextFeedback(true);
                }else{
                    showLayoutConnectFailed(true);
                    progressBar.setVisibility(View.GONE);
                    changeTextFeedback(false);

                    // The hotspot is joined only on this failure path, after the failure layout is
                    // already visible.
                    joinWifiHotspot();
                }
            }
        }
    }

    private void joinWifiHotspot(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs on a plain thread not tied to the activity, so it keeps running after the
                // screen closes. It holds mContext, which is the activity itself.
                WifiMobileUtils.connectWifi(mContext, AppConfig.ESCOPE_WIFI);
            }
        }).start();
    }

    /**
     * Waits briefly in the background, then starts the count timer
     */
    class WaitSettingWifi extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                // If the thread is interrupted, the pause ends early and onPostExecute still
                // starts the timer.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            Log.w(TAG, "start counter");
            // onPostExecute runs on the main thread, so the timer's callbacks also go to the main
            // thread. A screen left in the meantime starts no countdown.
            if (!isFinishing()) {
                mCountTimer.start();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The countdown ends with the screen: it would touch its views and rejoin a Wi-Fi.
        mCountTimer.cancel();
    }



}
