// Stand-in for the ResideMenu library (not served by any registry): one clickable menu row with an icon and a title.
package com.special.ResideMenu;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ResideMenuItem extends LinearLayout {

    public ResideMenuItem(Context context, int icon, String title) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int pad = (int) (10 * context.getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);
        LayoutInflater.from(context).inflate(R.layout.residemenu_item, this, true);
        ((ImageView) findViewById(R.id.iv_icon)).setImageResource(icon);
        ((TextView) findViewById(R.id.tv_title)).setText(title);
        setClickable(true);
    }
}
