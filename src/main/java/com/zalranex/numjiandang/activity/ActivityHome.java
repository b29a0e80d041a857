/*
 * Builds the app's home screen: a grid of nine tiles that each open a feature screen, a weather
 * strip filled from a remote service, and a right-side sliding menu for account actions and
 * version checks. A single onClick dispatcher serves the tiles, the menu buttons and the buttons
 * of dialogs created here. Several branches first test whether a non-empty login key is stored in
 * shared preferences. Some branches set static flags on the target activity classes before
 * starting them. onCreate must run initView before weather, because the weather callback writes to
 * the views found there.
 */
package com.zalranex.numjiandang.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import android88.slidingmenu.fragment.RightFragment;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.loopj.android.http.RequestParams;
import com.zalranex.numjiandang.activity.R;
import com.zalranex.numjiandang.act.Rudang.ActivityRuDangChaKan;
import com.zalranex.numjiandang.act.contact.ActivityContactHome;
import com.zalranex.numjiandang.act.dangdequnzongjiaoyu.ActivityQunZJiaoYuHome;
import com.zalranex.numjiandang.act.dangxun.ActivityDangxunHome;
import com.zalranex.numjiandang.act.dangyuanxianfeng.ActivityDangYuanXianFengHome;
import com.zalranex.numjiandang.act.daohang.ActivityDaoHangHome;
import com.zalranex.numjiandang.act.lingshizhibu.ActivityLingShiZhiBuHome;
import com.zalranex.numjiandang.act.lingshizhibu.ActivityMyQun;
import com.zalranex.numjiandang.act.wodezhibu.ActivityZhiBuHome;
import com.zalranex.numjiandang.act.wodezhibu.ActivityZhiBuRec;
import com.zalranex.numjiandang.act.yuanchengjiaoyu.ActivityZhiBuYuanChengHome;
import com.zalranex.numjiandang.application.MyApplication;
import com.zalranex.numjiandang.entity.Main;
import com.zalranex.numjiandang.entity.MessagePrivateContactproson;
import com.zalranex.numjiandang.entity.RetBase;
import com.zalranex.numjiandang.entity.RetWeatherBase;
import com.zalranex.numjiandang.httpclient.LoadDatahandler;
import com.zalranex.numjiandang.httpclient.MyAsyncHttpResponseHandler;
import com.zalranex.numjiandang.httpclient.MyHttpClient;
import com.zalranex.numjiandang.model.XmppTool;
import com.zalranex.numjiandang.service.MessageListenerService;
import com.zalranex.numjiandang.units.Contacts;
import com.zalranex.numjiandang.units.FileUtil;
import com.zalranex.numjiandang.units.FileUtils;
import com.zalranex.numjiandang.units.SharePreferenceUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * @function 注释：首页
 */
public class ActivityHome extends ActivityBase implements OnClickListener {
    /**
     * Static handle to the live home screen, set in onCreate; the logout branch calls finish on it
     * before ending the process.
     */
    public static ActivityHome activityHome;
    private SlidingMenu _SlidingMenu;
    private RightFragment _RightFragment;
    private Context mContext;
    /**
     * Filled by initData with nine icon and title entries in tile order.
     */
    private List<Main> mains = new ArrayList<Main>();
    /**
     * Panel that shows the weather text; it is shown on a successful fetch and hidden again by the
     * handler or by a tap.
     */
    private LinearLayout LinearLayoutWeather;
    /**
     * Tap target whose click toggles the visibility of the weather panel.
     */
    private LinearLayout LinearLayoutWeathers;
    private TextView TextViewWeather;
    private ImageView ImageViewWeather;
    private MyApplication application;
    private Button ButtonLogin,ButtonHomeUsername;
    public static Button ButtonNewMessageBg;
    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        activityHome = this;
        setBarTitle("移动云党建工程");
        setLeftLogEnable();
        setRightButtonEnable();
        setRightButton(R.drawable.btn_setting_nor, null, this);
        initView();
        initData();
        weather();
        initSlidingMenu();
    }

    /**
     * Builds the nine icon and title pairs in the order of the home grid.
     */
    private void initData() {
        Main dangxun = new Main(R.drawable.icon_index_dangxun, "党 讯");
        Main wodezhibu = new Main(R.drawable.icon_index_wodezhibu, "我的支部");
        Main qunzongjiaoyuluxian = new Main(R.drawable.icon_index_qunzongjiaoyuluxian, "群众路线");
        Main tongxun = new Main(R.drawable.icon_index_tongxun, "党务通讯");
        Main search = new Main(R.drawable.icon_index_search, "找一找");

        Main dangyunxianfeng = new Main(R.drawable.icon_index_dangyunxianfeng, "新会风");
        Main linszhibu = new Main(R.drawable.icon_index_linszhibu, "临时支部");
        Main linshizhibuhuodong = new Main(R.drawable.icon_index_linshizhibuhuodong, "党员模范");
        Main hhdh = new Main(R.drawable.icon_index_zhenghuodaohang, "生活导航");
        mains.add(dangxun);
        mains.add(wodezhibu);
        mains.add(qunzongjiaoyuluxian);
        mains.add(tongxun);
        mains.add(search);
        mains.add(dangyunxianfeng);
        mains.add(linszhibu);
        mains.add(linshizhibuhuodong);
        mains.add(hhdh);
    }

    /**
     * Binds the weather views and caches the context and application object. It also registers
     * this activity as the click listener for the nine tiles and the title bar's right button, so
     * all of those clicks reach onClick.
     */
    private void initView() {
        LinearLayoutWeather = (LinearLayout) findViewById(R.id.LinearLayoutWeather);
        LinearLayoutWeathers = (LinearLayout) findViewById(R.id.LinearLayoutWeathers);
        LinearLayoutWeathers.setOnClickListener(this);
        mContext = this;
        ImageViewWeather = (ImageView) findViewById(R.id.ImageViewWeather);
        TextViewWeather = (TextView) findViewById(R.id.TextViewWeather);
        application = (MyApplication) getApplicationContext();
        findViewById(R.id.LinearLayout1).setOnClickListener(this);
        findViewById(R.id.LinearLayout2).setOnClickListener(this);
        findViewById(R.id.LinearLayout3).setOnClickListener(this);
        findViewById(R.id.LinearLayout4).setOnClickListener(this);
        findViewById(R.id.LinearLayout5).setOnClickListener(this);
        findViewById(R.id.LinearLayout6).setOnClickListener(this);
        findViewById(R.id.LinearLayout7).setOnClickListener(this);
        findViewById(R.id.LinearLayout8).setOnClickListener(this);
        findViewById(R.id.LinearLayout9).setOnClickListener(this);
        ((Button) findViewById(R.id.right_button)).setOnClickListener(this);
    }

    public void onFClick(View v) {
        switch (v.getId()) {
            case R.id.ButtonMyDownLoad:

                break;

            default:
                break;
        }
    }

    /**
     * Sends a GET to a fixed weather query URL. On success it parses the reply, shows the text in
     * the weather panel, and schedules the panel to hide four seconds later.
     */
    private void weather() {
        String url = "http://api2.sinaapp.com/search/weather/?appkey=YOUR_APP_KEY&appsecert=YOUR_APP_SECRET&reqtype=text&keyword=%E5%85%B4%E4%BB%81";
        MyHttpClient.getInstance(this).get(url, new MyAsyncHttpResponseHandler(new LoadDatahandler() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(String data) {
                super.onSuccess(data);
                Log.e("we=====", data);
                RetWeatherBase weatherinfo;
                // A reply that is not valid JSON is dropped silently, and the panel stays as it
                // was.
                try {
                    weatherinfo = JSON.parseObject(data, RetWeatherBase.class);
                } catch (JSONException e) {
                    return;
                }
                // 没有天气内容（如出错的回复）时不显示天气
                if (weatherinfo == null || weatherinfo.getText() == null) {
                    return;
                }
                TextViewWeather.setText(weatherinfo.getText().getContent());
                LinearLayoutWeather.setVisibility(View.VISIBLE);
                // Sends an empty message with a delay of 4000 ms. Example: a reply that arrives at
                // time t shows the panel, and at t plus 4 s handleMessage sets it back to
                // INVISIBLE.
                handler.sendMessageDelayed(new Message(), 4000);
            }

            @Override
            public void onFailure(String error, String message) {
                super.onFailure(error, message);
                Log.e("we=====", error);
            }
        }));
    }

    /**
     * Every message, whatever its content, hides the weather panel. The handler is created with
     * the activity, so it runs on that thread.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            LinearLayoutWeather.setVisibility(View.INVISIBLE);
        }
    };

    /**
     * Central click dispatcher, keyed by view id. It covers the home tiles, the sliding menu
     * buttons, and the buttons inside the logout and update dialogs, which register this activity
     * as their listener.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.right_button:
            // Toggles the right-hand secondary menu: it opens it if hidden and otherwise returns
            // to the content.
            if (!_SlidingMenu.isSecondaryMenuShowing()) {
                _SlidingMenu.showSecondaryMenu();
            } else {
                _SlidingMenu.showContent();
            }
            break;
        case R.id.LinearLayout1:
            turnToActivity(ActivityDangxunHome.class, false);

            break;
        case R.id.LinearLayout2:
            // The tile goes ahead only when goLogin() returns false. It then marks the flow as "my
            // branch" and not temporary, through the static flags, before starting the branch home
            // screen.
            if(!goLogin()){
                ActivityMyQun.isMyZhiBu = true;
                ActivityZhiBuRec.isLingShi = false;
                turnToActivity(ActivityZhiBuHome.class, false);
            }
            break;
        case R.id.LinearLayout3:
            turnToActivity(ActivityQunZJiaoYuHome.class, false);
            break;
        case R.id.LinearLayout4:
            // A stored key with length greater than zero is taken as being logged in; otherwise a
            // toast asks the user to log in first.
            if (new SharePreferenceUtil(mContext).getKEY().length() > 0) {
                turnToActivity(ActivityContactHome.class, false);
            } else {
                showToask("登录后，才能进入！");
            }
            break;
        case R.id.LinearLayout5:
            // The temporary-branch flag is cleared before the user search screen opens.
            ActivityZhiBuRec.isLingShi = false;
            turnToActivity(ActivitySearchUser.class, false);
            break;
        case R.id.LinearLayout6:
            turnToActivity(ActivityZhiBuYuanChengHome.class, false);
            break;
        case R.id.LinearLayout7:
            // This is the reverse of tile 2: once logged in, the flags are set to temporary branch
            // and not "my branch".
            if (new SharePreferenceUtil(mContext).getKEY().length() > 0) {
                ActivityMyQun.isMyZhiBu = false;
                ActivityZhiBuRec.isLingShi = true;
                turnToActivity(ActivityLingShiZhiBuHome.class, false);
            } else {
                showToask("登录后，才能进入！");
            }
            break;
        case R.id.LinearLayout8:
            turnToActivity(ActivityDangYuanXianFengHome.class, false);
            break;
        case R.id.LinearLayout9:
            turnToActivity(ActivityDaoHangHome.class, false);
            break;
        // Flips the weather panel between INVISIBLE and VISIBLE. Any other state, such as GONE, is
        // treated as visible and gets hidden.
        case R.id.LinearLayoutWeathers:
            if (LinearLayoutWeather.getVisibility() == View.INVISIBLE) {
                LinearLayoutWeather.setVisibility(View.VISIBLE);
            } else {
                LinearLayoutWeather.setVisibility(View.INVISIBLE);
            }
            break;
        // The "update now" button of the update dialog. It hands the APK URL to an ACTION_VIEW
        // intent, so an external app handles the download.
        case R.id.btn_del:
            //使用系统自带浏览器下载
            String url = MyHttpClient.url("http://203.0.113.10/apk/MobileCloudDangjian.apk");
            Intent intent= new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            Uri content_url = Uri.parse(url);
            intent.setData(content_url);
            turnToActivityForIntent(intent,false);
            break;
        case R.id.btn_cancel:
            disDialog();
            break;
        // Logout stops the message listener service, closes the XMPP connection if one exists,
        // clears the key, group chat, user id and role preferences, and then finishes the home
        // screen and ends the process.
        case R.id.btn_loginout:
            Intent intents = new Intent(mContext, MessageListenerService.class);
            stopService(intents);
            if (XmppTool.con != null)
                XmppTool.closeConnection();
            new SharePreferenceUtil(mContext).setKEY("");
            new SharePreferenceUtil(mContext).setQunliao("");
            new SharePreferenceUtil(mContext).setUId("");
            new SharePreferenceUtil(mContext).setKEY_ROLE("");
            activityHome.finish();
            System.exit(0);
            break;
        // This button and the next two open account screens only when a non-empty login key is
        // stored; otherwise they show a toast.
        case R.id.ButtonHomeSetting:
            if (new SharePreferenceUtil(mContext).getKEY().length() > 0) {
                turnToActivity(ActivityMy.class, false);
            } else {
                showToask("登录后，才能进入！");
            }
            break;
        case R.id.ButtonMyDownLoad:
            if (new SharePreferenceUtil(mContext).getKEY().length() > 0) {
                turnToActivity(ActivityMyDowmLoad.class, false);
            } else {
                showToask("登录后，才能进入！");
            }
            break;
        case R.id.ButtonHomeContetion:
            if (new SharePreferenceUtil(mContext).getKEY().length() > 0) {
                turnToActivity(ActivityColl.class, false);
            } else {
                showToask("登录后，才能操作！");
            }
            break;
        case R.id.ButtonNewVistion:
            NewVison();
            break;
        // The menu's login or logout button keeps the secondary menu open. If logged in, it shows
        // a confirmation dialog whose two buttons route back here as btn_loginout and btn_cancel;
        // otherwise it opens the login screen.
        case R.id.ButtonHomeloginout:
            _SlidingMenu.showSecondaryMenu();
            if (new SharePreferenceUtil(mContext).getKEY().length() > 0) {
                Dialog d = getDialog(R.layout.dialog_loginout);
                d.findViewById(R.id.btn_loginout).setOnClickListener(this);
                d.findViewById(R.id.btn_cancel).setOnClickListener(this);
            } else {
                turnToActivity(ActivityLogin.class, false);
            }
            break;
        default:
            break;
        }
    }

    @Override
    public void message(MessagePrivateContactproson msg) {
    }


    /**
     * Builds the right-hand sliding menu, attaches it to this activity, and binds the menu buttons
     * to onClick. It then sets the join-party entry and the login labels from the stored login
     * state.
     */
    private void initSlidingMenu() {
        _RightFragment = new RightFragment();
        _SlidingMenu = new SlidingMenu(this);
        _SlidingMenu.setMode(SlidingMenu.RIGHT);
        _SlidingMenu.setBehindWidthRes(R.dimen.left_menu_width);
        _SlidingMenu.setShadowDrawable(R.drawable.shadow);
        _SlidingMenu.setShadowWidth(10);
        _SlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
        _SlidingMenu.setSecondaryMenu(R.layout.right_menu_layout);
        _SlidingMenu.setSecondaryShadowDrawable(R.drawable.shadowright);
        _SlidingMenu.setRightBehindWidthRes(R.dimen.right_menu_width);
        _SlidingMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
        _SlidingMenu.setMenu(R.layout.right_fragment_menu);
        ButtonLogin = (Button) findViewById(R.id.ButtonHomeLogin);
        ButtonHomeUsername = (Button) findViewById(R.id.ButtonHomeUsername);
        findViewById(R.id.ButtonHomeloginout).setOnClickListener(this);
        findViewById(R.id.ButtonHomeSetting).setOnClickListener(this);
        findViewById(R.id.ButtonMyDownLoad).setOnClickListener(this);
        findViewById(R.id.ButtonHomeContetion).setOnClickListener(this);
        findViewById(R.id.ButtonHomeContetion).setOnClickListener(this);
        findViewById(R.id.ButtonNewVistion).setOnClickListener(this);

        final LinearLayout layoutShenQingRuDang = (LinearLayout) findViewById(R.id.ButtonShenQingRuDang);
        final TextView textViewShengQing = (TextView) findViewById(R.id.TextViewShengQingRuDang);
        // The join-party entry is shown when logged out. For a logged-in user it is shown only
        // with role "10", relabelled to view applications, and otherwise keeps the visibility set
        // in its layout.
        if (islogin() == false) {
            layoutShenQingRuDang.setVisibility(View.VISIBLE);
        }else{
            if ("10".equals(new SharePreferenceUtil(this).getKEY_ROLE())) {
                layoutShenQingRuDang.setVisibility(View.VISIBLE);
                textViewShengQing.setText("入党查看");
            }
        }

        // The click follows the same rules as the visibility: logged-out users go to the
        // application form, role "10" goes to the viewing screen, and any other logged-in role
        // does nothing.
        layoutShenQingRuDang.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (islogin() == false) {
                    turnToActivity(ActivityPublishRuDang.class, false);
                }else{
                    if ("10".equals(new SharePreferenceUtil(mContext).getKEY_ROLE())) {
                        //入党查看
                        turnToActivity(ActivityRuDangChaKan.class, false);
                    }
                }
            }
        });

        // The labels are set once, when the menu is built, from the stored key and nickname; a
        // later login or logout inside this screen does not refresh them.
        if (new SharePreferenceUtil(mContext).getKEY().length() > 0) {
            ButtonLogin.setText("退 出");
            ButtonHomeUsername.setText(new SharePreferenceUtil(mContext).getNickName());
        } else {
            ButtonLogin.setText("登 录");
            ButtonHomeUsername.setText("未 登 录");
        }
    }

    /**
     * Posts the app's version code to the version-check endpoint. A status of "0" gives a "latest
     * version" toast; any other status opens an update dialog whose buttons are handled in
     * onClick.
     */
    private void NewVison() {
        String url = "http://203.0.113.10/777index.php/home/index/checkVersion";
        RequestParams params = new RequestParams();
        params.put("version",Contacts.getAppVersionCode(mContext));
        MyHttpClient.getInstance(this).post(url, params, new MyAsyncHttpResponseHandler(new LoadDatahandler() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(String data) {
                super.onSuccess(data);
                Log.e("httpVersion:ret", data);
                RetBase ret = JSON.parseObject(data, RetBase.class);
                // The downloaded APK under the app's download folder is deleted on every
                // successful reply, before the status is checked, whichever way the check turns
                // out.
                FileUtils.deleteFile(FileUtil.base+"/download/MobileCloudDangjian.apk");
                // Only the exact string "0" counts as up to date. Example: a status of "1" or null
                // fails equals, so the update dialog is shown.
                if("0".equals(ret.getStatus())){
                    //0则没有新版本
                    showToask("当前是最新版本");
                }else{
                    // The dialog reuses the delete dialog layout with new texts. Its buttons keep
                    // the btn_del and btn_cancel ids, so they reach the download and dismiss cases
                    // in onClick.
                    Dialog d = getDialog(R.layout.dialog_del);
                    //立即更新
                    Button button_del = (Button)d.findViewById(R.id.btn_del);
                    button_del.setText("立即更新");
                    button_del.setOnClickListener(ActivityHome.this);
                    //稍候更新
                    Button button_cancel = (Button)d.findViewById(R.id.btn_cancel);
                    button_cancel.setText("稍候更新");
                    button_cancel.setOnClickListener(ActivityHome.this);
                    ((TextView)d.findViewById(R.id.TextviewDelTiShi)).setText("检查到新版本，是否立即更新？");
                    ((TextView)d.findViewById(R.id.base_title)).setText("提示");
                }
            }

            @Override
            public void onFailure(String error, String message) {
                // A failed version check shows nothing to the user; only the base handler's
                // behaviour applies.
                super.onFailure(error, message);
                }
        }));
    }
}
