/*
 * Detail screen that ignores the requested layout, loads activity_activity_yuan_chen_zi_yuan
 * instead, then gives its plan_ views the itemtab_ ids.
 */
package com.zalranex.numjiandang.act.yuanchengjiaoyu;

import com.zalranex.numjiandang.activity.ActivityListContentBase;
import com.zalranex.numjiandang.activity.R;

/**
 * 教学培训计划详情：默认详情布局的 plan_ 版本
 */
public class ActivityListContentJiaoYuPlan extends ActivityListContentBase {

	@Override
	public void setContentView(int layout) {
		super.setContentView(R.layout.activity_activity_yuan_chen_zi_yuan);
		// Renaming right after inflating lets later findViewById calls with the itemtab_ ids find
		// these views; each plan_ id must exist in the layout or findViewById returns null and
		// setId throws.
		findViewById(R.id.plan_itemtab_txt_tit).setId(R.id.itemtab_txt_tit);
		findViewById(R.id.plan_itemtab_txt_time).setId(R.id.itemtab_txt_time);
		findViewById(R.id.plan_itemtab_txt_content).setId(R.id.itemtab_txt_content);
		findViewById(R.id.plan_itemtab_txt_filename).setId(R.id.itemtab_txt_filename);
	}
}
