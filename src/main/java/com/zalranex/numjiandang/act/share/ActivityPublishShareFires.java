/*
 * Lets the user write a title and content, optionally attach a file picked from device storage,
 * and post them to the server as a share. Touching the path button opens a dialog file browser:
 * listFileDir is a stack of visited directories whose top is listed, and refreshFileList fills
 * listFileItems, which the adapter displays. The dialog's left button moves back up that stack,
 * while the bar's left button closes the activity. The right bar button checks the text fields and
 * calls upLoadFile, which refuses video extensions and sends a multipart request.
 */
package com.zalranex.numjiandang.act.share;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.RequestParams;
import com.zalranex.numjiandang.act.wodezhibu.ActivityZhiBuRec;
import com.zalranex.numjiandang.activity.ActivityBase;
import com.zalranex.numjiandang.activity.R;
import com.zalranex.numjiandang.adapter.ListViewDirAapater;
import com.zalranex.numjiandang.entity.FileItem;
import com.zalranex.numjiandang.entity.MessagePrivateContactproson;
import com.zalranex.numjiandang.entity.RetBase;
import com.zalranex.numjiandang.httpclient.LoadDatahandler;
import com.zalranex.numjiandang.httpclient.MyAsyncHttpResponseHandler;
import com.zalranex.numjiandang.httpclient.MyHttpClient;
import com.zalranex.numjiandang.units.ImageTools;
import com.zalranex.numjiandang.units.SharePreferenceUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

public class ActivityPublishShareFires extends ActivityBase implements View.OnClickListener {

	/**
	 * Assigned each time the chooser opens; onClick checks whether it is showing to decide if the
	 * left button moves up a directory or leaves the activity.
	 */
	Dialog dialog;
	/**
	 * Shared with listViewDirAapaters, so refreshFileList clears and refills it in place and each
	 * caller then calls notifyDataSetChanged.
	 */
	private List<FileItem> listFileItems = new ArrayList<FileItem>();
	/**
	 * Seeded with /mnt on first use and kept across openings, so reopening the chooser resumes in
	 * the last directory visited.
	 */
	private List<FileItem> listFileDir = new ArrayList<FileItem>();
	private ListView ListViewDiertory;
	ListViewDirAapater listViewDirAapaters;
	private TextView txtDialogTitle;
	Button btnPublishFilePath;
	private EditText edtPublishTitle;
	private EditText edtPublishContent;
	private String stringTitle;
	private String stringContent;
	/**
	 * Extension of the picked file, or null until one is picked; upLoadFile checks it against
	 * video types.
	 */
	String fileType = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_publish);
		setBarTitle("支部共享");
		setLeftButtonEnable();
		setLeftButton("", this);

		setRightButtonEnable();
		setRightButton(R.drawable.btn_publish_selector, "  发布  ", this, 40);

		listViewDirAapaters = new ListViewDirAapater(this, listFileItems, true);

		edtPublishContent = (EditText) findViewById(R.id.EditViewPublishContent);
		edtPublishTitle = (EditText) findViewById(R.id.EditViewPublishTitle);
		btnPublishFilePath = (Button) findViewById(R.id.EditViewPublishFilePath);

		// A touch listener rather than a click listener, so the tap's x position can be tested
		// against the drawable area; returning false leaves the button's own handling in place.
		btnPublishFilePath.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					// Both clearing and opening the chooser need a right compound drawable;
					// without one, touches do nothing here.
					if (btnPublishFilePath.getCompoundDrawables()[2] != null) {
						// touch landed on the right-hand drawable: clear the selection
						boolean isInnerWidth = (event.getX() > (btnPublishFilePath
								.getWidth() - btnPublishFilePath
								.getTotalPaddingRight()))
								&& (event.getX() < (btnPublishFilePath.getWidth() - btnPublishFilePath
										.getPaddingRight()));
						// Example: width 400, total right padding 60, right padding 10: a release
						// with x strictly between 340 and 390 resets the button text to its
						// prompt, and any other x opens the chooser.
						if (isInnerWidth) {
							btnPublishFilePath.setText("点击选择文件");
						} else {
							if (ImageTools.checkSDCardAvailable()) { // 检查sdcard是否存在
								dialog = getDialog(R.layout.dialog_choosefile);
								dialog.findViewById(R.id.left_button)
										.setOnClickListener(
												ActivityPublishShareFires.this);
								ListViewDiertory = (ListView) dialog
										.findViewById(R.id.ListViewDiertory);
								ListViewDiertory
										.setOnItemClickListener(new OnitemListViewLin());
								txtDialogTitle = (TextView) dialog
										.findViewById(R.id.dialog_title);

								if (listFileDir.size() == 0) {
									FileItem dirItem = new FileItem();
									dirItem.filePath = "/mnt";
									listFileDir.add(dirItem);
								}

								ListViewDiertory
										.setAdapter(listViewDirAapaters);

								txtDialogTitle.setText(listFileDir.get(
										listFileDir.size() - 1).filePath);

								// Lists the top directory of the stack, which the title line above
								// also shows.
								refreshFileList(listFileDir.get(
										listFileDir.size() - 1).filePath);

								listViewDirAapaters.notifyDataSetChanged();

							} else {
								showToask("请插入SD卡");
							}
						}
					}
				}
				return false;
			}
		});

	}

	 
	@Override
	public void message(MessagePrivateContactproson contact) {
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_button:
			if (dialog != null && dialog.isShowing()) {
				// The last entry is never popped, so /mnt stays as the root and get(size - 1)
				// below stays valid; at the root the listing is just reloaded.
				if (listFileDir.size() >= 2) {

					listFileDir.remove(listFileDir.size() - 1);
				}

				txtDialogTitle.setText(listFileDir.get(listFileDir.size() - 1)
						.filePath);
				refreshFileList(listFileDir.get(listFileDir.size() - 1)
						.filePath);
				listViewDirAapaters.notifyDataSetChanged();
			} else {
				finish();
			}
			break;

		case R.id.right_button:
			
			stringTitle = edtPublishTitle.getText().toString().trim();
			stringContent = edtPublishContent.getText().toString().trim();

			// Both fields were trimmed, so whitespace-only input counts as empty; no file is
			// required.
			if (stringTitle.length() <= 0) {
				showToask("必须填写标题");
			} else if (stringContent.length() <= 0) {
				showToask("必须填写内容");
			}else {

				upLoadFile();
			}
			break;
		}
	}

	class OnitemListViewLin implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			// Directory entries hold the same string literal that refreshFileList assigns, so this
			// identity comparison separates directories from files.
			if (listFileItems.get(position).fileTypeString != "fileTypeString") {

				btnPublishFilePath
						.setText(listFileItems.get(position).filePath);

				fileType = listFileItems.get(position).fileTypeString;
				disDialog();

			} else {

				FileItem dirItem = new FileItem();
				dirItem.filePath = listFileItems.get(position).filePath;
				// Pushing the directory keeps the stack in step with the listing, so the left
				// button can return to the current level.
				listFileDir.add(dirItem);

				refreshFileList(listFileItems.get(position).filePath);
				listViewDirAapaters.notifyDataSetChanged();
			}

		}
	}

	public void refreshFileList(String strPath) {

		listFileItems.clear();

		File dir = new File(strPath);
		File[] files = dir.listFiles();
		// listFiles gives null when the path cannot be listed as a directory; the list stays
		// cleared and the dialog shows nothing.
		if (files == null) {
			 
			return;
		}
		for (int i = 0; i < files.length; i++) {
			FileItem fileItem = new FileItem();
			fileItem.fileName = files[i].getName();
			fileItem.filePath = files[i].getAbsolutePath();
			fileItem.fileSize = files[i].length();
			fileItem.fileCheck = false;
			if (files[i].isDirectory()) {
				fileItem.fileTypeString = "fileTypeString";
			}else {
				// Takes the text after the last dot: "a.b.pdf" gives "pdf", and a name without a
				// dot, such as "README", yields the whole name.
				String[] s=files[i].getName().split("\\.");
				fileItem.fileTypeString = s[s.length-1];
			}

			listFileItems.add(fileItem);
			Log.e("mnt", files[i].getName() + files[i].getAbsolutePath()
					+ files[i].length());
		}
		
	}

	private void upLoadFile() {

		// With no file picked, fileType is null and fileTypeVideo returns false, so the post
		// proceeds.
		if(fileTypeVideo(fileType)) {
			showToask("不能上传视频");
		} else {

			RequestParams params = new RequestParams();
			params.put("title", stringTitle);
			params.put("content", stringContent);
			if (ActivityZhiBuRec.isLingShi) {
				String schoolNum=new SharePreferenceUtil(this).getUid2();
				// String concatenation, not addition: a uid2 of "5" gives gid "551102".
				params.put("gid",schoolNum+schoolNum+1102);
			}
			params.put("uid", new SharePreferenceUtil(this).getUId());

			// The button text serves as the path; while it still holds the prompt, isFile is false
			// and the request goes out without Filedata.
			File f = new File(btnPublishFilePath.getText().toString());
			if (f.isFile()) {
				try {
					params.put("Filedata", new File(btnPublishFilePath
							.getText().toString()));
					Log.e("file:", "yes");
				} catch (FileNotFoundException e) {
					Log.e("file:", "no");

					e.printStackTrace();
				}
			}

			MyHttpClient.getInstance(this).post("http://203.0.113.12/777index.php/home/index/addShare",
					params,
					new MyAsyncHttpResponseHandler(new LoadDatahandler() {

						@Override
						public void onStart() {
							super.onStart();
							showProgreessDialog("正在发布中...");
						}

						@Override
						public void onSuccess(String data) {
							super.onSuccess(data);
							Log.e("httpPublishBase: ret", data);
							RetBase Ret = JSON.parseObject(data, RetBase.class);
							// Status "1" means success and closes the activity after the progress
							// dialog is dismissed; any other status shows the server's info text
							// and keeps the form.
							if (!Ret.getStatus().equals("1")) {

								showToask(Ret.getInfo() + "");
							}

							dismissProgressDialog();
							if (Ret.getStatus().equals("1")) {
								finish();
							}
						}

						@Override
						public void onFailure(String error, String message) {
							super.onFailure(error, message);
							// Only the progress dialog is dismissed, so the filled form stays for
							// another attempt.
							dismissProgressDialog();
						}

					}));

		}
	}
	
	/**
	 * The match is case-sensitive, so "MP4" is not rejected.
	 */
	private boolean fileTypeVideo(String type) {
		return "mp4".equals(type) || "rmvb".equals(type) || "avi".equals(type)
				|| "3gp".equals(type) || "flv".equals(type);
	}

}
