// Stand-in for the coverflow library's PagerContainer (me.crosswall.lib.coverflow.core, served only by JitPack):
// a FrameLayout holding the ViewPager given as its child in the layout; with overlap enabled the pages beside
// the current one show at its edges.
package me.crosswall.lib.coverflow.core;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.viewpager.widget.ViewPager;

public class PagerContainer extends FrameLayout {
    private ViewPager pager;

    public PagerContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClipChildren(false);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        pager = (ViewPager) getChildAt(0);
        pager.setClipChildren(false);
    }

    public ViewPager getViewPager() {
        return pager;
    }

    public void setOverlapEnabled(boolean overlapEnabled) {
        pager.setClipToPadding(!overlapEnabled);
    }
}
