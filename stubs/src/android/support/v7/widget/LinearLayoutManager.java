// Stand-in for android.support.v7.widget.LinearLayoutManager (Android Support Library
// recyclerview-v7), which can't be had in this build. The stand-in RecyclerView always lists its
// items vertically, so this only marks the wanted layout.
package android.support.v7.widget;

import android.content.Context;

public class LinearLayoutManager extends RecyclerView.LayoutManager {

    /**
     * The context is ignored and no orientation is kept.
     */
    public LinearLayoutManager(Context context) {
    }
}
