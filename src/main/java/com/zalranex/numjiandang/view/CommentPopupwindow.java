/*
 * Builds a focusable popup with a text box for writing a comment. Its send button posts the text,
 * the stored uid and the given document id to the given url. On a successful answer, a local
 * RetComment is built from the text, the stored user name and nickname and the current time. It is
 * appended to the list passed in, the adapter is refreshed and told to select the end of the list,
 * and the text box is cleared. The caller therefore sees the new comment without reloading.
 */
package com.zalranex.numjiandang.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.RequestParams;
import com.zalranex.numjiandang.activity.R;
import com.zalranex.numjiandang.adapter.ListViewAapaterComment;
import com.zalranex.numjiandang.entity.RetBase;
import com.zalranex.numjiandang.entity.RetComment;
import com.zalranex.numjiandang.httpclient.LoadDatahandler;
import com.zalranex.numjiandang.httpclient.MyAsyncHttpResponseHandler;
import com.zalranex.numjiandang.httpclient.MyHttpClient;
import com.zalranex.numjiandang.units.Contacts;
import com.zalranex.numjiandang.units.InputUtil;
import com.zalranex.numjiandang.units.SharePreferenceUtil;

import java.util.List;

public class CommentPopupwindow{
	private Context mContext;
	private List<RetComment> list;
	ListViewAapaterComment aapaterComment;
	
	public CommentPopupwindow(Context context,List<RetComment> list,ListViewAapaterComment aapaterComment) {
		this.mContext = context;
		this.list = list;
		this.aapaterComment = aapaterComment;
	}
	/*弹出评论输入框*/
	public PopupWindow markPopupwindow(final String id,final String surl){
		LayoutInflater inflater = LayoutInflater.from(mContext);
		final View v = inflater.inflate(R.layout.pop_comment, null);
		// The third argument makes the popup focusable, so the EditText inside can take keyboard
		// input.
		final PopupWindow popupWindow = new PopupWindow(v, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,true);
		// A PopupWindow is dismissed by outside touches only when it has a background, hence the
		// empty BitmapDrawable.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
		final EditText ET = (EditText) v.findViewById(R.id.EditTextComment);
		ET.setFocusableInTouchMode(true);
		ET.setFocusable(true);
		ET.requestFocus();
		InputUtil.showInput(mContext, ET);
		/*确定按钮*/
		v.findViewById(R.id.ButtonCommentSend).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				/*发送评论*/
				InputUtil.hideInput(mContext, ET);
				// Dismissed before the request starts; the EditText keeps its text, which
				// httpSetComment reads now and again on success.
				popupWindow.dismiss();
				httpSetComment(ET,id,surl,popupWindow);
			}
		});
		return popupWindow;
	}
	/*发送http请求，提交评论*/
	private void httpSetComment(final EditText editText,String id,String url,final PopupWindow popupWindow){
		// Empty text skips the request and only shows a toast; text made only of spaces still
		// counts as non-empty and is sent.
		if(editText.getText().length()>0){
			RequestParams params = new RequestParams();
			params.put("uid", new SharePreferenceUtil(mContext).getUId());
			params.put("document_id", id);
			params.put("content",editText.getText().toString());
			Log.e("url", url);
			MyHttpClient.getInstance(mContext).post(url, params,
					new MyAsyncHttpResponseHandler(new LoadDatahandler() {
						public void onStart() {
							super.onStart();
						};
						
						public void onSuccess(String data) {
							super.onSuccess(data);
							Log.e("comment_data:", data);
							RetBase retBase = JSON.parseObject(data,RetBase.class);
							popupWindow.dismiss();
							Toast.makeText(mContext, retBase.getInfo(), Toast.LENGTH_SHORT).show();
							RetComment comment = new RetComment();
							// Reads the text before it is cleared below, so these steps must keep
							// this order.
							comment.setContent(editText.getText().toString());
							comment.setUsername(new SharePreferenceUtil(mContext).getUserName());
							comment.setNickname(new SharePreferenceUtil(mContext).getNickName());
							comment.setCreate_time(Contacts.NowTimeSec()+"");
							comment.setAva("");
							list.add(comment);
							aapaterComment.notifyDataSetInvalidated();
							aapaterComment.setSelectItem(list.size());
							editText.setText("");
							InputUtil.hideInput(mContext, editText);
						};

						// On failure nothing is added to the list and the text box keeps what was
						// typed.
						public void onFailure(String error, String msg) {
							super.onFailure(error, msg);
						};

					}));
		}else{
			Toast.makeText(mContext,"评论内容不能为空！", Toast.LENGTH_SHORT).show();
		}
		
	}
	
	
}
