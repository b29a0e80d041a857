/*
 * Every callback here has an empty body, so a caller can subclass it and override only the hooks
 * it needs.
 */
package com.zalranex.numjiandang.httpclient;

/**
 * 请求回调，包括onStart，onLoadCaches，onSuccess，onFailure，onFinish
 */
public class LoadDatahandler {
	
	public void onStart(){
		
	}
	
	public void onSuccess(String content) {
		
    }

    public void onLoadCaches(String content){
		
	}
    
    public void onFailure(String error, String msg) {
    	
    }
    
    public void onFinish() {
    	
    }
    
}
