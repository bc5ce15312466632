/*
 * Renders each question/answer item as a row with a 1-based index and the question text. When the
 * adapter's status is "answered", the row also shows the answer and an expand/collapse icon. Each
 * item's answered flag works as its expanded state: getView reads it to choose full text or two
 * ellipsized lines, and the icon's click listener flips it and calls notifyDataSetChanged so the
 * rows are bound again. A runnable posted after binding checks the laid-out text and decides
 * whether the icon is needed and which image it shows.
 */
package com.dalrira.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrira.R;
import com.dalrira.global.AppConstants;
import com.dalrira.model.QandA;

import java.util.ArrayList;

public class AnswerAdapter extends BaseAdapter {

    private ArrayList<QandA> items;
    private Context context;

    private Typeface primaryTypeface;
    private Typeface secondaryTypeface;

    private boolean enabled = true;
    /**
     * getView compares this with equals, so it must be non-null; only the exact value "answered"
     * shows answers.
     */
    private String status = "";

    public AnswerAdapter(String status, Context context, ArrayList<QandA> items) {
        this.context = context;
        this.items = items;
        this.status = status;
        primaryTypeface = AppConstants.getTypeface(this.context, AppConstants.FONT_PRIMARY);
        secondaryTypeface = AppConstants.getTypeface(this.context, AppConstants.FONT_SECONDARY);

    }

    @Override
    public int getCount() {
        return this.items.size();

    }

    @Override
    public Object getItem(int i) {
        return this.items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {

        final Qholder holder;
        if (view == null) {

            // The row is inflated through the Activity's inflater, so the context passed to the
            // constructor must be an Activity or this cast throws ClassCastException.
            view = ((Activity) this.context)
                    .getLayoutInflater().inflate(R.layout.answer_row_file, null);

            holder = new Qholder();
            holder.questionText = (TextView) view.findViewById(R.id.question_text);
            holder.shortAnswer = (TextView) view.findViewById(R.id.short_answer);
            holder.expandIcon = (ImageView) view.findViewById(R.id.see_more);
            holder.index = (TextView) view.findViewById(R.id.index);

            // Typefaces are applied only when a row is first inflated; recycled rows keep them.
            holder.questionText.setTypeface(primaryTypeface);
            holder.shortAnswer.setTypeface(primaryTypeface);
            holder.index.setTypeface(primaryTypeface);


            /*********
             * Assign tag to view
             **********/
            view.setTag(holder);
        } else {
            /*********** Get holder back...much faster than inflate */
            holder = (Qholder) view.getTag();
        }

        holder.questionText.setText(items.get(i).getQuestion());

        holder.index.setText(String.valueOf(i + 1));
        // Rows are recycled, so both branches set the visibility of the answer and the icon
        // explicitly; otherwise a row reused from the other mode would keep the old visibility.
        if (status.equals("answered")) {

            holder.shortAnswer.setVisibility(View.VISIBLE);
            holder.expandIcon.setVisibility(View.VISIBLE);
            holder.shortAnswer.setText(items.get(i).getAnswer());
            // A true flag means expanded (unlimited lines, no ellipsis, collapse icon); false
            // means collapsed to two lines ellipsized at the end, with the expand icon.
            if (items.get(i).isAnswered()) {
                holder.shortAnswer.setMaxLines(Integer.MAX_VALUE);
                holder.shortAnswer.setEllipsize(null);
                holder.expandIcon.setImageResource(R.drawable.collapse_icon);
            } else {
                holder.shortAnswer.setMaxLines(2);
                holder.shortAnswer.setEllipsize(TextUtils.TruncateAt.END);
                holder.expandIcon.setImageResource(R.drawable.expand_icon);
            }

            final Qholder finalHolder = holder;
            // Posting defers the check until the TextView has been laid out; if getLayout is still
            // null or has no lines, the icon keeps the state set above.
            holder.shortAnswer.post(new Runnable() {
                @Override
                public void run() {
                    Layout layout = finalHolder.shortAnswer.getLayout();
                    if (layout == null)
                        return;

                    int lineCount = layout.getLineCount();
                    if (lineCount <= 0)
                        return;

                    int ellipsisCount = 0;
                    // Only the last line can hold an ellipsis. A collapsed five-line answer lays
                    // out as 2 lines with an ellipsis, so the expand icon shows; expanded it has 5
                    // lines and no ellipsis, so the collapse icon shows; a one-line answer hides
                    // the icon.
                    ellipsisCount = layout.getEllipsisCount(lineCount - 1);

                    if (ellipsisCount > 0) {
                        finalHolder.expandIcon.setImageResource(R.drawable.expand_icon);
                        finalHolder.expandIcon.setVisibility(View.VISIBLE);
                    } else {
                        if (lineCount > 2)
                            finalHolder.expandIcon.setVisibility(View.VISIBLE);
                        else
                            finalHolder.expandIcon.setVisibility(View.GONE);

                        finalHolder.expandIcon.setImageResource(R.drawable.collapse_icon);
                    }

                }
            });



            // The row position is kept on the icon and read back on click, so the listener acts on
            // the item this row currently shows.
            holder.expandIcon.setTag(i);
            holder.expandIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Flipping the flag and then notifying makes getView switch the row between
                    // its expanded and collapsed forms.
                    int position = (int) v.getTag();

                    if (!items.get(position).isAnswered()) {
                        items.get(position).setAnswered(true);
                    } else {
                        items.get(position).setAnswered(false);
                    }

                    notifyDataSetChanged();

                }
            });

        } else {
            holder.shortAnswer.setVisibility(View.GONE);
            holder.expandIcon.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * Holder of the view for re-using
     */
    static class Qholder {
        TextView questionText;
        TextView shortAnswer;
        ImageView expandIcon;
        TextView index;
    }
}
