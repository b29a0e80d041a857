/*
 * Builds a two-tab screen over ActivityZhiBuRec and ActivityLingShiZhiBuContact, first setting the
 * static flag ActivityZhiBuRec.isLingShi to true.
 */
package com.zalranex.numjiandang.act.lingshizhibu;

import android.os.Bundle;

import com.zalranex.numjiandang.act.wodezhibu.ActivityZhiBuRec;
import com.zalranex.numjiandang.activity.ActivityTabBase;
import com.zalranex.numjiandang.activity.R;

public class ActivityLingShiZhiBuHome extends ActivityTabBase {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before addTabs creates the tab contents; being static, the value stays true for
		// later screens until some code sets it again.
		ActivityZhiBuRec.isLingShi = true;
		addTabs(R.array.tab_items_zhibu, ActivityZhiBuRec.class, ActivityLingShiZhiBuContact.class);
	}
}
