/*
 * Lists the Wi-Fi networks reported through SocketController, lets the user pick one, and sends
 * either a hotspot reset or a new-network configuration. onCreate builds the controller, registers
 * for lost-connection callbacks and sets up the views; a delayed refresh then asks for the list.
 * Socket callbacks hand their results to the UI thread through runOnUiThread or a Handler. Tapping
 * a row stores the chosen entry in wifiResponse, which the dialog, the request builders, the
 * background join thread and handlerSwitchActivity all read later. A successful request moves on
 * to ActivityFeedBackWifi; back or toolbar navigation returns to ActivityScanDevices, and
 * onDestroy sends a disconnect before the TCP socket is closed.
 */
package vn.lanmerex.escope.views;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.github.jorgecastilloprz.FABProgressCircle;
import com.github.jorgecastilloprz.listeners.FABProgressListener;
import com.melnykov.fab.FloatingActionButton;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.ArrayList;

import vn.lanmerex.AppConfig;
import vn.lanmerex.android.utils.RecyclerItemClickListener;
import vn.lanmerex.android.utils.WifiMobileUtils;
import vn.lanmerex.escope.R;
import vn.lanmerex.escope.adapter.WifiListAdapter;
import vn.lanmerex.escope.controller.Response;
import vn.lanmerex.escope.controller.SocketController;
import vn.lanmerex.escope.controller.SocketManager;
import vn.lanmerex.escope.models.response.WifiResponse;

/**
 * Implements FABProgressListener so the refresh button's progress circle can report back, and
 * LostConnectionListener so SocketManager can call onLostConnection on this activity.
 */
public class ActivitySettingWifi extends AppCompatActivity
        implements FABProgressListener, Response.LostConnectionListener {
    private static final String TAG = ActivitySettingWifi.class.getSimpleName();

    private Toolbar toolbar;
    private RecyclerView recyclerView;
    private FloatingActionButton btnRefreshList;
    private FABProgressCircle fabProgressCircle;
    /**
     * The currently chosen entry, replaced on each row tap. Callbacks read it when they run, not
     * when the request is sent, so a tap in between changes which entry they use.
     */
    private WifiResponse wifiResponse;
    /**
     * Stays null until the first successful list response, and each later success replaces the
     * whole list.
     */
    private ArrayList<WifiResponse> wifiResponseArrayList;
    private RecyclerView.Adapter adapter;
    private SocketController socketController = null;

    public Handler handlerAddFragment;
    /**
     * Delay in milliseconds passed to postDelayed before the first list request.
     */
    private static int DELAY_LOAD_LIST_WIFI = 1000;
    private Context mContext;

    /**
     * Reassigned each time the connect dialog is built, so it always refers to the views of the
     * most recent dialog.
     */
    private TextInputLayout inputLayoutPassword;
    private EditText etPassword;

    /**
     * Set after the first lost-connection alert, so at most one such alert is shown per activity
     * instance.
     */
    private boolean isShowDialog = false;

    /**
     * Codes for showToast(int); a code matching neither case shows nothing.
     */
    private static final int TOAST_CONNECT_SERVER_FAILED = 0;
    private static final int TOAST_CONFIGURE_WIFI_FAILED = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        handlerAddFragment = new Handler();

        wifiResponse = new WifiResponse();
        socketController = new SocketController();

        mContext = this;

        // Must come before getInitToolBar and initWidgetView, because both look up views with
        // findViewById and would get null without the layout.
        setContentView(R.layout.fragment_setting_wifi);

        // The activity itself is passed as mContext, so SocketManager can reach onLostConnection
        // through it.
        SocketManager.shareInstance().setListenerLostConnection(mContext);

        toolbar = getInitToolBar();
        initWidgetView();
    }

    private void initWidgetView() {
        btnRefreshList = (FloatingActionButton) findViewById(R.id.fabRefreshList);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_list_wifi);

        fabProgressCircle = (FABProgressCircle) findViewById(R.id.fabProgressCircleListWifi);
        // Registers this activity for the circle's animation-end callback, handled by
        // onFABProgressAnimationEnd.
        fabProgressCircle.attachListener(this);

        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        recyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(mContext).build());

        // The touch and click listeners are attached before the delayed first load, so the refresh
        // button already works while that load is waiting.
        addListenerListRecyclerView();
        addListenerButton();

        // load the Wi-Fi list after a short delay
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshDataListViewWifi();
            }
        }, DELAY_LOAD_LIST_WIFI);
    }

    private Toolbar getInitToolBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_wifi);

        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white);
        toolbar.setTitle(R.string.toolbar_title_setup_wifi);
        toolbar.setTitleTextColor(getResources().getColor(R.color.color_while));
        setSupportActionBar(toolbar);

        // getSupportActionBar only returns the toolbar-backed bar after setSupportActionBar has
        // run above.
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // The toolbar's back arrow does the same as onBackPressed: it opens ActivityScanDevices,
        // finishes this activity and plays the slide animation.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ActivitySettingWifi.this, ActivityScanDevices.class);
                startActivity(intent);
                finish();
                ActivitySettingWifi.this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
            }
        });

        return toolbar;
    }

    /**
     * Shows the progress circle, then asks for the list. Both callbacks go through the UnderThread
     * helpers, because runOnUiThread runs the task at once on the UI thread and posts it from any
     * other thread.
     */
    private void refreshDataListViewWifi() {
        showButtonProgressUnderThread();
        socketController.eScopeGetListWifi(AppConfig.REQUEST_GET_LIST_WIFI, new Response.ResultListener<ArrayList<WifiResponse>>() {
            @Override
            public void onResponse(ArrayList<WifiResponse> response) {
                // The list is stored before the UI task is posted, so that task builds the adapter
                // from the new response.
                wifiResponseArrayList = response;
                addDataListViewUnderThread(true);
            }
        }, new Response.ErrorListener<String>() {
            @Override
            public void onError(String error) {
                // On error the old list and adapter stay in place; only a toast is shown.
                addDataListViewUnderThread(false);
            }
        });
    }

    private void showButtonProgressUnderThread() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                fabProgressCircle.show();
            }
        });
    }

    /**
     * With true, builds a new WifiListAdapter from wifiResponseArrayList; with false, shows the
     * retry toast. Both paths stop the progress circle.
     */
    private void addDataListViewUnderThread(final boolean isConnect) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isConnect) {
                    adapter = new WifiListAdapter(mContext, wifiResponseArrayList);
                    recyclerView.setAdapter(adapter);
                } else {
                    Toast.makeText(mContext, getResources().getString(R.string.try_load_again), Toast.LENGTH_LONG)
                            .show();
                }
                fabProgressCircle.hide();
                fabProgressCircle.beginFinalAnimation();
                fabProgressCircle.onArcAnimationComplete();
            }
        });
    }

    /**
     * Each press sends a new list request, even if an earlier one has not answered yet.
     */
    private void addListenerButton() {
        btnRefreshList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshDataListViewWifi();
            }
        });
    }

    private void addListenerListRecyclerView() {
        recyclerView.addOnItemTouchListener(
                new RecyclerItemClickListener(mContext, new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // The position indexes wifiResponseArrayList, the same list the current
                        // adapter was built from, so rows and entries match. A failed refresh
                        // keeps the old list and adapter together.
                        wifiResponse = wifiResponseArrayList.get(position);
                        // The connect dialog opens only when both the row's SSID and its stored
                        // password differ from the phone's current SSID. For example, with the
                        // phone on "Home", tapping the row "Home" shows the same-SSID alert
                        // instead.
                        if (wifiResponse.getSsid().compareTo(WifiMobileUtils.getCurrentSSID(mContext)) != 0
                                && wifiResponse.getPassword().compareTo(WifiMobileUtils.getCurrentSSID(mContext)) != 0)
                            createDialogConnectWifi();
                        else
                            createDialogSameSSID();
                    }
                }));
    }

    /**
     * Tells the user the phone is already on this SSID. The button's handler is empty, so pressing
     * it only dismisses the alert, which is AlertDialog's default behaviour.
     */
    private void createDialogSameSSID() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);

        alertDialogBuilder.setMessage(getString(R.string.same_wifi_alert) + " " + wifiResponse.getSsid());

        alertDialogBuilder.setPositiveButton(getString(R.string.exit_label), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
            }
        });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Sends the hotspot reset. On success the phone may join the network and the screen switches;
     * failure and error both show the configure-failed toast.
     */
    private void requestResetWifiHotspot() {
        socketController.eScopeResetWifiHotspot(new Response.Listener() {
            @Override
            public void onSuccess() {
                joinWifiAfterSend();
                // handlerSwitchActivity was created on the main thread, so starting the next
                // activity runs there whatever thread this callback is on. joinWifiAfterSend
                // returns at once, so the switch does not wait for the join.
                handlerSwitchActivity.sendEmptyMessage(0);
            }

            @Override
            public void onFailure() {
                showToast(TOAST_CONFIGURE_WIFI_FAILED);
            }
        }, new Response.ErrorListener<String>() {
            @Override
            public void onError(String error) {
                showToast(TOAST_CONFIGURE_WIFI_FAILED);
            }
        });
    }

    /**
     * Fills the AppConfig template with three values: the escaped SSID, a security literal, and
     * the escaped password. The password is read from the current dialog's etPassword field.
     */
    private void requestConnectNewWiFi() {
        String xml;
        if (wifiResponse.isPassword()) {
            xml = String.format(AppConfig.REQUEST_CONFIG_NEW_WIFI, escapeXmlText(wifiResponse.getSsid()), "password", escapeXmlText(etPassword.getText().toString()));
        } else {
            // An open network sends the literal "none" and an empty password.
            xml = String.format(AppConfig.REQUEST_CONFIG_NEW_WIFI, escapeXmlText(wifiResponse.getSsid()), "none", "");
        }
        socketController.eScopeConfigureNewWifi(xml, new Response.Listener() {
            @Override
            public void onSuccess() {
                joinWifiAfterSend();
                handlerSwitchActivity.sendEmptyMessage(0);
            }

            @Override
            public void onFailure() {
                showToast(TOAST_CONFIGURE_WIFI_FAILED);
            }
        }, new Response.ErrorListener<String>() {
            @Override
            public void onError(String error) {
                showToast(TOAST_CONFIGURE_WIFI_FAILED);
            }
        });
    }

    /**
     * Escapes only &, < and >, which is enough because these values only go into element text; the
     * state attribute always gets a fixed literal. For example "A&B<1>" becomes
     * "A&amp;B&lt;1&gt;". A null value becomes an empty string, so the request is still well
     * formed.
     */
    private static String escapeXmlText(String value) {
        if (value == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '&':
                    sb.append("&amp;");
                    break;
                case '<':
                    sb.append("&lt;");
                    break;
                case '>':
                    sb.append("&gt;");
                    break;
                default:
                    sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Handles the message sent after a successful request. The message content is not read; only
     * its arrival matters.
     */
    Handler handlerSwitchActivity = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // The entry is handed over through a static setter before startActivity, so
            // ActivityFeedBackWifi can read it when it starts.
            ActivityFeedBackWifi.setWifiResponse(wifiResponse);
            Intent intent = new Intent(ActivitySettingWifi.this, ActivityFeedBackWifi.class);
            startActivity(intent);
            finish();
            ActivitySettingWifi.this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
        }
    };

    /**
     * Runs on a new thread and does something only below API 23 (Marshmallow); on newer versions
     * it does nothing. There are three cases: a secured network joins with SSID and password; an
     * open entry whose password equals ESCOPE_WIFI joins using that password value as the network
     * name; any other open entry joins by SSID.
     */
    private void joinWifiAfterSend() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    if (wifiResponse.isPassword()) {
                        Log.w(TAG, "connect wifi has password");
                        WifiMobileUtils.connectWifi(mContext, wifiResponse.getSsid(), wifiResponse.getPassword());
                    } else {
                        Log.w(TAG, "connect wifi hasn't password");
                        if (wifiResponse.getPassword().compareTo(AppConfig.ESCOPE_WIFI) == 0)
                            WifiMobileUtils.connectWifi(mContext, wifiResponse.getPassword());
                        else
                            WifiMobileUtils.connectWifi(mContext, wifiResponse.getSsid());
                    }
                }
            }
        }).start();
    }

    /**
     * Runs on the UI thread and does nothing if mContext is null. Each known code chooses its
     * message here.
     */
    private void showToast(final int num) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mContext != null)
                    switch (num) {
                        case TOAST_CONNECT_SERVER_FAILED:
                            Toast.makeText(mContext, getResources().getString(R.string.error_connect_server_failure), Toast.LENGTH_LONG).show();
                            break;
                        case TOAST_CONFIGURE_WIFI_FAILED:
                            Toast.makeText(mContext, getResources().getString(R.string.error_connect_server_failure), Toast.LENGTH_LONG).show();
                            break;
                    }
            }
        });
    }

    /**
     * No work is needed when the progress animation ends.
     */
    @Override
    public void onFABProgressAnimationEnd() {

    }

    /**
     * Builds a custom dialog for the chosen entry. isPassword is captured when the dialog is built
     * and decides both which fields are shown and whether validation runs.
     */
    private void createDialogConnectWifi() {
        String ssidWifi = wifiResponse.getSsid();
        final boolean isPassword = wifiResponse.isPassword();

        final Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(R.layout.dialog_connect_wifi);

        final TextView ssid = (TextView) dialog.findViewById(R.id.ssid_wifi);
        final TextView tvShowNoPassword = (TextView) dialog.findViewById(R.id.tv_wifi_no_password);
        final TextView btnCancel = (TextView) dialog.findViewById(R.id.btn_cancel);
        final TextView btnConnect = (TextView) dialog.findViewById(R.id.btn_connect);
        final CheckBox cb = (CheckBox) dialog.findViewById(R.id.cb_show_pass_wifi);

        ssid.setText(ssidWifi);

        inputLayoutPassword = (TextInputLayout) dialog.findViewById(R.id.input_layout_password);
        etPassword = (EditText) dialog.findViewById(R.id.et_password);

        // The watcher re-validates after every edit, so the error appears and clears as the user
        // types.
        etPassword.addTextChangedListener(new MyTextWatcher(etPassword));

        etPassword.getBackground().setColorFilter(getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.SRC_IN);

        // Switches the password field's input type: checked sets only the password variation,
        // unchecked sets the text class plus the password variation.
        cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    etPassword.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
                } else {
                    etPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        btnConnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Open networks skip validation. For secured ones, an empty or whitespace-only
                // password keeps the dialog open and shows the error.
                if (!isPassword || validateEditText(etPassword, inputLayoutPassword)) {
                    // The typed password replaces the stored one before the ESCOPE_WIFI check.
                    // That way the check and joinWifiAfterSend both see what the user entered.
                    if (wifiResponse.isPassword()) {
                        wifiResponse.setPassword(etPassword.getText().toString());
                    }
                    // An entry whose password equals ESCOPE_WIFI takes the hotspot-reset path; any
                    // other entry is configured as a new network.
                    if (wifiResponse.getPassword().compareTo(AppConfig.ESCOPE_WIFI) == 0)
                        requestResetWifiHotspot();
                    else
                        requestConnectNewWiFi();

                    // The dialog closes as soon as the request is sent, without waiting for its
                    // result.
                    dialog.dismiss();
                }
            }
        });
        // For open networks the password field, its layout and the checkbox are hidden, and the
        // no-password note is shown instead.
        if (!isPassword) {
            etPassword.setVisibility(View.GONE);
            inputLayoutPassword.setVisibility(View.GONE);
            cb.setVisibility(View.GONE);
            tvShowNoPassword.setVisibility(View.VISIBLE);
        }
        // Touching outside the dialog does not close it; Cancel and the back key still do.
        dialog.setCanceledOnTouchOutside(false);

        dialog.show();
    }

    /**
     * Keeps the watched view so afterTextChanged can switch on its id. Only et_password is
     * handled; any other id is ignored.
     */
    private class MyTextWatcher implements TextWatcher {
        android.view.View view;

        public MyTextWatcher(View view) {
            this.view = view;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            switch (view.getId()) {
                case R.id.et_password:
                    validateEditText(etPassword, inputLayoutPassword);
                    break;
            }
        }
    }

    /**
     * Trims before checking, so "  " counts as empty. An empty value sets the error and requests
     * focus, then returns false; any other value clears the error state and returns true.
     */
    private boolean validateEditText(EditText input, TextInputLayout inputLayout) {
        if (input.getText().toString().trim().length() <= 0) {
            inputLayout.setError(getString(R.string.lable_input_password_wifi));
            requestFocus(inputLayout);
            return false;
        } else {
            inputLayout.setErrorEnabled(false);
        }

        return true;
    }

    private void requestFocus(View view) {
        // The soft input mode changes only when the layout actually accepts focus.
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }
    }

    /**
     * Builds the alert on the UI thread because the caller's thread is not known here. The alert
     * cannot be cancelled, and its button finishes the activity. Later calls still build an alert
     * but do not show it, and any exception thrown while building or showing it is printed and
     * dropped.
     */
    @Override
    public void onLostConnection() {
        Log.e(TAG, "Lost connection");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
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
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * After the default back handling, opens ActivityScanDevices and finishes this activity with
     * the same slide animation as the toolbar arrow.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent intent = new Intent(this, ActivityScanDevices.class);
        startActivity(intent);
        finish();
        ActivitySettingWifi.this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Every destroy sends a disconnect request, whatever way the activity was left.
        closeSocket();
        Log.w(TAG, "close socket tcp");
    }

    /**
     * Sends the disconnect. Only its success callback closes the TCP socket through SocketManager;
     * failure and error show a toast instead.
     */
    private void closeSocket() {
        // This instance is separate from socketController, so requests still pending on
        // socketController are not affected.
        SocketController eScopeController = new SocketController();
        eScopeController.eScopeDisconnect(AppConfig.REQUEST_DISCONNECT, new Response.Listener() {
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
                showToast(getResources().getString(R.string.error_connect_server_failure));
            }
        });
    }

    /**
     * Shows the given text as a short toast, posted to the UI thread.
     */
    private void showToast(final String title) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(mContext, title, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
