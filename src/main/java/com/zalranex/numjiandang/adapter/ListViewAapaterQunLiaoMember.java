/*
 * Lists group members, each row showing a nickname and a round avatar. getView binds each RetUser
 * to a recycled or newly inflated row whose views are cached in a ViewHolder kept as the row's
 * tag. When the member has an avatar path, a ThreadImg thread loads the image from a fixed host
 * joined with that path. Otherwise a bundled default header image is drawn with rounded corners.
 */
package com.zalranex.numjiandang.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalranex.numjiandang.activity.R;
import com.zalranex.numjiandang.entity.RetUser;
import com.zalranex.numjiandang.units.Contacts;
import com.zalranex.numjiandang.units.ThreadImg;

import java.util.List;

public class ListViewAapaterQunLiaoMember extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<RetUser> mData;
	private int selectItem = -1;
	private Context mContext;

	public ListViewAapaterQunLiaoMember(Context context, List<RetUser> data) {
		mInflater = LayoutInflater.from(context);
		mData = data;
		this.mContext = context;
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

		// Only a fresh row is inflated and searched for its views; a recycled row brings its
		// holder along as its tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_listview_qunliaomember, null);
			holder.imageViewHeader = (ImageView) convertView.findViewById(R.id.ImageViewHeader);
			holder.nameText = (TextView) convertView.findViewById(R.id.ButtonNick);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		RetUser retUser = mData.get(position);
		holder.nameText.setText(mData.get(position).getNickname());
		// TextUtils.isEmpty is true for both null and "", so either case falls through to the
		// default header.
		if (!TextUtils.isEmpty(retUser.getAva())) {
			// Each bind starts a new thread to load the avatar from the fixed host; ThreadImg drops
			// the image if the row has been rebound meanwhile.
			new ThreadImg(holder.imageViewHeader, "http://203.0.113.12/" + retUser.getAva(), true).start();
		} else {
			// With an empty avatar path, a bundled default header is shown, rounded; clearing the
			// tag keeps an earlier member's load from replacing it.
			holder.imageViewHeader.setTag(null);
			// The default header is decoded from resources on each bind before
			// Contacts.GetRoundedCornerBitmap rounds it.
			Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.test_header);
			holder.imageViewHeader.setImageBitmap(Contacts.GetRoundedCornerBitmap(bitmap));
		}
		return convertView;
	}
	
	public void setSelectItem(int selectItem) {
		this.selectItem = selectItem;
	}

	/**
	 * Caches the avatar view and the nickname view of one member row.
	 */
	class ViewHolder {
		public ImageView imageViewHeader;
		public TextView contentText;
		public TextView titleText;
		public TextView nameText;
	}
}
