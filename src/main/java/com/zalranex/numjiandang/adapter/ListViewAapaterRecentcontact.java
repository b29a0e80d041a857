/*
 * Binds a list of recent private-message contacts to list rows, one MessagePrivateContactproson
 * per row. getView reuses recycled rows through a ViewHolder kept in the view's tag, then fills in
 * the name, last message, formatted time, unread marker and avatar from that row's entry. The
 * avatar is either fetched by ThreadImg from a server path or picked from bundled icons by message
 * type, and ActivityZhiBuRec.isLingShi switches the icon for type "-3". The adapter reads the
 * caller's list directly, so the list must stay non-null and the caller must notify the adapter
 * after changing it.
 */
package com.zalranex.numjiandang.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalranex.numjiandang.act.wodezhibu.ActivityZhiBuRec;
import com.zalranex.numjiandang.activity.R;
import com.zalranex.numjiandang.entity.MessagePrivateContactproson;
import com.zalranex.numjiandang.units.Contacts;
import com.zalranex.numjiandang.units.ThreadImg;

import java.util.List;

public class ListViewAapaterRecentcontact extends BaseAdapter
{
	/**
	 * Set once in the constructor; when true, every bound row hides ImageView01. Nothing here
	 * makes that view visible again, so with false the row relies on the layout's own visibility.
	 */
	private boolean muitChat=false;
	private LayoutInflater mInflater;
	private List<MessagePrivateContactproson> mData;
	private Context mContext;

	public ListViewAapaterRecentcontact(Context context,
			List<MessagePrivateContactproson> mData,boolean muitChat)
	{
		mInflater = LayoutInflater.from(context);
		// Stores the caller's list reference, so getCount, getItem and getView always read its
		// current contents.
		this.mData = mData;
		this.mContext = context;
		this.muitChat=muitChat;
	}

	@Override
	public int getCount()
	{
		return mData.size();
	}

	@Override
	public Object getItem(int arg0)
	{
		return mData.get(arg0);
	}

	@Override
	public long getItemId(int arg0)
	{
		// The row position doubles as the id, so ids shift whenever the list changes.
		return arg0;
	}

	public void setSelectItem(int selectItem)
	{
		this.selectItem = selectItem;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// A row is inflated only when the list view offers no recycled view. A recycled view
		// carries its ViewHolder in its tag, so every field below must be set on each bind or it
		// keeps the previous row's value.
		ViewHolder holder = null;
		if (convertView == null)
		{
			holder = new ViewHolder();
			convertView = mInflater.inflate(
					R.layout.item_listview_recentcontact, null);
			holder.uerName = (TextView) convertView
					.findViewById(R.id.TextViewMessagePrivateUserName);
			holder.time = (TextView) convertView
					.findViewById(R.id.TextViewMessagePrivateLastTime);
			holder.content = (TextView) convertView
					.findViewById(R.id.TextViewMessagePrivateLastContent);
			holder.imageViewIsRead = (ImageView) convertView
					.findViewById(R.id.ImageViewIsRead);
			holder.imageViewHeader = (ImageView) convertView
					.findViewById(R.id.ImageViewHeader);
			holder.ImageView01=(ImageView) convertView
					.findViewById(R.id.ImageView01);
			convertView.setTag(holder);
		} else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		
		if(muitChat)
		{
			holder.ImageView01.setVisibility(View.GONE);
		}
		MessagePrivateContactproson messagePrivate = mData.get(position);
		// The nickname wins when it is present and non-empty. For example, a nickname of null or
		// "" falls back to getMember_username().
		if((messagePrivate.getNickName()!=null)&&(!messagePrivate.getNickName().equals("")))
		{
			holder.uerName.setText(messagePrivate.getNickName());
		}
		else
		{
			holder.uerName.setText(messagePrivate.getMember_username());
		}
		holder.content.setText(messagePrivate.getMsg_content());
		// Every reused row resets the time view, so a null time never shows a stale value from
		// another row.
		if (messagePrivate.getMsg_time() != null)
		{
			holder.time.setText(Contacts.ContactPersontimeChange(messagePrivate
					.getMsg_time()));
			holder.time.setVisibility(View.VISIBLE);
		} else
		{
			holder.time.setVisibility(View.INVISIBLE);
		}
		Log.e("messagePrivate.getAva():", messagePrivate.getAva()+"");
		// Avatar choice: a non-empty path loads from the server. An empty or null path picks a
		// bundled icon by message type: "-3" (which also depends on ActivityZhiBuRec.isLingShi),
		// "-2" and "-4", with test_header otherwise. getMsg_type() must be non-null on both
		// empty-path branches, because equals is called on it. The tag is cleared first so a load
		// started for an earlier contact of this row cannot replace the icon (see ThreadImg).
		holder.imageViewHeader.setTag(null);
		if (messagePrivate.getAva() != null)
		{

			// An empty path takes the bundled-icon branch below. Any other path is appended to the
			// server address and handed to a new ThreadImg, which is started at once.
			if (messagePrivate.getAva().equals(""))
			{
				Log.e("type:", messagePrivate.getMsg_type());
				if (messagePrivate.getMsg_type().equals("-3"))
				{
					if(ActivityZhiBuRec.isLingShi)
					{
						holder.imageViewHeader
						.setImageBitmap(Contacts
								.GetRoundedCornerBitmap(BitmapFactory
										.decodeResource(mContext
												.getResources(),
												R.drawable.icon_avatar_lingshi)));
					}
					else
					{
					holder.imageViewHeader
							.setImageBitmap(Contacts
									.GetRoundedCornerBitmap(BitmapFactory
											.decodeResource(mContext
													.getResources(),
													R.drawable.icon_avatar_friendask)));
					}
				} 
				else if(messagePrivate.getMsg_type().equals("-2"))
				{
					holder.imageViewHeader
					.setImageBitmap(Contacts
							.GetRoundedCornerBitmap(BitmapFactory
									.decodeResource(mContext
											.getResources(),
											R.drawable.icon_avatar_tongzi)));
				}
				else if(messagePrivate.getMsg_type().equals("-4"))
				{
					holder.imageViewHeader
					.setImageBitmap(Contacts
							.GetRoundedCornerBitmap(BitmapFactory
									.decodeResource(mContext
											.getResources(),
											R.drawable.icon_avatar_share)));
				}
				else
				{
					holder.imageViewHeader
							.setImageBitmap(Contacts
									.GetRoundedCornerBitmap(BitmapFactory
											.decodeResource(mContext
													.getResources(),
													R.drawable.test_header)));
				}
			} else
				new ThreadImg(holder.imageViewHeader, "http://203.0.113.12/"
						+ messagePrivate.getAva(),true).start();
		} else
		{  Log.e("type:", messagePrivate.getMsg_type());
			// Same icon choice as the empty-path branch above, reached here when the avatar path
			// is null.
			if (messagePrivate.getMsg_type().equals("-3"))
			{
				if(ActivityZhiBuRec.isLingShi)
				{
					holder.imageViewHeader
					.setImageBitmap(Contacts
							.GetRoundedCornerBitmap(BitmapFactory
									.decodeResource(mContext
											.getResources(),
											R.drawable.icon_avatar_lingshi)));
				}
				else
				{
				holder.imageViewHeader
						.setImageBitmap(Contacts
								.GetRoundedCornerBitmap(BitmapFactory
										.decodeResource(mContext
												.getResources(),
												R.drawable.icon_avatar_friendask)));
				}
			} 
			else if(messagePrivate.getMsg_type().equals("-2"))
			{
				holder.imageViewHeader
				.setImageBitmap(Contacts
						.GetRoundedCornerBitmap(BitmapFactory
								.decodeResource(mContext
										.getResources(),
										R.drawable.icon_avatar_tongzi)));
			}
			else if(messagePrivate.getMsg_type().equals("-4"))
			{
				holder.imageViewHeader
				.setImageBitmap(Contacts
						.GetRoundedCornerBitmap(BitmapFactory
								.decodeResource(mContext
										.getResources(),
										R.drawable.icon_avatar_share)));
			}
			else
			{
				holder.imageViewHeader
						.setImageBitmap(Contacts
								.GetRoundedCornerBitmap(BitmapFactory
										.decodeResource(mContext
												.getResources(),
												R.drawable.test_header)));
			}
		}
		// Unread entries show the marker; the else branch hides it again on a recycled row.
		if (!messagePrivate.isRead())
		{
			holder.imageViewIsRead.setVisibility(View.VISIBLE);
		} else
		{
			holder.imageViewIsRead.setVisibility(View.INVISIBLE);
		}
		// A new listener on each bind ties the header click to the contact now shown in this row,
		// not to the one the recycled view first held.
		holder.imageViewHeader.setOnClickListener(new HeaderOnClickListener(
				mContext, messagePrivate));
		return convertView;
	}

	/**
	 * Caches the row's child views, so findViewById runs once per inflated row rather than on
	 * every bind.
	 */
	class ViewHolder
	{
		public ImageView ImageView01;
		public TextView uerName;
		public TextView time;
		public TextView content;
		public ImageView imageViewIsRead;
		public ImageView imageViewHeader;
	}

	private int selectItem = -1;

	/**
	 * Shows a long toast naming the tapped contact's nickname, using the context and entry
	 * captured at bind time.
	 */
	class HeaderOnClickListener implements View.OnClickListener
	{
		Context mContext;
		MessagePrivateContactproson contactproson;

		public HeaderOnClickListener(Context mContext,
				MessagePrivateContactproson contactproson)
		{
			this.mContext = mContext;
			this.contactproson = contactproson;
		}

		@Override
		public void onClick(View v)
		{
			Toast.makeText(mContext, "点击了头像" + contactproson.getNickName(),
					Toast.LENGTH_LONG).show();

		}

	}
}
