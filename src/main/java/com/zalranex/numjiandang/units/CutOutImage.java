/*
 * Shows a drop-down menu of twelve category labels under a given view, and records the tapped
 * label in Contacts.TYPE. Each showPopupWindow call inflates R.layout.menu_list and wires every
 * entry to the one shared click listener. It also overwrites the static context, text views and
 * popup, so only the most recently shown popup is tracked. A tap first dismisses that popup, then
 * stores the label. showPopupWindow must have run before any tap, because the listener dismisses
 * mPopupWindow without a null check.
 */
package com.zalranex.numjiandang.units;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalranex.numjiandang.activity.R;

public class CutOutImage {

	private static Context mContext;
	private static PopupWindow mPopupWindow;
	private static TextView tv_type, tv_type1;
	private static TextView tv_type2, tv_type3;
	private static TextView tv_type4, tv_type5;
	private static TextView tv_type6, tv_type7;
	private static TextView tv_type8, tv_type9;
	private static TextView tv_type10, tv_type11;

	/**
	 * Maps the twelve entry ids to fixed labels, for example a tap on tv_menu6 sets Contacts.TYPE
	 * to "市场信息"; an id outside the switch dismisses the popup and leaves Contacts.TYPE unchanged.
	 */
	private static View.OnClickListener mClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Dismisses the popup stored by the latest showPopupWindow call, which is the one
			// whose entries carry this listener.
			mPopupWindow.dismiss();
			switch (v.getId()) {
			case R.id.tv_menu1:
				Contacts.TYPE = "政治理论知识";
				break;
			case R.id.tv_menu2:
				Contacts.TYPE = "政策法规";
				break;
			case R.id.tv_menu3:
				Contacts.TYPE = "市场经济知识";
				break;
			case R.id.tv_menu4:
				Contacts.TYPE = "农村经营管理";
				break;
			case R.id.tv_menu5:
				Contacts.TYPE = "农村先进适用技术";
				break;
			case R.id.tv_menu6:
				Contacts.TYPE = "市场信息";
				break;
			case R.id.tv_menu7:
				Contacts.TYPE = "科普知识";
				break;
			case R.id.tv_menu8:
				Contacts.TYPE = "农村卫生";
				break;
			case R.id.tv_menu9:
				Contacts.TYPE = "计划生育";
				break;
			case R.id.tv_menu10:
				Contacts.TYPE = "文化体育";
				break;
			case R.id.tv_menu11:
				Contacts.TYPE = "典型经验";
				break;
			case R.id.tv_menu12:
				Contacts.TYPE = "其他";
				break;

			default:
				break;
			}
		}
	};

	public static PopupWindow showPopupWindow(Context context,
			View attachedToWindow) {
		mContext = context;
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent, so the size of the menu comes from the WRAP_CONTENT values
		// given to the PopupWindow below.
		View popView = inflater.inflate(R.layout.menu_list, null, false);

		// The id numbers run one ahead of the field suffixes: tv_menu1 goes to tv_type, tv_menu2
		// to tv_type1, up to tv_menu12 to tv_type11.
		tv_type = (TextView) popView.findViewById(R.id.tv_menu1);
		tv_type.setOnClickListener(mClickListener);
		tv_type1 = (TextView) popView.findViewById(R.id.tv_menu2);
		tv_type1.setOnClickListener(mClickListener);
		tv_type2 = (TextView) popView.findViewById(R.id.tv_menu3);
		tv_type2.setOnClickListener(mClickListener);
		tv_type3 = (TextView) popView.findViewById(R.id.tv_menu4);
		tv_type3.setOnClickListener(mClickListener);
		tv_type4 = (TextView) popView.findViewById(R.id.tv_menu5);
		tv_type4.setOnClickListener(mClickListener);
		tv_type5 = (TextView) popView.findViewById(R.id.tv_menu6);
		tv_type5.setOnClickListener(mClickListener);
		tv_type6 = (TextView) popView.findViewById(R.id.tv_menu7);
		tv_type6.setOnClickListener(mClickListener);
		tv_type7 = (TextView) popView.findViewById(R.id.tv_menu8);
		tv_type7.setOnClickListener(mClickListener);
		tv_type8 = (TextView) popView.findViewById(R.id.tv_menu9);
		tv_type8.setOnClickListener(mClickListener);
		tv_type9 = (TextView) popView.findViewById(R.id.tv_menu10);
		tv_type9.setOnClickListener(mClickListener);
		tv_type10 = (TextView) popView.findViewById(R.id.tv_menu11);
		tv_type10.setOnClickListener(mClickListener);
		tv_type11 = (TextView) popView.findViewById(R.id.tv_menu12);
		tv_type11.setOnClickListener(mClickListener);

		// The final true makes the popup focusable, so it takes key events such as back while
		// shown.
		mPopupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// An empty background is set together with setOutsideTouchable so that touches outside the
		// menu dismiss it; on older platform versions a popup without a background does not react
		// to them.
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopupWindow.setOutsideTouchable(true);
		// Offsets of 0 and 0 place the menu right below the anchor, aligned with its left edge.
		mPopupWindow.showAsDropDown(attachedToWindow, 0, 0);

		// Returned so the caller can dismiss the menu itself, for example when the anchor's screen
		// closes.
		return mPopupWindow;

	}
}
