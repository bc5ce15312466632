/*
 * Supplies the five fixed home grid tiles, each pairing a label from options with the icon at the
 * same index in iconIds. getView reuses a recycled tile through the ViewHolder kept in its tag and
 * sets only the typeface, icon and text.
 */
package com.dalrira.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrira.R;
import com.dalrira.global.AppConstants;

/*
 * custom adapter for home gridView items
 * 
 */
public class HomeAdapter extends BaseAdapter {
	/**
	 * The embedded "\n" puts multi-word labels on two lines. Each label's index must match its
	 * icon's index in iconIds.
	 */
	String[] options = { "Past \nEvents", "Current \nEvent", "Surveys",
			"News", "My \nQuestions" };
	private LayoutInflater inflater;
	private Typeface primaryTypeface, secondaryTypeface;
	private int[] iconIds = { R.drawable.ic_pastevents,
			R.drawable.ic_currentevents, R.drawable.ic_survey,
			R.drawable.ic_news, R.drawable.ic_myquestions };

	public HomeAdapter(Context context) {
		// The cast requires the Context to be an Activity, or construction throws
		// ClassCastException.
		inflater = ((Activity) context).getLayoutInflater();
		primaryTypeface = AppConstants.getTypeface(context, AppConstants.FONT_PRIMARY);
		secondaryTypeface = AppConstants.getTypeface(context, AppConstants.FONT_SECONDARY);
	}

	@Override
	public int getCount() {
		return options.length;
	}

	@Override
	public Object getItem(int index) {
		return options[index];
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id because the option list is fixed.
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder viewHolder;
		if (view == null) {
			viewHolder = new ViewHolder();
			// The tile is inflated with a null parent, so its root layout params are not applied
			// from a parent.
			view = inflater.inflate(R.layout.home_grid_row, null);
			viewHolder.optionView = (TextView) view.findViewById(R.id.options);
			viewHolder.iconView = (ImageView) view.findViewById(R.id.icon);
			view.setTag(viewHolder);
		} else {
			viewHolder = ((ViewHolder) view.getTag());
		}
		viewHolder.optionView.setTypeface(primaryTypeface);
		viewHolder.iconView.setImageResource(iconIds[position]);
		viewHolder.optionView.setText(options[position]);
		return view;
	}

	private class ViewHolder {
		TextView optionView;
		ImageView iconView;

	}

}
