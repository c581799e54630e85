/*
 * Two constants selecting normal or HD for a device's stream.
 */
package com.zennolor.talveno.client.yinxin;

/**
 * 设备音视频流模式
 * 
 * 
 */
enum HdState {
	SET_TO_NORMAL, SET_TO_HD
}
