/*
 * Binds each ItemZoneConfig of a zone to one grid cell of the category_itme layout, showing the
 * wrapped Item's name, its points as text and its list picture loaded through KJBitmap.
 */
package com.wellalia.campuswifi.adapter;

import android.content.Context;
import android.widget.ImageView;

import cn.bingoogolapple.androidcommon.adapter.BGAAdapterViewAdapter;
import cn.bingoogolapple.androidcommon.adapter.BGAViewHolderHelper;

import com.wellalia.campuswifi.R;
import com.wellalia.campuswifi.model.Item;
import com.wellalia.campuswifi.model.ItemZoneConfig;

import org.kymjs.kjframe.KJBitmap;

/**
 * The items of a zone in a grid: name, points and picture.
 */
public class ItemGridViewAdapter extends BGAAdapterViewAdapter<ItemZoneConfig> {

    /**
     * One image loader is shared by every cell of this adapter.
     */
    KJBitmap kjp = new KJBitmap();

    public ItemGridViewAdapter(Context context) {
        super(context, R.layout.category_itme);
    }

    /**
     * Left empty: cells register no child listeners.
     */
    @Override
    protected void setItemChildListener(BGAViewHolderHelper viewHolderHelper) {
    }

    @Override
    public void fillData(BGAViewHolderHelper viewHolderHelper, int position, ItemZoneConfig model) {
        Item item = model.getItem();
        // Appending "" turns the points value into its string form for setText.
        viewHolderHelper.setText(R.id.name_tv, item.getName()).setText(R.id.number_tv, item.getPoints() + "");
        ImageView imageView = viewHolderHelper.getView(R.id.image);
        if (item.getItemPics().size() != 0) {
            kjp.display(imageView, item.getItemListPic());
        } else {
            imageView.setImageDrawable(null);
        }
    }
}
