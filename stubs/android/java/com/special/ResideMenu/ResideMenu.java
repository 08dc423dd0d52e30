// Stand-in for the ResideMenu library (not served by any registry): a plain working side menu shown as an overlay.
package com.special.ResideMenu;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class ResideMenu extends FrameLayout {

    public static final int DIRECTION_LEFT = 0;
    public static final int DIRECTION_RIGHT = 1;

    private final LinearLayout leftMenu;
    private final LinearLayout rightMenu;
    private final List<Integer> disabledSwipeDirections = new ArrayList<Integer>();
    private Activity activity;
    private float scaleValue = 0.5f;
    private boolean opened;

    public ResideMenu(Context context) {
        super(context);
        leftMenu = newMenuColumn(Gravity.LEFT);
        rightMenu = newMenuColumn(Gravity.RIGHT);
        setVisibility(GONE);
        // A click on the overlay outside the items closes the menu.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeMenu();
            }
        });
    }

    private LinearLayout newMenuColumn(int side) {
        LinearLayout column = new LinearLayout(getContext());
        column.setOrientation(LinearLayout.VERTICAL);
        column.setGravity(side);
        addView(column, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                side | Gravity.CENTER_VERTICAL));
        return column;
    }

    /** Sets the menu's background image. */
    public void setBackground(int imageResource) {
        setBackgroundResource(imageResource);
    }

    public void attachToActivity(Activity activity) {
        this.activity = activity;
        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        decorView.addView(this, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setScaleValue(float scaleValue) {
        this.scaleValue = scaleValue;
    }

    /** Records that swiping in this direction must not open the menu (swiping is not implemented). */
    public void setSwipeDirectionDisable(int direction) {
        if (!disabledSwipeDirections.contains(direction)) {
            disabledSwipeDirections.add(direction);
        }
    }

    public void addMenuItem(ResideMenuItem item, int direction) {
        (direction == DIRECTION_LEFT ? leftMenu : rightMenu).addView(item);
    }

    /**
     * Sets the content's scale at once with no animation, unlike the ResideMenu library, which
     * animates the content down to the scale value.
     */
    public void openMenu(int direction) {
        leftMenu.setVisibility(direction == DIRECTION_LEFT ? VISIBLE : GONE);
        rightMenu.setVisibility(direction == DIRECTION_RIGHT ? VISIBLE : GONE);
        View content = contentView();
        if (content != null) {
            // Right menu: keep the content on the left; left menu: keep it on the right.
            content.setPivotX(direction == DIRECTION_RIGHT ? 0 : content.getWidth());
            content.setPivotY(content.getHeight() / 2f);
            content.setScaleX(scaleValue);
            content.setScaleY(scaleValue);
        }
        setVisibility(VISIBLE);
        bringToFront();
        opened = true;
    }

    /**
     * Resets the scale at once, where the library animates the content back to full size.
     */
    public void closeMenu() {
        View content = contentView();
        if (content != null) {
            content.setScaleX(1f);
            content.setScaleY(1f);
        }
        setVisibility(GONE);
        opened = false;
    }

    public boolean isOpened() {
        return opened;
    }

    private View contentView() {
        return activity == null ? null : activity.findViewById(android.R.id.content);
    }
}
