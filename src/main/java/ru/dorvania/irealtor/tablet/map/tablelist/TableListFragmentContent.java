/*
 * Base for orientation-specific helpers that hold a BaseTableListFragment, receive its finished
 * root view and keep their sort controls in line with the fragment's current sort.
 */
package ru.dorvania.irealtor.tablet.map.tablelist;

import android.view.View;

/***
 * Class to decompose logic depending of orientation
 *
 */
public abstract class TableListFragmentContent {
	
	protected final BaseTableListFragment fragment;
	
	public TableListFragmentContent(BaseTableListFragment fragment) {
		this.fragment = fragment;
	}



	public abstract void onParentCreateViewFinished(View root);

	public abstract void prepareSortTabs();

}
