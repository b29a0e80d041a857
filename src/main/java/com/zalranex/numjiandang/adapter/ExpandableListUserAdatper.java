/*
 * Binds a two-level list into an expandable list, where each RetGroup holds a list of RetUser
 * entries. Group rows show the group name over a background that changes with the expanded state.
 * Child rows show a user's nickname and their signature or a fixed placeholder. The avatar is
 * either loaded from a server path by a ThreadImg or taken from a bundled image with rounded
 * corners. Group rows reuse convertView directly, and child rows keep their looked-up widgets in a
 * ViewHolder stored as the view's tag. Every position is used directly as an index into the groups
 * list given to the constructor.
 */
package com.zalranex.numjiandang.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalranex.numjiandang.activity.R;
import com.zalranex.numjiandang.entity.RetGroup;
import com.zalranex.numjiandang.entity.RetUser;
import com.zalranex.numjiandang.imageviewloader.ImageDownloader;
import com.zalranex.numjiandang.units.Contacts;
import com.zalranex.numjiandang.units.ThreadImg;

import java.util.List;

public class ExpandableListUserAdatper extends BaseExpandableListAdapter
{
	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * The caller's list is held by reference, so changes the caller makes to it show up on the
	 * next bind.
	 */
	private List<RetGroup> groups;
	private ImageDownloader imageDownloader = null;

	public ExpandableListUserAdatper(Context context,List<RetGroup> list)
	{
		this.mContext = context;
		this.groups = list;
		this.mInflater = LayoutInflater.from(context); 
		this.imageDownloader = new ImageDownloader(mContext); 

	}

	@Override
	public boolean areAllItemsEnabled()
	{
		return false;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition)
	{
		// The list view only asks for children below the count that getChildrenCount reported, so
		// a group whose user list is null is never indexed here.
		return groups.get(groupPosition).getUser().get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition)
	{
		return 0;
	}

	@Override
	public int getChildrenCount(int groupPosition)
	{
		// Any failure leaves the count at 0, so such a group shows no children instead of
		// throwing. Examples are a null user list or a group position out of range.
		int size=0;
		try{
			size = groups.get(groupPosition).getUser()!=null?groups.get(groupPosition).getUser().size():0;
		}catch(Exception e){
			
		}
		
		return size;
	}

	@Override
	public long getCombinedChildId(long groupId, long childId)
	{
		return super.getCombinedChildId(groupId, childId);
	}

	@Override
	public long getCombinedGroupId(long groupId)
	{
		return super.getCombinedGroupId(groupId);
	}

	@Override
	public Object getGroup(int groupPosition)
	{
		return groups.get(groupPosition);
	}

	@Override
	public int getGroupCount()
	{
		return groups.size();
	}

	@Override
	public long getGroupId(int groupPosition)
	{
		// The position itself serves as the id, and hasStableIds is false, so the list does not
		// rely on ids surviving data changes.
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,View convertView, ViewGroup parent)
	{
		LinearLayout groupView;
		if(convertView==null){
			// A new row is inflated only when no recycled view is offered. Passing false for
			// attachToRoot lets the list view add the row itself.
			LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			groupView = (LinearLayout) inflater.inflate(R.layout.item_explistview_group, parent,false);
		}else{
			groupView = (LinearLayout)convertView;
		}
		// The background is set again on every bind because a recycled row may come from a group
		// that was in the other state.
		if (isExpanded) {
			groupView.setBackgroundResource(R.drawable.icon_chat_title);
		}else{
			groupView.setBackgroundResource(R.drawable.icon_chat_title_right);
		}
		
		TextView groupNameText = (TextView)groupView.findViewById(R.id.TextViewGroupName);
		RetGroup group = groups.get(groupPosition);
		groupNameText.setText(group.getGroup());
		return groupView;
	}

	@Override
	public boolean hasStableIds()
	{
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition)
	{
		return true;
	}

	@Override
	public boolean isEmpty()
	{
		return false;
	}

	@Override
	public void onGroupCollapsed(int groupPosition){
		super.onGroupCollapsed(groupPosition);
	}


	@Override
	public void onGroupExpanded(int groupPosition){

	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer)
	{

	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer)
	{

	}

	class ViewHolder {
		public TextView uerName;
		public TextView time;
		public TextView content;
		public ImageView imageViewHeader;
		public ImageView imageViewIsRead;
	}
	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View conView,ViewGroup parent)
	{
		ViewHolder holder;
		if(conView==null){
			holder = new ViewHolder();
			conView = mInflater.inflate(R.layout.item_listview_recentcontact, null);
			// The 10-pixel left padding indents child rows from their group header.
			conView.setPadding(10, 0, 0, 0);
			holder.uerName = (TextView) conView.findViewById(R.id.TextViewMessagePrivateUserName);
			holder.time = (TextView) conView.findViewById(R.id.TextViewMessagePrivateLastTime);
			holder.content = (TextView) conView.findViewById(R.id.TextViewMessagePrivateLastContent);
			holder.imageViewIsRead = (ImageView)conView.findViewById(R.id.ImageViewIsRead);
			holder.imageViewHeader = (ImageView)conView.findViewById(R.id.ImageViewHeader);
			// Storing the holder as the tag lets later binds of a recycled view skip the
			// findViewById lookups.
			conView.setTag(holder);
		}else{
			holder = (ViewHolder)conView.getTag();
		}
		RetUser retUser = groups.get(groupPosition).getUser().get(childPosition);
		// Appending "" turns a null nickname into the text "null" instead of passing null to
		// setText.
		holder.uerName.setText(retUser.getNickname()+"");
		// A null signature, a single space and an empty string all fall back to the same
		// placeholder. For example, a signature of " " shows the placeholder, while "hi" shows
		// "hi".
		if(retUser.getSignature()!=null){
			if(!retUser.getSignature().equals(" ")&&!retUser.getSignature().equals("")){
				holder.content.setText(retUser.getSignature());
			}else {
				holder.content.setText("这个人很懒没有个性签名");		
			}
		}else{
			holder.content.setText("这个人很懒没有个性签名");
		}
		Log.e("retUser.getAva()", retUser.getAva()+"test");
		// A non-empty avatar path is appended to the server base URL and handed to a new ThreadImg
		// bound to the header view, started on each bind.
		if(!retUser.getAva().equals("")){
			new ThreadImg(holder.imageViewHeader, "http://203.0.113.10/"+retUser.getAva(),true).start();
		}else{
			// Clearing the tag keeps a load started for an earlier user from replacing the default.
			holder.imageViewHeader.setTag(null);
			// The default image is decoded and rounded again on every bind that takes this branch.
			Bitmap bitcir = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.test_header);
			bitcir = Contacts.GetRoundedCornerBitmap(bitcir);
			holder.imageViewHeader.setImageBitmap(bitcir);
		}
		
		return conView;
	}

}
