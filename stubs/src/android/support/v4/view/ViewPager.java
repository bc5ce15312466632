// Stand-in for the Android support library's ViewPager (an .aar that this Maven build can't use):
// shows one page fragment of its adapter at a time and tells its listener which page is shown.
package android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.dalrira.FragmentPagerAdapter;

public class ViewPager extends FrameLayout {

    public interface OnPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }

    private FragmentPagerAdapter adapter;
    private OnPageChangeListener listener;
    private int currentItem;

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(FragmentPagerAdapter adapter) {
        this.adapter = adapter;
        setCurrentItem(0);
    }

    public void addOnPageChangeListener(OnPageChangeListener listener) {
        // Replaces any earlier listener, unlike the library, which keeps a list.
        this.listener = listener;
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int item) {
        if (adapter == null || item < 0 || item >= adapter.getCount())
            return;
        currentItem = item;
        adapter.getFragmentManager().beginTransaction().replace(getId(), adapter.getItem(item)).commit();
        // Called even when item is already current, which the library skips.
        if (listener != null) {
            listener.onPageScrolled(item, 0f, 0);
            listener.onPageSelected(item);
        }
    }
}
