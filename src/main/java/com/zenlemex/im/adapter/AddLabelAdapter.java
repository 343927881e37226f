/*
 * Adapts a list of label strings to a grid, recycling item views through a ViewHolder kept in each
 * view's tag. getCount treats a null list as empty, while getItem and getView index the list
 * directly, so they are only reached for positions below getCount.
 */
package com.zenlemex.im.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenlemex.im.R;

import java.util.ArrayList;

/**
 * The recommended labels of AddLabelActivity's grid, one TextView each. Clicks are handled by the
 * activity's item click listener.
 */
public class AddLabelAdapter extends BaseAdapter {

	Context context;
	ArrayList<String> list;

	public AddLabelAdapter(Context context, ArrayList<String> list) {
		super();
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A view is inflated only when none is offered for reuse; a recycled view brings its
		// holder from the tag, so only the text is set again.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.add_label_grid_view_item, parent, false);
			holder.tvLabel = (TextView) convertView
					.findViewById(R.id.tv_add_label_labelname);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tvLabel.setText(list.get(position));
		return convertView;
	}

	class ViewHolder {
		TextView tvLabel;
	}
}
