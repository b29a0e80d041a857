/*
 * Fills a grid with Main entries, each shown as a drawable set as the image view's background plus
 * a title text. Widgets are cached in a ViewHolder on the recycled view. The nested lin listener
 * accepts a friend request: it marks the FriendAsk as a friend and writes that through
 * MessagePrivateDB. It then disables and relabels the clicked button and sends an XMPP subscribe
 * presence from a background thread.
 */
package com.zalranex.numjiandang.adapter;

import android.content.Context;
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
import com.zalranex.numjiandang.entity.Main;
import com.zalranex.numjiandang.imageviewloader.ImageDownloader;
import com.zalranex.numjiandang.model.XmppTool;

import java.util.List;

import org.jivesoftware.smack.packet.Presence;

public class GridViewAapaterMain extends BaseAdapter {
	private List<Main> mData;
	private LayoutInflater mInflater;
	private int selectItem = -1;  
	private ImageDownloader imageDownloader = null;
	private Context mContext;

	public GridViewAapaterMain(Context context, List<Main> list) {
		mInflater = LayoutInflater.from(context);
		this.mData = list;
		this.mContext = context;
		this.imageDownloader = new ImageDownloader(mContext); 

	}

	class ViewHolder {
		public ImageView imageViewHeader;
		public Button buttonFriendTongYi;
		public TextView uerName;
		public TextView time;
		public TextView content;
	}

	@Override
	public int getCount() {
		// The caller's list is held by reference, so the count follows whatever it currently
		// contains.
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
			// The row is inflated without a parent, so its layout parameters come from the grid
			// when it is added.
			convertView = mInflater.inflate(R.layout.item_gridview_index,
					null);
			holder.time = (TextView) convertView
					.findViewById(R.id.TextViewMessagePrivateLastTime);
			holder.imageViewHeader = (ImageView) convertView
					.findViewById(R.id.ImageViewHeader);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Main main = mData.get(position);
		// getImage is used as a drawable resource id and getImageTitle as the caption below it.
		holder.imageViewHeader.setBackgroundResource(main.getImage());
		holder.time.setText(main.getImageTitle());
		return convertView;
	}
	public void setSelectItem(int selectItem) {
		this.selectItem = selectItem;
	}
	class lin implements View.OnClickListener {
		private FriendAsk ask;

		/**
		 * Each listener holds the single FriendAsk belonging to the button it is attached to.
		 */
		public lin(FriendAsk friendAsk) {
			this.ask = friendAsk;
		}
		@Override
		public void onClick(View v) {
			/** 同意对方的加好友请求  */
			ask.setFriend(true);
			MessagePrivateDB db = new MessagePrivateDB(mContext);
			// The database is updated on the clicking thread before the network send, so the
			// stored relationship changes even if the send later fails.
			db.updateFriendGuanxi(ask);
			Button button = (Button) v;
			// Making the button unclickable stops a second tap from repeating the update and the
			// presence send.
			button.setClickable(false);
			button.setText("已同意");
			/** 发送同意好友的请求presence */
			new Thread() {
				@Override
				public void run() {
					Presence presence = new Presence(Presence.Type.subscribe);
					// The recipient JID is the friend name with a fixed server domain appended.
					presence.setTo(ask.getFriendName() + "@127.0.0.1");
					XmppTool.getConnection(mContext).sendPacket(presence);
				}
			}.start();
		}

	}
}
