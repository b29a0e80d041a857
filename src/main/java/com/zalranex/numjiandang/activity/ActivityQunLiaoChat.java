/*
 * Runs a group chat screen on top of an XMPP multi-user chat room, with a sliding side menu that
 * lists the room's members. init joins the room named by the intent and registers three listeners,
 * and onCreate then reads member uids from the room subject and loads their profiles over HTTP
 * into retUsers. Text goes straight to sendObject, which sends a JSON MuitMessage to the room.
 * Voice, photo and video are first saved under a random name kept in the shared fileName field,
 * then uploaded, then announced through sendObject. Incoming room bodies reach handler (what 4),
 * which parses them into messagePrivates, the list the chat adapter shows.
 */
package com.zalranex.numjiandang.activity;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import android88.slidingmenu.fragment.RightFragment;

import com.alibaba.fastjson.JSON;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.loopj.android.http.RequestParams;
import com.zalranex.numjiandang.adapter.ListViewAapaterChat;
import com.zalranex.numjiandang.adapter.ListViewAapaterQunLiaoMember;
import com.zalranex.numjiandang.entity.MessagePrivate;
import com.zalranex.numjiandang.entity.MessagePrivateContactproson;
import com.zalranex.numjiandang.entity.MuitMessage;
import com.zalranex.numjiandang.entity.RetBase;
import com.zalranex.numjiandang.entity.RetUser;
import com.zalranex.numjiandang.httpclient.LoadDatahandler;
import com.zalranex.numjiandang.httpclient.MyAsyncHttpResponseHandler;
import com.zalranex.numjiandang.httpclient.MyHttpClient;
import com.zalranex.numjiandang.model.XmppTool;
import com.zalranex.numjiandang.units.Contacts;
import com.zalranex.numjiandang.units.FileUtil;
import com.zalranex.numjiandang.units.ImageTools;
import com.zalranex.numjiandang.units.InputUtil;
import com.zalranex.numjiandang.units.SharePreferenceUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.ParticipantStatusListener;
import org.jivesoftware.smackx.muc.RoomInfo;
import org.jivesoftware.smackx.packet.DelayInformation;

/**
 * Acts as the click and touch listener for its own buttons and message list, and routes each event
 * by view id.
 */
public class ActivityQunLiaoChat extends ActivityBase implements
		OnClickListener, OnTouchListener {
	/**
	 * When true, the next sendObject joins the room again, registers fresh listeners, replaces the
	 * message list and adapter, and then sets the flag back to false before sending.
	 */
	public static boolean rejoinNeeded = false;
	private MultiUserChat multiUserChat;
	private MyParticipantStatusListener myParticipantStatusListener;
	private MyPacketListener myPacketListener;
	
	
	private ListView chatListMsg;
	private ListViewAapaterChat listViewAapaterChat;
	/**
	 * Backing list of listViewAapaterChat. sendObject swaps it for a new list on rejoin, so code
	 * should read the field rather than keep an old reference.
	 */
	private List<MessagePrivate> messagePrivates = null;

	private Button chatBtnVioce;
	private Button chatBtnChange;
	private Button chatBtnImg;
	private Button chatBtnSend;
	private Button chatBtnZhaopian;
	private Button chatBtnZhaoxiang;
	private Button chatBtnShexiang;
	private LinearLayout chatLinearLayoutBottom2;
	private EditText chatEdtContent;
	private TextView hhTextViewtUserNcik;

	private LayoutInflater layoutInflater;
	private PopupWindow popupRecordPrompt;
	private Context mContext;
	private ChatPacketListener chatListener;
	private View popView;
	private ImageView imgPrompt;
	private String TAG = "ActivityMultiRoom";
	/**
	 * Set by ACTION_MOVE while the finger is outside the voice button. When it is true on release,
	 * the recording is thrown away instead of sent.
	 */
	private boolean isCancel = false;
	/**
	 * True only after prepare and start succeed in startRecording, until stopRecording.
	 * ACTION_MOVE checks for cancel only while it is true.
	 */
	private boolean isRecording = false;
	private MediaRecorder mRecorder = null;
	/**
	 * Name of the latest media file inside FileUtil.chatFilePath: ".amr" from startRecording,
	 * ".png" or ".mp4" from onActivityResult. The send methods and upLoadFile read it later, so
	 * each new capture replaces it.
	 */
	private String fileName = null;
	/**
	 * Request codes that tell onActivityResult which of the three launched activities is
	 * returning.
	 */
	private final int REQUEST_CAMERA = 1;
	private final int REQUEST_PHOTO = 2;
	private final int REQUEST_MO = 3;
	/**
	 * Room name taken from the "MuserName" extra. It is used to join the room and to build the
	 * room address for the room-info lookup.
	 */
	private String rootName = "";

	private RightFragment _RightFragment;
	private SlidingMenu _SlidingMenu;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_messagechat);
		setLeftButtonEnable();
		setRightButtonEnable();
		setRightButton(R.drawable.btn_setting_nor, null, this);
		// init has to run first: it sets mContext and rootName, which initSlidingMenu and the room
		// lookup below both use.
		init();
		// Creates aapaterQunLiaoMember and retUsers' list view; the member loop below notifies
		// that adapter.
		initSlidingMenu();
		setLeftButton("", new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The room is queried only when the shared connection exists and is connected. Otherwise a
		// toast asks the user to log in again.
		if (null == XmppTool.con) {
			showToask("网络状态被改变，请重新登录");
		} else if (!XmppTool.con.isConnected()) {
			showToask("网络状态被改变，请重新登录");
		} else {
			try {
				// The room subject is treated as a comma-separated list of member uids. For
				// example, a subject of "12,34,56" sets intmemberNum to 3 and calls httpGetUser
				// with indices 1, 2 and 3.
				RoomInfo roomInfo = MultiUserChat.getRoomInfo(
						XmppTool.getConnection(mContext), this.rootName
								+ "@conference.127.0.0.1");
				if (roomInfo.getSubject().length() > 0) {
					String[] members = roomInfo.getSubject().split(",");
					intmemberNum = members.length;
					int memberIndex = 1;
					for (String uid : members) {
						Log.e("id:member",uid+"");
						httpGetUser(uid, memberIndex);
						memberIndex++;
					}
					// This refresh runs before any HTTP reply arrives. Each reply later refreshes
					// the list again through memberHandler.
					aapaterQunLiaoMember.notifyDataSetChanged();
				}

			} catch (XMPPException e) {
				e.printStackTrace();
			}
		}
	}
 
	private void init() {
		// Must be set before the inflater and SharePreferenceUtil below, which both use it.
		mContext = this;
		messagePrivates = new ArrayList<MessagePrivate>();
		chatLinearLayoutBottom2 = (LinearLayout) findViewById(R.id.chat_rl_bottom2);

		layoutInflater = LayoutInflater.from(mContext);
		// The record prompt popup is built once here and reused for every recording.
		popView = layoutInflater.inflate(R.layout.pop_chat_recordprompt, null);
		popupRecordPrompt = new PopupWindow(popView,
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		imgPrompt = (ImageView) popView.findViewById(R.id.pop_chat_prompt_img);

		chatBtnChange = (Button) findViewById(R.id.chat_btn_change);
		chatBtnChange.setOnClickListener(this);

		chatBtnVioce = (Button) findViewById(R.id.chat_btn_vioce);
		chatBtnVioce.setOnTouchListener(this);

		chatBtnImg = (Button) findViewById(R.id.chat_btn_image);
		chatBtnImg.setOnClickListener(this);

		chatBtnZhaopian = (Button) findViewById(R.id.chat_btn_zhaopian);
		chatBtnZhaopian.setOnClickListener(this);
		chatBtnZhaoxiang = (Button) findViewById(R.id.chat_btn_zhaoxiang);
		chatBtnZhaoxiang.setOnClickListener(this);
		chatBtnShexiang = (Button) findViewById(R.id.chat_btn_shexiang);
		chatBtnShexiang.setOnClickListener(this);

		hhTextViewtUserNcik = (TextView) findViewById(R.id.chat_txt_userNcik);
		chatListMsg = (ListView) findViewById(R.id.chat_list_msg);
		// Touching the message list reaches onTouch, which hides the soft keyboard.
		chatListMsg.setOnTouchListener(this);

		chatBtnSend = (Button) findViewById(R.id.chat_btn_send);
		chatBtnSend.setOnClickListener(this);
		chatEdtContent = (EditText) findViewById(R.id.chat_edt_content);

		rootName = this.getIntent().getStringExtra("MuserName");
		setBarTitle(this.getIntent().getStringExtra("MuserNick"));

		// Joins with the stored user name. On a null result none of the listeners, the chat
		// adapter or the occupant text below are set up.
		multiUserChat = XmppTool
				.joinMultiUserChat(new SharePreferenceUtil(mContext)
						.getUserName(), rootName, "111111",mContext);
		if (null != multiUserChat) {
			chatListener = new ChatPacketListener(multiUserChat);
			myPacketListener = new MyPacketListener();
			myParticipantStatusListener = new MyParticipantStatusListener();
	
			// Status changes go to MyParticipantStatusListener, room messages to
			// ChatPacketListener, and presence packets to MyPacketListener.
			multiUserChat.addParticipantStatusListener(myParticipantStatusListener);
			multiUserChat.addMessageListener(chatListener);
			multiUserChat.addParticipantListener(myPacketListener);
			listViewAapaterChat = new ListViewAapaterChat(
					this, messagePrivates);
			chatListMsg.setAdapter(listViewAapaterChat);
			// The occupant count is taken once at join time. It is shown again only when
			// sendObject rejoins.
			hhTextViewtUserNcik.setText("在线人数:"
					+ multiUserChat.getOccupantsCount() + "人");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		// Toggles the sliding menu's secondary (right) panel, which holds the member list.
		case R.id.right_button:
			if (!_SlidingMenu.isSecondaryMenuShowing()) {
				_SlidingMenu.showSecondaryMenu();
			} else {
				_SlidingMenu.showContent();
			}
			break;
		case R.id.chat_btn_change:
			edtView();
			break;
		case R.id.chat_btn_image:
			viewLatZhaoxiang();
			break;
		case R.id.chat_btn_send:
			sendword();
			break;
		case R.id.chat_btn_zhaopian:
			clickImage();
			break;
		case R.id.chat_btn_zhaoxiang:
			clickPhotos();
			break;
		case R.id.chat_btn_shexiang:
			clickMo();
			break;
		default:
			break;
		}
	}

	private void sendword() {
		String strContent = chatEdtContent.getText().toString();

		// Empty input only shows a toast and sends nothing.
		if (strContent.length() <= 0) {
			showToask("请输入聊天内容！");
		} else {
			// isSend 2 marks an entry as the user's own, and type "1" is text. The list entry
			// itself is added later, from the room's copy of the message received in handler.
			MessagePrivate messagePrivate = new MessagePrivate();
			messagePrivate.setIsSend(2);
			String strTime = Contacts.NowTimeSec()+ "";
			messagePrivate.setMsg_time(strTime);
			messagePrivate.setMsg_content(strContent);
			messagePrivate.setMsg_type("1");
			// Hides the time label when the previous entry is at most 180 seconds older. For
			// example, last 1000 and now 1150 gives 150, so the time is hidden; now 1200 gives
			// 200, so it is shown.
			if (messagePrivates.size() > 0) {
				if (Integer
						.parseInt(strTime)
						- Integer
								.parseInt(messagePrivates
										.get(messagePrivates.size() - 1)
										.getMsg_time()) <= 180) {
					messagePrivate.setTimeIsView(false);
				}
			}
			// Text needs no upload, so it goes straight to the room.
			sendObject(strContent,messagePrivate);
		}
	}

	/**
	 * Announces the saved image (type "3"). The file is uploaded first, and the room message is
	 * sent only when the upload succeeds.
	 */
	private void sendImg() {
		String strContent = fileName;
		MessagePrivate messagePrivate = new MessagePrivate();
		String strTime =Contacts.NowTimeSec()+"";
		messagePrivate.setMsg_time(strTime);
		messagePrivate.setIsSend(2);
		messagePrivate.setMsg_content(strContent);
		messagePrivate.setMsg_type("3");
		if (messagePrivates.size() > 0) {
			if (Integer
					.parseInt(strTime)
					- Integer
							.parseInt(messagePrivates.get(
									messagePrivates.size() - 1).getMsg_time()) <= 180) {
				messagePrivate.setTimeIsView(false);
			}
		}
		upLoadFile(messagePrivate, strContent);
	}

	@Override
	public void message(MessagePrivateContactproson message_com) {
		message_com.getMember_username();
	}

	private void upDate() {
	}

	@Override
	public boolean onTouch(View arg0, MotionEvent motionEvent) {
		// Any press on the message list hides the keyboard, whatever else the event does.
		if (motionEvent.getAction() == MotionEvent.ACTION_DOWN
				&& arg0.getId() == R.id.chat_list_msg) {
			if (InputUtil.isShow(mContext, chatEdtContent)) {
				InputUtil.hideInput(mContext, chatEdtContent);
			}
		}
		switch (arg0.getId()) {
		case R.id.chat_btn_vioce:
			if (motionEvent.getAction() == MotionEvent.ACTION_UP
					|| motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
				chatBtnVioce.setText("按住 说话");
				if ((motionEvent.getEventTime() - motionEvent.getDownTime() < 1100)
						|| isCancel) {
					if (motionEvent.getEventTime()
							- motionEvent.getDownTime() < 1100) {
						Toast.makeText(mContext, "录音时间过短", Toast.LENGTH_SHORT)
								.show();
					}
					stopRecording(false);
				} else {
					if (ImageTools.checkSDCardAvailable()) {
						stopRecording(true);
					}
				}
			}
			// Recording starts on press only when external storage is available; otherwise a toast
			// asks for an SD card.
			if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
				if (ImageTools.checkSDCardAvailable()) {
					startRecording();
					chatBtnVioce.setText("录音中");
				} else {
					showToask("请插SD卡");
				}
			}
			if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
				if (isRecording) {
					// getX and getY are relative to the button. Adding its screen position gives
					// screen coordinates, and the rect is moved to that same origin so contains
					// compares like with like.
					int[] location = new int[2];
					arg0.getLocationOnScreen(location);
					float fx = location[0] + motionEvent.getX();
					float fy = location[1] + motionEvent.getY();
					final Rect rect = new Rect();
					arg0.getGlobalVisibleRect(rect);
					rect.offsetTo(location[0], location[1]);
					if (!rect.contains((int) fx, (int) fy)) {
						imgPrompt
								.setImageResource(R.drawable.chat_recordprompt_icon_cancel);
						isCancel = true;
						// Leaves the switch at once so the cancel state is not reset to normal
						// just below.
						break;
					}
					imgPrompt
							.setImageResource(R.drawable.chat_recordprompt_icon);
					isCancel = false;
				}
			}
			break;
		default:
			break;
		}
		// Returning false leaves the event unconsumed, so the views' normal touch handling still
		// runs.
		return false;
	}

	/**
	 * Switches between typing mode (edit box and send button) and voice mode (hold-to-talk
	 * button).
	 */
	private void edtView() {
		if (chatEdtContent.getVisibility() == View.VISIBLE) {
			chatBtnVioce.setVisibility(View.VISIBLE);
			chatBtnSend.setVisibility(View.GONE);
			chatEdtContent.setVisibility(View.GONE);
		} else {
			chatEdtContent.setVisibility(View.VISIBLE);
			chatBtnVioce.setVisibility(View.GONE);
			chatBtnSend.setVisibility(View.VISIBLE);
		}
	}

	private void startRecording() {
		// Shows the record prompt in the centre of the view with id ssss. It stays up until
		// stopRecording dismisses it, even if prepare fails.
		popupRecordPrompt.showAtLocation((View) this.findViewById(R.id.ssss),
				Gravity.CENTER, 0, 0);
		mRecorder = new MediaRecorder();
		// Each recording gets a fresh recorder and a random ".amr" name, so earlier files are
		// never overwritten.
		final UUID uuid = UUID.randomUUID();
		fileName = uuid.toString() + ".amr";
		// MediaRecorder requires this order: audio source, then output format, then encoder and
		// output file, and only then prepare.
		mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
		mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		mRecorder.setOutputFile(FileUtil.chatFilePath + fileName);
		try {
			mRecorder.prepare();
		} catch (IOException e) {
			Log.e("语音失败", "prepare() failed");
			return;
		}
		isRecording = true;
		mRecorder.start();
	}

	private void stopRecording(boolean isSend) {
		popupRecordPrompt.dismiss();
		// 未开始录音时（如没有SD卡）没有录音器可释放
		if (mRecorder != null) {
			mRecorder.release();
			mRecorder = null;
		}
		isRecording = false;
		System.out.println("Recordingstop");
		// Only a kept recording is uploaded; a discarded one is released and not sent.
		if (isSend) {
			sendVioce();
		}
	}

	/**
	 * Announces the recorded audio file (type "2") after uploading it, in the same way as sendImg.
	 */
	private void sendVioce() {
		String strContent = fileName;
		MessagePrivate messagePrivate = new MessagePrivate();
		messagePrivate.setIsSend(2);

		String strTime = Contacts.NowTimeSec()+ "";
		messagePrivate.setMsg_time(strTime);
		messagePrivate.setMsg_content(strContent);
		messagePrivate.setMsg_type("2");

		if (messagePrivates.size() > 0) {
			if (Integer
					.parseInt(strTime)
					- Integer
							.parseInt(messagePrivates.get(
									messagePrivates.size() - 1).getMsg_time()) <= 180) {
				messagePrivate.setTimeIsView(false);
			}
		}

		upLoadFile(messagePrivate, strContent);
	}

	/**
	 * Shows or hides the panel holding the gallery, camera and video buttons.
	 */
	private void viewLatZhaoxiang() {
		if (chatLinearLayoutBottom2.getVisibility() == View.VISIBLE) {
			chatLinearLayoutBottom2.setVisibility(View.GONE);
		} else {
			chatLinearLayoutBottom2.setVisibility(View.VISIBLE);
		}
	}

	private void clickPhotos() {
		// With no output URI given, the camera app returns only a small bitmap in the "data"
		// extra, which onActivityResult reads.
		Intent intentCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE,
				null);
		intentCamera.putExtra("return-data", true);
		startActivityForResult(intentCamera, REQUEST_CAMERA);
	}

	private void clickImage() {
		// Opens a picker for any image. onActivityResult reads the chosen image from the returned
		// content Uri.
		Intent intentPhoto = new Intent(Intent.ACTION_GET_CONTENT,
				null);
		intentPhoto.setType("image/*");
		intentPhoto.putExtra("return-data", true);
		intentPhoto.putExtra("aspectX", 1);
		intentPhoto.putExtra("aspectY", 1);
		intentPhoto.putExtra("outputX", 160);
		intentPhoto.putExtra("outputY", 160);
		startActivityForResult(intentPhoto, REQUEST_PHOTO);
	}

	private void clickMo() {
		Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
		// Video quality 1 asks the recorder app for high quality.
		intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
		startActivityForResult(intent, REQUEST_MO);
	}

	@Override
	protected void onActivityResult(final int requestCode, int resultCode,
			final Intent data) {
		// A cancelled or empty result does nothing; only RESULT_OK with data continues.
		if (null != data) {
			Log.e("data:", "!=null");
			if (resultCode == RESULT_OK) {
				final UUID uuid = UUID.randomUUID();
				// Every result gets a new random ".png" name first. The video branch then switches
				// it to ".mp4".
				fileName = uuid + ".png";
				switch (requestCode) {
				case REQUEST_CAMERA:
					if (ImageTools.checkSDCardAvailable()) {
						// The camera bitmap is compressed by ImageTools.comp, saved under
						// fileName, and then uploaded and sent.
						Bitmap bitmap = data.getParcelableExtra("data");
						ImageTools.savePhotoToSDCard(ImageTools.comp(bitmap),
								FileUtil.chatFilePath + fileName);
						sendImg();
					} else {
						showToask("请插入sd卡！");
					}
					break;
				case REQUEST_PHOTO:
					Bitmap photo = null;
					ContentResolver resolver = getContentResolver();
					try {
						// Loads the full-size picked image through the content resolver. If
						// loading fails, photo stays null and the code still goes on to save it.
						Uri orignalUri = data.getData();
						photo = MediaStore.Images.Media.getBitmap(resolver,
								orignalUri);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					if (ImageTools.checkSDCardAvailable()) {
						ImageTools.savePhotoToSDCard(ImageTools.comp(photo),
								FileUtil.chatFilePath + fileName);
						sendImg();
					} else {
						showToask("请插入sd卡！");
					}
					break;
				case REQUEST_MO:
					showToask(data.getData().toString());
					fileName = uuid + ".mp4";
					// The video is copied from its content Uri into the chat folder on a
					// background thread, in 1024-byte chunks, so the UI thread is not blocked.
					new Thread() {
						@Override
						public void run() {
							try {
								final AssetFileDescriptor videoAsset = getContentResolver()
										.openAssetFileDescriptor(data.getData(),
												"r");
								final InputStream in = videoAsset.createInputStream();
								final OutputStream out = new FileOutputStream(
										FileUtil.chatFilePath + fileName);
								final byte[] buf = new byte[1024];
								int len;
								while ((len = in.read(buf)) > 0) {
									out.write(buf, 0, len);
								}
								in.close();
								out.close();
								// Message what 0 falls into handler's default branch, which runs
								// sendVideo on the main thread once the copy is complete.
								handler.sendEmptyMessage(0);
							} catch (final Exception e) {
								e.printStackTrace();
							}
						}
					}.start();

					break;
				default:
					break;
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Announces the copied video file (type "4") after uploading it.
	 */
	private void sendVideo() {
		String strContent = fileName;
		MessagePrivate messagePrivate = new MessagePrivate();
		messagePrivate.setIsSend(2);

		String strTime =Contacts.NowTimeSec() + "";
		messagePrivate.setMsg_time(strTime);
		messagePrivate.setMsg_content(strContent);
		messagePrivate.setMsg_type("4");

		if (messagePrivates.size() > 0) {
			if (Integer
					.parseInt(strTime)
					- Integer
							.parseInt(messagePrivates.get(
									messagePrivates.size() - 1).getMsg_time()) <= 180) {
				messagePrivate.setTimeIsView(false);
			}
		}

		upLoadFile(messagePrivate, strContent);
	}

	private void upLoadFile(final MessagePrivate messagePrivate,
			final String strContent) {
		RequestParams requestParams = new RequestParams();
		// Reads the fileName field directly rather than strContent, so it uploads whichever file
		// was named most recently.
		File file = new File(FileUtil.chatFilePath + fileName);
		try {
			// Adding a File makes the request a multipart upload, with the file under the "file"
			// field.
			requestParams.put("file", file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		MyHttpClient.getInstance(this).post(
				"http://203.0.113.12/777index.php/home/index/uploadfile",
				requestParams,
				new MyAsyncHttpResponseHandler(new LoadDatahandler() {
					@Override
					public void onStart() {
						super.onStart();
						showProgreessDialog("文件发送中。。。");
					}

					@Override
					public void onSuccess(String data) {
						super.onSuccess(data);
						// The server status is shown and logged only; sendObject runs after any
						// successful HTTP reply, whatever the status.
						RetBase rBase = JSON.parseObject(data, RetBase.class);
						showToask(rBase.getInfo() + rBase.getStatus());
						int status = Integer.parseInt(rBase.getStatus());
						Log.e("ret+msg:", status + "");
						sendObject(strContent,messagePrivate);
						dismissProgressDialog();

					}

					@Override
					public void onFailure(String error, String message) {
						// On failure the dialog is closed and no room message is sent.
						super.onFailure(error, message);
						dismissProgressDialog();
					}
				}));
	}

	
	/**
	 * Builds and sends the room message that every send path ends in: text directly, media files
	 * after upload. The message types are "1" text, "2" voice, "3" image and "4" video.
	 */
	private void sendObject(String strContent,MessagePrivate messagePrivate){
		// The wire timestamp is taken again here, separate from the time stored on messagePrivate.
		String strTime = Contacts.NowTimeSec()+ "";
		try {
			String nick = new SharePreferenceUtil(mContext).getNickName();
			// An empty stored nickname falls back to the user name.
			if(nick.length()<=0){
				nick = new SharePreferenceUtil(mContext).getUserName();
			}
			if(null==XmppTool.con){
				showToask("请查看网络状态，或者重新登录");
			}else
			if(XmppTool.con.isConnected()){
				if(multiUserChat==null){
					showToask("网络状态被改变，请重新登录");
				}else{
					// Rejoining replaces the room object, listeners, message list and adapter
					// together, so the old adapter never shows the new list.
					if(rejoinNeeded){
						multiUserChat= XmppTool
								.joinMultiUserChat(new SharePreferenceUtil(mContext)
								.getUserName(), rootName, "111111",mContext);
						if(multiUserChat==null){
							return;
						}
						chatListener = new ChatPacketListener(multiUserChat);
						myPacketListener = new MyPacketListener();
						myParticipantStatusListener = new MyParticipantStatusListener();
				
						multiUserChat.addParticipantStatusListener(myParticipantStatusListener);
						multiUserChat.addMessageListener(chatListener);
						multiUserChat.addParticipantListener(myPacketListener);
						messagePrivates = new ArrayList<MessagePrivate>();
						listViewAapaterChat = new ListViewAapaterChat(
								this, messagePrivates);
						chatListMsg.setAdapter(listViewAapaterChat);
						hhTextViewtUserNcik.setText("在线人数:"
								+ multiUserChat.getOccupantsCount() + "人");
						rejoinNeeded = false;
					}
					// Serialised as JSON in the message body. Receivers in handler parse it back
					// by checking for "content" and reading uid, nick, time, type and content.
					MuitMessage muitMessage = new MuitMessage(strTime,strContent,messagePrivate.getMsg_type(),nick,new SharePreferenceUtil(mContext).getUId());
					multiUserChat.sendMessage(JSON.toJSONString(muitMessage));
					// The input box is cleared only after the send, whatever kind of message was
					// sent.
					chatEdtContent.setText("");
				}
			}
		} catch (XMPPException e) {
			e.printStackTrace();
			showToask("网络错误");
		}
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// exit runs both here and on back press, so the room can be left on either path.
		exit();
	}
	
	 @Override
	 public void onBackPressed() {
		 super.onBackPressed();
		 exit();
	 }

	/**
	 * Leaves the room and finishes the screen only while the connection is up and a room object
	 * exists.
	 */
	private void exit(){
		if (null != XmppTool.con) {
			if (XmppTool.con.isConnected()) {
				if (null != multiUserChat) {
					multiUserChat.leave();
					Log.e("CHATGroud:", "yes");
					this.finish();
				}
			}
		}
	}
	/**
	 * Gets room message packets on the XMPP library's thread and forwards any non-empty body to
	 * handler.
	 */
	class ChatPacketListener implements PacketListener {
		private String _number = "0";
		private String _roomName;
		private Date _lastDate = new Date(0);
		private MultiUserChat _muc;

		public ChatPacketListener(MultiUserChat muc) {
			_muc = muc;
			_roomName = muc.getRoom();
		}

		@Override
		public void processPacket(Packet packet) {
			System.out.println("消息格式:" + packet.toXML());
			org.jivesoftware.smack.packet.Message message = (org.jivesoftware.smack.packet.Message) packet;
			message.getFrom();
			// Packets without a body are ignored.
			if (null != message.getBody()) {
				// The delay extension only decides what is logged. Delayed history and new
				// messages are both forwarded to the list.
				DelayInformation inf = (DelayInformation) message.getExtension(
						"x", "jabber:x:delay");
				System.out.println("判断消息");
				if (inf == null) {
					System.out.println("新消息来了");
				} else {
					System.out.println("这是旧的消息");
				}
				Message msg = new Message();
				msg.what = 4;
				msg.obj = message.getBody();
				// The hand-off to handler moves list changes onto the main thread, where handler
				// was created.
				handler.sendMessage(msg);
			}
		}
	}
	
	
	/**
	 * Logs each room presence packet. The sender's nick is the part after "/", so
	 * "room@service/alice" gives "alice", and its presence mode is mapped to a short label.
	 */
	public class MyPacketListener implements PacketListener {

		@Override
		public void processPacket(Packet packet) {
			Presence presence = (Presence) packet;
			String memberNick = presence.getFrom().toString();
			memberNick = memberNick.substring(memberNick.indexOf("/") + 1);
			String stats = "";
			if ("chat".equals(presence.getMode().toString())) {
				stats = "[线上]";
			}
			if ("dnd".equals(presence.getMode().toString())) {
				stats = "[忙碌]";
			}
			if ("away".equals(presence.getMode().toString())) {
				stats = "[离开]";
			}
			if ("xa".equals(presence.getMode().toString())) {
				stats = "[隐藏]";
			}
			Log.e("群聊 成员状态：",stats);
		}
	}
		/**
		 * Logs room role and affiliation changes for this room. Only joined does anything more.
		 */
		class MyParticipantStatusListener implements ParticipantStatusListener {
		@Override
		public void adminGranted(String arg0) {
			Log.i(TAG, "执行了adminGranted方法:" + arg0);
		}

		@Override
		public void adminRevoked(String arg0) {
			Log.i(TAG, "执行了adminRevoked方法:" + arg0);
		}

		@Override
		public void banned(String arg0, String arg1, String arg2) {
			Log.i(TAG, "执行了banned方法:" + arg0);
		}

		/** 成员加入时授予发言权和成员资格 */
		@Override
		public void joined(String arg0) {
			Log.i(TAG, "执行了joined方法:" + arg0.substring(arg0.indexOf("/") + 1)
					+ "加入了房间");
			try {
				// Grants voice and then membership to the nick of the user who joined, using the
				// local server domain. Any XMPP error here is caught and only printed.
				multiUserChat.grantVoice(arg0.substring(arg0.indexOf("/") + 1)
						+ "@127.0.0.1");
				multiUserChat.grantMembership(arg0.substring(arg0.indexOf("/")
						+ 1) + "@127.0.0.1");
			} catch (XMPPException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void kicked(String arg0, String arg1, String arg2) {
			Log.i(TAG, "执行了kicked方法:" + arg0 + "被踢出房间");
		}

		@Override
		public void left(String arg0) {
		}

		@Override
		public void membershipGranted(String arg0) {
			Log.i(TAG, "执行了membershipGranted方法:" + arg0);
		}

		@Override
		public void membershipRevoked(String arg0) {
			Log.i(TAG, "执行了membershipRevoked方法:" + arg0);
		}

		@Override
		public void moderatorGranted(String arg0) {
			Log.i(TAG, "执行了moderatorGranted方法:" + arg0);
		}

		@Override
		public void moderatorRevoked(String arg0) {
			Log.i(TAG, "执行了moderatorRevoked方法:" + arg0);
		}

		@Override
		public void nicknameChanged(String arg0, String arg1) {
			Log.i(TAG, "执行了nicknameChanged方法:" + arg0);
		}

		@Override
		public void ownershipGranted(String arg0) {
			Log.i(TAG, "执行了ownershipGranted方法:" + arg0);
		}

		@Override
		public void ownershipRevoked(String arg0) {
			Log.i(TAG, "执行了ownershipRevoked方法:" + arg0);
		}

		@Override
		public void voiceGranted(String arg0) {
			Log.i(TAG, "执行了voiceGranted方法:" + arg0);
		}

		@Override
		public void voiceRevoked(String arg0) {
			Log.i(TAG, "执行了voiceRevoked方法:" + arg0);
		}
	}
		
		
		
		/**
		 * Member profiles for the side menu. Entries are added in the order HTTP replies arrive,
		 * not in memberIndex order.
		 */
		List<RetUser> retUsers = new ArrayList<RetUser>();
		ListViewAapaterQunLiaoMember aapaterQunLiaoMember;

		/**
		 * Attaches a sliding menu with a main menu and a right secondary menu, then binds retUsers
		 * to the member ListView through a new adapter.
		 */
		private void initSlidingMenu() {
			_RightFragment = new RightFragment();
			_SlidingMenu = new SlidingMenu(this);
			_SlidingMenu.setMode(SlidingMenu.LEFT);
			_SlidingMenu.setBehindWidthRes(R.dimen.left_menu_width);
			_SlidingMenu.setShadowDrawable(R.drawable.shadow);
			_SlidingMenu.setShadowWidth(10);
			_SlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
			_SlidingMenu.setSecondaryMenu(R.layout.right_menu_layout);
			_SlidingMenu.setSecondaryShadowDrawable(R.drawable.shadowright);
			_SlidingMenu.setRightBehindWidthRes(R.dimen.right_menu_width);
			_SlidingMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
			_SlidingMenu.setMenu(R.layout.right_fragment_menu_chat);
			ListView listView = (ListView) findViewById(R.id.listViewMember);
			aapaterQunLiaoMember=new ListViewAapaterQunLiaoMember(mContext, retUsers);
			listView.setAdapter(aapaterQunLiaoMember);
			
		}
		
		
		 /**
		  * Number of uids found in the room subject, set in onCreate.
		  */
		 int intmemberNum=0;
		/**
		 * Posts the current user's uid and the member's uid, and adds the parsed RetUser to
		 * retUsers. memberIndex is passed on only as the message code to memberHandler.
		 */
		private void httpGetUser(String uid,final int memberIndex) {
			RequestParams params = new RequestParams();
			params.put("uid", new SharePreferenceUtil(mContext).getUId());
			params.put("uid2", uid);
			MyHttpClient
					.getInstance(this)
					.post("http://203.0.113.12/777index.php/home/index/get_user_info",
							params, new MyAsyncHttpResponseHandler(new LoadDatahandler() {
								@Override
								public void onStart() {
									super.onStart();
								}
								@Override
								public void onSuccess(String data) {
									super.onSuccess(data);
									Log.e("httpLogin: ret", data);
									RetUser ret = JSON.parseObject(data,RetUser.class);
									retUsers.add(ret);
								
									memberHandler.sendEmptyMessage(memberIndex);
								}

								@Override
								public void onFailure(String error, String message) {
									super.onFailure(error, message);
									dismissProgressDialog();
								}

							}));
		}
		
		/**
		 * Runs on the main thread. Code 4 carries an incoming room body; any other code, such as 0
		 * from the video copy thread, calls sendVideo.
		 */
		Handler handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch(msg.what){
				case 4:
					String message = msg.obj.toString();
					Log.e("群聊消息：data", message);
					// Only bodies containing "content" are parsed as MuitMessage; any other body
					// is logged and dropped.
					if(message.contains("content")){
						//新的消息是合法的
						MuitMessage muitMessage = JSON.parseObject(message, MuitMessage.class);
						MessagePrivate messagePrivate = new MessagePrivate();
						// A message whose uid matches the stored uid is the room's copy of our own
						// message, so it is marked isSend 2.
						if(new SharePreferenceUtil(mContext).getUId().equals(muitMessage.getUid())){
							messagePrivate.setIsSend(2);
						}
						messagePrivate.setNickName(muitMessage.getFromNick());
						messagePrivate.setMsg_time(muitMessage.getTime());
						messagePrivate.setTimeIsView(true);
						messagePrivate.setMsg_content(muitMessage.getContent());
						messagePrivate.setMsg_type(muitMessage.getType());
						messagePrivates.add(messagePrivate);
						// Moving the selection to the list size scrolls to the newest entry.
						chatListMsg.setSelection(messagePrivates.size());
						listViewAapaterChat.notifyDataSetInvalidated();
					}
					break;
				default:
					sendVideo();
					break;
				}
			}
		};
		
		/**
		 * Overrides dispatchMessage, so every message refreshes the member list whatever its code.
		 */
		Handler memberHandler = new Handler(){
			@Override
			public void dispatchMessage(Message msg) {
				aapaterQunLiaoMember.notifyDataSetChanged();
			}
		};
		
		
		
}
