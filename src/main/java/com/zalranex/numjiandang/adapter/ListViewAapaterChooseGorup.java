/*
 * Adapter showing each Group's group_name in an item_listview_group row. It reads the list passed
 * to the constructor directly, so changes to that list appear after the caller notifies the
 * adapter.
 */
package com.zalranex.numjiandang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalranex.numjiandang.activity.R;
import com.zalranex.numjiandang.entity.Group;

import java.util.List;

public class ListViewAapaterChooseGorup extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<Group> mData;

	public ListViewAapaterChooseGorup(Context context, List<Group> data) {
		mInflater = LayoutInflater.from(context);
		mData = data;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the id, so ids change when the list order changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as is and only its text is reset.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_listview_group, null);
		}
		((TextView) convertView.findViewById(R.id.TextViewGroupName)).setText(mData.get(position).getGroup_name());
		return convertView;
	}
}
