package com.zennolor.talveno.client.yinxin;

import android.widget.CompoundButton;

	/**
	 * 显示密码的OnCheckedChangeListener
	 */
	class ShowPasswordListener implements CompoundButton.OnCheckedChangeListener {
		final ChangeDeviceInfoActivity activity;
		ShowPasswordListener(ChangeDeviceInfoActivity activity){
			this.activity = activity;
		}
		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			if(isChecked == false ){
				// 129 is TYPE_CLASS_TEXT | TYPE_TEXT_VARIATION_PASSWORD (masked), and 144 is
				// TYPE_CLASS_TEXT | TYPE_TEXT_VARIATION_VISIBLE_PASSWORD.
				activity.pwdEdit.setInputType(129);
			}else{
				activity.pwdEdit.setInputType(144);
			}
		}
	}
