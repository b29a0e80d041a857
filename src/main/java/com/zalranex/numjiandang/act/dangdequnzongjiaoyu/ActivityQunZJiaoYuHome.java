/*
 * Builds a four-tab screen; addTabs pairs each activity class with the string at the same index in
 * R.array.tab_items_dangdequnzongjiaoyu, so that array needs at least four entries.
 */
package com.zalranex.numjiandang.act.dangdequnzongjiaoyu;

import android.os.Bundle;

import com.zalranex.numjiandang.activity.ActivityTabBase;
import com.zalranex.numjiandang.activity.R;

public class ActivityQunZJiaoYuHome extends ActivityTabBase {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addTabs(R.array.tab_items_dangdequnzongjiaoyu, ActivityDangQunSiFengList.class, ActivityQunZongLiYi.class,
				ActivityHuoDongFengCai.class, ActivityDangzhengqiuYiJian.class);
	}
}
