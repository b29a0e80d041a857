/*
 * Lists incoming friend requests, each showing a name, a time, an avatar, a status line and an
 * accept button. getView binds a FriendAsk to a recycled or freshly inflated row and attaches a
 * lin listener holding that request. When pressed, lin marks the request as accepted, saves it
 * through MessagePrivateDB and switches the button to its accepted label. It then sends an XMPP
 * subscribe presence over XmppTool's connection on a background thread.
 */
package com.zalranex.numjiandang.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalranex.numjiandang.activity.R;
import com.zalranex.numjiandang.db.MessagePrivateDB;
import com.zalranex.numjiandang.entity.FriendAsk;
import com.zalranex.numjiandang.imageviewloader.ImageDownloader;
import com.zalranex.numjiandang.model.XmppTool;
import com.zalranex.numjiandang.units.Contacts;

import java.util.List;

import org.jivesoftware.smack.packet.Presence;

public class ListViewAapaterFriendTongYi extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<FriendAsk> mData;
	private ImageDownloader imageDownloader = null;
	private int selectItem = -1;
	private Context mContext;

	public ListViewAapaterFriendTongYi(Context context, List<FriendAsk> data) {
		mInflater = LayoutInflater.from(context);
		mData = data;
		this.mContext = context;
		imageDownloader = new ImageDownloader(mContext);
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

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_listview_friendtongyi,
					null);
			holder.uerName = (TextView) convertView
					.findViewById(R.id.TextViewMessagePrivateUserName);
			holder.time = (TextView) convertView
					.findViewById(R.id.TextViewMessagePrivateLastTime);
			holder.content = (TextView) convertView
					.findViewById(R.id.TextViewMessagePrivateLastContent);
			holder.imageViewHeader = (ImageView) convertView
					.findViewById(R.id.ImageViewHeader);
			holder.buttonFriendTongYi = (Button) convertView
					.findViewById(R.id.ButtonFriendTongYi);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		FriendAsk friendAsk = mData.get(position);
		// The nickname is shown when it is non-null and non-empty; otherwise the row falls back to
		// the username.
		if (friendAsk.getNickName() != null
				&& !friendAsk.getNickName().equals("")
				&& !friendAsk.getNickName().equals("")) {
			holder.uerName.setText(friendAsk.getNickName());
		} else {
			holder.uerName.setText(friendAsk.getUsername());
		}
		holder.content.setText(friendAsk.getSignature());
		// A missing request time makes the time view INVISIBLE, which keeps its space so the row
		// layout does not shift.
		if (friendAsk.getFriengTime() != null) {
			holder.time.setText(Contacts
					.ContactPersontimeChange(friendAsk.getFriengTime()));
			holder.time.setVisibility(View.VISIBLE);
		} else {
			holder.time.setVisibility(View.INVISIBLE);
		}
		// An avatar URL is handed to ImageDownloader for loading into the header view; without one
		// the bundled launcher icon is shown with rounded corners.
		if (friendAsk.getAvatar() != null) {
			imageDownloader.download(friendAsk.getAvatar(),
					holder.imageViewHeader);
		} else {
			Bitmap bitmap = BitmapFactory
					.decodeResource(mContext.getResources(),
							R.drawable.ic_launcher);
			holder.imageViewHeader.setImageBitmap(Contacts
					.GetRoundedCornerBitmap(bitmap));
		}
		holder.content.setText("");
		// The listener is set before the clickable state, because setting it makes the button
		// clickable; setClickable(false) below then keeps it from firing.
		holder.buttonFriendTongYi.setOnClickListener(new lin(friendAsk));
		// The button's text, clickability and status line all follow isFriend, so a recycled row
		// always shows the state of the request it now holds.
		if (friendAsk.isFriend()) {
			holder.buttonFriendTongYi.setText("已同意");
			holder.buttonFriendTongYi.setClickable(false);
			holder.content.setText(friendAsk.getNickName() + "和你已是好友");
		} else {
			holder.buttonFriendTongYi.setText("同意");
			holder.buttonFriendTongYi.setClickable(true);
			holder.content.setText(friendAsk.getNickName() + "加你为好友");
		}
		return convertView;
	}

	class lin implements View.OnClickListener {
		private FriendAsk ask;

		public lin(FriendAsk friendAsk) {
			ask = friendAsk;
		}

		@Override
		public void onClick(View v) {
			// The request is marked and saved before the network step, so the stored state and the
			// button already show acceptance when the subscribe packet is sent.
			ask.setFriend(true);
			MessagePrivateDB privateDB = new MessagePrivateDB(mContext);
			privateDB.updateFriendGuanxi(ask);
			Button bt = (Button) v;
			// Turning off clickability on the pressed button keeps one row from being accepted
			// twice.
			bt.setClickable(false);
			bt.setText("已同意");
			// The packet is sent on a new thread because Android does not allow network operations
			// on the main thread.
			new Thread() {
				public void run() {
					Presence su = new Presence(Presence.Type.subscribe);
					// The recipient address is the friend's name followed by a fixed server part.
					su.setTo(ask.getFriendName() + "@127.0.0.1");
					XmppTool.getConnection(mContext).sendPacket(su);
				};
			}.start();

		}

	}

	public void setSelectItem(int selectItem) {
		this.selectItem = selectItem;
	}

	class ViewHolder {
		public TextView uerName;
		public TextView content;
		public TextView time;
		public ImageView imageViewHeader;
		public Button buttonFriendTongYi;
	}
}
