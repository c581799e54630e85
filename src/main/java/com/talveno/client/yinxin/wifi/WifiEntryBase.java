/*
 * Base for a Wi-Fi network page: it inflates the base_content layout for one ScanResult, fills in
 * signal strength and security, and wires the show-password check box. Subclasses reuse view, host
 * and the listeners. openPasswordPage replaces the host's content with a WifiPasswordEntry for the
 * same network.
 */
package com.talveno.client.yinxin.wifi;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.text.InputType;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.zennolor.talveno.client.yinxin.R;

public abstract class WifiEntryBase implements CompoundButton.OnCheckedChangeListener, WifiPageContent{

	protected final String ssid;
	protected final boolean ssidEmpty;
	protected final WifiManager wifiManager;
	protected View view;
	protected final WifiHostActivity host;
	protected int numOpenNetworksKept;
	protected final ScanResult scanResult;
    /**
     * These initializers pass this before the constructor body runs; that works because the
     * listeners read the entry only when clicked.
     */
    protected View.OnClickListener cancelListener = new CancelClickListener(this);
	public View.OnClickListener detailListener = new DetailClickListener(this);
    
    private static final int[] signalStringIds = new int[] {
        R.string.wifi_signal_0,
        R.string.wifi_signal_1,
        R.string.wifi_signal_2,
        R.string.wifi_signal_3,
        };

	public WifiEntryBase(final WifiHostActivity activity, WifiManager wifiManager, ScanResult scanResult) 
	{
        this.wifiManager = wifiManager;
        host = activity;
        this.scanResult = scanResult;
        ssid = WifiUtil.ScanResultHelper.getSsid(scanResult);
        ssidEmpty = WifiUtil.ScanResultHelper.isEmpty(this.ssid);
        // calculateSignalLevel maps the scan level onto 0..3 for four levels, which index
        // signalStringIds directly; the strongest signal gets level 3 and the last string.
        view = View.inflate(host, R.layout.base_content, null);
        ((TextView)view.findViewById(R.id.SignalStrength_TextView)).setText(signalStringIds[WifiManager.calculateSignalLevel(
                        scanResult.level, signalStringIds.length)]);
        String security = WifiUtil.ScanResultHelper.getSecurity(scanResult);
        // An empty security string from the scan result is shown with the open-network label.
        if (WifiUtil.ScanResultHelper.isEmpty(security))
        	security = activity.getString(R.string.wifi_security_open);
        ((TextView)view.findViewById(R.id.Security_TextView)).setText(security);
               
        
        ((CheckBox)view.findViewById(R.id.ShowPassword_CheckBox)).setOnCheckedChangeListener(this);
    	
    	// Uses 10 when the secure setting is missing; SaveClickListener later passes this value to
    	// WifiUtil.connectToNetwork.
    	numOpenNetworksKept = Settings.Secure.getInt(activity.getContentResolver(), Settings.Secure.WIFI_NUM_OPEN_NETWORKS_KEPT, 10);
	}
	
	protected String getCancelText()
	{
		return host.getString(R.string.cancel);
	}

	@Override
	public View getView() {
		return view;
	}

	public void openPasswordPage()
	{
		WifiPasswordEntry password = new WifiPasswordEntry(host, wifiManager, scanResult);
		host.showContent(password);
	}
	
	/**
	 * Checked combines TYPE_CLASS_TEXT with the visible-password variation and shows the text
	 * plainly; unchecked uses the password variation and masks it.
	 */
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		EditText text = (EditText)view.findViewById(R.id.Password_EditText);
		int type = InputType.TYPE_CLASS_TEXT;
		if (isChecked)
			type = type | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
		else
			type = type | InputType.TYPE_TEXT_VARIATION_PASSWORD;
		text.setInputType(type);
	}
}
