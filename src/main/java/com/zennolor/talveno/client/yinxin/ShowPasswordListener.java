package com.zennolor.talveno.client.yinxin;

import android.text.InputType;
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
			if(!isChecked){
				// The text class with the password variation is masked; the visible-password
				// variation, set without a class, shows the text.
				activity.pwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			}else{
				activity.pwdEdit.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			}
		}
	}
