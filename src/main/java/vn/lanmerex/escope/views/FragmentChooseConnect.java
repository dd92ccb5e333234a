/*
 * Shows a list of connection types and, on a tap, either opens a device scan screen for Wi‑Fi or
 * runs a USB tethering path. The USB path checks that the hotspot state can be queried, reads the
 * phone's tethered IP, shows a wait dialog and asks USBTetheringUtil for the device IP. A found IP
 * is stored in AppController, and a Handler message starts the socket connect, then the streaming
 * request, which sets the GStreamer frame size before a second Handler opens the live streaming
 * screen. Every failure in that chain ends in disableDialog, and a missing phone IP sends the user
 * to tethering settings, with onActivityResult retrying the same steps.
 */
package vn.lanmerex.escope.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import vn.lanmerex.AppConfig;
import vn.lanmerex.android.utils.DDialogUtil;
import vn.lanmerex.android.utils.GStreamerSurfaceView;
import vn.lanmerex.android.utils.LogUtils;
import vn.lanmerex.android.utils.RecyclerItemClickListener;
import vn.lanmerex.android.utils.USBTetheringUtil;
import vn.lanmerex.escope.R;
import vn.lanmerex.escope.adapter.CardCategoryConnectAdapter;
import vn.lanmerex.escope.controller.Response;
import vn.lanmerex.escope.controller.SocketController;
import vn.lanmerex.escope.models.AppController;

public class FragmentChooseConnect extends Fragment {

    /**
     * Shared instance handed out by getInstance; stays null until the first call.
     */
    private static FragmentChooseConnect instance = null;
    private RecyclerView recyclerView;
    private RecyclerView.Adapter adapter;
    private RecyclerView.LayoutManager layoutManager;
    private SocketController socketController;
    /**
     * Request code that links the tethering settings launch to its result in onActivityResult.
     */
    private static final int RESULT_CODE_INTENT_USB_TETHERING = 110;

    /**
     * Progress dialog for the phone IP lookup; every branch of connectByUSB dismisses it before
     * going on.
     */
    private Dialog dialog;
    /**
     * Wait dialog for the connect and streaming phase, replaced on each show and closed by
     * showDialogWaitLoadStreaming(false, ...).
     */
    private Dialog dialogCustom;

    /**
     * The first call creates the fragment, and later calls return that same object.
     */
    public static FragmentChooseConnect getInstance() {

        if (instance == null) {
            instance = new FragmentChooseConnect();
        }
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.forwardLogcatIntoSDCard(getActivity());
        // One controller per onCreate, used by both the connect step and the streaming request.
        socketController = new SocketController();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_choose_connect, container, false);

        // khởi tạo các widgets
        initWidget(rootView);
        return rootView;
    }

    private void initWidget(View v) {

        onCreateRecycleView(v);
        addListenerRecycleView();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }


    /**
     * items choose type connect
     */
    private void onCreateRecycleView(View v) {
        recyclerView = (RecyclerView) v.findViewById(R.id.recycler_view);
        // Tells RecyclerView that adapter changes do not change its own size, so it can skip a
        // full relayout.
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        adapter = new CardCategoryConnectAdapter(getActivity());
        recyclerView.setAdapter(adapter);

    }

    /**
     * listener for item recycleview
     */
    private void addListenerRecycleView() {

        // Position 0 selects Wi‑Fi and position 1 selects USB tethering, and any other position
        // does nothing. The mode is stored in AppController before the connect step starts.
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(),
                new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                switch (position) {
                    case 0:
                        AppController.shareInstance().setModeConnect(AppConfig.MODE_WIFI);
                        connectByWifi();
                        break;

                    case 1:
                        AppController.shareInstance().setModeConnect(AppConfig.MODE_USB_TETHERING);
                        connectByUSB();
                        break;
                }
            }
        }));
    }


    private void connectByWifi() {

        // Passes the host activity's intent data URI on to the scan screen unchanged.
        startActivity(new Intent().setClass(getActivity(),
                ActivityScanDevices.class).setData(getActivity().getIntent().getData()));
        getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
    }


    private void connectByUSB() {

        dialog = DDialogUtil.createProgressDialog(getActivity(), null,
                getString(R.string.dd_progressbar_scan_ipaddress_label), false, true, null);
        dialog.show();

        /**
         * check tethering
         */
        if (detectTethering()) {

            // A null value means the phone has no tethered address yet, which selects the settings
            // branch below.
            final String ipMobile = USBTetheringUtil.getIpAddressMobile();

            if (ipMobile != null) {
                dialog.dismiss();
                // The wait dialog and the lookup are posted to the UI thread because dialogs must
                // be created there.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showDialogWaitLoadStreaming(true, getResources()
                                .getString(R.string.dialog_wait_load_streaming));
                        getIpEScope(ipMobile);

                    }
                });


            } else {
                dialog.dismiss();

                    Log.d("test", "usb");
                    // Explicit component name for the system tethering screen; its result returns
                    // to onActivityResult with request code 110.
                    Intent tetherSettings = new Intent();
                    tetherSettings.setClassName("com.android.settings",
                            "com.android.settings.TetherSettings");


                    startActivityForResult(tetherSettings, RESULT_CODE_INTENT_USB_TETHERING);
            }
        } else {
            dialog.dismiss();
            // Reached when no isWifiApEnabled method could be invoked, so no connection is tried.
            DDialogUtil.alertDialogCheckNetwork(getResources()
                    .getString(R.string.dialog_cannot_connect_server), getActivity());
        }
    }

    /**
     * returns true when the hotspot state can be queried (isWifiApEnabled is invocable)
     */
    private boolean detectTethering() {

        boolean result = false;

        WifiManager wifi = (WifiManager) getActivity().getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        // isWifiApEnabled is a hidden WifiManager method outside the public SDK, so it is found by
        // name among the declared methods and invoked by reflection. Each declared method is also
        // logged.
        Method[] wmMethods = wifi.getClass().getDeclaredMethods();
        for (Method method : wmMethods) {
            Log.w("ActivityActionMain", method.toString());
            if (method.getName().equals("isWifiApEnabled")) {
                try {
                    method.invoke(wifi);
                    result = true;
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            }
        }

        return result;
    }


    /**
     * Built without a Looper argument, so it runs on the looper of the thread that constructs the
     * fragment. The message content is ignored, and any message opens the live streaming screen
     * with a slide animation.
     */
    Handler msHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Intent intent = new Intent(getActivity(), ActivityLiveStreaming.class);
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
        }
    };

    /** get IP address of ESCOPE*/
    private void getIpEScope(String ipMobile){

        // On a non-null IP, the result is not used directly: the connect step is queued on
        // msHandlerConnect, so startConnectServer runs on that handler's thread rather than inside
        // the callback.
        USBTetheringUtil.getIpEScope(ipMobile, new USBTetheringUtil.OnConnectUSBTethering() {
            @Override
            public void ipResult(String ip) {
                        Log.e("ipAddress", "ip = " + ip);
                        // With a null IP no server address is stored and no connection is attempted:
                        // the wait dialog closes and the network alert shows.
                        if (ip != null) {
                            AppController.shareInstance().setServerAddress(ip);
                            msHandlerConnect.sendEmptyMessage(0);
                        } else {
                            disableDialog();
                        }
            }
        });
    }

    /**
     * Receives the message sent after the device IP is stored and starts the socket connect; the
     * message content is ignored.
     */
    Handler msHandlerConnect = new Handler() {
        @Override public void handleMessage(Message msg) {
            super.handleMessage(msg);
            startConnectServer();

        }
    };

    private void startConnectServer() {
        // onSuccess goes on to the streaming request, while onFailure and onError both end the
        // flow through disableDialog.
        socketController.eScopeInitConnectServer(new Response.Listener() {


            @Override
            public void onSuccess() {
                startStreamingWithTethering();
            }

            @Override
            public void onFailure() {
                disableDialog();

            }
        }, new Response.ErrorListener<String>() {

            @Override
            public void onError(String error) {
                disableDialog();
            }
        });
    }

    private void startStreamingWithTethering() {
        // The reply chooses the frame shape. For 4:3, WIDTH_43 and HEIGHT_43 go into the static
        // GStreamerSurfaceView fields, and for 16:9 the 169 constants do. In both cases this
        // happens before the wait dialog closes and msHandler opens the streaming screen, while a
        // refusal or error ends in disableDialog.
        socketController.eScopeRequestStreaming(AppConfig.REQUEST_CONNECT, new Response.StreamingResponseListener() {
            @Override
            public void onStreamingWith43() {

                GStreamerSurfaceView.mediaWidth = AppConfig.WIDTH_43;
                GStreamerSurfaceView.mediaHeight = AppConfig.HEIGHT_43;

                showDialogWaitLoadStreaming(false, "");
                msHandler.sendEmptyMessage(0);
            }

            @Override
            public void onStreamingWith169() {

                GStreamerSurfaceView.mediaWidth = AppConfig.WIDTH_169;
                GStreamerSurfaceView.mediaHeight = AppConfig.HEIGHT_169;

                showDialogWaitLoadStreaming(false, "");
                msHandler.sendEmptyMessage(0);

            }

            @Override
            public void onRefuse() {
                disableDialog();
            }
        }, new Response.ErrorListener<String>() {
            @Override
            public void onError(String error) {
                disableDialog();
            }
        });
    }

    /**
     * Closes the wait dialog and shows the cannot-connect alert. A worker thread is started only
     * to post that work back to the UI thread, so it can be called from any callback thread.
     */
    private void disableDialog(){
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showDialogWaitLoadStreaming(false, "");
                        DDialogUtil.alertDialogCheckNetwork(getResources()
                                .getString(R.string.dialog_cannot_connect_server), getActivity());
                    }
                });
            }
        });
        thread.start();
    }
    /**
     * Passing true creates a new dialog and replaces the dialogCustom reference, while false
     * dismisses the current one. A false call therefore needs an earlier true call, or
     * dialogCustom is still null.
     */
    private void showDialogWaitLoadStreaming(final boolean isShow, final String title) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (isShow) {
                    dialogCustom = DDialogUtil.createProgressDialog(getActivity(),
                            null, title, false, true, null);
                    dialogCustom.show();
                } else {
                    dialogCustom.dismiss();
                }

            }
        });
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the tethering request is handled, and resultCode is not checked. Detection and the
        // IP lookup run again because the user may have turned tethering on in settings. If there
        // is still no IP, nothing further happens.
        if (requestCode == RESULT_CODE_INTENT_USB_TETHERING) {

            if (detectTethering()) {

                final String ipMobile = USBTetheringUtil.getIpAddressMobile();

                if (ipMobile != null) {
                    dialog.dismiss();
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            showDialogWaitLoadStreaming(true, getResources()
                                    .getString(R.string.dialog_wait_load_streaming));
                            getIpEScope(ipMobile);
                        }
                    });
                }
            }
        }
    }






}
