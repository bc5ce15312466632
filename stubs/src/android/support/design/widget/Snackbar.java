// Stand-in for android.support.design.widget.Snackbar (Android Support Library design),
// which can't be had in this build. It adds a plain bar (message + action button) to the bottom
// of the nearest CoordinatorLayout, or failing that the nearest FrameLayout, with no animation.
package android.support.design.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class Snackbar {

    /** Stays shown until its action is used. */
    public static final int LENGTH_INDEFINITE = -2;

    private final ViewGroup parent;
    private final LinearLayout view;
    private final TextView messageView;
    private final Button actionView;
    private final int duration;

    private Snackbar(ViewGroup parent, CharSequence text, int duration) {
        this.parent = parent;
        this.duration = duration;
        Context context = parent.getContext();
        view = new LinearLayout(context);
        view.setOrientation(LinearLayout.HORIZONTAL);
        view.setGravity(Gravity.CENTER_VERTICAL);
        messageView = new TextView(context);
        messageView.setId(com.dalrira.R.id.snackbar_text);
        messageView.setText(text);
        view.addView(messageView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        actionView = new Button(context);
        actionView.setVisibility(View.GONE);
        view.addView(actionView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Makes a snackbar for the CoordinatorLayout at or above {@code view}; without one, the
     * nearest FrameLayout at or above it is used. A positive duration is a time in milliseconds
     * after which the bar removes itself.
     */
    public static Snackbar make(View view, CharSequence text, int duration) {
        ViewGroup frame = null;
        Object current = view;
        while (current instanceof View) {
            if (current instanceof CoordinatorLayout) {
                return new Snackbar((ViewGroup) current, text, duration);
            }
            if (frame == null && current instanceof FrameLayout) {
                frame = (ViewGroup) current;
            }
            ViewParent p = ((View) current).getParent();
            current = p;
        }
        if (frame == null) {
            throw new IllegalArgumentException("No suitable parent found from the given view.");
        }
        return new Snackbar(frame, text, duration);
    }

    /** Shows a button with {@code text}; a click runs {@code listener} and dismisses the bar. */
    public Snackbar setAction(CharSequence text, final View.OnClickListener listener) {
        if (TextUtils.isEmpty(text) || listener == null) {
            actionView.setVisibility(View.GONE);
            actionView.setOnClickListener(null);
        } else {
            actionView.setText(text);
            actionView.setVisibility(View.VISIBLE);
            actionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onClick(v);
                    dismiss();
                }
            });
        }
        return this;
    }

    /** Sets the action text colour. */
    public Snackbar e(int color) {
        actionView.setTextColor(color);
        return this;
    }

    /** The bar itself: a horizontal LinearLayout holding the message and the action button. */
    public View getView() {
        return view;
    }

    /** Shows the bar at the bottom of its parent. */
    public void b() {
        if (view.getParent() != null) {
            return;
        }
        parent.addView(view, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        if (duration > 0) {
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismiss();
                }
            }, duration);
        }
    }

    private void dismiss() {
        ViewParent p = view.getParent();
        if (p instanceof ViewGroup) {
            ((ViewGroup) p).removeView(view);
        }
    }
}
