/*
 * Smack connection listener that mostly logs connection events to standard output. Only an error
 * close acts: when the exception message contains "conflict", it sends CONFLICT to the MyHandler
 * given at construction; otherwise it calls XmppTool.closeConnection.
 */
package com.zalranex.numjiandang.model;

import android.util.Log;

import com.zalranex.numjiandang.units.MyHandler;

import org.jivesoftware.smack.ConnectionListener;

public class OFConnectionListener implements ConnectionListener {
    /**
     * The handler is used only to report a conflict from connectionClosedOnError.
     */
    private MyHandler handler;

    public OFConnectionListener(MyHandler handler) {
        this.handler = handler;
    }


    @Override
    public void connectionClosed() {
        System.out.print("来自连接监听,conn正常关闭");
    }

    @Override
    public void connectionClosedOnError(Exception e) {
        Log.e(getClass().getSimpleName(), "openfire出错：" + e.getMessage());
        // An exception that has no message is not a conflict, so it closes the connection.
        if (e.getMessage() != null && e.getMessage().contains("conflict")) {
            Log.e(getClass().getSimpleName(), "openfire出错：" + e.getMessage());
            // Sends an empty message whose what is MyHandler.CONFLICT, leaving the reaction to the
            // handler instead of closing the connection here.
            handler.sendEmptyMessage(MyHandler.CONFLICT);
        } else {
        	XmppTool.closeConnection();
        }
    }

    @Override
    public void reconnectingIn(int arg0) {
        System.out.print("来自连接监听,conn重连中..." + arg0);
    }

    @Override
    public void reconnectionFailed(Exception e) {
        // e.getMessage() may be null here; string concatenation then prints the word null.
        System.out.print("来自连接监听,conn失败：" + e.getMessage());
    }

    @Override
    public void reconnectionSuccessful() {
        System.out.print("来自连接监听,conn重连成功");

    }

}
