/*
 * Shows file entries (FileItem) as list rows, each with a type icon, name, size and a checkbox. A
 * checkbox click writes back into the shared list by replacing the entry at that position with a
 * copy that carries the new checked state, so the caller reads selections from the same list.
 * isDirChoose, fixed at construction, decides whether checkboxes are shown at all.
 */
package com.zalranex.numjiandang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalranex.numjiandang.activity.R;
import com.zalranex.numjiandang.entity.FileItem;

import java.util.List;

public class ListViewDirAapater extends BaseAdapter
{
	private LayoutInflater mInflater;
	private List<FileItem> mData;
	private boolean isDirChoose;
	public ListViewDirAapater(Context context, List<FileItem> list, boolean isDirChoose)
	{
		mInflater = LayoutInflater.from(context);
		this.mData = list;
		this.isDirChoose=isDirChoose;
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder = null;
		if (convertView == null)
		{
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_listview_directory,
					null);
			holder.CheckBoxListViewDir = (CheckBox) convertView
					.findViewById(R.id.CheckBoxListViewDir);
			holder.ImageViewListViewDir = (ImageView) convertView
					.findViewById(R.id.ImageViewListViewDir);
			holder.TextViewListViewDirFileName = (TextView) convertView
					.findViewById(R.id.TextViewListViewDirFileName);
			holder.TextViewListViewDirFileSize = (TextView) convertView
					.findViewById(R.id.TextViewListViewDirFileSize);
			holder.ImageView = (ImageView) convertView
					.findViewById(R.id.ImageView);
			convertView.setTag(holder);
		} else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		// Captured by the listener below. That listener is replaced on every bind, so p always
		// matches the row's current position.
		final int p = position;

		holder.CheckBoxListViewDir.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				CheckBox cb = (CheckBox) v;
				// Replaces the entry rather than mutating it. Only the six fields below are
				// carried over; any other field keeps whatever new FileItem() gives it.
				FileItem newItem = new FileItem();
				FileItem oldItem = mData.get(p);
				newItem.fileCheck = cb.isChecked();
				newItem.fileName = oldItem.fileName;
				newItem.filePath = oldItem.filePath;
				newItem.fileSize = oldItem.fileSize;
				newItem.fileTypeInt = oldItem.fileTypeInt;
				newItem.fileTypeString = oldItem.fileTypeString;
				mData.set(p, newItem);
			}
		});

		if (mData.get(position).fileTypeString == "fileTypeString")
		{
			holder.CheckBoxListViewDir.setVisibility(View.GONE);
			holder.ImageView.setVisibility(View.VISIBLE);
		} else
		{
			holder.ImageView.setVisibility(View.GONE);
			holder.CheckBoxListViewDir.setVisibility(View.VISIBLE);
		}
		
		// Runs after the type check above, so this flag alone decides checkbox visibility; only
		// ImageView's visibility still comes from the type check.
		if (isDirChoose)
		{
			holder.CheckBoxListViewDir.setVisibility(View.VISIBLE);
		} else
		{
			holder.CheckBoxListViewDir.setVisibility(View.GONE);
		}
		holder.ImageViewListViewDir
				.setBackgroundResource(ImageViewListViewDir(mData
						.get(position).fileTypeString));
		// Reapplied from the data on each bind so recycled rows show the right state. Calling
		// setChecked from code does not fire the click listener.
		holder.CheckBoxListViewDir
				.setChecked(mData.get(position).fileCheck);
		holder.TextViewListViewDirFileName
				.setText(mData.get(position).fileName);
		// Appending "" turns the size into a String, so setText receives text whatever numeric
		// type fileSize has.
		holder.TextViewListViewDirFileSize.setText(mData
				.get(position).fileSize
				+ "");
		return convertView;
	}

	class ViewHolder
	{
		public ImageView ImageViewListViewDir;
		public CheckBox CheckBoxListViewDir;
		public TextView TextViewListViewDirFileName;
		public TextView TextViewListViewDirFileSize;
		public ImageView ImageView;
	}

	/**
	 * Maps a file type to an icon by lower-casing it and matching extensions; for example, "DOCX"
	 * becomes "docx" and yields word. ppt and pptx share the pdf icon, "filetypestring" gets
	 * image_file_icon, png and jpg get image_view_icon, and anything else gets image_paper_icon.
	 * Every branch assigns, so the initial pdf value is never returned. para must be non-null.
	 */
	private int ImageViewListViewDir(String para)
	{
		int ImageViewListViewDir = R.drawable.pdf;
		String fileTypeString = para.toLowerCase();
		if ((fileTypeString.equals("doc") | (fileTypeString.equals("docx"))))
		{
			ImageViewListViewDir = R.drawable.word;
		} else if ((fileTypeString.equals("txt")))
		{
			ImageViewListViewDir = R.drawable.txt;
		} else if ((fileTypeString.equals("xls")) | ((fileTypeString.equals("xlsx"))))
		{
			ImageViewListViewDir = R.drawable.excel;

		} else if ((fileTypeString.equals("pdf")))
		{
			ImageViewListViewDir = R.drawable.pdf;

		} else if ((fileTypeString.equals("ppt") | (fileTypeString
				.equals("pptx"))))
		{
			ImageViewListViewDir = R.drawable.pdf;
		} 
		else if (fileTypeString.equals("filetypestring"))
		{
			ImageViewListViewDir = R.drawable.image_file_icon;
		}
		else if (( fileTypeString.equals("png")|(fileTypeString.equals("jpg"))))
		{
			ImageViewListViewDir = R.drawable.image_view_icon;
		}else 
		{
			ImageViewListViewDir = R.drawable.image_paper_icon;
		}
		return ImageViewListViewDir;
	}

}
