package com.zennolor.talveno.client.yinxin;

//用于  通过监听仪搜索wifi
class SearchByDevResult {
	/**
	 * 网络的BSSID String
	 */
	String bssid;
	/**
	 * 网络的SSID String
	 */
	String ssid;
	/**
	 * Returned as the "channel" extra by SearchByDevItemClickListener.
	 */
	int channel;
	/**
	 * 验证信息(用于描述网络的加密协议之类的东西)
	 */
	int capabilities;
}
