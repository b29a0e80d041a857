/*
 * Reads and writes a fixed set of string values in one named store opened through SharePrefHelper,
 * one value per key constant. Each getter and setter pair passes its own key to getSharePre or
 * setSharePre and adds no checking or conversion. So what a getter returns for a key that was
 * never set is whatever SharePrefHelper gives back. Every instance opens the same store name, so
 * separate instances see the same values, including those created per call in the popups below.
 */
package com.zalranex.numjiandang.units;

import android.content.Context;

import com.zalranex.numjiandang.db.SharePrefHelper;

public class SharePreferenceUtil {
	/**
	 * Name of the store passed to SharePrefHelper; values written under one name can't be read
	 * back under another.
	 */
	private final String SHARE_NAME = "SHARE_LECHUANG";
	/**
	 * The key strings, not the field names, are what get persisted; for example KEY_U_ID stores
	 * under "SCHOOL_ID". Changing a string leaves values saved under the old one unreachable.
	 */
	private final String KEY_USERNAME = "UserName";
	private final String KEY_USERPWD = "USRRPWD";
	private final String KEY_MEMBER_ID = "MEMBER_ID";
	private final String KEY_U_ID = "SCHOOL_ID";
	/**
	 * A separate key from KEY_U_ID, used only by getUid2 and setUid2, so the two ids never
	 * overwrite each other.
	 */
	private final String KEY_U_ID2 = "SCHOOL_ID2";
	private final String KEY_DEPARTMENT_ID = "DEAPRTMENT_ID";
	private final String KEY_QUNLIAO = "LCkey";
	private final String KEY = "KEY";
	private final String SECRET = "SECRET";
	private final String KEY_LOG = "LOG";
	private final String KEY_LAT = "LAT";
	private final String KEY_LOGINQQ = "KEY_LOGINQQ";
	private final String KEY_NICKNAMEPOSTION = "NICKNAMEPOSTION";
	private final String KEY_NICKNAME = "KEY_NICKAME";
	private final String KEY_LINGSHICHENGYUAN = "KEY_LINGSHICHENGYUAN";
	/**
	 * Holds the role string that RecAddPopupwindow compares with "1", "4", "7" and "10" to decide
	 * whether to show its publish button.
	 */
	private final String KEY_ROLE = "KEY_ROLE";

	private SharePrefHelper shareHelper;

	public SharePreferenceUtil(Context context) {
		shareHelper = new SharePrefHelper(context, SHARE_NAME);
	}

	public String getNickName() {
		String nickname = shareHelper.getSharePre(KEY_NICKNAME);
		return nickname;
	}

	public void setNickName(String nickname) {
		shareHelper.setSharePre(KEY_NICKNAME, nickname);
	}

	public String getLoginQQ() {
		String loginqq = shareHelper.getSharePre(KEY_LOGINQQ);
		return loginqq;
	}

	public void setLoginQQ(String loginqq) {
		shareHelper.setSharePre(KEY_LOGINQQ, loginqq);
	}

	public String getNickNamePostion() {
		String nickNamePosition = shareHelper.getSharePre(KEY_NICKNAMEPOSTION);
		return nickNamePosition;

	}

	/**
	 * Writes the same key that getNickNamePostion reads.
	 */
	public void setNickNamePostiony(String nickNamePosition) {
		shareHelper.setSharePre(KEY_NICKNAMEPOSTION, nickNamePosition);

	}

	public String getQunliao() {

		String qunliao = shareHelper.getSharePre(KEY_QUNLIAO);
		return qunliao;
	}

	public void setQunliao(String qunliao) {
		shareHelper.setSharePre(KEY_QUNLIAO, qunliao);
	}

	public String getMemberId() {

		String member_id = shareHelper.getSharePre(KEY_MEMBER_ID);
		return member_id;
	}

	public void setMemberId(String member_id) {
		shareHelper.setSharePre(KEY_MEMBER_ID, member_id);
	}

	/**
	 * Its value is sent as the "uid" parameter when CommentPopupwindow posts a comment.
	 */
	public String getUId() {

		String uId = shareHelper.getSharePre(KEY_U_ID);
		return uId;
	}

	public void setDepartment(String department) {
		shareHelper.setSharePre(KEY_DEPARTMENT_ID, department);
	}

	public String getDepartment() {

		String department = shareHelper.getSharePre(KEY_DEPARTMENT_ID);
		return department;
	}

	public void setUId(String uId) {
		shareHelper.setSharePre(KEY_U_ID, uId);
	}

	public String getUserPWD() {
		String pwd = shareHelper.getSharePre(KEY_USERPWD);
		return pwd;
	}

	public void setUserPWD(String pwd) {
		shareHelper.setSharePre(KEY_USERPWD, pwd);
	}

	public String getLat() {
		String lat = shareHelper.getSharePre(KEY_LAT);
		return lat;
	}

	public void setLat(String lat) {
		shareHelper.setSharePre(KEY_LAT, lat);
	}

	public String getLOG() {
		String log = shareHelper.getSharePre(KEY_LOG);
		return log;
	}

	public void setLOG(String log) {
		shareHelper.setSharePre(KEY_LOG, log);
	}

	/**
	 * CommentPopupwindow reads this and getNickName to fill in the comment it appends locally
	 * after a post succeeds.
	 */
	public String getUserName() {
		String userName = shareHelper.getSharePre(KEY_USERNAME);
		return userName;
	}

	public void setUserName(String userName) {
		shareHelper.setSharePre(KEY_USERNAME, userName);
	}

	public String getKEY() {
		String key = shareHelper.getSharePre(KEY);
		return key;
	}

	public void setKEY(String key) {
		shareHelper.setSharePre(KEY, key);
	}

	public String getSECRET() {
		return shareHelper.getSharePre(SECRET);
	}

	public void setSECRET(String secret) {
		shareHelper.setSharePre(SECRET, secret);
	}

	public String getUid2() {

		String uId = shareHelper.getSharePre(KEY_U_ID2);
		return uId;
	}

	public void setUid2(String uId) {
		shareHelper.setSharePre(KEY_U_ID2, uId);
	}

	public String getKEY_LINGSHICHENGYUAN() {

		String lingShiChengYuan = shareHelper.getSharePre(KEY_LINGSHICHENGYUAN);
		return lingShiChengYuan;
	}

	public void setKEY_LINGSHICHENGYUAN(String lingShiChengYuan) {
		shareHelper.setSharePre(KEY_LINGSHICHENGYUAN, lingShiChengYuan);

	}

	public String getKEY_ROLE() {

		String role = shareHelper.getSharePre(KEY_ROLE);
		return role;
	}

	public void setKEY_ROLE(String role) {
		shareHelper.setSharePre(KEY_ROLE, role);

	}

}
