/*
 * Renders a one-to-one chat history, placing each MessagePrivate in a left-hand bubble when
 * getIsSend is 1 (received) and a right-hand bubble otherwise. getView picks the layout from
 * getItemViewType and caches widgets in a ViewHolder. It then shows or hides the text, voice icon,
 * image and file icon according to the message type string: "1" text, "2" voice, "3" image, "4"
 * video, "5" file. Received voice, video and file messages construct an HttpDownLoader with a
 * server URL and a local path under FileUtil.chatFilePath, but only when the name resolves inside
 * that folder. Received images go through ImageDownloader, and sent media is read from the folder
 * directly. Tapping a bubble plays a voice message or opens other non-text messages from the same
 * folder.
 */
package com.zalranex.numjiandang.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalranex.numjiandang.activity.R;
import com.zalranex.numjiandang.entity.MessagePrivate;
import com.zalranex.numjiandang.imageviewloader.ImageDownloader;
import com.zalranex.numjiandang.units.Contacts;
import com.zalranex.numjiandang.units.FileUtil;
import com.zalranex.numjiandang.units.HttpDownLoader;
import com.zalranex.numjiandang.units.ImageTools;
import com.zalranex.numjiandang.units.OpenFiles;
import com.zalranex.numjiandang.units.RecordPlayUtil;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class ListViewAapaterChat extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<MessagePrivate> mData;
	private Context mContext;
	private ImageDownloader imageDownloader = null;

	public ListViewAapaterChat(Context context, List<MessagePrivate> list) {
		this.mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mData = list;
		this.mContext = context;
		this.imageDownloader = new ImageDownloader(mContext); 
	}

	class ViewHolder {
		public ImageView imageViewIsRead;
		public TextView time;
		public TextView content;
		public TextView nickName;
		public RelativeLayout rlContent;
		ImageView imgVoiceIcon;
		ImageView imgMsg;
		ImageView imgFile;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int i) {
		return mData.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		MessagePrivate messagePrivate = mData.get(position);

		// Type 1 means received and selects the left layout; any other value takes the right
		// layout.
		int type = getItemViewType(position);

		// 如果converView为空再new，然后进行绑定数据，以及放置标签，便于后面直接取出
		if (convertView == null) {
			holder = new ViewHolder();

			if (type == 1) {// 如果消息是由服务器发过来的
							// 因为该消息是由服务器发过来的，所以该消息的发起人是对话者，所以消息要显示在左屏幕
				convertView = mInflater.inflate(
						R.layout.item_msg_text_left, null);
				Log.e("111:","\ufffd\ufffd\ufffd");
			} else {
				convertView = mInflater.inflate(
						R.layout.item_msg_text_right, null);
				Log.e("111:","\ufffd\u04b1\u07f1\ufffd");
			}
			// Both layouts are searched with the same ids, so every holder field relies on both
			// layouts containing a view with that id.
			holder.time = (TextView) convertView
					.findViewById(R.id.tv_sendtime);
			holder.content = (TextView) convertView
					.findViewById(R.id.tv_chatcontent);
			holder.rlContent = (RelativeLayout) convertView
					.findViewById(R.id.rl_content);
			holder.imgVoiceIcon = (ImageView) convertView
					.findViewById(R.id.item_msg_img_imgvoiceicon);
			holder.imgMsg = (ImageView) convertView
					.findViewById(R.id.item_msg_img_imgmsg);
			holder.nickName = (TextView) convertView
					.findViewById(R.id.NickName);
			holder.imgFile = (ImageView) convertView
					.findViewById(R.id.item_msg_img_imgfileicon);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();

		}
		// GONE removes the nickname's space entirely when there is no nickname.
		if (messagePrivate.getNickName() != null) {
			holder.nickName.setText(messagePrivate.getNickName());
			holder.nickName.setVisibility(View.VISIBLE);
		} else {
			holder.nickName.setVisibility(View.GONE);
		}
		Log.e("mmmmmm", messagePrivate.getMsg_content());
		Log.e("yyyyyyyyyyy", messagePrivate.getMsg_type());

		// Each branch sets the visibility of the widgets it uses because a recycled view keeps
		// whatever the previous message left visible.
		if ("2".equals(messagePrivate.getMsg_type())) {
			holder.imgFile.setVisibility(View.GONE);
			// 如果是由服务器发过来的语音
			if (type == 1) {
				holder.rlContent.setVisibility(View.VISIBLE);
				// The HttpDownLoader is built only when the message name stays inside the chat
				// folder after canonicalization, as checked by isInChatFolder.
				if (isInChatFolder(messagePrivate.getMsg_content())) {
					new HttpDownLoader(holder.imgMsg, 2, "http://203.0.113.10/Uploads/Download/"
							+ messagePrivate.getMsg_content(),
							FileUtil.chatFilePath
									+ messagePrivate.getMsg_content(), mContext,
							holder.content, holder.rlContent);
				}

				holder.imgVoiceIcon
						.setBackgroundResource(R.drawable.chat_icon_voice_left);
				holder.imgVoiceIcon.setVisibility(View.VISIBLE);
				holder.imgMsg.setVisibility(View.GONE);
				holder.content.setVisibility(View.VISIBLE);

			} else {// 如果发送的语音
				{
					// MediaPlayer.create returns null if the file cannot be opened; the duration is
					// then left empty.
					MediaPlayer mediaPlayer = MediaPlayer.create(
							mContext,
							Uri.parse(FileUtil.chatFilePath
									+ messagePrivate.getMsg_content()));
					// Contacts.msToM formats the millisecond duration. The player is released at
					// once because only the length is needed here.
					holder.content.setText(mediaPlayer == null ? "" : Contacts.msToM(mediaPlayer
							.getDuration()));
					if (mediaPlayer != null) {
						mediaPlayer.release();
					}
					holder.imgVoiceIcon
							.setBackgroundResource(R.drawable.chat_icon_voice_right);
					holder.imgVoiceIcon.setVisibility(View.VISIBLE);
					holder.imgMsg.setVisibility(View.GONE);
					holder.content.setVisibility(View.VISIBLE);
				}
			}
		} else if ("3".equals(messagePrivate.getMsg_type())) {
			holder.imgFile.setVisibility(View.GONE);
			holder.imgMsg.setVisibility(View.VISIBLE);
			holder.content.setVisibility(View.GONE);
			holder.imgVoiceIcon.setVisibility(View.GONE);
			holder.rlContent.setVisibility(View.VISIBLE);
			if (type == 1) {// 如果是服务器发过来的图片
				// Received images are loaded from the server download folder by ImageDownloader
				// into the message image view.
				imageDownloader.download("http://203.0.113.10/Uploads/Download/"
						+ messagePrivate.getMsg_content(), holder.imgMsg);
			} else {
				// 发送的图片
				Bitmap bitImg = ImageTools.getPhotoFromSDCard(
						FileUtil.chatFilePath,
						messagePrivate.getMsg_content());
				// Sent images are read back from the local chat folder by file name.
				holder.imgMsg.setImageBitmap(bitImg);
			}

		} else if ("4".equals(messagePrivate.getMsg_type())) {
			holder.imgFile.setVisibility(View.GONE);
			holder.imgMsg.setVisibility(View.VISIBLE);
			holder.content.setVisibility(View.GONE);
			holder.imgVoiceIcon.setVisibility(View.GONE);
			if (type == 2) {
				// 发送的视频
				Bitmap bitImg = ImageTools.getVideoThumbnail(
						FileUtil.chatFilePath
								+ messagePrivate.getMsg_content(), mContext);
				// For sent videos (type 2), a thumbnail is generated from the local file.
				holder.imgMsg.setImageBitmap(bitImg);
			} else {
				// 如果是服务器发过来的视频
				holder.rlContent.setVisibility(View.GONE);
				if (isInChatFolder(messagePrivate.getMsg_content())) {
					new HttpDownLoader(holder.imgMsg, 4, "http://203.0.113.10/Uploads/Download/"
							+ messagePrivate.getMsg_content(),
							FileUtil.chatFilePath
									+ messagePrivate.getMsg_content(), mContext,
							holder.content, holder.rlContent);
				}
			}

		} else if ("1".equals(messagePrivate.getMsg_type())) {
			holder.imgFile.setVisibility(View.GONE);
			holder.imgMsg.setVisibility(View.GONE);
			holder.imgVoiceIcon.setVisibility(View.GONE);
			holder.rlContent.setVisibility(View.VISIBLE);
			holder.content.setVisibility(View.VISIBLE);
			holder.content.setText(messagePrivate.getMsg_content());
		}else if ("5".equals(messagePrivate.getMsg_type())) {
			holder.imgMsg.setVisibility(View.GONE);
			holder.imgVoiceIcon.setVisibility(View.GONE);
			holder.imgFile.setVisibility(View.VISIBLE);
			// The icon and the displayed text both come from getMsg_request, while getMsg_content
			// names the stored file.
			holder.imgFile.setImageResource(ImageViewListViewDir(messagePrivate.getMsg_request()));
			holder.content.setVisibility(View.VISIBLE);
			// Appending "" shows a null request value as the text "null".
			holder.content.setText(messagePrivate.getMsg_request()+"");
			// 如果是服务器发过来的文件
			if (type != 2) {
				holder.rlContent.setVisibility(View.GONE);
				if (isInChatFolder(messagePrivate.getMsg_content())) {
					new HttpDownLoader(holder.imgMsg, 4, "http://203.0.113.10/Uploads/Download/"
							+ messagePrivate.getMsg_content(),FileUtil.chatFilePath
									+ messagePrivate.getMsg_content(), mContext,holder.content, holder.rlContent);
				}
			}
		}
		// The time is set only when it is present and is not the literal string "null".
		if (messagePrivate.getMsg_time() != null && !"null".equals(messagePrivate.getMsg_time())) {
			holder.time.setText(Contacts.ContactPersontimeChange(messagePrivate.getMsg_time()));
		}
		if (messagePrivate.isTimeIsView()) {
			holder.time.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE rather than GONE keeps the time row's space reserved.
			holder.time.setVisibility(View.INVISIBLE);
		}
		// A new listener is attached on every bind so that tapping a recycled view acts on the
		// message it now shows.
		holder.rlContent.setOnClickListener(new MsgContentOnClickListener(messagePrivate,holder));

		return convertView;
	}

	class MsgContentOnClickListener implements View.OnClickListener {
		private MessagePrivate messagePrivate;
		private ViewHolder viewHolder;

		public MsgContentOnClickListener(MessagePrivate m, ViewHolder holder) {
			this.messagePrivate = m;
			this.viewHolder = holder;
		}

		@Override
		public void onClick(View v) {
			if (messagePrivate != null) {
				// A voice message gets a new MediaPlayer for its local file, which is passed with
				// the voice icon to RecordPlayUtil.
				if (messagePrivate.getMsg_type().equals("2")) {// 录音消息
					// 播放录音
					RecordPlayUtil.startPlayRecord(MediaPlayer.create(
							mContext,
							Uri.parse(FileUtil.chatFilePath
									+ messagePrivate.getMsg_content())),
							viewHolder.imgVoiceIcon, messagePrivate);
				}else if(!messagePrivate.getMsg_type().equals("2")&&!messagePrivate.getMsg_type().equals("1")){
					// Every type other than "1" and "2" (image, video, file or an unknown value)
					// opens its local file through OpenFiles.
					Log.e("filepath", FileUtil.chatFilePath
									+ messagePrivate.getMsg_content());
					OpenFiles.openFiles(new File(FileUtil.chatFilePath
									+ messagePrivate.getMsg_content()),mContext);
				}

			}
		}
	}

	/**
	 * 
	 *获取各项的类型，即消息的isSend值 
	 **/
	@Override
	public int getItemViewType(int position) {
		MessagePrivate msg = mData.get(position);
		// The isSend value is returned directly as the view type, which getView compares against 1
		// and 2.
		return msg.getIsSend();
	}

	/**
	 *获取消息类型的数目
	 **/
	@Override
	public int getViewTypeCount() {
		return mData.size() + 3;
	}
	/**
	 * Returns true only when the name appended to chatFilePath canonicalizes to a path under the
	 * canonical folder; null names and IOException give false. For a folder "/data/chat/", "a.amr"
	 * resolves to "/data/chat/a.amr" and passes, while "../x.amr" resolves to "/data/x.amr" and
	 * fails. Appending the separator keeps "/data/chatx/..." from matching the prefix
	 * "/data/chat".
	 */
	private boolean isInChatFolder(String name) {
		if (name == null) {
			return false;
		}
		try {
			String base = new File(FileUtil.chatFilePath).getCanonicalPath();
			String target = new File(FileUtil.chatFilePath + name).getCanonicalPath();
			return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Picks an icon by substring of the lowercased name, and the first test that matches wins. For
	 * example, "Report.DOCX" becomes "report.docx", contains "doc" and gets the word icon.
	 * "notes.txt" gets the txt icon, and a name that matches nothing gets the paper icon.
	 */
	private int ImageViewListViewDir(String filename) {
		int imgViewFileType = R.drawable.pdf;
		String filetype = filename.toLowerCase();
		if (filetype.contains("doc") | filetype.contains("docx")) {
			imgViewFileType = R.drawable.word;
		} else if (filetype.contains("txt")) {
			imgViewFileType = R.drawable.txt;
		} else if (filetype.contains("xls") | filetype.contains("xlsx")) {
			imgViewFileType = R.drawable.excel;
		} else if (filetype.contains("pdf")) {
			imgViewFileType = R.drawable.pdf;
		} else if (filetype.contains("ppt") | filetype.contains("pptx")) {
			imgViewFileType = R.drawable.pdf;
		} else if (filetype.contains("filetypestring")) {
			imgViewFileType = R.drawable.image_file_icon;
		} else if (filetype.contains("png") | filetype.contains("jpg")) {
			imgViewFileType = R.drawable.image_view_icon;
		} else {
			imgViewFileType = R.drawable.image_paper_icon;
		}
		return imgViewFileType;
	}
}
