/*
 * Lets the user browse the file system from /mnt and pick a file, which is returned to the caller
 * as an activity result. A stack of visited directories keeps the current path at its top. Tapping
 * a directory pushes it and reloads the list. The back button pops one level, or closes the screen
 * at the root, and a long press on a file returns that file.
 */
package com.zalranex.numjiandang.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ListView;

import com.zalranex.numjiandang.adapter.ListViewDirAapater;
import com.zalranex.numjiandang.entity.FileItem;
import com.zalranex.numjiandang.entity.MessagePrivateContactproson;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ActivityChooseFile extends ActivityBase implements
		OnClickListener {

	private ListView ListViewDiertory;
	private List<FileItem> listFileItems = new ArrayList<FileItem>();
	ListViewDirAapater listViewDirAapaters;
	Dialog dialog;
	/**
	 * Navigation stack: the last entry is the directory shown, and the first is /mnt.
	 */
	private List<FileItem> listFileDir = new ArrayList<FileItem>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choosefile);
		setBarTitle("mnt/");
		setLeftButtonEnable();
		// Replaces the base close action with this activity's onClick, which steps back one
		// directory.
		setLeftButton("", this);
		
		ListViewDiertory = (ListView) findViewById(R.id.ListViewDiertory);
		listViewDirAapaters = new ListViewDirAapater(this, listFileItems, false);
		ListViewDiertory.setAdapter(listViewDirAapaters);
		if (listFileDir.size()==0) {
			FileItem rootfileItem = new FileItem();
			rootfileItem.filePath = "/mnt";
			listFileDir.add(rootfileItem);
		}
		refreshFileList(listFileDir.get(listFileDir.size() - 1).filePath);
		listViewDirAapaters.notifyDataSetChanged();
		ListViewDiertory.setOnItemClickListener(new OnitemListViewLin());//单击
		ListViewDiertory.setOnItemLongClickListener(new OnitemListViewLinLong());//长按
	}

	@Override
	public void message(MessagePrivateContactproson msg) {

	}
	/**
	 * Rebuilds listFileItems in place for the adapter, so callers must call notifyDataSetChanged
	 * afterwards. If listFiles returns null, for example for an unreadable path, the list is left
	 * empty.
	 */
	public void refreshFileList(String strPath) {
		File dir;
		listFileItems.clear();
		dir = new File(strPath);
		File[] files = dir.listFiles();
		if (files == null)
			return;
		for (int i = 0; i < files.length; i++) {
			FileItem fileItem = new FileItem();
			fileItem.fileName=files[i].getName();
			fileItem.filePath=files[i].getAbsolutePath();
			fileItem.fileSize=(files[i].length());
			fileItem.fileCheck=false;
			// Directories get a fixed marker type that both click handlers test for.
			if (files[i].isDirectory()) {
				fileItem.fileTypeString="fileTypeString";
			} else {
				// The type is the text after the last dot: a.tar.gz gives gz, and a name with no
				// dot gives the whole name.
				String[] allfileStrings=files[i].getName().split("\\.");
				fileItem.fileTypeString=allfileStrings[allfileStrings.length-1];
			}
			listFileItems.add(fileItem);
			Log.e("mnt", files[i].getName()+files[i].getAbsolutePath()+files[i].length());
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.left_button:
		    // With two or more entries, pops the current directory and shows its parent; at the
		    // root the screen closes.
		    if (listFileDir.size()>=2) {
		    	listFileDir.remove(listFileDir.size() - 1);
				setBarTitle(listFileDir.get(listFileDir.size() - 1).filePath);
				refreshFileList(listFileDir.get(listFileDir.size() - 1).filePath);
				listViewDirAapaters.notifyDataSetChanged(); 
			} else {
				finish();
			}
		    
			break;
		default:
			break;
		}
	}

	class OnitemListViewLin implements OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long id) {
			if (listFileItems.get(position).fileTypeString=="fileTypeString") {
				FileItem fileItem = new FileItem();
				fileItem.filePath=listFileItems.get(position).filePath;
				listFileDir.add(fileItem);
				refreshFileList(listFileItems.get(position).filePath);
				listViewDirAapaters.notifyDataSetChanged();
				setBarTitle(listFileDir.get(listFileDir.size() - 1).filePath);				
			}
		}
	}
	class OnitemListViewLinLong implements OnItemLongClickListener {
		
		@Override
		public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
				int position, long id) {
			// Only files are returned: the chosen item goes back under the data key with
			// RESULT_OK, and a long press on a directory only shows a hint.
			if (listFileItems.get(position).fileTypeString!="fileTypeString") {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				FileItem fileItem = listFileItems.get(position);
				bundle.putSerializable("data", fileItem);
				intent.putExtras(bundle);
				setResult(RESULT_OK,intent);
				finish();
			} else {
				showToask("请长按文件");
			}
			return false;
		}
	}
}
