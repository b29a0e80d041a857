/*
 * Builds, but does not show, a focusable popup menu whose buttons each start an activity from the
 * given context: user search, choosing users for a group chat, and publishing a notice. The
 * publish button is made visible only when the stored role is "1", "4", "7" or "10". For other
 * roles its visibility stays as the layout sets it.
 */
package com.zalranex.numjiandang.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.zalranex.numjiandang.act.dangxun.ActivityPublishTongZhi;
import com.zalranex.numjiandang.act.wodezhibu.ActivityQunLiaoChooseUser;
import com.zalranex.numjiandang.activity.ActivitySearchUser;
import com.zalranex.numjiandang.activity.R;
import com.zalranex.numjiandang.units.SharePreferenceUtil;

public class RecAddPopupwindow{

	private Context mContext;

	public RecAddPopupwindow(Context context) {
		this.mContext = context;
	}
	/*弹出添加菜单*/
	public PopupWindow markPopupwindow(){
		LayoutInflater inflater = LayoutInflater.from(mContext);
		final View v = inflater.inflate(R.layout.pop_recadd, null);
		final PopupWindow popupWindow = new PopupWindow(v, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,true);
		popupWindow.setFocusable(true);
		popupWindow.setTouchable(true);// 设置PopupWindow可触摸

		// A background is set so that touches outside can dismiss the popup.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
		
		v.findViewById(R.id.ButtonSearch).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,ActivitySearchUser.class);
				mContext.startActivity(intent);
			}
		});
		v.findViewById(R.id.ButtonSendQunLiao).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,ActivityQunLiaoChooseUser.class);
				mContext.startActivity(intent);
			}
		});
		String role = new SharePreferenceUtil(mContext).getKEY_ROLE();
		Log.e("role", role);
		/*仅这些角色可发布通知*/
		if("1".equals(role)||"4".equals(role)||"7".equals(role)||"10".equals(role)) {
			v.findViewById(R.id.ButtonSPublishzhitong).setVisibility(View.VISIBLE);
		}
		// The listener is attached whatever the role; it only fires if the button is visible and
		// can be tapped.
		v.findViewById(R.id.ButtonSPublishzhitong).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,ActivityPublishTongZhi.class);
				mContext.startActivity(intent);
			}
		});
		return popupWindow;
	}
	
	
	
}
