/*
 * Builds a two-tab screen: addTabs labels ActivityContactContact and ActivityContactMingzhupingce
 * with the first two entries of R.array.tab_items_contact, in that order.
 */
package com.zalranex.numjiandang.act.contact;

import android.os.Bundle;

import com.zalranex.numjiandang.activity.ActivityTabBase;
import com.zalranex.numjiandang.activity.R;

public class ActivityContactHome extends ActivityTabBase {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addTabs(R.array.tab_items_contact, ActivityContactContact.class, ActivityContactMingzhupingce.class);
	}
}
