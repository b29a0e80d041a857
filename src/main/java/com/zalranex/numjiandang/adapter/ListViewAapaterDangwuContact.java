/*
 * Shows a list of contacts, each row giving work unit and title, a phone number and a call button,
 * and can dial the row's number directly. getView inflates a row layout once, caches its views in
 * a ViewHolder set as the row's tag, and rebinds them for each position. It also attaches a btn
 * listener that holds that row's RetContact. When the button is pressed, btn reads the adapter's
 * call flag and mContext to decide whether to start a phone call.
 */
package com.zalranex.numjiandang.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.zalranex.numjiandang.activity.R;
import com.zalranex.numjiandang.entity.RetContact;
import com.zalranex.numjiandang.imageviewloader.ImageDownloader;

import java.util.List;

public class ListViewAapaterDangwuContact extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<RetContact> mData;
	private ImageDownloader imageDownloader = null;
	private boolean call;
	private boolean view;
	private int selectItem = -1;
	private Context mContext;
	/**
	 * call decides whether pressing a row's button dials at all; ischoose is only stored. The
	 * context is kept because btn uses it to start the call activity and to show toasts.
	 */
	public ListViewAapaterDangwuContact(Context context, List<RetContact> data,
			boolean call, boolean ischoose) {
		mInflater = LayoutInflater.from(context);
		mData = data;
		imageDownloader = new ImageDownloader(context);
		mContext = context;
		this.call = call;
		this.isChooseUser = ischoose;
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

		// A null convertView means the list has no row to recycle, so one is inflated and its
		// views are looked up once; a recycled row reuses the holder found in its tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_listview_dangwucontact, null);
			holder.TextViewMessagePrivateUserName = (TextView) convertView
					.findViewById(R.id.TextViewMessagePrivateUserName);
			holder.TextViewjuli = (TextView) convertView
					.findViewById(R.id.TextViewjuli);
			holder.ButtonSearch = (Button) convertView
					.findViewById(R.id.ButtonSearch);
			holder.TextViewjulitishi = (TextView) convertView
					.findViewById(R.id.TextViewjulitishi);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		RetContact retUser = mData.get(position);
		// The heading joins work unit and title with a dash, so "Office" and "Clerk" show as
		// "Office—Clerk".
		holder.TextViewMessagePrivateUserName.setText(retUser.getWork_unit() + "—" + retUser.getTitle());
		holder.TextViewjuli.setText(retUser.getTel());
		holder.ButtonSearch.setText("打电话");
		// A new listener is attached on every bind so that a recycled button acts on the contact
		// now shown in its row, not the one it was first built for.
		holder.ButtonSearch.setOnClickListener(new btn(retUser));

		return convertView;
	}

	class btn implements View.OnClickListener {
		private RetContact retUser;

		public btn(RetContact retUser) {
			this.retUser = retUser;
		}

		@Override
		public void onClick(View v) {
			// When the adapter was built with call set to false, pressing the button does nothing.
			if (call) {
				// A missing number, or one of two characters or fewer, shows a toast instead of
				// dialing.
				if (retUser.getTel() != null && retUser.getTel().length() > 2) {
					// ACTION_CALL places the call at once rather than opening the dialer, which
					// Android allows only with the CALL_PHONE permission.
					Intent intent = new Intent(Intent.ACTION_CALL,
							Uri.parse("tel:" + retUser.getTel()));
					mContext.startActivity(intent);
				} else {
					Toast.makeText(mContext, "该用户没有电话号码，请联系后台", Toast.LENGTH_LONG)
							.show();
				}
			}
		}

	}

	public void setSelectItem(int selectItem) {
		this.selectItem = selectItem;
	}

	/**
	 * Holds the looked-up child views of one row so rebinding does not repeat findViewById.
	 */
	class ViewHolder {
		public Button ButtonSearch;
		public TextView TextViewjulitishi;
		public TextView TextViewjuli;
		public TextView TextViewMessagePrivateUserName;
		public CheckBox checkBox;
	}
	private boolean isChooseUser;
}
