/*
 * Builds a four-tab screen whose labels come by index from R.array.tab_items_dangxun; the first
 * class listed becomes the first tab, so the array order must match.
 */
package com.zalranex.numjiandang.act.dangxun;

import android.os.Bundle;

import com.zalranex.numjiandang.activity.ActivityTabBase;
import com.zalranex.numjiandang.activity.R;

public class ActivityDangxunHome extends ActivityTabBase {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addTabs(R.array.tab_items_dangxun, ActivityDangxunNew.class, ActivityDangxunTongZhi.class,
				ActivityDangxunWenjian.class, ActivityDangxunGongZuo.class);
	}
}
