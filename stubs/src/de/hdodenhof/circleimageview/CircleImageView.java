// Stand-in for de.hdodenhof.circleimageview.CircleImageView (hdodenhof CircleImageView library),
// which can't be had in this build. It shows its image as a plain ImageView, without the circle crop.
package de.hdodenhof.circleimageview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CircleImageView extends ImageView {

    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
