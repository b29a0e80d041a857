/*
 * Builds a four-tab screen; each activity class takes the label at the same index in
 * R.array.tab_items_dangyuanxianfeng, which must hold at least four strings.
 */
package com.zalranex.numjiandang.act.dangyuanxianfeng;

import android.os.Bundle;

import com.zalranex.numjiandang.activity.ActivityTabBase;
import com.zalranex.numjiandang.activity.R;

public class ActivityDangYuanXianFengHome extends ActivityTabBase {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addTabs(R.array.tab_items_dangyuanxianfeng, Activityxianfengmofanxiu.class, ActivityWenMingjiandu.class,
				Activitydangjijiandu.class, ActivityQunZongJiaoYu.class);
	}
}
