/*
 * Callback taking a SlipButton and its new boolean check state.
 */
package com.zennolor.talveno.client.yinxin;

public interface SlipButtonListener {
	void onSwitchChanged(SlipButton sb, boolean checkState);
}
