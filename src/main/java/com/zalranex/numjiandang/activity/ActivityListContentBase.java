/*
 * Shows the detail screen for an item handed over in the intent, and manages its bookmark and
 * attachment. News items already carry their HTML, so it is rendered at once. Other items are
 * fetched from the server by httpDate, which replaces retDangxun, loads inline images on a
 * background thread and prepares the attachment link. That step also sets the fields fireName,
 * fireSaveName, Urlfuzjin and isVidce, which onClick reads, so attachment clicks only work once
 * the fetch has succeeded. Downloads go through the system download manager when its request class
 * resolves, or else through HttpDownLoader, which reports back through handler.
 */
package com.zalranex.numjiandang.activity;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.RequestParams;
import com.zalranex.numjiandang.activity.R;
import com.zalranex.numjiandang.act.xinhuifeng.ActivityFeedBack;
import com.zalranex.numjiandang.db.MessagePrivateDB;
import com.zalranex.numjiandang.entity.MessagePrivateContactproson;
import com.zalranex.numjiandang.entity.RetBase;
import com.zalranex.numjiandang.entity.RetDangxun;
import com.zalranex.numjiandang.entity.RetMyDowmLoad;
import com.zalranex.numjiandang.httpclient.LoadDatahandler;
import com.zalranex.numjiandang.httpclient.MyAsyncHttpResponseHandler;
import com.zalranex.numjiandang.httpclient.MyHttpClient;
import com.zalranex.numjiandang.units.Contacts;
import com.zalranex.numjiandang.units.FileUtil;
import com.zalranex.numjiandang.units.HttpDownLoader;
import com.zalranex.numjiandang.units.ImageTools;
import com.zalranex.numjiandang.units.OpenFiles;
import com.zalranex.numjiandang.units.SharePreferenceUtil;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 默认详情布局
 */
public class ActivityListContentBase extends ActivityBase implements View.OnClickListener {
	/**
	 * Hidden for meeting items; for other items it becomes visible only after a bookmark request
	 * succeeds.
	 */
	private CheckBox checkBoxColl;

	/**
	 * Starts as the "RETDANGXUN" extra and is replaced by the parsed server response, keeping the
	 * list's meeting and zhengqiu flags.
	 */
	private RetDangxun retDangxun;
	// 配置URL
	String URL = "http://203.0.113.12/777index.php/home/article/detail/id/";
	/**
	 * Base file name and server save name, set only for non-video attachments and copied into the
	 * download record.
	 */
	String fireName;
	String fireSaveName;
	/**
	 * Full attachment URL; stays null until a fetched item with a download has been parsed.
	 */
	String Urlfuzjin;
	/**
	 * Non-null only if DownloadManager.Request can be loaded, and that selects the system download
	 * branch in onClick.
	 */
	Class down = null;
	/**
	 * Set when the save name ends with one of the video endings, so a click plays the file instead
	 * of downloading it.
	 */
	private boolean isVidce = false;
	/**
	 * Set to 2 for items that are not zhengqiu; the feedback button then requires a login.
	 */
	int is = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_content_base);
		setLeftButtonEnable();
		initView();

		// The lookup runs after initView, so it is in place before any click can reach onClick.
		try {
			down = Class.forName("android.app.DownloadManager$Request");
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			down = null;
		}
	}

	@Override
	public void message(MessagePrivateContactproson msg) {

	}

	/**
	 * Reads the item, sets up the feedback button and sysTit, then either renders news content or
	 * starts the detail fetch and bookmark query.
	 */
	private void initView() {
		checkBoxColl = (CheckBox) findViewById(R.id.CheckBoxColl);
		retDangxun = (RetDangxun) getIntent().getSerializableExtra("RETDANGXUN");
		setBarTitle("详情");
		// Meeting items get the feedback button and never show the bookmark box.
		if (retDangxun.isIsmeeting()) {
			setRightButtonEnable();
			setRightButton(R.drawable.btn_publish_selector, " 反馈意见 ", this, 40);
			checkBoxColl.setVisibility(View.GONE);
		}
		if (retDangxun.isZhengqiu()) {
			retDangxun.setSysTit("征求反馈");
		} else {
			is = 2;
			retDangxun.setSysTit("会议反馈");
		}
		// News items skip the server fetch and hide the time; the bookmark query runs only for
		// logged-in users.
		if (retDangxun.isNews()) {
			((TextView) findViewById(R.id.itemtab_txt_tit)).setText(retDangxun.getTitle());
			((TextView) findViewById(R.id.itemtab_txt_time)).setVisibility(View.INVISIBLE);
			((TextView) findViewById(R.id.itemtab_txt_content)).setText(Html.fromHtml(retDangxun.getContent()));
		} else {
			httpDate();
			if (islogin()) {
				httpColl(0);
			}
		}
		((TextView) findViewById(R.id.itemtab_txt_filename)).setOnClickListener(this);

		// Checking sends an add request and unchecking sends a delete; the setChecked(true) in the
		// query callback also fires this listener and sends an add.
		checkBoxColl.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					httpColl(1);
				} else {
					httpColl(2);
				}
			}
		});
	}

	/**
	 * Fetches the item by id, parses it and fills title, time, content and the attachment line.
	 */
	private void httpDate() {
		MyHttpClient.getInstance(this).get(URL + retDangxun.getId(),
				new MyAsyncHttpResponseHandler(new LoadDatahandler() {

					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					@SuppressLint("NewApi")
					public void onSuccess(final String data) {
						super.onSuccess(data);
						Log.e("we=====", data);
						// 获取ret；列表带来的会议、征求标记保留
						RetDangxun ret = JSON.parseObject(data, RetDangxun.class);
						// The response does not decide these flags, so the values from the list
						// are copied over.
						ret.setIsmeeting(retDangxun.isIsmeeting());
						ret.setZhengqiu(retDangxun.isZhengqiu());
						retDangxun = ret;
						((TextView) findViewById(R.id.itemtab_txt_tit)).setText(retDangxun.getTitle());
						((TextView) findViewById(R.id.itemtab_txt_time)).setText(Contacts.timeChange(retDangxun
								.getUpdate_time()));
						// 图片显示
						List<String> imgStr = getImgStr(retDangxun.getContent());
						Log.i("党建", imgStr + "====" + retDangxun.getContent());
						final TextView tv_content = (TextView) findViewById(R.id.itemtab_txt_content);
						if (imgStr != null) {
							// Resolves each img src against the server host through
							// MyHttpClient.url; any error or undecodable stream returns null.
							imageGetter = new Html.ImageGetter() {

								@Override
								public Drawable getDrawable(String source) {

									URL url;
									Drawable drawable = null;

									try {
										url = new URL(MyHttpClient.url("http://203.0.113.12" + source));

										drawable = Drawable.createFromStream(url.openStream(), "");
										if (drawable == null) {
											return null;
										}
									} catch (Exception e) {
										e.printStackTrace();
										return null;
									}

									// A drawable has empty bounds until set, so this sizes it to
									// its own width and height.
									drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
									Log.i("RG", "url---?>>>" + url);
									return drawable;
								}
							};

							// 先显示文字，图片在后台线程取回后再显示
							final String content = retDangxun.getContent();
							tv_content.setText(Html.fromHtml(content));
							// getDrawable opens network streams, which Android forbids on the main
							// thread; the parsed text is posted back to the UI thread.
							new Thread() {
								public void run() {
									final Spanned text = Html.fromHtml(content, imageGetter, null);
									runOnUiThread(new Runnable() {
										public void run() {
											tv_content.setText(text);
										}
									});
								}
							}.start();
						} else {
							tv_content.setText(Html.fromHtml(retDangxun.getContent()));

						}

						// Worked case: filename "docs/report.doc" gives the label
						// "点击下载：docs/report.doc" and fireName "report.doc".
						if (retDangxun.getDownload() != null) {
							((TextView) findViewById(R.id.itemtab_txt_filename)).setVisibility(View.VISIBLE);
							if (OpenFiles.checkEndsWithInStringArray(retDangxun.getSavename(),
									getResources().getStringArray(R.array.fileEndingVideo))) {
								isVidce = true;
								((TextView) findViewById(R.id.itemtab_txt_filename)).setText("点击播放：" + retDangxun.getFilename());
							} else {
								((TextView) findViewById(R.id.itemtab_txt_filename)).setText("点击下载：" + retDangxun.getFilename());
								fireName = localFileName(retDangxun.getFilename());
								fireSaveName = retDangxun.getSavename();
							}
							Urlfuzjin = MyHttpClient.url("http://203.0.113.12/Uploads/Download/" + retDangxun.getSavename());
							Log.e("download:file", Urlfuzjin);
						}
					}

					@Override
					public void onFailure(String error, String message) {
						super.onFailure(error, message);
					}

				}));
	}

	/**
	 * arg1 of -1 means the HttpDownLoader transfer failed; any other value records the file under
	 * the current user in the local download table.
	 */
	Handler handler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			if (msg.arg1 != -1) {
				dismissProgressDialog();
				showToask("请在我的下载中查看文件");
				RetMyDowmLoad retMyDowmLoad = new RetMyDowmLoad();
				retMyDowmLoad.setFireName(fireName);
				retMyDowmLoad.setFireSaveName(fireSaveName);
				retMyDowmLoad.setUsername(new SharePreferenceUtil(ActivityListContentBase.this).getUserName());
				new MessagePrivateDB(ActivityListContentBase.this).addMyDowmLoad(retMyDowmLoad);
			} else {
				dismissProgressDialog();
				showToask("下载出错！");
			}
		}
	};

	private Html.ImageGetter imageGetter;

	/**
	 * type 0 queries, 1 adds (sending the title too), and 2 deletes a bookmark; any other value
	 * posts to the bare home path. Each request sends uid and document_id.
	 */
	private void httpColl(int type) {
		String urlString = "";
		RequestParams params = new RequestParams();
		if (type == 0) {
			urlString = "index/bookmark_select";
		} else if (type == 1) {
			urlString = "index/bookmark_add";
			params.put("title", retDangxun.getTitle());
		} else if (type == 2) {
			urlString = "index/bookmark_del";
		}
		params.put("uid", new SharePreferenceUtil(this).getUId());
		params.put("document_id", retDangxun.getId());

		MyHttpClient.getInstance(this).post("http://203.0.113.12/777index.php/home/" + urlString, params,
				new MyAsyncHttpResponseHandler(new LoadDatahandler() {

					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onSuccess(final String data) {
						super.onSuccess(data);
						Log.e("httpColl:ret", data);
						// Only an info text saying the bookmark already exists checks the box;
						// other replies leave it as it was.
						if ("书签已存在".equals(JSON.parseObject(data, RetBase.class).getInfo())) {
							checkBoxColl.setChecked(true);
						}
						if (!retDangxun.isIsmeeting()) {
							checkBoxColl.setVisibility(View.VISIBLE);
						}

					}

					@Override
					public void onFailure(String error, String message) {
						super.onFailure(error, message);
					}

				}));
	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.right_button:
			// Only non-zhengqiu items require a login for feedback; getKEY is assumed non-null
			// here.
			if (is == 2 && new SharePreferenceUtil(this).getKEY().length() <= 0) {
				showToask("登录后，才能操作");
				break;
			}
			Intent intent = new Intent(ActivityListContentBase.this, ActivityFeedBack.class);
			intent.putExtra("RETDANGXUN", retDangxun);
			turnToActivityForIntent(intent, false);
			break;

		case R.id.itemtab_txt_filename:
			if (!isVidce) {
				if (new SharePreferenceUtil(ActivityListContentBase.this).getKEY().length() <= 0) {
					showToask("登录后，才能操作");
					break;
				}
				final RetMyDowmLoad retMyDowmLoad = new RetMyDowmLoad();
				retMyDowmLoad.setFireName(fireName);
				retMyDowmLoad.setFireSaveName(fireSaveName);
				retMyDowmLoad.setUsername(new SharePreferenceUtil(ActivityListContentBase.this).getUserName());

				// The record is written when the download is queued, not when it finishes; the
				// file goes to numjiandang/User/ in public external storage under its base name.
				if (down != null) {
					if (!ImageTools.checkSDCardAvailable()) {
						showToask("请插入SD卡，下载失败");
						break;
					}
					DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
					DownloadManager.Request request = new DownloadManager.Request(Uri.parse(Urlfuzjin));
					request.setTitle(retDangxun.getFilename());
					request.setDescription("正在下载");
					request.setShowRunningNotification(true);
					request.setMimeType("application/com.trinea.download.file");
					request.setDestinationInExternalPublicDir("/numjiandang/User/", localFileName(retDangxun.getFilename()));
					long downloadId = downloadManager.enqueue(request);
					Log.e("=============", downloadId + "");
					showToask("请在我的下载中查看文件");
					new MessagePrivateDB(ActivityListContentBase.this).addMyDowmLoad(retMyDowmLoad);
				} else {

					// The progress dialog stays open until handler receives the result.
					if (!ImageTools.checkSDCardAvailable()) {
						showToask("请插入SD卡，下载失败");
						break;
					}
					showProgreessDialog("文件正在下载中，按返回键可操作其他");
					new HttpDownLoader(Urlfuzjin, FileUtil.userPath + localFileName(retDangxun.getFilename()), handler);
				}
			} else {
				// 用系统播放器打开视频
				Intent intent2 = new Intent(Intent.ACTION_VIEW);
				intent2.putExtra("oneshot", 0);
				intent2.putExtra("configchange", 0);
				String type = "video/*";
				Uri uri = Uri.parse(Urlfuzjin);
				intent2.setDataAndType(uri, type);
				startActivity(intent2);
			}
			break;
		}
	}

	/**
	 * Keeps only the last path segment, e.g. "a/b/c.pdf" becomes "c.pdf"; null is passed through.
	 */
	private static String localFileName(String name) {
		if (name == null) {
			return null;
		}
		return new File(name).getName();
	}

	/**
	 * Collects img src values from HTML; htmlStr must be non-null or the matcher throws. Each
	 * found tag is appended to img and the whole string is scanned again.
	 */
	private static List<String> getImgStr(String htmlStr) {
		String img = "";
		List<String> pics = new ArrayList<String>();
		Pattern p_image;
		Matcher m_image;
		String regEx_img = "<img.*src=(.*?)[^>]*?>";
		p_image = Pattern.compile(regEx_img, Pattern.CASE_INSENSITIVE);
		m_image = p_image.matcher(htmlStr);
		while (m_image.find()) {
			// 得到<img />数据
			img = img + "," + m_image.group();
			// 匹配<img>中的src数据
			Matcher m = Pattern.compile("src=\"?(.*?)(\"|>|\\s+)").matcher(img);
			while (m.find()) {
				pics.add(m.group(1));
			}
		}
		// With no img tags this is an empty list, never null.
		return pics;
	}
}
