// Stand-in for android.support.v7.widget.RecyclerView (Android Support Library recyclerview-v7),
// which can't be had in this build. It is a vertical LinearLayout that holds one child per adapter
// item: every item is created and bound when the adapter is set and again on each
// notifyDataSetChanged. There is no scrolling, recycling or use of the layout manager.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class RecyclerView extends LinearLayout {

    private Adapter<?> adapter;
    private LayoutManager layoutManager;

    public RecyclerView(Context context) {
        this(context, null);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /**
     * Only stored: items show without a layout manager, while the library class lays out nothing
     * until one is set.
     */
    public void setLayoutManager(LayoutManager layout) {
        layoutManager = layout;
    }

    @SuppressWarnings("rawtypes")
    public void setAdapter(Adapter adapter) {
        if (this.adapter != null) {
            this.adapter.attached.remove(this);
        }
        Adapter<?> newAdapter = adapter;
        this.adapter = newAdapter;
        if (newAdapter != null) {
            newAdapter.attached.add(this);
        }
        rebuild();
    }

    @SuppressWarnings("rawtypes")
    public Adapter getAdapter() {
        return adapter;
    }

    private void rebuild() {
        removeAllViews();
        if (adapter != null) {
            addItems(adapter);
        }
    }

    private <VH extends ViewHolder> void addItems(Adapter<VH> a) {
        int count = a.getItemCount();
        // Every position is bound up front, so getChildAt(i) is item i for all items; the library
        // class keeps only visible ones as children.
        for (int position = 0; position < count; position++) {
            VH holder = a.onCreateViewHolder(this, a.getItemViewType(position));
            a.onBindViewHolder(holder, position);
            addView(holder.itemView);
        }
    }

    public abstract static class Adapter<VH extends ViewHolder> {

        private final List<RecyclerView> attached = new ArrayList<>();

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public int getItemViewType(int position) {
            return 0;
        }

        /** Re-creates and rebinds every item in each RecyclerView showing this adapter. */
        public final void notifyDataSetChanged() {
            for (RecyclerView view : new ArrayList<>(attached)) {
                view.rebuild();
            }
        }
    }

    public abstract static class ViewHolder {

        public final View itemView;

        public ViewHolder(View itemView) {
            if (itemView == null) {
                throw new IllegalArgumentException("itemView may not be null");
            }
            this.itemView = itemView;
        }
    }

    public abstract static class LayoutManager {
    }
}
