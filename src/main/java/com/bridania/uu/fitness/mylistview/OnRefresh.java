/*
 * Callback that MyListView calls after the header settles at full height and enters REFRESHING.
 */
package com.bridania.uu.fitness.mylistview;

/***
 * 监听
 */
public interface OnRefresh {
	abstract public void OnRefreshListen();
}
