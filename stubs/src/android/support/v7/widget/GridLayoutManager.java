// Stand-in for android.support.v7.widget.GridLayoutManager (Android Support Library
// recyclerview-v7), which can't be had in this build. It keeps the span count and span-size
// lookup it is given; the stand-in RecyclerView does not lay items out in a grid.
package android.support.v7.widget;

import android.content.Context;

public class GridLayoutManager extends LinearLayoutManager {

    private final int spanCount;
    private SpanSizeLookup spanSizeLookup;

    public GridLayoutManager(Context context, int spanCount) {
        super(context);
        if (spanCount < 1) {
            throw new IllegalArgumentException("Span count should be at least 1. Provided " + spanCount);
        }
        this.spanCount = spanCount;
    }

    public void setSpanSizeLookup(SpanSizeLookup spanSizeLookup) {
        this.spanSizeLookup = spanSizeLookup;
    }

    /**
     * The library class also has span-index helpers; only getSpanSize exists here.
     */
    public abstract static class SpanSizeLookup {
        public abstract int getSpanSize(int position);
    }
}
