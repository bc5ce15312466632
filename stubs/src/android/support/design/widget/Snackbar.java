// Stand-in for android.support.design.widget.Snackbar (Android Support Library design),
// which can't be had in this build. It adds a plain bar (message + action button) to the bottom
// of the nearest CoordinatorLayout, with no animation.
package android.support.design.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class Snackbar {

    /** Stays shown until its action is used. */
    public static final int LENGTH_INDEFINITE = -2;

    private final ViewGroup parent;
    private final LinearLayout view;
    private final Button actionView;

    private Snackbar(ViewGroup parent, CharSequence text) {
        this.parent = parent;
        Context context = parent.getContext();
        view = new LinearLayout(context);
        view.setGravity(Gravity.CENTER_VERTICAL);
        TextView messageView = new TextView(context);
        messageView.setId(com.dalrira.R.id.snackbar_text);
        messageView.setText(text);
        view.addView(messageView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        actionView = new Button(context);
        actionView.setVisibility(View.GONE);
        view.addView(actionView);
    }

    /** A snackbar for the CoordinatorLayout at or above {@code view}. */
    public static Snackbar make(View view, CharSequence text, int duration) {
        // The duration is ignored, so no bar hides itself, and only a CoordinatorLayout ancestor
        // is accepted, while the library class also settles for the window's content FrameLayout.
        while (!(view instanceof CoordinatorLayout))
            view = (View) view.getParent();
        return new Snackbar((ViewGroup) view, text);
    }

    /** Shows a button with {@code text}; a click runs {@code listener} and dismisses the bar. */
    public Snackbar setAction(CharSequence text, final View.OnClickListener listener) {
        // The button is shown even for empty text or a null listener, which the library class
        // hides.
        actionView.setText(text);
        actionView.setVisibility(View.VISIBLE);
        actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(v);
                parent.removeView(view);
            }
        });
        return this;
    }

    /** Sets the action text colour. */
    public Snackbar setActionTextColor(int color) {
        actionView.setTextColor(color);
        return this;
    }

    /** The bar itself: the message and the action button. */
    public View getView() {
        return view;
    }

    /** Shows the bar at the bottom of its parent. */
    public void show() {
        if (view.getParent() == null)
            parent.addView(view, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }
}
