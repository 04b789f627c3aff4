// Stand-in for the coverflow library's CoverFlow (me.crosswall.lib.coverflow, served only by JitPack): build()
// sets the pager's page margin and a page transformer that shrinks the pages beside the current one by scale.
package me.crosswall.lib.coverflow;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class CoverFlow {

    public static class Builder {
        private ViewPager pager;
        private float scale;
        private float pagerMargin;
        private float spaceSize;

        public Builder with(ViewPager pager) {
            this.pager = pager;
            return this;
        }

        public Builder scale(float scale) {
            this.scale = scale;
            return this;
        }

        public Builder pagerMargin(float pagerMargin) {
            this.pagerMargin = pagerMargin;
            return this;
        }

        public Builder spaceSize(float spaceSize) {
            this.spaceSize = spaceSize;
            return this;
        }

        public CoverFlow build() {
            pager.setPageMargin((int) pagerMargin);
            pager.setPageTransformer(false, new ViewPager.PageTransformer() {
                @Override
                public void transformPage(View page, float position) {
                    float size = 1f - scale * Math.min(1f, Math.abs(position));
                    page.setScaleX(size);
                    page.setScaleY(size);
                    page.setTranslationX(-position * spaceSize);
                }
            });
            return new CoverFlow();
        }
    }
}
