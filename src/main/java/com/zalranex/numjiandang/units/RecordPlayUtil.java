/*
 * Plays one voice clip at a time through static state shared by all callers. Starting a clip first
 * stops the current one: its player is released and its StopPlayHandler gets a message. The clip's
 * ImageView then gets a speech animation, and completion sends a message to the new handler.
 */
package com.zalranex.numjiandang.units;

import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Message;
import android.widget.ImageView;

import com.zalranex.numjiandang.activity.R;
import com.zalranex.numjiandang.entity.MessagePrivate;

public class RecordPlayUtil {
	/**
	 * Tied to the view and animation of the clip now playing; replaced on each start and cleared
	 * on stop.
	 */
	public static StopPlayHandler stopPlayHandler = null; 
	public static MediaPlayer mediaPlayer;
	public static String msgId;
	
	public static MediaPlayer getInstance() {
		return mediaPlayer;
	}
	
	/**
	 * 
	 * <p>Description: 播放录音<p>
	 * @param mPlayer
	 * @param imgMsg
	 * @param chatMsgEntity
	**/
	public static void startPlayRecord(MediaPlayer mPlayer,ImageView imgMsg,
			final MessagePrivate chatMsgEntity){
		final Message message = new Message();
		// Must come before the new background is set, so the previous clip's handler gets its
		// message while the old player is released.
		stopPlayRecord();
		// isSend 2 picks the right-side animation; any other value picks the left one.
		if (chatMsgEntity.getIsSend() == 2) {
			imgMsg.setBackgroundResource(R.anim.anim_chat_voiceplay_right);
		} else {
			imgMsg.setBackgroundResource(R.anim.anim_chat_voiceplay_left);
		}

		final AnimationDrawable mAnimationDrawable = (AnimationDrawable) imgMsg
				.getBackground();
		stopPlayHandler = new StopPlayHandler(imgMsg,
				mAnimationDrawable, chatMsgEntity.getIsSend());

		mAnimationDrawable.start();
		
		// The player is kept, and stopPlayRecord later releases it. With a null player the
		// animation still starts and runs until the next stop.
		mediaPlayer = mPlayer;
		
		if (mediaPlayer != null) {
			mediaPlayer.start();
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// Sends to whatever handler the static field holds when the clip ends.
				stopPlayHandler.sendMessage(message);
				
			}
		});
		}
	}
	
	/**
	 * 
	 * <p>Description: 停止播放录音<p>
	**/
	public static void stopPlayRecord(){
		// Releasing and nulling the player first means a repeated call skips the release.
		Message message = new Message();
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		
		if (stopPlayHandler != null) {
			stopPlayHandler.sendMessage(message);
			stopPlayHandler = null;
		}
	}
	
}
