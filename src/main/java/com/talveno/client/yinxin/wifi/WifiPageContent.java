/*
 * The contract a page meets for WifiHostActivity: getButtonCount bounds the indexes given to
 * getButtonText and getButtonListener, and the host forwards context-menu events here.
 */
package com.talveno.client.yinxin.wifi;

import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;

/** A page WifiHostActivity shows: a title, a view and a row of buttons. */
public interface WifiPageContent {
	View getView();

	int getButtonCount();

	CharSequence getTitle();

	CharSequence getButtonText(int index);

	void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo);

	boolean onContextItemSelected(MenuItem item);

	View.OnClickListener getButtonListener(int index);
}
