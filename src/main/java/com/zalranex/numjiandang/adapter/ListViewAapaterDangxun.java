/*
 * Shows a list of RetDangxun items, each as a title, a description and an optional formatted
 * update time. getView inflates the row layout only when no recycled row is given, and caches the
 * three text views in a ViewHolder stored as the row's tag. It then fills them from the item at
 * that position.
 */
package com.zalranex.numjiandang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalranex.numjiandang.activity.R;
import com.zalranex.numjiandang.entity.RetDangxun;
import com.zalranex.numjiandang.units.Contacts;

import java.util.List;

public class ListViewAapaterDangxun extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<RetDangxun> mData;
	private int selectItem = -1;

	public ListViewAapaterDangxun(Context context, List<RetDangxun> data) {
		mInflater = LayoutInflater.from(context);
		mData = data;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int arg0) {
		return mData.get(arg0);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final ViewHolder holder;

		// Only a fresh row needs inflating and view lookup; a recycled row already carries its
		// holder as its tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(
					R.layout.listview_item_dangxun, null);
			holder.contentText = (TextView) convertView
					.findViewById(R.id.itemtab_txt_content);
			holder.titleText = (TextView) convertView
					.findViewById(R.id.itemtab_txt_tit);
			holder.timeText = (TextView) convertView
					.findViewById(R.id.itemtab_txt_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		RetDangxun dangxun = mData.get(position);
		holder.titleText.setText(dangxun.getTitle());
		if (dangxun.getDescription() != null) {
			holder.contentText.setText(dangxun.getDescription().length() > 100 ? dangxun.getDescription().substring(0, 39)+"..." : dangxun.getDescription());
		}
		// Without an update time the time view is GONE, so it takes no space; otherwise
		// Contacts.timeChange formats the stored value for display.
		if (dangxun.getUpdate_time() != null) {
			holder.timeText.setText(Contacts.timeChange(dangxun.getUpdate_time()));
			// Visibility is set back to VISIBLE because a recycled row may have been hidden for an
			// earlier item with no time.
			holder.timeText.setVisibility(View.VISIBLE);
		} else {
			holder.timeText.setVisibility(View.GONE);
		}

		return convertView;
	}

	public void setSelectItem(int selectItem) {
		this.selectItem = selectItem;
	}

	/**
	 * Caches a row's child views so that each rebind only sets their text.
	 */
	class ViewHolder {
		public ImageView fireIMG;
		public TextView contentText;
		public TextView titleText;
		public TextView timeText;

	}
}
