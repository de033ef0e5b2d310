/*
 * Builds a fixed header bar in code rather than from layout XML. It holds a back-arrow area, a
 * title that takes the remaining width, and an empty spacer of the same width on the right.
 * Callers set the title text and the back action through the exposed views and setLeftClick.
 */
package com.wellalia.campuswifi.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellalia.campuswifi.R;

/**
 * The screens' header bar: a back arrow on the left and a title in the middle.
 */
public class HeaderViewDate extends LinearLayout {
    private final LinearLayout headerLeftLinear;
    private final ImageView headerLeftImage;
    private final TextView headerMiddleText;

    public HeaderViewDate(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundResource(R.color.button_bg);
        headerLeftLinear = new LinearLayout(context);
        headerLeftLinear.setGravity(Gravity.CENTER);
        headerLeftImage = new ImageView(context);
        headerLeftImage.setImageResource(R.mipmap.huadongqian_zuojiantou_bg);
        headerLeftLinear.addView(headerLeftImage);
        // 48dp wide and full height; clicks are taken by this container rather than the image, so
        // setLeftClick covers the whole area.
        addView(headerLeftLinear, new LayoutParams(dp(48), LayoutParams.MATCH_PARENT));
        headerMiddleText = new TextView(context);
        headerMiddleText.setGravity(Gravity.CENTER);
        headerMiddleText.setTextColor(Color.WHITE);
        headerMiddleText.setTextSize(18);
        // Width 0 with weight 1 lets the title take all the space left between the two 48dp side
        // boxes.
        addView(headerMiddleText, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        // Keeps the title centred against the back arrow.
        addView(new LinearLayout(context), new LayoutParams(dp(48), LayoutParams.MATCH_PARENT));
    }

    /**
     * Converts dp to pixels by the screen density, truncating: 48 at density 1.5 gives 72, and a
     * result such as 49.5 becomes 49.
     */
    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density);
    }

    public TextView getHeaderMiddleText() {
        return headerMiddleText;
    }

    public ImageView getHeaderLeftImage() {
        return headerLeftImage;
    }

    public LinearLayout getHeaderLeftLinear() {
        return headerLeftLinear;
    }

    public void setLeftClick(OnClickListener listener) {
        headerLeftLinear.setOnClickListener(listener);
    }
}
