/*
 * A RecyclerView adapter for a fixed list of two connection categories, Wi-Fi and USB, each with a
 * title and a thumbnail drawable. The list is built once in the constructor, and getItemCount and
 * onBindViewHolder read only that list. The stored Context is used only to resolve colour
 * resources while binding.
 */
package vn.lanmerex.escope.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import vn.lanmerex.escope.R;
import vn.lanmerex.escope.models.CategoryConnectItem;

public class CardCategoryConnectAdapter
        extends RecyclerView.Adapter<CardCategoryConnectAdapter.ViewHolder> {
    private Context context;
    private static final String TITLE_USB = "Cáp USB";
    private static final String TITLE_WIFI = "Wi-Fi";
    List<CategoryConnectItem> itemList = null;
    /**
     * The order of adds fixes the positions: Wi-Fi is item 0 and USB is item 1.
     */
    public CardCategoryConnectAdapter(Context mContext){
        itemList = new ArrayList<>();
        context = mContext;
        CategoryConnectItem wifiCategory = new CategoryConnectItem();
        wifiCategory.setTitle(TITLE_WIFI);
        wifiCategory.setThumbnail(R.drawable.wifi_icon_ic_material_product_icon);
        itemList.add(wifiCategory);

        CategoryConnectItem usbCategory = new CategoryConnectItem();
        usbCategory.setTitle(TITLE_USB);
        usbCategory.setThumbnail(R.drawable.usb_icon_ic_material_product_icon);
        itemList.add(usbCategory);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.cardview_category_connect_item_layout, viewGroup, false);
        return new CardCategoryConnectAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        CategoryConnectItem categoryConnectItem = itemList.get(position);
        // Only cards whose title contains the Wi-Fi title get the Wi-Fi card and title background
        // colours; onBindViewHolder sets no colours for any other card.
        if(categoryConnectItem.getTitle().contains(TITLE_WIFI)){
            viewHolder.layoutContainer.setBackgroundColor(context.getResources().getColor(R.color.color_card_wifi));
            viewHolder.tvTitle.setBackgroundColor(context.getResources().getColor(R.color.color_bg_textview_wifi));
        }
        viewHolder.tvTitle.setText(categoryConnectItem.getTitle());
        // The thumbnail field holds a drawable resource id, so it goes straight to
        // setImageResource.
        viewHolder.imgThumbnail.setImageResource(categoryConnectItem.getThumbnail());
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    public  class ViewHolder extends RecyclerView.ViewHolder{
        private RelativeLayout layoutContainer;
        private ImageView imgThumbnail;
        private TextView tvTitle;
        public ViewHolder(View view){
            super(view);
            layoutContainer = (RelativeLayout) view.findViewById(R.id.layoutContainer);
            imgThumbnail = (ImageView)view.findViewById(R.id.img_thumbnail);
            // The title view is looked up under the tvModel id.
            tvTitle = (TextView) view.findViewById(R.id.tvModel);
        }
    }


}
