/*
 * Shows the Wi-Fi networks returned by one scan-results read in a list under a title bar. Tapping
 * a row wraps that ScanResult in a WifiPasswordEntry and passes it to showContent. showContent
 * builds a vertical page from the content's view and buttons and swaps it into the list's place.
 * Context-menu events are then forwarded to that content, and the back button finishes the
 * activity.
 */
package com.talveno.client.yinxin.wifi;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zennolor.talveno.client.yinxin.R;

import java.util.List;

/**
 * The phone's Wi-Fi settings: a list of the scanned networks; a row opens its password page in
 * place of the list.
 */
public class WifiHostActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
	private WifiManager wifiManager;
	/**
	 * A snapshot taken once in onCreate. Both the adapter and onItemClick index into this same
	 * list, so row positions match.
	 */
	private List<ScanResult> scanResults;
	private ListView wifiList;
	private TextView titleView;
	/**
	 * Null until showContent first runs; the context-menu callbacks dereference it.
	 */
	private WifiPageContent content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.wifi_search);

		View backButton = findViewById(R.id.btn1);
		backButton.setBackgroundResource(R.drawable.button_back_selector);
		backButton.setOnClickListener(this);
		// INVISIBLE rather than GONE, so the title bar keeps its layout.
		findViewById(R.id.btn2).setVisibility(View.INVISIBLE);
		titleView = (TextView) findViewById(R.id.title);
		titleView.setText(R.string.wifi_settings);

		wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		scanResults = wifiManager.getScanResults();
		wifiList = (ListView) findViewById(R.id.wifis_list);
		wifiList.setAdapter(new ArrayAdapter<ScanResult>(this, R.layout.wifi_item, R.id.text_ssid, scanResults) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// super.getView recycles convertView and fills text_ssid with ScanResult.toString;
				// the next lines overwrite it.
				View row = super.getView(position, convertView, parent);
				ScanResult wifi = getItem(position);
				((TextView) row.findViewById(R.id.text_ssid)).setText(wifi.SSID);
				((TextView) row.findViewById(R.id.text_other)).setText(String.format("%s  %d", wifi.BSSID, wifi.level));
				return row;
			}
		});
		wifiList.setOnItemClickListener(this);
	}

	/**
	 * The back button is the only view registered with this listener, so any click here finishes.
	 */
	public void onClick(View v) {
		finish();
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position maps straight into scanResults, because the list has no header rows.
		showContent(new WifiPasswordEntry(this, wifiManager, scanResults.get(position)));
	}

	/** Puts the page's view and its buttons where the list was, under the page's title. */
	public void showContent(WifiPageContent content) {
		this.content = content;
		titleView.setText(content.getTitle());
		LinearLayout page = new LinearLayout(this);
		page.setOrientation(LinearLayout.VERTICAL);
		page.addView(content.getView());
		for (int i = 0; i < content.getButtonCount(); i++) {
			Button button = new Button(this);
			button.setText(content.getButtonText(i));
			button.setOnClickListener(content.getButtonListener(i));
			page.addView(button);
		}
		// The page goes in at the list's index and reuses its layout params, so it takes the same
		// slot among its siblings.
		ViewGroup parent = (ViewGroup) wifiList.getParent();
		int index = parent.indexOfChild(wifiList);
		parent.removeView(wifiList);
		parent.addView(page, index, wifiList.getLayoutParams());
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		content.onCreateContextMenu(menu, v, menuInfo);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		return content.onContextItemSelected(item);
	}
}
