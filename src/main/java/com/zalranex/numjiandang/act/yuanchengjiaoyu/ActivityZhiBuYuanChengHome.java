/*
 * Builds three tabs labelled by index from R.array.tab_items_yuanchengjiaoyu, then appends a
 * fourth tab for ActivityMeetingList with a literal label.
 */
package com.zalranex.numjiandang.act.yuanchengjiaoyu;

import android.os.Bundle;

import com.zalranex.numjiandang.act.xinhuifeng.ActivityMeetingList;
import com.zalranex.numjiandang.activity.ActivityTabBase;
import com.zalranex.numjiandang.activity.R;

public class ActivityZhiBuYuanChengHome extends ActivityTabBase {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addTabs(R.array.tab_items_yuanchengjiaoyu, ActivityYuanChengPlan.class, ActivityZhiBuYuanChengJiaoYu.class,
				ActivityXuQiu.class);
		// Added separately because its label is a fixed string, not an array entry; it becomes the
		// last tab.
		addTab("新会风", ActivityMeetingList.class);
	}
}
