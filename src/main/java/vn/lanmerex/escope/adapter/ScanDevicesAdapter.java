/*
 * Lists discovered devices, each row showing the device name and IP address. getView inflates a
 * fresh row on every call and attaches a ClickItemListener that holds the row's position. A tap
 * passes the device at that position, together with the index, to the registered
 * ScanDevicesClickItemListener. getItem and getItemId both return the position rather than the
 * device.
 */
package vn.lanmerex.escope.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import vn.lanmerex.escope.R;
import vn.lanmerex.escope.models.EScopeDevices;

public class ScanDevicesAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private ArrayList<EScopeDevices> listDevices;
    private ScanDevicesClickItemListener mListener;

    public ScanDevicesAdapter(Context context, ArrayList<EScopeDevices> mListDevices) {
        this.mContext = context;
        this.listDevices = mListDevices;
        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public interface ScanDevicesClickItemListener {
        void onClickItemDevices(EScopeDevices devices, int position);
    }

    public void setScanDevicesClickItemListener(ScanDevicesClickItemListener scanDevicesClickItemListener){
        mListener = scanDevicesClickItemListener;
    }

    @Override
    public int getCount() {
        return listDevices.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is overwritten, so rows are never recycled; with a null parent the root
        // layout parameters of row_item_devices are not applied.
        convertView = mLayoutInflater.inflate(R.layout.row_item_devices, null);

        NSDDeviceHolder holder = new NSDDeviceHolder(convertView);
        convertView.setOnClickListener(new ClickItemListener(position));

        // A null entry leaves the row's texts as inflated, yet its click still passes null to the
        // listener.
        if (listDevices.get(position) != null) {
            EScopeDevices devices = listDevices.get(position);
            holder.NSDDeviceName.setText(devices.getDevicesName());
            holder.NSDDeviceIp.setText(devices.getIpAddress());
        }

        return convertView;
    }

    class NSDDeviceHolder {
        private TextView NSDDeviceName;
        private TextView NSDDeviceIp;
        private ImageView imgDevicesOnline;

        public NSDDeviceHolder(View v) {
            this.NSDDeviceName = (TextView) v.findViewById(R.id.tv_nsd_device_name);
            this.NSDDeviceIp = (TextView) v.findViewById(R.id.tv_nsd_device_ip);

            this.imgDevicesOnline = (ImageView) v.findViewById(R.id.imageView1);
            // The status icon is disabled for every row regardless of the device.
            this.imgDevicesOnline.setEnabled(false);

        }
    }

    private class ClickItemListener implements View.OnClickListener {

        private int pos;

        public ClickItemListener(int position) {
            this.pos = position;
        }

        @Override
        public void onClick(View v) {
            // The device is looked up at click time, so it reflects the list's current content at
            // pos; mListener must already be set.
            mListener.onClickItemDevices(listDevices.get(pos), pos);
        }
    }
}
