package com.zalranex.numjiandang.units;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

/**
 * Fetches a bitmap on this worker thread, then hands it to a Handler so the ImageView is changed
 * outside run(). The url is kept as the ImageView's tag, and the bitmap is set only while the
 * ImageView still carries it, so a view rebound meanwhile keeps what it shows now.
 */
public class ThreadImg extends Thread {
	private ImageView mImageView;
	private String url;
	private boolean isHeader;

	/**
	 * imageView 用此imageview来显示图片 url 图片的'网络地址' isHeader 是否要把这部'图片改为圆角'
	 */
	public ThreadImg(ImageView imageView, String imgUrl, boolean isHeader) {
		this.mImageView = imageView;
		this.url = imgUrl;
		this.isHeader = isHeader;
		imageView.setTag(imgUrl);
	}

	@Override
	public void run() {
		super.run();
		Message message = new Message();
		message.obj = ImageTools.getbitmap(url);
		handler.sendMessage(message);
	}

	/**
	 * This Handler is created when the thread object is constructed, so it binds to the
	 * constructing thread's Looper; constructing off a Looper thread fails.
	 */
	Handler handler = new Handler() {

		@Override
		public void dispatchMessage(Message msg) {
			// When isHeader is true, the fetched bitmap passes through
			// Contacts.GetRoundedCornerBitmap before display.
			if (!url.equals(mImageView.getTag())) {
				return;
			}
			if (isHeader) {
				mImageView.setImageBitmap(Contacts
						.GetRoundedCornerBitmap((Bitmap) (msg.obj)));
			} else {
				mImageView.setImageBitmap((Bitmap) (msg.obj));
			}
		}
	};
}
