/*
 * Persists and queries chat messages, recent-contact entries, friend requests and download records
 * through an afinal FinalDb opened on the database name DatabaseHelper uses. Each method builds a
 * SQL where clause by concatenating values passed through escape, mostly filtered by the user name
 * read afresh from SharePreferenceUtil on every call. Several update methods share a
 * find-then-write pattern: look up rows with the clause, save the entity when none match,
 * otherwise update all matching rows with that clause. Three list methods return their rows
 * reversed from the order findAllByWhere gives.
 */
package com.zalranex.numjiandang.db;

import android.content.Context;
import android.util.Log;

import com.zalranex.numjiandang.entity.FriendAsk;
import com.zalranex.numjiandang.entity.MessagePrivate;
import com.zalranex.numjiandang.entity.MessagePrivateContactproson;
import com.zalranex.numjiandang.entity.MessagePrivateContactproson2;
import com.zalranex.numjiandang.entity.RetMyDowmLoad;
import com.zalranex.numjiandang.units.SharePreferenceUtil;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalDb;

public class MessagePrivateDB {

	private Context mContext;
	private FinalDb finalDb;
	public MessagePrivateDB(Context mContext){
		this.mContext=mContext;
		finalDb = FinalDb.create(mContext,DatabaseHelper.DB_NAME);
		
	}

	//单引号转义，避免拼接的查询条件被值中的引号破坏
	private static String escape(Object value){
		// Doubles each single quote so a value stays one SQL string literal, e.g. it's becomes
		// it''s. A null value becomes the text null through String.valueOf, so it matches the word
		// null rather than SQL NULL.
		return String.valueOf(value).replace("'", "''");
	}

	public List<MessagePrivate> findAll(){
		List<MessagePrivate> list=new ArrayList<MessagePrivate>();
		SharePreferenceUtil sharePreferenceUtil=new SharePreferenceUtil(mContext);
		// Compares from_id with the stored member id, unlike the other queries, which compare
		// member_id with the stored user name.
		String strSQL="from_id ='"+escape(sharePreferenceUtil.getMemberId())+"'";
		list=finalDb.findAllByWhere(MessagePrivate.class,strSQL);
		return list;
	}
	public void updateRead(MessagePrivate messagePrivate){
		messagePrivate.setRead(true);
		// This sets the read flag on the caller's object before saving, so the caller sees the
		// change too. Only this message's row (by its id) is written.
		finalDb.update(messagePrivate);
	
	}
	public List<MessagePrivate> findAllMessagePrivate(String fromid){
		SharePreferenceUtil sharePreferenceUtil=new SharePreferenceUtil(mContext);
		String strSQL="from_id ='"+escape(fromid)+"'and member_id='"+escape(sharePreferenceUtil.getUserName())+"'";
		List<MessagePrivate> list=finalDb.findAllByWhere(MessagePrivate.class,strSQL);
	
		return list;
	}
	public List<MessagePrivateContactproson> findAllMessageRcentcotact(int zhibu){
		SharePreferenceUtil sharePreferenceUtil=new SharePreferenceUtil(mContext);
		// zhibu is an int and goes in unquoted; rows whose msg_type is '-10' are left out here and
		// are read by findAllMessageRcentcotactLingShi instead.
		String strSQL="member_id='"+escape(sharePreferenceUtil.getUserName())+"' and msg_type!='-10' and myzhibu="+zhibu;
		List<MessagePrivateContactproson> list =finalDb.findAllByWhere(MessagePrivateContactproson.class,strSQL);
		List<MessagePrivateContactproson> list2 =new ArrayList<MessagePrivateContactproson>();
		// Copies back to front, so rows [A, B, C] from the query come back as [C, B, A].
		for(int i=list.size()-1;i>=0;i--){	
			 list2.add(list.get(i));
		}
		return list2;
	}
	public List<MessagePrivateContactproson2> findAllMessageRcentcotactLingShi(){
		SharePreferenceUtil sharePreferenceUtil=new SharePreferenceUtil(mContext);
		// Only rows with msg_type '-10', mapped to the second contact class and reversed the same
		// way.
		String strSQL="member_id='"+escape(sharePreferenceUtil.getUserName())+"' and msg_type='-10'";
		List<MessagePrivateContactproson2> list =finalDb.findAllByWhere(MessagePrivateContactproson2.class,strSQL);
		List<MessagePrivateContactproson2> list2 =new ArrayList<MessagePrivateContactproson2>();
		for(int i=list.size()-1;i>=0;i--){	
			 list2.add(list.get(i));
		}
		return list2;
	}
	public int isFindMessagePrivate(String fromid) {
		SharePreferenceUtil sharePreferenceUtil=new SharePreferenceUtil(mContext);
		String strSQL="from_id ='"+escape(fromid)+"'and member_id='"+escape(sharePreferenceUtil.getUserName())+"'";
		// Loads every matching row only to count them; the where clause is the same as in
		// findAllMessagePrivate.
		List<MessagePrivate> list=finalDb.findAllByWhere(MessagePrivate.class,strSQL);
		int num=list.size();
		Log.e("nummessage:ssss", num+"");
		
		return num;
		
	}


	public void save(MessagePrivate messagePrivate){
		finalDb.save(messagePrivate);
		
	}
	public void updateRecentContact(MessagePrivateContactproson messagePrivateContactproson){
		// The key is the entity's own from_id and member_id, not the stored user name; if several
		// rows already share that pair, update writes the entity's values into all of them.
		String strSQL="from_id ='"+escape(messagePrivateContactproson.getFrom_id())+"'and member_id='"+escape(messagePrivateContactproson.getMember_id())+"'";
		List<MessagePrivateContactproson> list1=finalDb.findAllByWhere(MessagePrivateContactproson.class,strSQL);
		if(list1.size()<=0){
			Log.e("sssssssssssss", "yunx");
		finalDb.save(messagePrivateContactproson);
		}else{
				Log.e("sssssssssssss", "update");
				finalDb.update(messagePrivateContactproson,strSQL);
		}
		
	}
	public void updateRecentContactonce(MessagePrivateContactproson messagePrivateContactproson){
		String strSQL="from_id ='"+escape(messagePrivateContactproson.getFrom_id())+"'and member_id='"+escape(messagePrivateContactproson.getMember_id())+"'";
		List<MessagePrivateContactproson> list1=finalDb.findAllByWhere(MessagePrivateContactproson.class,strSQL);
		// Same upsert as updateRecentContact, except that nothing is logged when it inserts.
		if(list1.size()<=0){
		finalDb.save(messagePrivateContactproson);
		}else{
				Log.e("sssssssssssss", "update");
				finalDb.update(messagePrivateContactproson,strSQL);
		}
		
	}
	public void updateRecentContact2(MessagePrivateContactproson2 messagePrivateContactproson){
		String strSQL="from_id ='"+escape(messagePrivateContactproson.getFrom_id())+"'and member_id='"+escape(messagePrivateContactproson.getMember_id())+"'";
		List<MessagePrivateContactproson2> list1=finalDb.findAllByWhere(MessagePrivateContactproson2.class,strSQL);
		if(list1.size()<=0){
			Log.e("sssssssssssss", "yunx");
		finalDb.save(messagePrivateContactproson);
		}else{
				Log.e("sssssssssssss", "update");
				finalDb.update(messagePrivateContactproson,strSQL);
		}
		
	}
	public boolean isNewMessage() {
		int num=0;
		SharePreferenceUtil sharePreferenceUtil=new SharePreferenceUtil(mContext);
		// True as soon as any recent-contact row of the current user has isRead = 0; all such rows
		// are loaded and counted.
		String strSQL="isRead= 0 and member_id='"+escape(sharePreferenceUtil.getUserName())+"'";
		List<MessagePrivateContactproson> list1=finalDb.findAllByWhere(MessagePrivateContactproson.class,strSQL);
		num=list1.size();
		if(num>0)
			return true;
		else
		   return false;
	}

	public void updateRecentContactOne(	MessagePrivateContactproson messagePrivateContactproson) {
		String strSQL="from_id ='"+escape(messagePrivateContactproson.getFrom_id())+"'and member_id='"+escape(messagePrivateContactproson.getMember_id())+"'";
		// The read flag is set on the caller's object first and then written to every row matching
		// the pair; nothing is inserted when no row matches.
		messagePrivateContactproson.setRead(true);
		finalDb.update(messagePrivateContactproson,strSQL);
	}

	public void updateFriendGuanxi(FriendAsk friendAsk) {
		
		// The lookup uses the stored user name rather than a field of friendAsk, plus its
		// friendName; the values saved or updated come from friendAsk itself.
		String strSQL="username ='"+escape(new SharePreferenceUtil(mContext).getUserName())+"'and friendName='"+escape(friendAsk.getFriendName())+"'";
		List<FriendAsk> list1=finalDb.findAllByWhere(FriendAsk.class,strSQL);
		if(list1.size()<=0){
			Log.e("sssssssssssss", "yunx");
		finalDb.save(friendAsk);
		}else{
				Log.e("sssssssssssss", "update");
				finalDb.update(friendAsk,strSQL);
		}
		
		
	}

	public List<FriendAsk> listFriendAsk() {
		String strSQL="username ='"+escape(new SharePreferenceUtil(mContext).getUserName())+"'";
		List<FriendAsk> list =finalDb.findAllByWhere(FriendAsk.class,strSQL);
		// The if guards only the log line, so an empty result skips get(0) and still reaches the
		// reversal below.
		if(!list.isEmpty())
		 Log.e("friendAsk",list.get(0).getAvatar() + "");
		 
			List<FriendAsk> list2 =new ArrayList<FriendAsk>();
			for(int i=list.size()-1;i>=0;i--){	
				 list2.add(list.get(i));
			}
		return list2;
	}

	public void updateRecentContactFriendTongYI(MessagePrivateContactproson messagePrivateContactproson) {
		// Keyed on member_id and msg_type without from_id, so an entry of a type already present
		// overwrites that type's rows whatever their sender.
		String strSQL="member_id ='"+escape(messagePrivateContactproson.getMember_id())+"'"+"and msg_type='"+escape(messagePrivateContactproson.getMsg_type())+"'";
		List<MessagePrivateContactproson> list1=finalDb.findAllByWhere(MessagePrivateContactproson.class,strSQL);
		if(list1.size()<=0){
			Log.e("sssssssssssss", "yunx");
		finalDb.save(messagePrivateContactproson);
		}else{
			Log.e("sssssssssssss", "update");
			finalDb.update(messagePrivateContactproson,strSQL);
		}
		
	}

	/**
	 * Java picks this overload for arguments typed as the contact class and del(Object) for
	 * anything else; both delete through FinalDb the same way.
	 */
	public void del(MessagePrivateContactproson entity) {
		finalDb.delete(entity);
		
	}

	public void addMyDowmLoad(RetMyDowmLoad retMyDowmLoad) {
		String strSQL="username ='"+escape(new SharePreferenceUtil(mContext).getUserName())+"' and fireName='"+escape(retMyDowmLoad.getFireName())+"'";
		List<RetMyDowmLoad> list=finalDb.findAllByWhere(RetMyDowmLoad.class,strSQL);
		// Insert-only: a download already recorded for this user and fireName is left as it is,
		// with no update.
		if(list.size()<=0){
			Log.e("retMyDowmLoad", "yunx");
			finalDb.save(retMyDowmLoad);
		}
	}

	public List<RetMyDowmLoad> retMyDowmLoads() {
		String strSQL="username ='"+escape(new SharePreferenceUtil(mContext).getUserName())+"'";
		// Returned in query order, not reversed.
		List<RetMyDowmLoad> list=finalDb.findAllByWhere(RetMyDowmLoad.class,strSQL);
		
		return list;
	}

	public void del(Object entity) {
		finalDb.delete(entity);
	}
	
}
