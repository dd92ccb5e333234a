/*
 * Fills a RecyclerView with Wi-Fi entries: each row shows the entry's SSID and a lock icon or a
 * plain signal icon, depending on whether the entry needs a password. The inflater is made once in
 * the constructor. The adapter keeps the caller's list itself rather than a copy, so the count and
 * the rows follow whatever that list holds when they are read.
 */
package vn.lanmerex.escope.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import vn.lanmerex.escope.R;
import vn.lanmerex.escope.models.response.WifiResponse;

public class WifiListAdapter extends RecyclerView.Adapter<WifiListAdapter.WifiHolder> {

    private Context context;
    private LayoutInflater inflater;
    private ArrayList<WifiResponse> listWifi;


    public WifiListAdapter(Context context, ArrayList<WifiResponse> listWifi) {
        this.context = context;
        this.listWifi = listWifi;
        // A null context leaves the inflater null, so rows can only be created when the adapter
        // was given a non-null context.
        if (context != null) {
            this.inflater = LayoutInflater.from(context);
        }
    }

    @Override
    public WifiHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Inflating against the parent with attachToRoot false applies the parent's layout params
        // and leaves attaching the row to the RecyclerView.
        View view = inflater.inflate(R.layout.list_wifi_row, parent, false);
        return new WifiHolder(view);
    }

    @Override
    public void onBindViewHolder(WifiHolder holder, final int position) {
        holder.tvNameWifi.setText(listWifi.get(position).getSsid());
        // Password-protected entries get the lock icon, the others the plain one, so a recycled
        // row never keeps the lock.
        if(listWifi.get(position).isPassword()){
            holder.imgWifiSignal.setImageResource(R.drawable.ic_signal_wifi_4_bar_lock_white_24dp);
        } else {
            holder.imgWifiSignal.setImageResource(R.drawable.ic_signal_wifi_4_bar_white_24dp);
        }

    }


    @Override
    public int getItemCount() {
        // Read from the shared list on each call, so changes to the list show up here at once.
        return listWifi.size();
    }

    /**
     * Finds the icon and name views of one row once, so binding does not search the view tree
     * again.
     */
    class WifiHolder extends RecyclerView.ViewHolder{
        ImageView imgWifiSignal;
        TextView tvNameWifi;

        public WifiHolder(View itemView) {
            super(itemView);
            imgWifiSignal = (ImageView) itemView.findViewById(R.id.img_signal_wifi);
            tvNameWifi = (TextView) itemView.findViewById(R.id.tv_name_wifi);


        }
    }
}
