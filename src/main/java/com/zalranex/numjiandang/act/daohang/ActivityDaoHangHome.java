/*
 * Builds a four-tab screen whose labels are read by index from R.array.tab_items_daohang;
 * reordering the classes without reordering the array mislabels the tabs.
 */
package com.zalranex.numjiandang.act.daohang;

import android.os.Bundle;

import com.zalranex.numjiandang.activity.ActivityTabBase;
import com.zalranex.numjiandang.activity.R;

public class ActivityDaoHangHome extends ActivityTabBase {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addTabs(R.array.tab_items_daohang, ActivityDaoHangzhengwu.class, ActivityDaoHangchuxing.class,
				ActivityDaoHangdinggou.class, ActivityDaoHangzixun.class);
	}
}
