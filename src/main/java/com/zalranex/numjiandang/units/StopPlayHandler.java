/*
 * Stops a voice-message animation whenever any message arrives and puts back a static voice icon:
 * the left-hand icon when isCome is 1, the right-hand icon for every other value. The message's
 * contents are ignored.
 */
package com.zalranex.numjiandang.units;

import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.zalranex.numjiandang.activity.R;

public class StopPlayHandler extends Handler{

	private AnimationDrawable animationDrawable;
	private int isCome;
	private ImageView imgMsg;

	public StopPlayHandler(ImageView imgMsg, AnimationDrawable animationDrawable, int isCome) {
		this.imgMsg = imgMsg;
		this.animationDrawable = animationDrawable;
		this.isCome = isCome;
	}

	@Override
	public void handleMessage(Message msg) {
		if(isCome ==1){
			imgMsg.setBackgroundResource(R.drawable.chat_icon_voice_left);
			animationDrawable.stop();
		}else{
			imgMsg.setBackgroundResource(R.drawable.chat_icon_voice_right);
			animationDrawable.stop();
		}
	}
};
