/*
 * Detail screen that adds a comment list, and an image for image attachments, to the base detail
 * view. onCreate reads the RetDangxun passed as the "RETDANGXUN" extra, shows the image when its
 * savename has an image ending, wires the list adapter and comment button, then fetches comments
 * with httpComment. The list field is shared by the adapter, the popup and the network callback,
 * which refills it and notifies the adapter.
 */
package com.zalranex.numjiandang.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.RequestParams;
import com.zalranex.numjiandang.adapter.ListViewAapaterComment;
import com.zalranex.numjiandang.entity.RetBase;
import com.zalranex.numjiandang.entity.RetComment;
import com.zalranex.numjiandang.entity.RetDangxun;
import com.zalranex.numjiandang.httpclient.LoadDatahandler;
import com.zalranex.numjiandang.httpclient.MyAsyncHttpResponseHandler;
import com.zalranex.numjiandang.httpclient.MyHttpClient;
import com.zalranex.numjiandang.units.OpenFiles;
import com.zalranex.numjiandang.units.SharePreferenceUtil;
import com.zalranex.numjiandang.view.CommentPopupwindow;

import net.tsz.afinal.FinalBitmap;

import java.util.ArrayList;
import java.util.List;

/**
 * 带评论的详情布局
 */
public class ActivityListContentCommentBase extends ActivityListContentBase {
	/**
	 * Base address; "comment_add" and "comment_list" are appended to it for posting and loading
	 * comments.
	 */
	String CommentURL = "http://203.0.113.12/777index.php/home/index/";
	/**
	 * Same list instance is handed to the adapter and the popup, so it is cleared and refilled in
	 * place rather than replaced.
	 */
	private List<RetComment> list = new ArrayList<RetComment>();
	private ListViewAapaterComment aapaterComment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The extra is required: if absent, retDangxun is null and the next line throws.
		final RetDangxun retDangxun = (RetDangxun) getIntent().getSerializableExtra("RETDANGXUN");
		// Image shown only when savename ends with one of the strings in R.array.fileEndingImage;
		// otherwise the ImageView keeps its layout visibility.
		if (OpenFiles.checkEndsWithInStringArray(retDangxun.getSavename(), getResources().getStringArray(R.array.fileEndingImage))) {
			ImageView imageView = (ImageView) findViewById(R.id.ImageViewImg);
			imageView.setVisibility(View.VISIBLE);
			FinalBitmap.create(this).display(imageView, "http://203.0.113.12/Uploads/Download/" + retDangxun.getSavename());
		}
		aapaterComment = new ListViewAapaterComment(this, list);
		((ListView) findViewById(R.id.ListViewComemt)).setAdapter(aapaterComment);
		findViewById(R.id.ButtonComment).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Popup receives the shared list and adapter plus the document id and the
				// comment_add address.
				new CommentPopupwindow(ActivityListContentCommentBase.this, list, aapaterComment).markPopupwindow(
						retDangxun.getId(), CommentURL + "comment_add").showAtLocation(v, Gravity.BOTTOM, 0, 0);
			}
		});
		// Loads comments once on creation; later refreshes happen only through code holding the
		// list and adapter.
		httpComment(retDangxun.getId());
	}

	@Override
	public void setContentView(int layout) {
		// Any layout requested, including from superclass code, is replaced by
		// activity_content_comment_base, which holds the views onCreate looks up.
		super.setContentView(R.layout.activity_content_comment_base);
	}

	/**
	 * Posts the stored user id and the document id to comment_list; on success replaces the list
	 * contents with the parsed comments.
	 */
	private void httpComment(String id) {
		RequestParams params = new RequestParams();
		params.put("uid", new SharePreferenceUtil(this).getUId());
		params.put("document_id", id);
		MyHttpClient.getInstance(this).post(CommentURL + "comment_list", params,
				new MyAsyncHttpResponseHandler(new LoadDatahandler() {

					@Override
					public void onSuccess(String data) {
						super.onSuccess(data);
						Log.e("httpComment:ret", data);
						list.clear();
						// The response is a RetBase envelope whose data string is itself a JSON
						// array of RetComment objects; an empty array leaves the list empty.
						list.addAll(JSON.parseArray(JSON.parseObject(data, RetBase.class).getData(), RetComment.class));
						aapaterComment.notifyDataSetChanged();
					}
				}));
	}
}
