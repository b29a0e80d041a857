/*
 * Loads a questionnaire for one opened article and submits the user's answers. onCreate sets up a
 * submit button and calls initView, which reads the RetDangxun passed in the intent, binds the
 * adapter and then calls httpData. httpData appends the fetched questions and builds one answer
 * record per question, so both lists stay index-aligned. A submit click checks that every record
 * has an answer before httpSaveTest posts them all as one JSON string.
 */
package com.zalranex.numjiandang.act.contact;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.RequestParams;
import com.zalranex.numjiandang.activity.ActivityBase;
import com.zalranex.numjiandang.activity.R;
import com.zalranex.numjiandang.adapter.ListViewAapaterMinZhuCePin;
import com.zalranex.numjiandang.entity.MessagePrivateContactproson;
import com.zalranex.numjiandang.entity.RetBase;
import com.zalranex.numjiandang.entity.RetDangxun;
import com.zalranex.numjiandang.entity.RetMinZhuPingCe;
import com.zalranex.numjiandang.entity.RetTestMingzuUpLoad;
import com.zalranex.numjiandang.httpclient.LoadDatahandler;
import com.zalranex.numjiandang.httpclient.MyAsyncHttpResponseHandler;
import com.zalranex.numjiandang.httpclient.MyHttpClient;
import com.zalranex.numjiandang.units.SharePreferenceUtil;

import java.util.ArrayList;
import java.util.List;

public class ActivityContentMingzhu extends ActivityBase implements View.OnClickListener{
    private ListViewAapaterMinZhuCePin aapaterMinZhuCePin;

    private ListView listView;
    String URL = "http://203.0.113.12/777index.php/home/article/detail/id/";
    /**
     * Entry i of listMingzuUpLoads is built from entry i of list, and onClick numbers unanswered
     * items in that same order.
     */
    private List<RetMinZhuPingCe> list =new ArrayList<>();
    private List<RetTestMingzuUpLoad> listMingzuUpLoads =new ArrayList<>();
    /**
     * Assigned in initView from the launching intent; httpData reads its id, so it must be set
     * before httpData runs, which initView ensures by calling httpData last.
     */
    private RetDangxun retDangxun;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content_mingzhuceping);

        setLeftButtonEnable();
        setRightButtonEnable();
        // Clicks on the submit button come to this activity's onClick under R.id.right_button.
        setRightButton(R.drawable.btn_publish_selector,"  提交  ",this, 40);

        initView();
    }

    @Override
    public void message(MessagePrivateContactproson messagePrivateContactproson) {
    }

    private void initView() {
        // The launching intent must carry a RetDangxun under RETDANGXUN; its title and id are read
        // without a null check.
        retDangxun = (RetDangxun) getIntent().getSerializableExtra("RETDANGXUN");
        setBarTitle(retDangxun.getTitle(),17);
            listView = (ListView) findViewById(R.id.ListVieMingZhuCePing);

        // The adapter gets both lists by reference, so filling them in onSuccess and calling
        // notifyDataSetChanged is what makes the rows appear.
        aapaterMinZhuCePin = new ListViewAapaterMinZhuCePin(this,list,listMingzuUpLoads);
        listView.setAdapter(aapaterMinZhuCePin);
        httpData();
    }
    private void httpData() {
        final RequestParams params = new RequestParams();
        SharePreferenceUtil util = new SharePreferenceUtil(this);
        params.put("uid",util.getUId());
        // The server picks the questionnaire by the user id and the id of the opened item.
        params.put("document_id",retDangxun.getId());
        MyHttpClient.getInstance(this).post("http://203.0.113.12/777index.php/home/index/get_dem_test", params, new MyAsyncHttpResponseHandler(new LoadDatahandler() {

            @Override
            public void onStart() {
                super.onStart();
                showProgreessDialog("加载中...");
            }

            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                Log.e("httpTest:ret", content);
                RetBase retBase = JSON.parseObject(content, RetBase.class);
                // The response's data field holds a JSON array as text, which is parsed into
                // questions and appended.
                list.addAll(JSON.parseArray(retBase.getData(), RetMinZhuPingCe.class));
                for (RetMinZhuPingCe ret : list) {
                    // Each record copies the question's id as document_id and its pid; the answer
                    // stays null until it is set elsewhere, which is what onClick checks.
                    RetTestMingzuUpLoad mingzuUpLoad =new RetTestMingzuUpLoad();
                    mingzuUpLoad.setDocument_id(ret.getId());
                    mingzuUpLoad.setPid(ret.getPid());
                    listMingzuUpLoads.add(mingzuUpLoad);
                }
                aapaterMinZhuCePin.notifyDataSetChanged();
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
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.right_button:
                // Records are checked in order and the first without an answer stops the submit
                // with a 1-based number: a null answer at index 2 shows 第3道题 and nothing is sent.
                for (int i=0;i<listMingzuUpLoads.size();i++) {
                    if (listMingzuUpLoads.get(i).getAnawer()==null) {
                        showToask("您的第"+(i+1)+"道题还没有选择，现在没有提交");
                        return;
                    }
                }
                Log.e("Test：",JSON.toJSON(listMingzuUpLoads).toString());
                httpSaveTest();
                break;
            default:
                break;
        }
    }

    private void httpSaveTest() {
        final RequestParams params = new RequestParams();
        SharePreferenceUtil util = new SharePreferenceUtil(this);
        params.put("uid",util.getUId());
        // All answer records go in one field as a JSON array string.
        params.put("anwser",JSON.toJSON(listMingzuUpLoads).toString());
        MyHttpClient.getInstance(this).post("http://203.0.113.12/777index.php/home/index/save_dem_test", params, new MyAsyncHttpResponseHandler(new LoadDatahandler() {

            @Override
            public void onStart() {
                super.onStart();
                showProgreessDialog("提交中...");
            }

            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                dismissProgressDialog();
                Log.e("httpColl:ret", content);

                RetBase rets = JSON.parseObject(content, RetBase.class);
                // Only the exact info text 保存成功 counts as success and gets the thank-you toast;
                // any other info text is shown as it is.
                if (rets.getInfo().equals("保存成功")) {
                    showToask("数据已提交，谢谢参与！");
                }else {
                    showToask(rets.getInfo());
                }

            }
            @Override
            public void onFailure(String error, String message) {
                super.onFailure(error, message);
                dismissProgressDialog();
            }
        }));

    }
}
