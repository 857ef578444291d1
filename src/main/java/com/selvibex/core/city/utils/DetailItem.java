package com.selvibex.core.city.utils;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvibex.core.R;
import com.selvibex.core.utils.ViewUtils;

/**
 * One row of a city item's details: an icon, an upper and a lower text, and the action that a tap
 * runs.
 */
public class DetailItem {
    private View view;

    public DetailItem(Context context, int imageResourceId, String upperText, String lowerText, final Runnable action) {
        view = ViewUtils.loadLayout(context, R.layout.city_detail_item_layout);
        ((ImageView) view.findViewById(R.id.detail_image)).setImageResource(imageResourceId);
        ((TextView) view.findViewById(R.id.detail_upper_info)).setText(upperText);
        ((TextView) view.findViewById(R.id.detail_lower_info)).setText(lowerText);
        view.findViewById(R.id.detail_item_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clicked) {
                action.run();
            }
        });
    }

    public View getView() {
        return view;
    }
}
