/*
 * Runs a one-to-one chat screen that shows the stored messages for one contact and sends text,
 * voice, image, video and file messages over an XMPP chat. The contact comes from the launching
 * intent. The list is reloaded from the local message database on resume, and again whenever
 * message() receives a push for that contact. Text goes straight to sendObject. Media is first
 * written into the chat file folder under a random name held in the shared fileName field, then
 * uploaded by upLoadFile, and is sent over XMPP, appended and saved only after the server reports
 * status 1. Leaving through the back key or the left button calls upDate, which writes a
 * recent-conversation summary.
 */
package com.zalranex.numjiandang.activity;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.RequestParams;
import com.zalranex.numjiandang.act.wodezhibu.ActivityZhiBuRec;
import com.zalranex.numjiandang.adapter.ListViewAapaterChat;
import com.zalranex.numjiandang.db.MessagePrivateDB;
import com.zalranex.numjiandang.entity.FileItem;
import com.zalranex.numjiandang.entity.MessagePrivate;
import com.zalranex.numjiandang.entity.MessagePrivateContactproson;
import com.zalranex.numjiandang.entity.RetBase;
import com.zalranex.numjiandang.httpclient.LoadDatahandler;
import com.zalranex.numjiandang.httpclient.MyAsyncHttpResponseHandler;
import com.zalranex.numjiandang.httpclient.MyHttpClient;
import com.zalranex.numjiandang.model.XmppTool;
import com.zalranex.numjiandang.units.Contacts;
import com.zalranex.numjiandang.units.FileUtil;
import com.zalranex.numjiandang.units.FileUtils;
import com.zalranex.numjiandang.units.ImageTools;
import com.zalranex.numjiandang.units.InputUtil;
import com.zalranex.numjiandang.units.MyHandler;
import com.zalranex.numjiandang.units.SharePreferenceUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.XMPPException;

/**
 * Acts as its own click and touch listener. onClick routes by view id, and onTouch serves both the
 * message list (to hide the keyboard) and the hold-to-talk voice button.
 */
public class ActivityMessageChat extends ActivityBase implements
        OnClickListener, OnTouchListener {

    private ImageView imgPrompt;
    private TextView hhTextViewtUserNcik;
    private ListView chatListMsg;
    private Button chatBtnChange;
    private Button chatBtnVioce;
    private EditText chatEdtContent;
    private Button chatBtnSend;
    private Button chatBtnImg;
    private Context mContext;
    /**
     * Backing list shared with the adapter. It is created once in init and afterwards only
     * cleared, refilled or appended to in place, so the adapter always sees the same list object.
     */
    private List<MessagePrivate> messagePrivates = null;

    private LayoutInflater layoutInflater;
    /**
     * Contact for this conversation, read from the intent extra. Before each send it is also
     * changed to carry the latest content, time, type and read flag, which sendObject stores
     * through updateRecentContact.
     */
    private MessagePrivateContactproson messagePrivateContactproson;
    private ListViewAapaterChat listViewAapaterChat;
    private PopupWindow popupRecordPrompt;

    private Button chatBtnFile;

    private Button chatBtnZhaopian;

    private Button chatBtnZhaoxiang;

    private Button chatBtnShexiang;

    private MessagePrivateDB messagePrivateDB;

    /**
     * Set while the finger has slid off the voice button during a recording. A release while it is
     * true discards the recording instead of sending it.
     */
    private boolean isCancel = false;

    private LinearLayout chatLinearLayoutBottom2;

    private View popView;

    /**
     * True only after prepare succeeded and start was called, until stopRecording resets it.
     * onTouch checks it so move events without an active recording do not toggle the cancel icon.
     */
    private boolean isRecording = false;

    private MediaRecorder mRecorder = null;

    /**
     * Bare name, without folder, of the latest media file under FileUtil.chatFilePath.
     * startRecording and onActivityResult set it, and the send methods and upLoadFile read it, so
     * a new recording or pick replaces the previous value.
     */
    private String fileName = null;

    /**
     * Chat obtained fresh from getChat on every sendObject call.
     */
    private Chat chat;

    /**
     * Request codes that onActivityResult switches on: camera photo, gallery picture, video
     * capture and file chooser.
     */
    private final int REQUEST_CAMERA = 1;
    private final int REQUEST_PHOTO = 2;
    private final int REQUEST_MO = 3;
    private final int REQUEST_FILE = 4;

    /**
     * Cleared by message() when a pushed entry has msg_id -1.
     */
    boolean ISSEDMESSAGE = true;

    /**
     * Builds the views, then installs a left-button handler that writes the conversation summary
     * through upDate before finishing, the same work onBackPressed does.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_messagechat);
        setLeftButtonEnable();
        setBarTitle("活动室大厅");
        init();
        setLeftButton("", new OnClickListener() {

            @Override
            public void onClick(View v) {
                upDate();
                finish();

            }
        });

    }

    /**
     * Wires every view and listener, prepares the recording popup once for reuse, and reads the
     * contact from the intent. The intent must carry the MessagePrivateContactproson extra,
     * because that extra is dereferenced straight away.
     */
    private void init() {
        this.mContext = this;
        chatLinearLayoutBottom2 = (LinearLayout) findViewById(R.id.chat_rl_bottom2);
        layoutInflater = LayoutInflater.from(mContext);
        popView = layoutInflater
                .inflate(R.layout.pop_chat_recordprompt, null);
        // The popup is built only here; the recording methods just show and dismiss it. imgPrompt
        // lives inside it and switches between the normal icon and the cancel icon.
        popupRecordPrompt = new PopupWindow(popView,
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT);

        imgPrompt = (ImageView) popView.findViewById(R.id.pop_chat_prompt_img);
        chatBtnChange = (Button) findViewById(R.id.chat_btn_change);
        chatBtnChange.setOnClickListener(this);
        chatBtnVioce = (Button) findViewById(R.id.chat_btn_vioce);
        // The voice button uses a touch listener rather than a click listener, because recording
        // depends on press, move and release events.
        chatBtnVioce.setOnTouchListener(this);
        chatBtnImg = (Button) findViewById(R.id.chat_btn_image);
        chatBtnImg.setOnClickListener(this);
        chatBtnFile = (Button) findViewById(R.id.chat_btn_wenjian);
        chatBtnFile.setVisibility(View.VISIBLE);
        chatBtnFile.setOnClickListener(this);
        chatBtnZhaopian = (Button) findViewById(R.id.chat_btn_zhaopian);
        chatBtnZhaopian.setOnClickListener(this);
        chatBtnZhaoxiang = (Button) findViewById(R.id.chat_btn_zhaoxiang);
        chatBtnZhaoxiang.setOnClickListener(this);
        chatBtnShexiang = (Button) findViewById(R.id.chat_btn_shexiang);
        chatBtnShexiang.setOnClickListener(this);

        hhTextViewtUserNcik = (TextView) findViewById(R.id.chat_txt_userNcik);

        chatListMsg = (ListView) findViewById(R.id.chat_list_msg);

        // The list also gets this touch listener so that touching it can close the soft keyboard.
        chatListMsg.setOnTouchListener(this);
        chatBtnSend = (Button) findViewById(R.id.chat_btn_send);
        chatBtnSend.setOnClickListener(this);
        chatEdtContent = (EditText) findViewById(R.id.chat_edt_content);

        messagePrivateContactproson = (MessagePrivateContactproson) getIntent()
                .getSerializableExtra("MessagePrivateContactproson");

        // 临时进入时强制设为活动组
        if (ActivityZhiBuRec.isLingShi) {
            messagePrivateContactproson.setMyzhibu(2);
        }

        // 设置标题
        if (messagePrivateContactproson.getNickName() == null
                || "".equals(messagePrivateContactproson.getNickName())) {
            hhTextViewtUserNcik.setText(messagePrivateContactproson
                    .getMember_username() + "");
        } else {
            hhTextViewtUserNcik.setText(messagePrivateContactproson
                    .getNickName() + "");
        }

        Log.e("ssss", messagePrivateContactproson.getFrom_id());

        // The list starts empty here. onResume fills it from the database, so the first rows
        // appear right after creation.
        messagePrivates = new ArrayList<MessagePrivate>();
        messagePrivateDB = new MessagePrivateDB(this);

        // 初始化聊天信息
        listViewAapaterChat = new ListViewAapaterChat(this, messagePrivates);
        chatListMsg.setAdapter(listViewAapaterChat);

    }

    /**
     * Reloads the whole history for this contact's from_id on every resume, which also picks up
     * messages stored while the screen was in the background. Selecting index size scrolls to the
     * last row.
     */
    @Override
    protected void onResume() {
        super.onResume();
        messagePrivates.clear();
        messagePrivates.addAll(messagePrivateDB
                .findAllMessagePrivate(messagePrivateContactproson
                        .getFrom_id()));
        chatListMsg.setSelection(messagePrivates.size());
        listViewAapaterChat.notifyDataSetInvalidated();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.chat_btn_change:
                edtView();
                break;
            case R.id.chat_btn_image:
                viewLatZhaoxiang();
                break;
            case R.id.chat_btn_send:
                sendword();
                break;
            case R.id.chat_btn_zhaopian:// 图片
                clickImage();
                break;
            case R.id.chat_btn_zhaoxiang:// 相机
                clickPhotos();
                break;
            case R.id.chat_btn_shexiang:// 摄像
                clickMo();
                break;
            // The chooser activity returns a FileItem under the data extra; onActivityResult
            // handles it as REQUEST_FILE.
            case R.id.chat_btn_wenjian:// 文件
                startActivityForResult(new Intent(mContext,
                        ActivityChooseFile.class), REQUEST_FILE);
                break;
            default:
                break;
        }
    }

    /**
     * 发送文本信息
     */
    private void sendword() {
        String strContent = chatEdtContent.getText().toString();
        if (strContent.length() <= 0) {
            showToask("请输入聊天内容！");
        } else {
            MessagePrivate messagePrivate = new MessagePrivate();
            messagePrivate.setIsSend(2);
            String strTime = Contacts.NowTimeSec() + "";
            messagePrivate.setMsg_time(strTime);
            messagePrivate.setMsg_content(strContent);
            messagePrivate.setMember_id(messagePrivateContactproson
                    .getMember_id());
            messagePrivate
                    .setFrom_id(messagePrivateContactproson.getFrom_id());
            messagePrivate.setMsg_type("1");
            // 判断是否需要显示时间
            if (messagePrivates.size() > 0
                    && Integer.parseInt(strTime)
                    - Integer.parseInt(messagePrivates.get(
                    messagePrivates.size() - 1).getMsg_time()) <= 180) {
                messagePrivate.setTimeIsView(false);
            }
            // 设置转发对象
            messagePrivateContactproson.setMsg_content(strContent);
            messagePrivateContactproson.setMsg_time(strTime);
            messagePrivateContactproson.setRead(true);
            messagePrivateContactproson.setMsg_type("1");
            sendObject(strContent, messagePrivate);
        }
    }

    /**
     * Wraps the PNG just saved under fileName as a type 3 message. Unlike text it goes through
     * upLoadFile, and the recent-contact preview gets a fixed label instead of the file name.
     */
    private void sendImg() {
        String strContent = fileName;
        MessagePrivate messagePrivate = new MessagePrivate();
        String strTime = Contacts.NowTimeSec() + "";
        messagePrivate.setMsg_time(strTime);
        messagePrivate.setIsSend(2);
        messagePrivate.setMsg_content(strContent);
        messagePrivate.setMember_id(messagePrivateContactproson.getMember_id());
        messagePrivate.setFrom_id(messagePrivateContactproson.getFrom_id());
        messagePrivate.setMsg_type("3");
        // 判断是否需要显示时间
        if (messagePrivates.size() > 0
                && Integer.parseInt(strTime)
                - Integer.parseInt(messagePrivates.get(
                messagePrivates.size() - 1).getMsg_time()) <= 180) {
            messagePrivate.setTimeIsView(false);
        }

        // 设置转发对象
        messagePrivateContactproson.setMsg_content("图片");
        messagePrivateContactproson.setMsg_time(strTime);
        messagePrivateContactproson.setRead(true);
        messagePrivateContactproson.setMsg_type("3");
        upLoadFile(messagePrivate, strContent);
    }

    /**
     * Filters pushed messages in this order: entries without a member username, with msg_id -1,
     * with type -3, or from a sender other than this contact are dropped. For a match, the list is
     * rebuilt from the database instead of adding msg, so what is shown is whatever the database
     * holds for this contact.
     */
    @Override
    public void message(MessagePrivateContactproson msg) {
        String str = msg.getMember_username();
        if (TextUtils.isEmpty(str)) {
            return;
        }

        if (msg.getMsg_id() == -1) {
            ISSEDMESSAGE = false;
            return;
        }

        if ("-3".equals(msg.getMsg_type())) {
            return;
        }

        // The sender is matched by comparing its member username with this contact's from_id.
        if (!str.equals(messagePrivateContactproson.getFrom_id()
                + "")) {
            Log.e("chatWindon",
                    msg.getMember_username() + "!="
                            + messagePrivateContactproson.getMember_username());
            return;
        }

        Log.e("number消息：", msg.getMsg_content());

        // 刷新消息列表
        messagePrivates.clear();
        messagePrivates.addAll(messagePrivateDB
                .findAllMessagePrivate(messagePrivateContactproson
                        .getFrom_id()));
        chatListMsg.setSelection(messagePrivates.size());

        listViewAapaterChat.notifyDataSetInvalidated();
    }

    /**
     * Returns a new chat with the given user only when the shared XmppTool connection exists,
     * MyHandler.pins is set and the connection is up. Otherwise it returns null, which sendObject
     * treats as offline. A fresh Chat is created on each call.
     */
    public Chat getChat(String otherUserName) {
        Chat chat = null;
        if (XmppTool.con != null) {
            if (MyHandler.pins && XmppTool.con.isConnected()) {
                if (chat == null) {
                    // The bare user name is turned into a full XMPP address by appending a fixed
                    // server part.
                    chat = XmppTool.getConnection(mContext).getChatManager().createChat(
                            otherUserName + "@127.0.0.1", null);
                }
            }
        }
        return chat;
    }

    /**
     * Writes the summary after the default back handling has already begun finishing the activity.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        upDate();
    }

    /**
     * 将最新的聊天记录生成聊天目录
     */
    private void upDate() {
        if (messagePrivates.size() > 0) {
            messagePrivateContactproson.setRead(true);
            // 临时进入时强制设为活动组
            if (ActivityZhiBuRec.isLingShi) {
                messagePrivateContactproson.setMyzhibu(2);
            }

            // 设置消息的正确格式
            String type = messagePrivates.get(messagePrivates.size() - 1)
                    .getMsg_type();

            if (type != null) {
                if (type.equals("3")) {
                    messagePrivateContactproson.setMsg_content("[图片文件]");
                } else if (type.equals("2")) {
                    messagePrivateContactproson.setMsg_content("[语文文件]");
                } else if (type.equals("1")) {
                    messagePrivateContactproson.setMsg_content(messagePrivates
                            .get(messagePrivates.size() - 1).getMsg_content());
                } else if (type.equals("4")) {
                    messagePrivateContactproson.setMsg_content("[视频文件]");
                } else if (type.equals("5")) {
                    messagePrivateContactproson.setMsg_content("[文件]");
                }
                messagePrivateContactproson.setMsg_time(messagePrivates
                        .get(messagePrivates.size() - 1).getMsg_time());
                messagePrivateDB.updateRecentContactOne(messagePrivateContactproson);
            }
        }
    }

    /**
     * Returns false in every case, so the button and the list still get their normal touch
     * handling, such as list scrolling.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // A down event on the list closes the soft keyboard if it is open.
        if(event.getAction() == MotionEvent.ACTION_DOWN && v.getId() == R.id.chat_list_msg
                && InputUtil.isShow(mContext ,chatEdtContent)){
            InputUtil.hideInput(mContext, chatEdtContent);
        }


        switch (v.getId()){
            case R.id.chat_btn_vioce:{

                // Up and cancel both end the recording. A hold of at least 1100 ms without sliding
                // away sends it, provided the SD card is present. For example, down at 5000 and up
                // at 6200 give 1200 and send; up at 5900 gives 900, which shows the too-short
                // toast and discards. A long hold that was slid away is discarded without a toast.
                if (event.getAction() == MotionEvent.ACTION_UP
                        || event.getAction() == MotionEvent.ACTION_CANCEL) {


                    chatBtnVioce.setText("按住 说话");
                    if (event.getEventTime() - event.getDownTime() >= 1100
                            && !isCancel) {
                        if(ImageTools.checkSDCardAvailable()){
                            stopRecording(true);
                        }

                    } else {
                        if (event.getEventTime() - event.getDownTime() < 1100) {
                            Toast.makeText(mContext,"录音时间过短", Toast.LENGTH_SHORT).show();;
                        }

                        stopRecording(false);
                    }


                }
                // Down starts a recording only when the SD card is available; otherwise it only
                // shows a toast.
                if(event.getAction() == MotionEvent.ACTION_DOWN){
                    if(ImageTools.checkSDCardAvailable()){
                        startRecording();
                        chatBtnVioce.setText("录音中");
                    }else{
                        showToask("请插SD卡");
                    }
                }


                // While recording, the finger's screen position is rebuilt from the view's screen
                // origin plus the event's view-local coordinates, then tested against the button's
                // visible rectangle moved to that same origin. Leaving the rectangle marks the
                // recording for cancel and swaps the popup icon; coming back clears the mark.
                if(event.getAction() == MotionEvent.ACTION_MOVE && isRecording){
                    {
                        int[] location = new int[2];
                        v.getLocationOnScreen(location);//获取在整个屏幕内的绝对坐标
                        float fx = location[0] + event.getX();
                        float fy = location[1] + event.getY();
                        Rect rect = new Rect();
                        v.getGlobalVisibleRect(rect);
                        rect.offsetTo(location[0], location[1]);
                        if (!rect.contains((int) fx, (int) fy)) {
                            imgPrompt.setImageResource(R.drawable.chat_recordprompt_icon_cancel);
                            isCancel = true;
                        } else {
                            imgPrompt.setImageResource(R.drawable.chat_recordprompt_icon);
                            isCancel = false;
                        }
                    }
                }

            }break;
        }
        return false;
    }

    // 改变编辑区界面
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

    /**
     * Shows the prompt popup centred over the root view, then records AMR narrowband from the
     * microphone into the chat folder under a fresh UUID name stored in fileName.
     */
    private void startRecording() {
        popupRecordPrompt.showAtLocation((View) findViewById(R.id.ssss),
                Gravity.CENTER, 0, 0);

        mRecorder = new MediaRecorder();
        UUID uuid = UUID.randomUUID();
        fileName = uuid.toString() + ".amr";
        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

        mRecorder.setOutputFile(FileUtil.chatFilePath + fileName);

        try {
            mRecorder.prepare();
        } catch (IOException e) {
            Log.e("语音失败", "prepare() failed");
            // start would throw on a recorder that failed to prepare, so nothing is recorded.
            return;
        }
        isRecording = true;
        mRecorder.start();

    }

    /**
     * Hides the popup and releases the recorder only if one exists, so this also works when no
     * recorder was created. The file under fileName is sent only when isSend is true.
     */
    private void stopRecording(boolean isSend) {
        popupRecordPrompt.dismiss();
        // 未开始录音时没有录音器
        if (mRecorder != null) {
            mRecorder.release();
            mRecorder = null;
        }
        isRecording = false;
        System.out.println("Recording" + "stop");

        if (isSend)
            sendVioce();
    }

    // 发送语音文件
    private void sendVioce() {
        String strContent = fileName;
        Log.e("发送", fileName);

        MessagePrivate messagePrivate = new MessagePrivate();
        messagePrivate.setIsSend(2);
        String strTime = Contacts.NowTimeSec() + "";
        messagePrivate.setMsg_time(strTime);
        messagePrivate.setMsg_content(strContent);
        messagePrivate.setMember_id(messagePrivateContactproson.getMember_id());
        messagePrivate
                .setFrom_id(messagePrivateContactproson.getFrom_id());
        messagePrivate.setMsg_type("2");
        // 判断是否需要显示时间
        if (messagePrivates.size() > 0
                && Integer.parseInt(strTime)
                - Integer.parseInt(messagePrivates.get(
                messagePrivates.size() - 1).getMsg_time()) <= 180) {
            messagePrivate.setTimeIsView(false);
        }

        // 设置转发对象
        messagePrivateContactproson.setMsg_content(strContent);
        messagePrivateContactproson.setMsg_time(strTime);
        messagePrivateContactproson.setRead(true);
        messagePrivateContactproson.setMsg_type("2");
        upLoadFile(messagePrivate, strContent);
    }

    // 显示或隐藏拍照、图片栏
    private void viewLatZhaoxiang() {
        if (chatLinearLayoutBottom2.getVisibility() == View.VISIBLE) {
            chatLinearLayoutBottom2.setVisibility(View.GONE);
        } else {
            chatLinearLayoutBottom2.setVisibility(View.VISIBLE);
        }
    }

    // 拍照
    private void clickPhotos() {
        Intent intentCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
        intentCamera.putExtra("return-data", true);
        startActivityForResult(intentCamera, REQUEST_CAMERA);
    }

    // 图片
    private void clickImage() {
        // The returned image is read from its content URI in onActivityResult.
        Intent intentPhoto = new Intent(Intent.ACTION_GET_CONTENT, null);
        intentPhoto.setType("image/*");
        intentPhoto.putExtra("return-data", true);
        intentPhoto.putExtra("aspectX", 1);// 裁剪框比例
        intentPhoto.putExtra("aspectY", 1);
        intentPhoto.putExtra("outputX", 160);// 输出图片大小
        intentPhoto.putExtra("outputY", 160);
        startActivityForResult(intentPhoto, REQUEST_PHOTO);
    }

    // 摄像
    private void clickMo() {
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);

        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);

        // start the Video Capture Intent
        startActivityForResult(intent, REQUEST_MO);
    }

    /**
     * Does nothing unless data is non-null and the result is OK. Each accepted result gets a new
     * random name in fileName, defaulting to the .png extension for the two image cases; the video
     * and file cases replace that extension.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data != null) {
            Log.e("data:", "!=null");
            if (resultCode == RESULT_OK) {
                UUID uuid = UUID.randomUUID();
                fileName = uuid + ".png";
                switch (requestCode) {
                    case REQUEST_CAMERA: {
                        if (ImageTools.checkSDCardAvailable()) {
                            // The camera bitmap is compressed by ImageTools.comp, saved as
                            // fileName in the chat folder, then handed to sendImg for upload.
                            Bitmap bitmap = data.getParcelableExtra("data");
                            bitmap = ImageTools.comp(bitmap);
                            ImageTools.savePhotoToSDCard(bitmap,
                                    FileUtil.chatFilePath + fileName);
                            sendImg();

                        } else {
                            showToask("请插入sd卡！");
                        }
                    }
                    break;
                    case REQUEST_PHOTO: {
                        Bitmap photo = null;
                        // The picked image is loaded as a bitmap from its content URI through the
                        // content resolver.
                        ContentResolver cr = getContentResolver();
                        try {
                            photo = MediaStore.Images.Media.getBitmap(cr,
                                    data.getData());
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        if (ImageTools.checkSDCardAvailable()) {
                            photo = ImageTools.comp(photo);
                            ImageTools.savePhotoToSDCard(photo,
                                    FileUtil.chatFilePath + fileName);
                            sendImg();
                        } else {
                            showToask("请插入sd卡！");
                        }
                    }
                    break;
                    case REQUEST_MO: {
                        // Shows the returned content URI as a toast, then switches fileName to an
                        // .mp4 name before the copy thread reads it.
                        showToask(data.getData().toString());
                        fileName = uuid + ".mp4";

                        // Video is copied off the UI thread in 1024-byte chunks into the chat
                        // file folder, then sent on the UI thread through handler.
                        new Thread() {
                            public void run() {
                                try {
                                    AssetFileDescriptor videoAsset = getContentResolver()
                                            .openAssetFileDescriptor(data.getData(),
                                                    "r");
                                    InputStream in = videoAsset.createInputStream();
                                    OutputStream out = new FileOutputStream(
                                            FileUtil.chatFilePath + fileName);

                                    byte[] buf = new byte[1024];
                                    int len;
                                    // read returns -1 at the end of the stream, which ends the
                                    // loop.
                                    while ((len = in.read(buf)) > 0) {
                                        out.write(buf, 0, len);
                                    }
                                    in.close();
                                    out.close();
                                    // A message is posted to handler only after a complete copy.
                                    // Any exception is printed and nothing is sent.
                                    handler.sendEmptyMessage(0);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }.start();
                    }

                    break;
                    // The file is copied into the chat folder under a UUID name that keeps the
                    // chosen file's type as its extension. The user-visible name is passed
                    // separately to sendFile.
                    case REQUEST_FILE: {
                        // 发送文件
                        FileItem fileItem = (FileItem) data
                                .getSerializableExtra("data");
                        fileName = uuid + "." + fileItem.fileTypeString;

                        // 复制文件到聊天文件目录
                        FileUtils.CopySdcardFile(fileItem.filePath,
                                FileUtil.chatFilePath + fileName);
                        Log.e("filepath:", fileName);
                        sendFile(fileItem.fileName);
                    }
                    break;
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Created as a field initializer, so it is bound to the thread that builds the activity, and
     * handleMessage runs there. Any message, whatever its what value, triggers sendVideo.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // 发送视频
            sendVideo();
        }


    };

    /**
     * Sends the copied MP4 as type 4, through the upload first and then XMPP, like the other media
     * senders.
     */
    private void sendVideo() {
        String strContent = fileName;

        MessagePrivate messagePrivate = new MessagePrivate();
        messagePrivate.setIsSend(2);
        String strTime = Contacts.NowTimeSec() + "";
        messagePrivate.setMsg_time(strTime);
        messagePrivate.setMsg_content(strContent);
        messagePrivate.setMember_id(messagePrivateContactproson.getMember_id());
        messagePrivate
                .setFrom_id(messagePrivateContactproson.getFrom_id());
        messagePrivate.setMsg_type("4");
        // 判断是否需要显示时间
        if (messagePrivates.size() > 0
                && Integer.parseInt(strTime)
                - Integer.parseInt(messagePrivates.get(
                messagePrivates.size() - 1).getMsg_time()) <= 180) {
            messagePrivate.setTimeIsView(false);
        }

        // 设置转发对象
        messagePrivateContactproson.setMsg_content(strContent);
        messagePrivateContactproson.setMsg_time(strTime);
        messagePrivateContactproson.setRead(true);
        messagePrivateContactproson.setMsg_type("4");
        upLoadFile(messagePrivate, strContent);
    }

    /**
     * Sends a type 5 message whose content is the stored UUID name. msg_request keeps the original
     * file name, which sendObject adds as the filename field.
     */
    private void sendFile(String originalFileName) {
        String strContent = fileName;

        MessagePrivate messagePrivate = new MessagePrivate();
        messagePrivate.setIsSend(2);
        String strTime = Contacts.NowTimeSec() + "";
        messagePrivate.setMsg_time(strTime);
        messagePrivate.setMsg_content(strContent);
        messagePrivate.setMember_id(messagePrivateContactproson.getMember_id());
        messagePrivate.setFrom_id(messagePrivateContactproson.getFrom_id());
        messagePrivate.setMsg_type("5");
        messagePrivate.setMsg_request(originalFileName);
        // 判断是否需要显示时间
        if (messagePrivates.size() > 0
                && Integer.parseInt(strTime)
                - Integer.parseInt(messagePrivates.get(
                messagePrivates.size() - 1).getMsg_time()) <= 180) {
            messagePrivate.setTimeIsView(false);
        }

        // 设置转发对象
        messagePrivateContactproson.setMsg_content(strContent);
        messagePrivateContactproson.setMsg_time(strTime);
        messagePrivateContactproson.setRead(true);
        messagePrivateContactproson.setMsg_type("5");
        upLoadFile(messagePrivate, strContent);
    }

    /**
     * Posts the file at chatFilePath plus fileName as the multipart field Filedata. It reads the
     * fileName field, not strContent, so fileName must still name this file when the method is
     * called. A progress dialog stays up until the response arrives.
     */
    private void upLoadFile(final MessagePrivate messagePrivate, final String strContent) {
        RequestParams params = new RequestParams();
        File file = new File(FileUtil.chatFilePath
                + fileName);
        Log.e("file:", fileName + file.isFile());

        try {
            params.put("Filedata", file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        MyHttpClient.getInstance(this).post("http://203.0.113.10/777index.php/home/index/uploadfile", params,
                new MyAsyncHttpResponseHandler(new LoadDatahandler() {

                    @Override
                    public void onStart() {
                        super.onStart();
                        showProgreessDialog("文件发送中,按返回键可操作其他");
                    }

                    @Override
                    public void onSuccess(String data) {
                        super.onSuccess(data);

                        // The server JSON is parsed into RetBase. Only status 1 leads to
                        // sendObject, so an upload that is not accepted never sends or saves the
                        // message.
                        RetBase base = JSON.parseObject(data, RetBase.class);
                        showToask(base.getInfo() + base.getStatus());

                        int status = Integer.parseInt(base.getStatus());
                        Log.e("ret+msg:", status + "");
                        if (status == 1) {
                            sendObject(strContent, messagePrivate);
                        } else {
                            showToask("");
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

    // 发送对象
    private void sendObject(String strContent, MessagePrivate messagePrivate) {
        // The time is read again here, so the time field sent can differ from the time stored on
        // messagePrivate if a second has passed.
        String strTime = Contacts.NowTimeSec() + "";
        try {
            chat = getChat(messagePrivateContactproson
                    .getFrom_id());
            if (chat == null) {
                showToask("请检查网络或者重新登录");
                return;
            }
            org.jivesoftware.smack.packet.Message message = new org.jivesoftware.smack.packet.Message();
            message.addBody("time", strTime);
            message.addBody("content", strContent);
            message.addBody("type", messagePrivate.getMsg_type());
            message.addBody("uid", new SharePreferenceUtil(mContext).getUid2() + "");
            message.addBody("myzhibu", messagePrivateContactproson.getMyzhibu() + "");

            if (messagePrivate.getMsg_type().equals("5"))
                message.addBody("filename", messagePrivate.getMsg_request());

            chat.sendMessage(message);

            // Runs for every message type, not only text.
            chatEdtContent.setText("");
            messagePrivates.add(messagePrivate);
            chatListMsg.setSelection(messagePrivates.size());

            listViewAapaterChat.notifyDataSetInvalidated();

            // 保存消息
            messagePrivateDB.save(messagePrivate);
            // 修改最近会话
            messagePrivateDB.updateRecentContact(messagePrivateContactproson);
        } catch (XMPPException e) {
            e.printStackTrace();
            showToask("网络错误");
        }
    }
}
