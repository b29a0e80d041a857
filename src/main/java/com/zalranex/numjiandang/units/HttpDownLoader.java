/*
 * Fetches remote resources over HTTP, either as a text string or saved to a local file on a
 * background thread. Every address is passed through MyHttpClient.url before the request.
 * downLoadFile returns 1 when the target file already exists and makes no request, 0 when
 * FileUtils.inputSD returns a file, and -1 when it returns null. The first constructor posts that
 * code in arg1 to the caller's handler. The second constructor keeps the views it is given and
 * posts the code to its own handler, which fills those views once the file is in place.
 */
package com.zalranex.numjiandang.units;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalranex.numjiandang.httpclient.MyHttpClient;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class HttpDownLoader {
	private URL url = null;
	TextView textView;
	private ImageView img;
	int msg_type = 0;
	String content;
	private RelativeLayout conRelativeLayout;
	Context mContext;

	/**
	 * 在后台线程下载文件，下载结果通过 myhandler 发送
	 */
	public HttpDownLoader(String urlStr, final String pathFileName,
			final Handler myhandler) {

		new Thread() {
			public void run() {
				Message message = new Message();
				// The message is sent with what left at 0; callers read only arg1 for the result
				// code.
				message.arg1 = downLoadFile(urlStr, pathFileName);
				myhandler.sendMessage(message);
			}
		}.start();

	}

	/**
	 * The private handler field is initialised before this constructor body runs, so the thread
	 * started below never sees it null.
	 */
	public HttpDownLoader(ImageView image, int type, String urlStr,
			final String pathFileName, Context context, TextView textview,
			RelativeLayout relativeLayout) {
		mContext = context;
		textView = textview;
		img = image;
		msg_type = type;
		content = pathFileName;
		conRelativeLayout = relativeLayout;
		new Thread() {

			public void run() {
				Message message = new Message();
				message.arg1 = downLoadFile(urlStr, pathFileName);
				message.what = 1;
				handler.sendMessage(message);
			}
		}.start();

	}

	/**
	 * A Handler built with no Looper argument binds to the thread that constructs this object, so
	 * the second constructor has to run on a thread with a Looper, normally the main thread, for
	 * the view updates to be legal.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bitmap bitImg = null;
			Log.e("httpDownLoader:", msg.arg1 + content);
			switch (msg.what) {
			case 1:
				// Any code other than -1, including 1 for a file that already existed, counts as
				// the file being ready.
				if (msg.arg1 != -1) {
					img.setImageBitmap(null);
					// 4: 视频, 2: 语音, 5: 名片
					if (msg_type == 4) {
						// Only type 4 produces a bitmap; for types 2 and 5, and any other type,
						// bitImg stays null and the image is left empty.
						bitImg = ImageTools.getVideoThumbnail(content, mContext);
						conRelativeLayout.setVisibility(View.VISIBLE);
					} else if (msg_type == 2) {
						// MediaPlayer.create returns null when it cannot open the file; in that
						// case no duration is shown and the layout stays as it was.
						MediaPlayer mediaPlayer = MediaPlayer.create(mContext,
								Uri.parse(content));
						if (mediaPlayer != null) {
							textView.setText(Contacts.msToM(mediaPlayer
									.getDuration()) + "");
							// Released right after reading the duration, because the player is
							// used only to measure the clip.
							mediaPlayer.release();
							conRelativeLayout.setVisibility(View.VISIBLE);
						}
					} else if (msg_type == 5) {
						conRelativeLayout.setVisibility(View.VISIBLE);
					}
					img.setImageBitmap(bitImg);
				}
				break;
			}
		}
	};

	/**
	 * 把网络资源变成字符串
	 **/
	public String downLoadText(String urlStr) {
		// readLine drops line endings, so a body of "a\nb" comes back as "ab".
		StringBuffer sb = new StringBuffer();
		String line = null;
		BufferedReader buffer = null;
		try {
			url = new URL(MyHttpClient.url(urlStr));
			HttpURLConnection urlConn = (HttpURLConnection) url
					.openConnection();
			buffer = new BufferedReader(new InputStreamReader(
					urlConn.getInputStream()));
			while ((line = buffer.readLine()) != null) {
				sb.append(line);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (buffer != null) {
					buffer.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}

	/**
	 * @param strurl
	 * @param path
	 * @return 1表示文件已存在，0表示下载成功，-1表示文件下载出错
	 */
	public int downLoadFile(String strurl, String path) {
		InputStream inputstream = null;
		FileUtils fileutils = new FileUtils();
		// Only the path is checked, so an existing file is reported as 1 without any request.
		if (fileutils.isFileExist(path)) {
			return 1;// 文件存在
		} else {
			Log.e("下载地址", strurl);
			HttpClient client = new DefaultHttpClient();
			HttpGet get = new HttpGet(MyHttpClient.url(strurl));
			HttpResponse response;
			try {
				HttpEntity entity;
				float length;
				response = client.execute(get);
				entity = response.getEntity();
				length = entity.getContentLength();
				// Only a 200 answer provides a stream; any other status keeps inputstream null.
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					inputstream = entity.getContent();
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			// On a request error or an answer other than 200 inputstream stays null, and inputSD
			// decides the outcome; a null file reports -1.
			File file = fileutils.inputSD(path, inputstream);
			if (file == null) {
				return -1;
			} else {
				return 0;// 下载成功
			}

		}
	}

}
