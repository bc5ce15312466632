// Stand-in for android.support.design.widget.CoordinatorLayout (Android Support Library design),
// which can't be had in this build. It lays out its children as a FrameLayout does.
package android.support.design.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The library class extends ViewGroup, not FrameLayout.
 */
public class CoordinatorLayout extends FrameLayout {

    public CoordinatorLayout(Context context) {
        super(context);
    }

    public CoordinatorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
