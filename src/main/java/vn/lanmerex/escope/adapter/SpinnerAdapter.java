/*
 * Backs a spinner with a list of strings: the count and the items are read straight from that
 * list, and every drop-down row is inflated new and filled through a holder that finds its text
 * view. Only row 0 gets an explicit text color, the color_black resource. Every item reports id 0.
 */
package vn.lanmerex.escope.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import vn.lanmerex.escope.R;

public class SpinnerAdapter extends ArrayAdapter implements android.widget.SpinnerAdapter {

    private List<String> arrayList;
    private Context mContext;
    private int textViewId;
    private final LayoutInflater mInflater;
    private boolean selected;

    /**
     * Overwritten by each getDropDownView call, so it only refers to the row built most recently.
     */
    ViewHolder holder = null;

    public SpinnerAdapter(Context context, int textViewResourceID, List<String> arrayList) {
        super(context, textViewResourceID, arrayList);
        this.mContext = context;
        this.arrayList = arrayList;
        this.textViewId = textViewResourceID;
        mInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return arrayList.size();
    }

    @Override
    public String getItem(int pos) {
        return arrayList.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        // Every position returns 0, so item ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // Each call inflates a new row instead of reusing convertView, so no row carries state
        // over from an earlier position.
        View view = mInflater.inflate(R.layout.simple_spinner_dropdown_items, null);

        holder = new ViewHolder(view);

        // Because every row is new, rows other than 0 keep the layout's own color and never pick
        // up row 0's color.
        if (position == 0) {
            holder.textView.setTextColor(mContext.getResources().getColor(R.color.color_black));
            holder.textView.setText(arrayList.get(position));
        } else {
            holder.textView.setText(arrayList.get(position));
        }

        return view;
    }

    /**
     * Holds the views found in one drop-down row, the text view and the line view.
     */
    class ViewHolder {
        TextView textView;
        View viewLine;

        public ViewHolder(View v) {
            textView = (TextView) v.findViewById(R.id.simple_sp_text_dropdown);
            viewLine = v.findViewById(R.id.view_line);
        }
    }
}
