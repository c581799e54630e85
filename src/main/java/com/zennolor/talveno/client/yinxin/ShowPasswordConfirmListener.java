package com.zennolor.talveno.client.yinxin;

import android.text.InputType;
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
			if(!isChecked){
				// Same as ShowPasswordListener, but for newPwdEdit. The password variation shows the
				// text masked and the visible-password variation shows it visible.
				activity.newPwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			}else{
				activity.newPwdEdit.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			}
		}
	}
