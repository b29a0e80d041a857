/*
 * Lists the downloads recorded in MessagePrivateDB and lets the user open or delete them. initView
 * builds one FileItem row per database record, in the same order, so a list position indexes both
 * the records and the adapter rows. Tapping a row opens the matching file under numjiandang/User/
 * on external storage. A long press remembers the position and shows a confirm dialog, and its
 * delete button removes the row, the file and the database record.
 */
package com.zalranex.numjiandang.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalranex.numjiandang.adapter.ListViewDirAapater;
import com.zalranex.numjiandang.db.MessagePrivateDB;
import com.zalranex.numjiandang.entity.FileItem;
import com.zalranex.numjiandang.entity.MessagePrivateContactproson;
import com.zalranex.numjiandang.entity.RetMyDowmLoad;
import com.zalranex.numjiandang.units.OpenFiles;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ActivityMyDowmLoad extends ActivityBase implements View.OnClickListener {

	private ListView listView;
	/**
	 * Display rows built from list in the same order. Removals must happen in both lists at the
	 * same index to keep them aligned.
	 */
	private List<FileItem> fileItems;
	private ListViewDirAapater aapater;

	/**
	 * Database records behind the rows. They are loaded once in initView, and onResume does not
	 * reload them.
	 */
	private List<RetMyDowmLoad> list;
	private Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mydowmload);
		mContext = this;
		setBarTitle("我的下载");

		setLeftButtonEnable();
		initView();
	}

	protected void onResume() {
		super.onResume();

		
	}

	private void initView() {

		listView = (ListView) findViewById(R.id.Listview);
	
		fileItems = new ArrayList<FileItem>();
		list = new MessagePrivateDB(mContext).retMyDowmLoads();

		// The hint view is shown only when there are no download records.
		if (list.size() <= 0) {
			findViewById(R.id.TextViewSerachUserTishi).setVisibility(
					View.VISIBLE);
		} else {

			findViewById(R.id.TextViewSerachUserTishi)
					.setVisibility(View.GONE);
		}

		for (RetMyDowmLoad retMyDowmLoad : list) {
			FileItem fileItem = new FileItem();
			
			fileItem.fileName = retMyDowmLoad.getFireName();
			
			// The type is the second dot-separated piece of the save name: "a.pdf" gives "pdf" and
			// "a.b.pdf" gives "b". A name with no dot gets the literal "fileTypeString".
			if (retMyDowmLoad.getFireSaveName().contains(".")) {

				fileItem.fileTypeString = retMyDowmLoad.getFireSaveName().split("\\.")[1];
			} else {
				
				fileItem.fileTypeString = "fileTypeString";
			}

			fileItems.add(fileItem);
		}

		aapater = new ListViewDirAapater(mContext, fileItems, false);
		listView.setAdapter(aapater);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The path uses the lower-cased display name, not the save name. For example,
				// "Report.PDF" opens .../numjiandang/User/report.pdf.
				OpenFiles.openFiles(
						new File(Environment.getExternalStorageDirectory()
								+ "/numjiandang/User/"
								+ list.get(position).getFireName().toLowerCase()),
						mContext);
			}
		});

		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Holds the long-pressed position for the dialog's delete button, which handles it
				// in onClick.
				idDel = position;
				Dialog d = getDialog(R.layout.dialog_del);
				d.findViewById(R.id.Button_btn_cancel).setOnClickListener(
						ActivityMyDowmLoad.this);
				d.findViewById(R.id.btn_del).setOnClickListener(
						ActivityMyDowmLoad.this);
				d.findViewById(R.id.btn_cancel).setOnClickListener(
						ActivityMyDowmLoad.this);
				((TextView) d.findViewById(R.id.TextviewDelTiShi)).setText("你确定要删除该文件吗？");
				return true;
			}

		});

	}

	@Override
	public void message(MessagePrivateContactproson msg) {

	}

	/**
	 * Position awaiting deletion. It starts at 0 and is set on every long press.
	 */
	int idDel = 0;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		// Both cancel buttons in the dialog only close it.
		case R.id.Button_btn_cancel:
			disDialog();
			break;

		case R.id.btn_del:
			// The adapter row goes first, but list still holds the record until the remove below.
			// That way list.get(idDel) in the next steps reads the record that matches the removed
			// row.
			fileItems.remove(idDel);
			aapater.notifyDataSetChanged();
			// The file is located the same way as on tap, using the lower-cased display name.
			File file = new File(Environment.getExternalStorageDirectory()
					+ "/numjiandang/User/"+list.get(idDel).getFireName().toLowerCase());
			if (file!=null) {
				file.delete();
			}
			// The database record is deleted before the list entry, so del receives the record
			// object itself.
			new MessagePrivateDB(mContext).del(list.get(idDel));
			// keep the record list aligned with the adapter rows
			list.remove(idDel);
			disDialog();
			break;

		case R.id.btn_cancel:
			disDialog();
			break;

		default:
			break;
		}

	}

}
