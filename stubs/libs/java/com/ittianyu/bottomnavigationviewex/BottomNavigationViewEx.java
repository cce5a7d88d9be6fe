// Stand-in for BottomNavigationViewEx (an extended bottom navigation bar): the design
// BottomNavigationView with switches for its selection animation, shifting modes, icon size and
// height.
package com.ittianyu.bottomnavigationviewex;

import android.content.Context;
import android.support.design.bottomnavigation.LabelVisibilityMode;
import android.support.design.internal.BottomNavigationMenuView;
import android.support.design.widget.BottomNavigationView;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

public class BottomNavigationViewEx extends BottomNavigationView {
    private boolean animationEnabled = true;

    public BottomNavigationViewEx(Context context) {
        super(context);
    }

    public BottomNavigationViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Converts dp to pixels on the context's screen. */
    public static int a(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** Keeps whether a selection is animated. */
    public void a(boolean enabled) {
        animationEnabled = enabled;
    }

    /** Shifting mode: only the selected item shows its label; off, every label shows. */
    public void b(boolean enabled) {
        setLabelVisibilityMode(enabled ? LabelVisibilityMode.LABEL_VISIBILITY_SELECTED
                : LabelVisibilityMode.LABEL_VISIBILITY_LABELED);
    }

    /** Item shifting: the selected item moves sideways and widens. */
    public void c(boolean enabled) {
        setItemHorizontalTranslationEnabled(enabled);
    }

    /** Sets the width and height, in dp, of every item's icon. */
    public void a(float width, float height) {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof BottomNavigationMenuView) {
                BottomNavigationMenuView menuView = (BottomNavigationMenuView) getChildAt(i);
                for (int j = 0; j < menuView.getChildCount(); j++) {
                    ViewGroup item = (ViewGroup) menuView.getChildAt(j);
                    for (int k = 0; k < item.getChildCount(); k++) {
                        if (item.getChildAt(k) instanceof ImageView) {
                            ViewGroup.LayoutParams params = item.getChildAt(k).getLayoutParams();
                            params.width = a(getContext(), width);
                            params.height = a(getContext(), height);
                            item.getChildAt(k).setLayoutParams(params);
                        }
                    }
                }
            }
        }
    }

    /** Sets the bar's height in pixels. */
    public void d(int height) {
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        }
        params.height = height;
        setLayoutParams(params);
    }
}
