/*
 * Lists RetComment entries with an avatar, nickname, content and formatted creation time. Rows are
 * recycled through a ViewHolder kept in the view tag. Avatars are loaded by a FinalBitmap instance
 * that shows the bundled default header while loading. Comments without an avatar path get that
 * same image directly.
 */
package com.zalranex.numjiandang.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalranex.numjiandang.activity.R;
import com.zalranex.numjiandang.entity.RetComment;
import com.zalranex.numjiandang.units.Contacts;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class ListViewAapaterComment extends BaseAdapter {
	/**
	 * The caller's list is held by reference, and both getCount and getView read it at call time.
	 */
	private List<RetComment> mData;
	private LayoutInflater mInflater;
	private FinalBitmap finalBitmap;
	private int selectItem = -1;  

	public ListViewAapaterComment(Context context, List<RetComment> list) {
		mInflater = LayoutInflater.from(context);
		mData = list;
		finalBitmap = FinalBitmap.create(context);
		// The bundled header image is what FinalBitmap shows in an avatar view until the remote
		// image arrives.
		finalBitmap.configLoadingImage(R.drawable.test_header);
	}

	class ViewHolder {
		public TextView titleText;
		public TextView timeText;
		public TextView contentText;
		public ImageView fireIMG;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int i) {
		return mData.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_listview_comment, null);
			holder.contentText = (TextView)convertView.findViewById(R.id.TextViewContent);
			holder.titleText = (TextView)convertView.findViewById(R.id.TextViewUserName);
			holder.timeText = (TextView)convertView.findViewById(R.id.TextViewTime);
			holder.fireIMG = (ImageView)convertView.findViewById(R.id.ImageViewHeader);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		RetComment comm = mData.get(position);
		/** 设置头像图片 */
		if(comm.getAva()!=null&&!comm.getAva().equals("")){
			// The avatar path is appended to the server root with no separator added, so a stored
			// path such as "/a.jpg" yields a complete URL.
			finalBitmap.display(holder.fireIMG, "http://203.0.113.10"+comm.getAva()); //设置图片资源
		}else{
			// Null and empty paths both take this branch. The default is set explicitly because a
			// recycled row may still show the previous commenter's picture.
			holder.fireIMG.setImageResource(R.drawable.test_header);
		}
		// TextUtils.isEmpty treats null and "" alike, and both get the fixed anonymous label.
		if(!TextUtils.isEmpty(comm.getNickname())){
			holder.titleText.setText(comm.getNickname());
		}else{
			holder.titleText.setText("匿名");
		}
		holder.contentText.setText(comm.getContent());
		// The raw creation time is passed to Contacts.ContactPersontimeChange, which produces the
		// displayed text.
		holder.timeText.setText(Contacts.ContactPersontimeChange(comm.getCreate_time()));
		return convertView;
	}
	public void setSelectItem(int selectItem) {
		this.selectItem = selectItem;
	}

}
