/*
 * Edits the user's profile. onCreate fetches the user info and fills the nickname, signature, sex
 * and avatar. Tapping the avatar opens an image picker that asks for a square crop. The returned
 * bitmap is compressed, saved as <uid>.png under the user path and shown. The sex row toggles
 * between 男 and 女 and keeps sex at 1 or 0 to match. Save posts the uid, sex, trimmed signature
 * and, only if a picture was picked in this session, the saved image file.
 */
package com.zalranex.numjiandang.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.RequestParams;
import com.zalranex.numjiandang.entity.MessagePrivateContactproson;
import com.zalranex.numjiandang.entity.RetBase;
import com.zalranex.numjiandang.entity.RetUser;
import com.zalranex.numjiandang.httpclient.LoadDatahandler;
import com.zalranex.numjiandang.httpclient.MyAsyncHttpResponseHandler;
import com.zalranex.numjiandang.httpclient.MyHttpClient;
import com.zalranex.numjiandang.units.Contacts;
import com.zalranex.numjiandang.units.FileUtil;
import com.zalranex.numjiandang.units.ImageTools;
import com.zalranex.numjiandang.units.SharePreferenceUtil;
import com.zalranex.numjiandang.units.ThreadImg;

import java.io.File;
import java.io.FileNotFoundException;

public class ActivityMyUserInfo extends ActivityBase implements View.OnClickListener {

	private Button btnSave;
	private ImageView imgAva;

	private EditText edtSignature;
	private TextView txtSex;
	private TextView edtName;

	/**
	 * Written in onActivityResult and attached by httpUpLoadAva. It stays null until a picture has
	 * been picked and saved.
	 */
	private File fileImgAva;
	private SharePreferenceUtil preferenceUtil;

	private final int REQUEST_CAMERA = 1;
	/**
	 * Request code that onActivityResult matches for picker results.
	 */
	private final int REQUEST_PHOTO = 2;

	/**
	 * Non-null only after a picked image was compressed. httpUpLoadAva uses it to decide whether
	 * to attach fileImgAva.
	 */
	private Bitmap btmImgAva = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_userinfoedit);
		setBarTitle("修改中心");
		initView();
		setLeftButtonEnable();
		httpGetUser();
	}

	private void initView() {
		imgAva = (ImageView) findViewById(R.id.userinfoedit_img_avatar);
		imgAva.setImageBitmap(Contacts.GetRoundedCornerBitmap(BitmapFactory
				.decodeResource(getResources(), R.drawable.test_header)));
		imgAva.setOnClickListener(this);

		preferenceUtil = new SharePreferenceUtil(ActivityMyUserInfo.this);
		btnSave = (Button) findViewById(R.id.userinfoedit_btn_save);
		btnSave.setOnClickListener(this);
		findViewById(R.id.userinfoedit_rl_sex).setOnClickListener(this);

		txtSex = (TextView) findViewById(R.id.userinfoedit_edt_sex);
		edtSignature = (EditText) findViewById(R.id.userinfoedit_edt_signature);

		edtName = (TextView) findViewById(R.id.userinfoedit_edt_nick);
	}

	private void clickImage() {
		// The extras ask for a 1:1 crop at 160x160 returned inline, and onActivityResult reads
		// that bitmap from the "data" extra.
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

	/**
	 * Sex code sent on save: 1 for 男 and 0 for 女. httpGetUser sets it from the reply, and the sex
	 * row toggles it.
	 */
	int sex = 1;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.userinfoedit_img_avatar:
			clickImage();
			break;

		case R.id.userinfoedit_rl_sex:
			
			// Any text other than 男, including an empty label before loading, switches to 男 and 1.
			// Repeated taps alternate 男/1 and 女/0.
			if (txtSex.getText().equals("男")) {
				txtSex.setText("女");
				sex = 0;
			}else {
				txtSex.setText("男");
				sex = 1;
			}
			
			break;
			
		case R.id.userinfoedit_btn_save:
			httpUpLoadAva();
			break;

		default:
			break;
		}
	}

	private void httpUpLoadAva() {
		RequestParams params = new RequestParams();
		params.put("uid", preferenceUtil.getUId());
		params.put("sex", sex + "");
		// trim strips the three spaces httpGetUser appends. If the placeholder text is still
		// shown, it is sent as the signature.
		params.put("signature",edtSignature.getText().toString().trim());
		
		
		// If the file cannot be attached, the exception is printed and the request still goes out
		// without a file.
		try {
			if (btmImgAva != null) {
				params.put("file", fileImgAva);
				}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		MyHttpClient.getInstance(ActivityMyUserInfo.this).post(
				"http://203.0.113.10/777index.php/home/index/save_user_info", params,
				new MyAsyncHttpResponseHandler(new LoadDatahandler() {

					public void onStart() {
						super.onStart();
						showProgreessDialog("修改中");
					}

					public void onSuccess(String data) {
						super.onSuccess(data);
						dismissProgressDialog();
						Log.e("httpLogin: ret", data);
						RetBase ret = JSON.parseObject(data,
								RetBase.class);
						// Only the info text is shown. The status is not checked and the fields
						// are not reloaded.
						showToask(ret.getInfo() + "");
						
					}
					
					@Override
					public void onFailure(String error, String message) {
						super.onFailure(error, message);
						dismissProgressDialog();
					}

				}));

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// resultCode -1 is Activity.RESULT_OK. A cancelled picker or a null intent leaves the
		// current avatar and file unchanged.
		if (data != null) {
			Log.e("data:", "!=null");
			Bitmap bitmap;
			if (resultCode == -1) {
				switch (requestCode) {
				case (REQUEST_PHOTO):
					bitmap = data.getParcelableExtra("data");

					// Without storage, nothing is compressed or saved, and btmImgAva keeps its
					// previous value.
					if (ImageTools.checkSDCardAvailable()) {
						btmImgAva = ImageTools.comp(bitmap);

						// The name depends only on the uid; for example, uid 42 gives userPath +
						// "42.png", so each new pick overwrites the same file.
						fileImgAva = ImageTools.savePhotoToSDCard(btmImgAva,
								FileUtil.userPath+preferenceUtil.getUId()+".png");

						imgAva.setImageBitmap(Contacts
								.GetRoundedCornerBitmap(btmImgAva));
					} else {
						showToask("请插入sd卡！");
					}
					break;

				default:
					break;
				}
			}
		}

		// super runs after the handling above for every result.
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void httpGetUser() {
		RequestParams params = new RequestParams();
		params.put("uid", new SharePreferenceUtil(ActivityMyUserInfo.this).getUId());
		MyHttpClient.getInstance(ActivityMyUserInfo.this).post(

				"http://203.0.113.10/777index.php/home/index/get_user_info", params,
				new MyAsyncHttpResponseHandler(new LoadDatahandler() {

					public void onStart() {
						super.onStart();
						showProgreessDialog("加载中");
					}

					public void onSuccess(String data) {
						super.onSuccess(data);
						Log.e("httpLogin: ret", data);
						RetUser retUser = JSON.parseObject(data, RetUser.class);
						edtName.setText(retUser.getNickname());
						if (retUser.getSignature()!=null) {

							// Same fallback as on the profile page: null, "" and " " show the
							// placeholder text.
							edtSignature.setText(!retUser.getSignature().equals("")&&!retUser.getSignature().equals(" ")?retUser.getSignature():"这个人很懒没有个性签名");
						}else {
							edtSignature.setText("这个人很懒没有个性签名");
						}
						
						
						// Three spaces are appended to whichever text was set. httpUpLoadAva trims
						// them off before sending.
						edtSignature.setText(edtSignature.getText().toString()+"   ");
						
						// Only "0" maps to 女 and 0. Any other sex value shows 男 and sets 1.
						if (retUser.getSex().equals("0")) {
							txtSex.setText("女");
							sex = 0;
						}else {
							txtSex.setText("男");
							sex = 1;
						}

						// An avatar path longer than two characters counts as set. A path of two
						// characters or fewer shows the default picture.
						if (retUser.getAva().length()>2) {
							
							ThreadImg threadImg = new ThreadImg(
									imgAva, "http://203.0.113.10/"
											+ retUser.getAva(), true);
							threadImg.start();
						} else {
							imgAva.setImageBitmap(Contacts
									.GetRoundedCornerBitmap(BitmapFactory
											.decodeResource(getResources(),
													R.drawable.test_header)));
						}
						dismissProgressDialog();
					}

					@Override
					public void onFailure(String error, String message) {
						super.onFailure(error, message);
						dismissProgressDialog();
					}

				}));

	}

	@Override
	public void message(MessagePrivateContactproson msg) {

	}

}
