package com.zennolor.talveno.client.yinxin;

import android.widget.CompoundButton;

	/**
	 * 显示密码的OnCheckedChangeListener
	 */
	class ShowPasswordConfirmListener implements CompoundButton.OnCheckedChangeListener {
		final ChangeDeviceInfoActivity activity;
		ShowPasswordConfirmListener(ChangeDeviceInfoActivity activity){
			this.activity = activity;
		}
		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			if(isChecked == false ){
				// Same as ShowPasswordListener, but for newPwdEdit. 129 shows the text masked and
				// 144 shows it visible.
				activity.newPwdEdit.setInputType(129);
			}else{
				activity.newPwdEdit.setInputType(144);
			}
		}
	}
