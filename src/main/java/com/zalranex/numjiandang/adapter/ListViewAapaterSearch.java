/*
 * Binds user search results (RetUser) to list rows and gives each row one action button whose
 * behaviour depends on flags fixed at construction. With call set, the button dials the user's
 * number. Otherwise it first records the user as a recent contact when ActivityZhiBuRec.isLingShi
 * is set, then opens ActivityMessageChat if a login key is stored. With isChooseUser set, the
 * button is hidden and a checkbox mirrors each user's isChoose flag instead.
 */
package com.zalranex.numjiandang.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalranex.numjiandang.act.wodezhibu.ActivityZhiBuRec;
import com.zalranex.numjiandang.activity.ActivityMessageChat;
import com.zalranex.numjiandang.activity.R;
import com.zalranex.numjiandang.db.MessagePrivateDB;
import com.zalranex.numjiandang.entity.MessagePrivateContactproson;
import com.zalranex.numjiandang.entity.MessagePrivateContactproson2;
import com.zalranex.numjiandang.entity.RetUser;
import com.zalranex.numjiandang.imageviewloader.ImageDownloader;
import com.zalranex.numjiandang.units.Contacts;
import com.zalranex.numjiandang.units.SharePreferenceUtil;

import java.util.List;

public class ListViewAapaterSearch extends BaseAdapter
{
	private LayoutInflater mInflater;
	private List<RetUser> mData;
	private Context mContext;
	private boolean view;
	private boolean call;
	private boolean isChooseUser;
	private int selectItem = -1;

	public ListViewAapaterSearch(Context context,
			List<RetUser> list, boolean call,boolean isChose)
	{
		mInflater = LayoutInflater.from(context);
		this.mData = list;
		// The field's null initializer at its declaration runs before this constructor body, so
		// the downloader set here is the one getView uses.
		imageDownloader=new ImageDownloader(context);
		this.mContext = context;
		this.call=call;
		this.isChooseUser=isChose;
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
		return arg0;
	}
	private ImageDownloader imageDownloader=null;
	public void setSelectItem(int selectItem)
	{
		this.selectItem = selectItem;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;
		if (convertView == null)
		{
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_listview_serachuser, null);
			holder.TextViewMessagePrivateUserName = (TextView) convertView.findViewById(R.id.TextViewMessagePrivateUserName);
			holder.TextViewjuli= (TextView) convertView.findViewById(R.id.TextViewjuli);
			holder.ImageViewHeader = (ImageView) convertView.findViewById(R.id.ImageViewHeader);
			holder.ButtonSearch = (Button) convertView.findViewById(R.id.ButtonSearch);
			holder.TextViewjulitishi = (TextView) convertView.findViewById(R.id.TextViewjulitishi);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.CheckBox);
			convertView.setTag(holder);
		} else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		
		final RetUser retUser = mData.get(position);
		holder.TextViewMessagePrivateUserName.setText(retUser.getNickname());
		// getAva() must be non-null, since equals is called on it. A non-empty path is appended to
		// the server address and loaded by the downloader.
		if(!retUser.getAva().equals(""))
		{
			imageDownloader.download("http://203.0.113.12/"+retUser.getAva(), holder.ImageViewHeader);
		}
		else
		{
			holder.ImageViewHeader.setImageBitmap(Contacts.GetRoundedCornerBitmap(BitmapFactory.decodeResource(mContext.getResources(),
					R.drawable.test_header)));}
		
		
		// Both branches show the distance and differ only in button text. Outside call mode, the
		// text changes only when isLingShi is true; otherwise the button keeps whatever text the
		// row view already had.
		if(call)
		{
			holder.TextViewjuli.setVisibility(View.VISIBLE);
			holder.TextViewjuli.setText(retUser.getDistance());
			holder.ButtonSearch.setText("打电话");
		}else
		{
			holder.TextViewjuli.setVisibility(View.VISIBLE);
			holder.TextViewjuli.setText(retUser.getDistance());
			if(ActivityZhiBuRec.isLingShi)
				holder.ButtonSearch.setText("加入通讯录");
		}
		
		// Selection mode swaps the action button for a checkbox and shows the signature, or a
		// fixed placeholder when the signature is null.
		if(isChooseUser)
		{
			holder.TextViewjulitishi.setText(retUser.getSignature()!=null?retUser.getSignature():"这个人很懒没有个性签名");
			holder.ButtonSearch.setVisibility(View.GONE);
			holder.checkBox.setVisibility(View.VISIBLE);
		}
		// Checked state is set on every bind, in both directions, so a recycled row never keeps
		// another user's tick. The checkbox has no listener here, so ticking it does not change
		// isChoose.
		if(retUser.isChoose())
		{
			holder.checkBox.setChecked(true);
		}
		else
		{
			holder.checkBox.setChecked(false);
		}
		// A fresh listener on each bind makes the button act on the user now shown in this row.
		holder.ButtonSearch.setOnClickListener(new btn(retUser));
		return convertView;
	}
	
	/**
	 * Handles the row button for one RetUser and reads the adapter's call flag at click time.
	 */
	class btn implements View.OnClickListener
	{
		private RetUser retUser;

		public btn(RetUser retUser)
		{
			this.retUser=retUser;
		}

		@Override
		public void onClick(View v)
		{	
			if(call)
			{
				// A missing number, or one of two characters or fewer, is treated as no number.
				if(retUser.getTel()!=null&&retUser.getTel().length()>2)
				{
					// ACTION_CALL places the call directly rather than opening the dialer, which
					// Android allows only with the call-phone permission.
					Intent phoneIntent = new Intent(
							"android.intent.action.CALL",
							Uri.parse("tel:" + retUser.getTel()));
					mContext.startActivity(phoneIntent);
				}
				else
				{
					Toast.makeText(mContext, "该用户没有电话号码，请联系后台", Toast.LENGTH_LONG).show();
				}
			}
			else
			{
					// In isLingShi mode the user is saved first as a recent contact with message
					// type "-10" and the signature as content. This happens whether or not the
					// login check below passes.
					if(ActivityZhiBuRec.isLingShi)
					{
					MessagePrivateContactproson2 contactproson2 = new MessagePrivateContactproson2();
					contactproson2.setFrom_id((retUser.getUsername()));
					contactproson2.setNickName((retUser.getNickname()));
					contactproson2.setMember_id(new SharePreferenceUtil(mContext).getUserName());
					contactproson2.setUid(retUser.getUid());
					contactproson2.setAva(retUser.getAva());
					contactproson2.setMsg_type("-10");
					contactproson2.setMsg_content(retUser.getSignature());
				new MessagePrivateDB(mContext).updateRecentContact2(contactproson2);	
					}
				Log.e("ActivityZhiBuRec.isLingShi:",ActivityZhiBuRec.isLingShi+"");
				// A non-empty stored key counts as logged in, and getKEY() must not return null.
				// The chat screen receives only from_id, nickname and member_id.
				if (new SharePreferenceUtil(mContext).getKEY().length() > 0)
				{
					MessagePrivateContactproson contactproson = new MessagePrivateContactproson();
					contactproson.setFrom_id((retUser.getUsername()));
					contactproson.setNickName((retUser.getNickname()));
					contactproson.setMember_id(new SharePreferenceUtil(mContext).getUserName());
					Intent intent = new Intent(mContext,
							ActivityMessageChat.class);
					intent.putExtra("MessagePrivateContactproson",
							contactproson);
					mContext.startActivity(intent);
				} else
				{
					Toast.makeText(mContext, "登录后，才能操作", Toast.LENGTH_LONG)
							.show();
				}
			}
			
		}
	}


	class ViewHolder
	{
		public TextView TextViewMessagePrivateUserName;
		public TextView TextViewjuli;
		public CheckBox checkBox;
		public ImageView ImageViewHeader;
		public Button ButtonSearch;
		public TextView  TextViewjulitishi;
	}

}
