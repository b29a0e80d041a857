/*
 * Resets the static ActivityZhiBuContact.tel to 0, then builds three tabs labelled from
 * R.array.tab_items_zhibu, which needs at least three entries.
 */
package com.zalranex.numjiandang.act.wodezhibu;

import android.os.Bundle;

import com.zalranex.numjiandang.activity.ActivityTabBase;
import com.zalranex.numjiandang.activity.R;

public class ActivityZhiBuHome extends ActivityTabBase {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityZhiBuContact.tel = 0;
		addTabs(R.array.tab_items_zhibu, ActivityZhiBuRec.class, ActivityZhiBuContact.class,
				ActivityZhiBuMingzhupingce.class);
	}
}
