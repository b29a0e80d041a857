/*
 * Lets the user take a photo, type a text and post both to a server path chosen by the caller. The
 * caller passes that path in the getstring extra, which onCreate reads into uploadPath. Tapping
 * the photo button starts the camera, and onActivityResult compresses the returned bitmap into
 * mBitmap and shows it on the button; a long press clears it. The publish button copies the text
 * and calls upLoadFile, which saves mBitmap to a temp JPEG and posts it with the text and user id.
 */
package com.zalranex.numjiandang.act.dangyuanxianfeng;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.RequestParams;
import com.zalranex.numjiandang.activity.ActivityBase;
import com.zalranex.numjiandang.activity.R;
import com.zalranex.numjiandang.entity.MessagePrivateContactproson;
import com.zalranex.numjiandang.entity.RetBase;
import com.zalranex.numjiandang.httpclient.LoadDatahandler;
import com.zalranex.numjiandang.httpclient.MyAsyncHttpResponseHandler;
import com.zalranex.numjiandang.httpclient.MyHttpClient;
import com.zalranex.numjiandang.units.FileUtil;
import com.zalranex.numjiandang.units.ImageTools;
import com.zalranex.numjiandang.units.SharePreferenceUtil;

import java.io.FileNotFoundException;
import java.util.UUID;

public class ActivityQunZongJiaoYuPublishBase extends ActivityBase implements View.OnClickListener {
	private Button btnCamere;
	private TextView txtSiFengCamereDel;
	private EditText edtSiFeng;
	private Button btnCanel;
	private Button btnDel;

	private final int REQUEST_CAMERA = 1;
	private final int REQUEST_PHOTO = 2;
	private final int REQUEST_MO = 3;
	Bitmap mBitmap;
	private String stringSiFeng;
	int id = -1;
	private String fileName = null;
	String uploadPath = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dangqunzongjiangyu_sifeng);
		setBarTitle("发布");
		setLeftButtonEnable();
		setRightButtonEnable();
		setRightButton(R.drawable.btn_publish_selector, "  发布  ", this, 40);
		initView();
		uploadPath = getIntent().getStringExtra("getstring");

	}

	private void initView() {
		txtSiFengCamereDel = (TextView) findViewById(R.id.TextViewSiFengCamereDel);
		edtSiFeng = (EditText) findViewById(R.id.EditTextSiFeng);
		btnCamere = (Button) findViewById(R.id.ClearButtonTextCamre);
		btnCamere.setOnClickListener(this);
		// A long press removes the chosen photo: mBitmap becomes null and the button returns to
		// its camera icon and label.
		btnCamere.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View arg0) {
				txtSiFengCamereDel.setVisibility(View.INVISIBLE);
				mBitmap = null;
				btnCamere.setBackgroundResource(R.drawable.btn_icon_selector);
				btnCamere.setText("拍照");
				return true;
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.right_button:// 上传解释
			stringSiFeng = edtSiFeng.getText().toString();
			upLoadFile();

			break;

		case R.id.ClearButtonTextCamre:// 拍照
			clickPhotos();
			break;
		default:
			break;
		}
	}

	// 上传文件数据
	private void upLoadFile() {
		RequestParams params = new RequestParams();
		// The same text is sent as both title and content.
		params.put("title", stringSiFeng);
		params.put("content", stringSiFeng);
		params.put("uid", new SharePreferenceUtil(this).getUId());
		// A random name is made for each upload, so repeated posts do not write to the same temp
		// file.
		UUID uuid = java.util.UUID.randomUUID();
		try {
			params.put(
					"file",
					ImageTools.savePhotoToSDCard(mBitmap, FileUtil.tempPath
							+ uuid + ".jpg"));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		MyHttpClient.getInstance(ActivityQunZongJiaoYuPublishBase.this)
				.post("http://203.0.113.12/777index.php/home/" + uploadPath, // 操作URL
						params, // 传递参数
						new MyAsyncHttpResponseHandler(new LoadDatahandler() {
							@Override
							public void onStart() {
								super.onStart();
								showProgreessDialog("正在发布中...");
							}

							@Override
							public void onSuccess(final String content) {
								super.onSuccess(content);
								dismissProgressDialog();
								Log.e("httpPublishBase: ret", content);
								RetBase retBase = JSON.parseObject(content,
										RetBase.class);
								// Status 1 means the post was accepted, so the screen closes and
								// confirms. Any other status shows the server's info text, and +""
								// turns a null info into the text null.
								if (retBase.getStatus().equals("1")) {
									finish();
									showToask("发布成功！");
								} else {
									showToask(retBase.getInfo() + "");
								}
								dismissProgressDialog();
							}

							@Override
							public void onFailure(final String error,
									String message) {
								super.onFailure(error, message);
								dismissProgressDialog();
							}

						}));
	}

	// 拍照
	private void clickPhotos() {
		Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
		// The camera returns its bitmap in the data extra of the result intent, which
		// onActivityResult reads.
		i.putExtra("return-data", true);
		startActivityForResult(i, REQUEST_CAMERA);
	}

	@Override
	protected void onActivityResult(int request, int resultCode, Intent data) {
		// Cancelled or empty results are ignored, leaving any earlier photo in place.
		if (data != null) {
			Log.e("data:", "!=null");
			if (resultCode == ActivityBase.RESULT_OK) {
				UUID uuid = UUID.randomUUID();
				fileName = uuid + ".png";
				switch (request) {
				case REQUEST_CAMERA:
					Bitmap cameraPhoto = data.getParcelableExtra("data");
					mBitmap = ImageTools.comp(cameraPhoto);
					view();
					break;
				case REQUEST_PHOTO:
					Bitmap pickedPhoto = data.getParcelableExtra("data");
					// The picked photo is used only when an SD card is available; otherwise a
					// toast asks for one.
					if (ImageTools.checkSDCardAvailable()) {
						mBitmap = ImageTools.comp(pickedPhoto);
						view();
					} else {
						showToask("请插入sd卡！");
					}
					break;
				}
			}
		}
		super.onActivityResult(request, resultCode, data);
	}

	@Override
	public void message(MessagePrivateContactproson arg0) {

	}

	private void view() {
		btnCamere.setText(" ");
		txtSiFengCamereDel.setVisibility(View.VISIBLE);
		// Shows the compressed photo as the button background and reveals the delete hint.
		btnCamere.setBackgroundDrawable(ImageTools.bitmapToDrawable(mBitmap));
	}

}
