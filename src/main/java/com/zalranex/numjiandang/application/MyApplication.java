/*
 * Holds app-wide state in one Application object that other code reaches through the static
 * getInstance(). onCreate records the instance, opens a writable SQLite database through
 * DatabaseHelper and prepares directories. It then wraps three in-memory lists in list adapters,
 * starts the Baidu map manager and installs a crash handler, so getInstance() returns null until
 * it has run. The nested listener turns map engine callbacks into toasts and the m_bKeyRight flag,
 * and the getters and setters expose the shared flags, lists, adapters and database handle.
 */
package com.zalranex.numjiandang.application;

import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.widget.Toast;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;
import com.zalranex.numjiandang.adapter.ListViewAapaterChat;
import com.zalranex.numjiandang.adapter.ListViewAapaterRecentcontact;
import com.zalranex.numjiandang.db.DatabaseHelper;
import com.zalranex.numjiandang.entity.MessagePrivate;
import com.zalranex.numjiandang.entity.MessagePrivateContactproson;
import com.zalranex.numjiandang.units.FileUtil;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 应用程序Application类：用于保存全局应用状态
 */
public class MyApplication extends Application{

   public static final String strKey="YOUR_BAIDU_MAP_KEY";
    /**
     * Static, so one value is shared by every reader; the instance setter further down writes this
     * static field, not a per-instance copy.
     */
    public static  boolean isOpenFireConnection=false;
    private static MyApplication mInstance = null;
    public boolean backRunner=false;
    private ListViewAapaterRecentcontact adapterContent;
    private ListViewAapaterChat adapterMsg;
    public ListViewAapaterRecentcontact adapterRecent;
    private SQLiteDatabase db;
    
    private Context mContext;
    public int messageNum=0;
    private boolean isFistMessage=true;
    private boolean isNetWorkConnection=true;
    public  LinkedList<MessagePrivateContactproson> listRecent=new LinkedList<MessagePrivateContactproson>();
    private List<MessagePrivateContactproson> listContent=new LinkedList<MessagePrivateContactproson>();
    private List<MessagePrivate> listMsg=new ArrayList<MessagePrivate>();
    /**
     * Starts true and is changed only by MyGeneralListener.onGetPermissionState, so it reads true
     * until the map engine reports a permission result.
     */
    public boolean m_bKeyRight = true;


    public boolean isBackRunner() {
        return backRunner;
    }

    public void setBackRunner(boolean backRunner) {
        this.backRunner = backRunner;
    }

	public void onCreate() {
        mContext = this;
        // Must be set before initEngineManager runs, because its failure toast and the listener
        // callbacks look up the application through getInstance().
        mInstance = this;
        // Opening the database here makes DatabaseHelper create its tables on first start, so
        // later getDb() callers receive an already open writable handle.
        db = (new DatabaseHelper(this)).getWritableDatabase();
        FileUtil.checkeDirs();
        // Each adapter is built over the list object held at this moment; the setters below
        // replace the fields but never rebuild the adapters.
        adapterRecent=new ListViewAapaterRecentcontact(this,listRecent, false);
        adapterContent=new ListViewAapaterRecentcontact(this,listContent, false);
        adapterMsg=new ListViewAapaterChat(this,listMsg);
        initEngineManager(this);
        
        CrashHandler handler = CrashHandler.getInstance();
        handler.init(getApplicationContext());
    }
	
	
    public void  initEngineManager(Context context) {
    	
        // The manager object is created only once, but init below is called on every call of this
        // method, against that same manager.
        if (mBMapManager == null) {
            mBMapManager = new BMapManager(context);
        }
         // init returning false only produces a long toast; startup carries on with the manager
         // field still set.
         if (!mBMapManager.init("YOUR_BAIDU_MAP_KEY",
         new MyGeneralListener())) {
           Toast.makeText(MyApplication.getInstance().getApplicationContext(), 
                   "BMapManager  初始化错误!", Toast.LENGTH_LONG).show();
         }
    }
    /**
     * Public and null until initEngineManager assigns it; declaring it after the method does not
     * change that, since fields are initialised at construction.
     */
    public BMapManager mBMapManager = null;

    public static class MyGeneralListener implements MKGeneralListener {
        
        @Override
        public void onGetNetworkState(int iError) {
            // Only codes 2 and 3 produce a message (a network error toast and a toast asking for
            // valid search conditions); any other code is ignored.
            if (iError == 2) {
                Toast.makeText(MyApplication.getInstance().getApplicationContext(), "您的网络出错啦！",
                    Toast.LENGTH_LONG).show();
            }
            else if (iError == 3) {
                Toast.makeText(MyApplication.getInstance().getApplicationContext(), "输入正确的检索条件！",
                        Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onGetPermissionState(int iError) {
            // Any non-zero code marks the key as wrong and zero sets it back to true, so the flag
            // follows the most recent permission callback.
            if (iError != 0) {
                //授权Key错误：
                Log.e("地图错误：", "请在 DemoApplication.java文件输入"
                        +"正确的授权Key,并检查您的网络连接是否正常！error: ");
                MyApplication.getInstance().m_bKeyRight = false;
            }
            else{
            	MyApplication.getInstance().m_bKeyRight = true;
            	Log.e("地图正确：", "yes");
            }
        }

    }
    
    /**
     * 单例模式中获取唯一的MyApplication实例
     */
    public static MyApplication getInstance() {
        return mInstance;
    }

    public int getMessageNum() {
        return messageNum;
    }

    public void setMessageNum(int messageNum) {
        this.messageNum = messageNum;
    }

    public SQLiteDatabase getDb() {
        return db;
    }

    public void setDb(SQLiteDatabase db) {
        this.db = db;
    }


    public boolean isFistMessage() {
        return isFistMessage;
    }

    public void setFistMessage(boolean isFistMessage) {
        this.isFistMessage = isFistMessage;
    }

    public boolean isOpenFireConnection() {
        return isOpenFireConnection;
    }

    public void setOpenFireConnection(boolean isOpenFireConnection) {
        MyApplication.isOpenFireConnection = isOpenFireConnection;
    }

    public boolean isNetWorkConnection() {
        return isNetWorkConnection;
    }

    public void setNetWorkConnection(boolean netWorkConnection) {
        isNetWorkConnection = netWorkConnection;
    }

    public  List<MessagePrivateContactproson> getListRecent() {
        return listRecent;
    }

    public void setListRecent( LinkedList<MessagePrivateContactproson> listRecent) {
        this.listRecent = listRecent;
    }

    public ListViewAapaterRecentcontact getAdapterRecent() {
        return adapterRecent;
    }

    public void setAdapterRecent(ListViewAapaterRecentcontact adapterRecent) {
        this.adapterRecent = adapterRecent;
    }

    public List<MessagePrivateContactproson> getListContent() {
        return listContent;
    }

    public void setListContent(List<MessagePrivateContactproson> listContent) {
        this.listContent = listContent;
    }

    public ListViewAapaterRecentcontact getAdapterContent() {
        return adapterContent;
    }

    public void setAdapterContent(ListViewAapaterRecentcontact adapterContent) {
        this.adapterContent = adapterContent;
    }
}
