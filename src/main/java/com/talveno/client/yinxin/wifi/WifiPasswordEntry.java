/*
 * Page for typing a network's password. It reuses the base layout, hides the status, speed and IP
 * rows, and offers two buttons whose text and listener share an index: 0 saves, 1 cancels.
 */
package com.talveno.client.yinxin.wifi;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.zennolor.talveno.client.yinxin.R;

public class WifiPasswordEntry extends WifiEntryBase 
{
    //填写密码页面的视图
	View.OnClickListener[] buttonListeners;
	ChangingAwareEditText passwordEdit;
	private View.OnClickListener saveListener = new SaveClickListener(this);
    
	public WifiPasswordEntry(WifiHostActivity activity, WifiManager wifiManager, ScanResult scanResult) 
	{
		super(activity, wifiManager, scanResult);
        // saveListener is already set here because subclass field initializers run after super()
        // returns, so the array holds both listeners.
        buttonListeners = new View.OnClickListener[] {saveListener, cancelListener};
        view.findViewById(R.id.Status).setVisibility(View.GONE);
        view.findViewById(R.id.Speed).setVisibility(View.GONE);
        view.findViewById(R.id.IPAddress).setVisibility(View.GONE);
        passwordEdit = (ChangingAwareEditText)view.findViewById(R.id.Password_EditText);
        ((TextView)view.findViewById(R.id.Password_TextView)).setText(R.string.please_type_passphrase);
        passwordEdit.setHint(R.string.wifi_password_unchanged);
	}

	@Override
	public int getButtonCount() {
		return 2;  //填写密码页面默认显示2个按钮
	}

	@Override
	public CharSequence getTitle() {
		// Uses the scan result's raw SSID field rather than the ssid the base class derived from
		// it.
		return scanResult.SSID;
	}

	@Override
	public CharSequence getButtonText(int index) 
	{
		String action = null;
		switch (index) 
		{
        case 0:
            action = host.getString(R.string.wifi_save_config);
            break;
        case 1:
        action = getCancelText();
		break;	        
        }
        // Any index other than 0 or 1 returns null.
        return action;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		return false;
	}

	@Override
	public View.OnClickListener getButtonListener(int i) {
		// i must be 0 or 1, the range getButtonCount reports.
		return buttonListeners[i];
	}
}
