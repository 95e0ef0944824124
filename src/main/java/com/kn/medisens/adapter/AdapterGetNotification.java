/*
 * Supplies a list view with seven fixed title strings, each shown in a row inflated from
 * getnotification_listview_items. Rows are recycled through a ViewHolder stored as the view tag.
 * Because of this, the two TextView lookups happen once per inflated row rather than on every
 * bind.
 */
package com.kn.medisens.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.kn.medisens.R;

import java.util.ArrayList;

public class AdapterGetNotification extends BaseAdapter {

	Context context;
	LayoutInflater layoutInflater;
	/**
	 * Filled once in the constructor; getCount, getItem and getView all read it, so its size sets
	 * the valid positions 0 to 6.
	 */
	ArrayList<String> stringArrayList = new ArrayList<String>();

	public AdapterGetNotification(Context mContext) {

		context = mContext;
		layoutInflater = LayoutInflater.from(context);

		// .....................dummy data......................
		stringArrayList.add("Title 1");
		stringArrayList.add("Title 2");
		stringArrayList.add("Title 3");
		stringArrayList.add("Title 4");
		stringArrayList.add("Title 5");
		stringArrayList.add("Title 6");
		stringArrayList.add("Title 7");
	}

	@Override
	public int getCount() {
		return stringArrayList.size();
	}

	@Override
	public Object getItem(int position) {
		return stringArrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids stay stable only while the list is unchanged.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder;

		// A null convertView means no recycled row is available, so a new one is inflated and its
		// holder is attached.
		if (convertView == null) {

			convertView = layoutInflater.inflate(
					R.layout.getnotification_listview_items, null);

			viewHolder = new ViewHolder();
			viewHolder.textView_header = (TextView) convertView
					.findViewById(R.id.txt_getnotification_listview_header);
			viewHolder.textView_dec = (TextView) convertView
					.findViewById(R.id.txt_getnotification_listview_dec);

			convertView.setTag(viewHolder);

		} else {

			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Only the header text is bound here, from the list entry at this position.
		viewHolder.textView_header.setText(stringArrayList.get(position));
		return convertView;
	}

	private class ViewHolder {

		TextView textView_header, textView_dec;
	}
}
