/*
 * Shows the shares fetched from the server in an XListView and opens a tapped one in
 * ActivityListContentBase. httpDate posts uid, plus gid when ActivityZhiBuRec.isLingShi is set,
 * and on success replaces the contents of list, which the adapter shares. The right bar button
 * opens ActivityPublishShareFires, and pull-to-refresh and load-more both call httpDate again.
 */
package com.zalranex.numjiandang.act.share;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.RequestParams;
import com.zalranex.numjiandang.act.wodezhibu.ActivityZhiBuRec;
import com.zalranex.numjiandang.activity.ActivityBase;
import com.zalranex.numjiandang.activity.ActivityListContentBase;
import com.zalranex.numjiandang.activity.R;
import com.zalranex.numjiandang.adapter.ListViewAapaterDangxun;
import com.zalranex.numjiandang.entity.MessagePrivateContactproson;
import com.zalranex.numjiandang.entity.RetBase;
import com.zalranex.numjiandang.entity.RetDangxun;
import com.zalranex.numjiandang.httpclient.LoadDatahandler;
import com.zalranex.numjiandang.httpclient.MyAsyncHttpResponseHandler;
import com.zalranex.numjiandang.httpclient.MyHttpClient;
import com.zalranex.numjiandang.units.GetTime;
import com.zalranex.numjiandang.units.SharePreferenceUtil;
import com.zalranex.numjiandang.view.XListView;

import java.util.ArrayList;
import java.util.List;

public class ActivityShareFilesChaKan extends ActivityBase implements XListView.IXListViewListener , View.OnClickListener{

	Context hhContext;
	private ListViewAapaterDangxun hhApaterDangxun;
	public static XListView hhXListViewDangxun;
	
	String URL="http://203.0.113.12/777index.php/home/index/getShare";

	/**
	 * Handed to the adapter in initView, so it has to be refilled in place with clear and addAll
	 * rather than replaced.
	 */
	private List<RetDangxun> list = null;
	
	int page=1;
	String sysTit="热点新闻";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dangxunitem);
		setBarTitle("支部共享");
		setLeftButtonEnable();
		initView();
		httpDate(page);
		// hhContext is only assigned in initView, so this line has to come after it.
		String role=new SharePreferenceUtil(hhContext).getKEY_ROLE();
		// Because the if has no braces, only setRightButtonEnable depends on the role;
		// setRightButton runs for every user.
		if("11".equals(role) || "10".equals(role))
			setRightButtonEnable();
		setRightButton(R.drawable.btn_add_nor, "", this);
	}

	private void initView() {

		list = new ArrayList<RetDangxun>();
		hhContext = this;
		hhXListViewDangxun = (XListView) findViewById(R.id.XListViewDangxun);
		hhXListViewDangxun.setPullRefreshEnable(false);
		hhApaterDangxun = new ListViewAapaterDangxun(ActivityShareFilesChaKan.this, list);
		hhXListViewDangxun.setXListViewListener(this);						
		hhXListViewDangxun.setAdapter(hhApaterDangxun);
		hhXListViewDangxun.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// position is offset by one for the list header
				Intent intent = new Intent(hhContext,
						ActivityListContentBase.class);
				// This changes the element held in list itself, not only the copy sent as the
				// extra.
				list.get(position - 1).setSysTit("详情");
				intent.putExtra("RETDANGXUN", list
						.get(position - 1));
				turnToActivityForIntent(intent, false);
			}
		});
	}

	private void httpDate(int page) {

		RequestParams params = new RequestParams();
		params.put("uid", new SharePreferenceUtil(hhContext).getUId());
		
		if (ActivityZhiBuRec.isLingShi){
			String schoolNum=new SharePreferenceUtil(this).getUid2();
			// Same concatenation as the publish screen: a uid2 of "5" gives "551102".
			params.put("gid",schoolNum+schoolNum+1102);
		}

		MyHttpClient.getInstance(this).post(URL,
				params, new MyAsyncHttpResponseHandler(new LoadDatahandler(){
					
					@Override
					public void onStart() {
						super.onStart();
						showProgreessDialog("加载中...");
					}
					
					@Override
					public void onSuccess(String data) {
						super.onSuccess(data);	
						Log.e("New:===", data);
						dismissProgressDialog();
						RetBase retBase = JSON.parseObject(data, RetBase.class);	
						// Status "0" shows the server message and leaves the list unchanged; any
						// other status is treated as data.
						if(retBase.getStatus().equals("0")){
							showToask(retBase.getInfo());
						}else{
							// Data shorter than four characters, such as "[]" at two, counts as
							// empty: a notice appears, yet the list is still cleared and refilled,
							// which empties it.
							if(retBase.getData().length()<4){
								showToask("没有共享文件");
							}
							list.clear();
							list.addAll(JSON.parseArray(retBase.getData(), RetDangxun.class));
							
							hhApaterDangxun.notifyDataSetChanged();
							hhXListViewDangxun.setPullRefreshEnable(false);
							
						}				
					}
					@Override
					public void onFailure(String error, String message) {
						super.onFailure(error, message);
						dismissProgressDialog();
					}
				}) );
		
	}

	@Override
	public void onRefresh() {

		// httpDate only queues the request, so the refresh header is stopped below before any
		// response arrives.
		page = 1;
		httpDate(page);

		hhXListViewDangxun.stopRefresh();
		hhXListViewDangxun.stopLoadMore();
		hhXListViewDangxun.setRefreshTime(GetTime.getDate());

	}

	@Override
	public void onLoadMore() {
		// The success handler clears list first, so each load replaces the shown items rather than
		// appending to them.
		page++;
		httpDate(page);
		 
	}

	@Override
	public void message(MessagePrivateContactproson contact) {
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.right_button:
			turnToActivity(ActivityPublishShareFires.class, false);

			break;

		default:
			break;
		}
		
	}

}
