// Stand-in for the fab toolbar library (not served by any registry here): a frame whose last child
// is the fab and whose other children make the toolbar. show() brings the toolbar into view in
// place of the fab; hide() puts the fab back.
package com.github.fafaldo.fabtoolbar.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class FABToolbarLayout extends FrameLayout {

    public FABToolbarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        hide();
    }

    public void show() {
        showToolbar(true);
    }

    public void hide() {
        showToolbar(false);
    }

    private void showToolbar(boolean toolbar) {
        int fab = getChildCount() - 1;
        for (int i = 0; i <= fab; i++) {
            getChildAt(i).setVisibility(toolbar == (i < fab) ? View.VISIBLE : View.GONE);
        }
    }
}
