/*
 * Lets the user write a title and content, optionally pick a local file through a
 * directory-browsing dialog, and post them with the user's id as one request. Touching the file
 * button either resets the chosen path, when the touch lands on its right-hand drawable, or opens
 * the browser dialog on the directory at the top of listFileDir. Tapping a folder pushes it onto
 * that stack and relists it; tapping a file stores its path in the button text and its extension
 * in fileType, then closes the dialog. The left button pops the stack while the dialog shows and
 * otherwise finishes the activity; the right button validates the text and uploads.
 */
package com.zalranex.numjiandang.activity;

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

public class ActivityPublishBase extends ActivityBase implements
		View.OnClickListener {

	private EditText edtPublishContent, edtPublishTitle;
	Button btnPublishFilePath;
	private ListView ListViewDiertory;
	private TextView txtDialogTitle;

	Dialog dialog;
	/**
	 * Entries of the directory shown in the dialog; the adapter is built on this same list, so
	 * refreshFileList refills it in place and each caller must call notifyDataSetChanged
	 * afterwards.
	 */
	private List<FileItem> listFileItems = new ArrayList<FileItem>();
	/**
	 * Stack of visited directories whose last element is the one displayed; it is seeded with
	 * "/mnt" on first open, and the left button never pops below one entry.
	 */
	private List<FileItem> listFileDir = new ArrayList<FileItem>();
	ListViewDirAapater listViewDirAapaters;

	private String stringTitle, stringContent;
	/**
	 * Extension of the picked file, or null before any pick; upLoadFile checks it against the
	 * video extensions.
	 */
	String fileType = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_publish);
		setBarTitle("远程教育");
		setLeftButtonEnable();
		setLeftButton("", this);
		setRightButtonEnable();
		setRightButton(R.drawable.btn_publish_selector, "  发布  ", this, 40);

		listViewDirAapaters = new ListViewDirAapater(ActivityPublishBase.this,
				listFileItems, true);

		edtPublishContent = (EditText) findViewById(R.id.EditViewPublishContent);
		edtPublishTitle = (EditText) findViewById(R.id.EditViewPublishTitle);
		btnPublishFilePath = (Button) findViewById(R.id.EditViewPublishFilePath);
		// Returning false at the end leaves the touch to the button's normal handling as well.
		btnPublishFilePath.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// Index 2 of getCompoundDrawables is the right-hand drawable, so the reset area
				// only exists while one is set.
				if (event.getAction() == MotionEvent.ACTION_UP
						&& btnPublishFilePath.getCompoundDrawables()[2] != null) {

					// a tap on the right-hand drawable resets the chosen file
					boolean touchable = event.getX() > (btnPublishFilePath
							.getWidth()
							- btnPublishFilePath.getTotalPaddingRight())
							&& (event.getX() < ((btnPublishFilePath.getWidth() - btnPublishFilePath
									.getPaddingRight())));

					// The hit area runs from the start of the right padding to the inner padding
					// edge, e.g. width 300, total right padding 60, right padding 10 accepts x
					// between 240 and 290.
					if (touchable) {
						// The placeholder text is not a file path, so upLoadFile's isFile check
						// fails and nothing is attached.
						btnPublishFilePath.setText("点击选择文件");
					} else {

						if (false == ImageTools.checkSDCardAvailable()) {
							showToask("请插入SD卡");
						} else {
							dialog = getDialog(R.layout.dialog_choosefile);
							dialog.findViewById(R.id.left_button)
									.setOnClickListener(
											ActivityPublishBase.this);

							ListViewDiertory = (ListView) dialog
									.findViewById(R.id.ListViewDiertory);
							ListViewDiertory
									.setOnItemClickListener(new OnitemListViewLin());

							txtDialogTitle = (TextView) dialog
									.findViewById(R.id.dialog_title);

							// Only the first opening seeds the root; later openings resume in the
							// last directory visited.
							if (listFileDir.size() == 0) {
								FileItem dirItem = new FileItem();
								dirItem.filePath = "/mnt";
								listFileDir.add(dirItem);
							}

							ListViewDiertory.setAdapter(listViewDirAapaters);
							txtDialogTitle.setText(listFileDir.get(listFileDir
									.size() - 1).filePath);
							refreshFileList(listFileDir.get(listFileDir.size() - 1).filePath);
							listViewDirAapaters.notifyDataSetChanged();
						}
					}
				}
				return false;
			}
		});
	}

	@Override
	public void message(MessagePrivateContactproson messagePrivateContactproson) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_button:
			if (dialog != null && dialog.isShowing()) {
				// Keeping at least one entry lets the get(size - 1) calls below stay valid.
				if (listFileDir.size() >= 2) {
					listFileDir.remove(listFileDir.size() - 1);
				}
				txtDialogTitle
						.setText(listFileDir.get(listFileDir.size() - 1).filePath);
				refreshFileList(listFileDir.get(listFileDir.size() - 1).filePath);
				listViewDirAapaters.notifyDataSetChanged();
			} else {
				finish();
			}
			break;

		case R.id.right_button:
			stringTitle = edtPublishTitle.getText().toString().trim();
			stringContent = edtPublishContent.getText().toString().trim();
			// Text is trimmed first, so whitespace-only title or content is rejected.
			if (0 >= stringTitle.length()) {
				showToask("必须填写标题");
			} else if (0 >= stringContent.length()) {
				showToask("必须填写内容");
			} else {
				upLoadFile();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Refills listFileItems with the entries of strPath; listFiles returns null for a path that is
	 * not a readable directory, which leaves the list empty.
	 */
	public void refreshFileList(String strPath) {
		listFileItems.clear();
		File mFile = new File(strPath);

		File[] files = mFile.listFiles();

		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				FileItem fileItem = new FileItem();
				fileItem.fileName = files[i].getName();
				fileItem.filePath = files[i].getAbsolutePath();
				fileItem.fileSize = files[i].length();
				fileItem.fileCheck = false;

				if (files[i].isDirectory()) {
					// Folders get this sentinel instead of an extension, and the item click
					// handler relies on it to tell folders from files.
					fileItem.fileTypeString = "fileTypeString";
				} else {
					// The extension is the text after the last dot, e.g. "clip.v2.mp4" gives
					// "mp4"; a name without a dot yields the whole name.
					String temp[] = files[i].getName().split("\\.");
					fileItem.fileTypeString = temp[temp.length - 1];
				}
				listFileItems.add(fileItem);
				Log.e("mnt", files[i].getName() + files[i].getAbsolutePath()
						+ files[i].length());
			}
		}
	}

	/**
	 * Handles taps in the directory list: files finish the pick, folders descend one level.
	 */
	class OnitemListViewLin implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {

			if (listFileItems.get(arg2).fileTypeString != "fileTypeString") {
				btnPublishFilePath.setText(listFileItems.get(arg2).filePath);
				fileType = listFileItems.get(arg2).fileTypeString;
				disDialog();
			} else {
				FileItem dirItem = new FileItem();
				dirItem.filePath = listFileItems.get(arg2).filePath;
				listFileDir.add(dirItem);
				refreshFileList(listFileItems.get(arg2).filePath);
				listViewDirAapaters.notifyDataSetChanged();
			}

		}
	}

	private void upLoadFile() {
		// A null fileType, when no file was picked, is not a video and passes.
		if (fileTypeVideo(fileType)) {
			showToask("不能上传视频");
		} else {

			RequestParams req_params = new RequestParams();
			req_params.put("title", stringTitle);
			req_params.put("content", stringContent);
			req_params.put("uid", new SharePreferenceUtil(ActivityPublishBase.this).getUId());

			try {
				// The path is read back from the button text, the only place the chosen file is
				// stored.
				File f = new File(btnPublishFilePath.getText().toString());
				if (f.isFile()) req_params.put("Filedata", f);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}

			MyHttpClient.getInstance(ActivityPublishBase.this).post(
					"http://203.0.113.12/777index.php/home/index/uploadfile_study",
					req_params,
					new MyAsyncHttpResponseHandler(new LoadDatahandler() {

						@Override
						public void onStart() {
							super.onStart();
							showProgreessDialog("正在发布中...");
						}

						@Override
						public void onSuccess(String ret) {
							super.onSuccess(ret);
							Log.e("httpPublishBase: ret", ret);

							RetBase baseRet = JSON.parseObject(ret,
									RetBase.class);

							// Any status other than "1" shows the server's info, but the screen
							// closes either way.
							if (!baseRet.getStatus().equals("1")) {
								showToask(baseRet.getInfo() + "");
							}
							dismissProgressDialog();
							finish();
						}

						@Override
						public void onFailure(String error,
								String message) {
							super.onFailure(error, message);
							// On failure the activity stays open, keeping the entered text for
							// another attempt.
							dismissProgressDialog();
						}
					}));
		}
	}

	/**
	 * Matches only the exact lowercase extensions listed.
	 */
	private boolean fileTypeVideo(String type) {
		if ("mp4".equals(type) || "rmvb".equals(type) || "avi".equals(type)
				|| "3gp".equals(type) || "flv".equals(type)) {
			// video
			return true;
		} else {
			return false;
		}
	}
}
