/*
 * Works like the publish screen in ActivityQunZongJiaoYuPublishBase, but the upload path is chosen
 * from the "IS" extra and the picture is optional. initView maps IS values "1", "2" and "3" to one
 * of three upload paths and wires the buttons. onActivityResult fills mBitmap from the camera or
 * the gallery, and view() shows it. upLoadFile attaches the image as Filedata only when mBitmap is
 * set. On success it only shows a toast, so the screen stays open.
 */
package com.zalranex.numjiandang.act.dangdequnzongjiaoyu;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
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

public class ActivitySiFengJianShe extends ActivityBase implements
		OnClickListener {

	private TextView txtSiFengCamereDel;
	private Button btnCanel, btnCamere;
	private Button btnDel;
	private EditText edtSiFeng;
	private String stringSiFeng;
	private final int REQUEST_CAMERA = 1;
	private final int REQUEST_PHOTO = 2;
	private final int REQUEST_MO = 3;
	private Dialog dialog;
	int id = -1;
	private String fileName = null;
	/**
	 * Picture to publish, or null for a text-only post. It is set in onActivityResult, cleared by
	 * a long press, and read by view() and upLoadFile.
	 */
	Bitmap mBitmap = null;
	/**
	 * Endpoint suffix chosen in initView and appended to the server base address in upLoadFile.
	 */
	private String url;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dangqunzongjiangyu_sifeng);
		setBarTitle("首页");
		setLeftButtonEnable();
		setRightButtonEnable();
		setRightButton(R.drawable.btn_publish_selector, "  发布  ", this, 40);
		initView();
	}

	private void initView() {
		String is = getIntent().getStringExtra("IS");
		// IS must be present, because equals is called on it directly. Any value other than "1",
		// "2" or "3" leaves url null.
		if (is.equals("1")) {
			url = "index/uploadfile_4wind";
		} else if (is.equals("2")) {
			url = "index/uploadfile_qzly";
		} else if (is.equals("3")) {
			url = "index/uploadfile_xlfc";
		}
		txtSiFengCamereDel = (TextView) findViewById(R.id.TextViewSiFengCamereDel);
		edtSiFeng = (EditText) findViewById(R.id.EditTextSiFeng);
		btnCamere = (Button) findViewById(R.id.ClearButtonTextCamre);
		btnCamere.setOnClickListener(this);

		btnCamere.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View arg0) {
				// Undoes view() and sets mBitmap to null, so the next post carries no Filedata
				// field.
				txtSiFengCamereDel.setVisibility(View.INVISIBLE);
				mBitmap = null;
				btnCamere.setBackgroundResource(R.drawable.btn_icon_selector);
				btnCamere.setVisibility(View.GONE);
				return false;
			}
		});
		findViewById(R.id.ButtonCerma).setOnClickListener(this);
		findViewById(R.id.ButtonPhoto).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.right_button: {
			// The text is read at click time, so the post carries the field's current contents.
			stringSiFeng = edtSiFeng.getText().toString();
			upLoadFile();
			break;
		}
		case R.id.ButtonCerma: {
			clickPhotos();
			break;
		}

		case R.id.ButtonPhoto: {
			clickImage();
			break;
		}

		}
	}

	// 发布：上传标题、内容、uid 和图片（有图片时）
	private void upLoadFile() {
		RequestParams params = new RequestParams();
		// The same text is sent as both title and content.
		params.put("title", stringSiFeng);
		params.put("content", stringSiFeng);
		params.put("uid", new SharePreferenceUtil(this).getUId());
		UUID uuid = UUID.randomUUID();
		try {
			// With no picture the field is left out and only text is posted. A
			// FileNotFoundException while saving is printed, and the post still goes ahead without
			// the image.
			if (mBitmap != null) {
				params.put("Filedata", ImageTools.savePhotoToSDCard(mBitmap,
						FileUtil.tempPath + uuid + ".jpg"));
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		MyHttpClient.getInstance(this).post(
				"http://203.0.113.12/777index.php/home/" + url, params,
				new MyAsyncHttpResponseHandler(new LoadDatahandler() {
					@Override
					public void onStart() {
						super.onStart();
						showProgreessDialog("正在发布中...");
					}

					@Override
					public void onSuccess(String ret) {
						super.onSuccess(ret);
						dismissProgressDialog();
						Log.e("httpPublishBase: ret", ret);
						RetBase retBase = JSON.parseObject(ret, RetBase.class);
						// Status "1" shows a success toast, but the text and picture stay in
						// place, so pressing publish again sends them again. Any other status
						// shows the server's info text.
						if (retBase.getStatus().equals("1")) {
							showToask("发布成功，您的信息已提交数据中心！");
						} else {
							showToask("" + retBase.getInfo());
						}
						dismissProgressDialog();
					}

					@Override
					public void onFailure(String error, String msg) {
						super.onFailure(error, msg);
						dismissProgressDialog();
					}
				}));
	}

	// 执行拍照
	private void clickPhotos() {
		Intent intentCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
		intentCamera.putExtra("return-data", true);
		startActivityForResult(intentCamera, REQUEST_CAMERA);
	}

	// 执行选择图片
	private void clickImage() {
		Intent intentPhoto = new Intent(Intent.ACTION_GET_CONTENT, null);
		intentPhoto.setType("image/*");
		intentPhoto.putExtra("return-data", true);
		intentPhoto.putExtra("crop", "true");
		intentPhoto.putExtra("aspectX", 1);
		intentPhoto.putExtra("aspectY", 1);
		intentPhoto.putExtra("outputX", 160);
		intentPhoto.putExtra("outputY", 160);
		startActivityForResult(intentPhoto, REQUEST_PHOTO);
	}

	// 处理拍照或选图返回的图片
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (data != null) {
			Log.e("data:", "!=null");
			// disDialog runs before the result code is checked, so it runs for every result that
			// carries an Intent.
			disDialog();
			if (resultCode == RESULT_OK) {
				btnCamere.setVisibility(View.VISIBLE);
				UUID uuid = UUID.randomUUID();
				fileName = uuid + ".png";
				switch (requestCode) {
				// The camera path reads the inline "data" bitmap without checking for an SD card.
				case REQUEST_CAMERA: {
					mBitmap = ImageTools.comp(data
							.getParcelableExtra("data"));
					view();
					break;
				}

				case REQUEST_PHOTO: {
					// 直接采用内存来做为缓存
					Bitmap photo = data.getParcelableExtra("data");

					// Without an SD card, the gallery image is dropped and mBitmap keeps its
					// previous value.
					if (ImageTools.checkSDCardAvailable()) {
						mBitmap = ImageTools.comp(photo);
						view();
					} else {
						showToask("请插入sd卡！");
					}
				}
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	// 消息回调
	@Override
	public void message(MessagePrivateContactproson msg) {

	}

	/**
	 * Uses the whole bitmap, with no crop, as the thumbnail button's background.
	 */
	private void view() {
		btnCamere.setText(" ");
		txtSiFengCamereDel.setVisibility(View.VISIBLE);
		btnCamere.setBackgroundDrawable(ImageTools.bitmapToDrawable(mBitmap));
	}

}
