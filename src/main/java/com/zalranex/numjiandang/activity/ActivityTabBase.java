/*
 * Base for the section home screens: each tab shows one activity, started through an Intent by the
 * TabHost. Subclasses call addTabs or addTab after super.onCreate, which has set the tab layout
 * and registered this class as the tab-change listener. onTabChanged recolours every tab label so
 * only the current tab uses the checked colour.
 */
package com.zalranex.numjiandang.activity;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

/**
 * 各栏目首页：每个列表页面作为一个标签
 */
public class ActivityTabBase extends TabActivity implements TabHost.OnTabChangeListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// activity_tab must contain the TabHost that TabActivity's getTabHost looks up.
		setContentView(R.layout.activity_tab);
		getTabHost().setOnTabChangedListener(this);
	}

	/**
	 * Label i goes with screen i; if the array is shorter than screens this throws
	 * ArrayIndexOutOfBoundsException, while extra labels are ignored.
	 */
	public void addTabs(int names, Class<?>... screens) {
		String[] labels = getResources().getStringArray(names);
		for (int i = 0; i < screens.length; i++) {
			addTab(labels[i], screens[i]);
		}
	}

	public void addTab(String name, Class<?> screen) {
		View tab = getLayoutInflater().inflate(R.layout.item_tab_home, null);
		((TextView) tab.findViewById(R.id.itemtab_txt_name)).setText(name);
		// The label also serves as the tab tag.
		getTabHost().addTab(getTabHost().newTabSpec(name).setIndicator(tab).setContent(new Intent(this, screen)));
		// Called by hand so the newly added indicator gets its colour at once; the tag passed is
		// not used by onTabChanged.
		onTabChanged(name);
	}

	@Override
	public void onTabChanged(String tabId) {
		TabWidget tabs = getTabWidget();
		for (int i = 0; i < tabs.getTabCount(); i++) {
			((TextView) tabs.getChildTabViewAt(i).findViewById(R.id.itemtab_txt_name)).setTextColor(getResources()
					.getColor(i == getTabHost().getCurrentTab() ? R.color.home_tab_txt_checked : R.color.home_tab_txt));
		}
	}
}
