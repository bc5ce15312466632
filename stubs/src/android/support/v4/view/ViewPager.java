// Stand-in for the Android support library's ViewPager (an .aar that this Maven build can't use):
// shows one page fragment of its adapter at a time and tells its listener which page is shown.
package android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.dalrira.az;

public class ViewPager extends FrameLayout {

    /** Page listener: a(position, offset, offsetPixels) scrolled, b(position) selected, a(state) scroll state. */
    public interface f {
        void a(int position, float positionOffset, int positionOffsetPixels);

        void b(int position);

        void a(int state);
    }

    private az adapter;
    private f listener;
    private int currentItem;

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(az adapter) {
        this.adapter = adapter;
        setCurrentItem(0);
    }

    public void a(f listener) {
        this.listener = listener;
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int item) {
        if (adapter == null || item < 0 || item >= adapter.b())
            return;
        currentItem = item;
        adapter.getFragmentManager().beginTransaction().replace(getId(), adapter.a(item)).commit();
        if (listener != null) {
            listener.a(item, 0f, 0);
            listener.b(item);
        }
    }
}
