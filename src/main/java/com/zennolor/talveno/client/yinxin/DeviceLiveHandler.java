/*
 * Reacts to session events and device replies for DeviceLiveActivity. Each message's what code
 * picks a case: status arrives in arg1 and arg2, and reply payloads arrive as byte arrays in obj,
 * read as unsigned bytes at fixed offsets. Code 5 marks a connect and starts video, audio and a
 * keep-alive thread. Code 2, with a close error for this session, undoes that and sets
 * sessionHandle to -1, which LiveClickListener checks before sending. The other replies update
 * activity fields such as productType, errorCode and errorCodeShown, which the listeners and
 * DeviceInfoUpdater also use, and codes 56 and 59 share one mapping from machine state to views.
 */
package com.zennolor.talveno.client.yinxin;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.p2p.DCamAPI;

class DeviceLiveHandler extends Handler{
	final DeviceLiveActivity activity;

	DeviceLiveHandler(DeviceLiveActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		// Several cases share this variable, and each one reassigns it from msg.obj before reading
		// it.
		byte[] buf;
		switch (msg.what) {
		case 2:
			// arg1 carries the close reason. Only these three session-closed codes are handled,
			// and any other value in arg1 does nothing.
			if ((msg.arg1 == DCamAPI.ERR_DCAM_SESSION_CLOSED_REMOTE) 
			||  (msg.arg1 == DCamAPI.ERR_DCAM_SESSION_CLOSED_TIMEOUT)
			||  (msg.arg1 == DCamAPI.ERR_DCAM_SESSION_CLOSED_CALLED)) {
				// The close is acted on only when arg2 equals this activity's myUserData, so a
				// close event tagged with other user data is ignored.
				if (activity.myUserData == msg.arg2) {
					activity.showSearching();
					// With a negative handle, LiveClickListener drops every click until a new
					// session sets the handle again.
					activity.sessionHandle = -1;
					
					if (activity.videoThread != null) {
						activity.videoThread.stopPlay();
						// Nulled so the next session starts a fresh video thread; audioThread is
						// only stopped, and its reference is kept.
						activity.videoThread = null;
					}
					
					if (activity.audioThread != null) {
						activity.audioThread.stopAndWait();
					}
					
					// The toast is shown only while resumed is set, so a disconnect noticed in the
					// background makes no toast.
					if (activity.resumed)
					Toast.makeText(activity, R.string.device_disconnected, Toast.LENGTH_SHORT).show();
				}
			}
			break;
		case 5:
				// On connect, video and audio start and the product type is applied. Command 58
				// is then sent with no payload, and a keep-alive task starts on its own thread.
				activity.hideSearching();
				activity.startVideo();
				activity.startAudio();
				activity.applyProductType();
				activity.camApi.DCAM_SendIOCtrl2(activity.sessionHandle, 58, null, 0);
				activity.pollTask = new KeepAliveTask(activity);
				new Thread(activity.pollTask).start();
				break;
			case 7: {
				String txt = msg.getData().getString("toast_text");
				// If the toast_text extra is missing, the text falls back to a single space, so a
				// blank toast still appears.
				if (txt == null) txt = " ";
				Toast.makeText(activity, txt, Toast.LENGTH_SHORT).show();
			}
				break;
			case 8: {
				// Works the same as code 7 but reads the toast_textT extra.
				String txtT = msg.getData().getString("toast_textT");
				if (txtT == null) txtT = " ";
				Toast.makeText(activity, txtT, Toast.LENGTH_SHORT).show();
			}
				break;
			case 15:
				if (msg.obj != null) {
					// Byte 0 of the reply is the result. A result of 0 starts a SpeakThread on a
					// new thread and keeps it in talkThread; any other value only shows the
					// failure toast. A null payload does nothing.
					int result = ((byte[])msg.obj)[0] & 0xFF;
	        	    if (result == 0) {
						activity.talkThread = new SpeakThread(activity);
						new Thread(activity.talkThread).start();
						Toast.makeText(activity, R.string.start_speak, Toast.LENGTH_SHORT).show();
	        	    } else {
	        	    	Toast.makeText(activity, R.string.start_speak_failed, Toast.LENGTH_SHORT).show();
	        	    }
				}
				break;
			case 17:
				if (msg.obj != null) {
					byte[] bs = (byte[])msg.obj;
					// Bytes 0 and 1, decoded by ByteUtil.toShort, give the length, and only a
					// length of 3 is acted on. Byte 2 then decides: 1 plays the knock sound
					// through activity.player, 0 finishes the activity, and other values are
					// ignored.
					short len = ByteUtil.toShort(bs, 0);
					int alarm_type = bs[2] & 0xff;
					if (len == 3) {
						if (alarm_type == 1) {
						activity.playSound(activity.player, activity, R.raw.door_knock);
						} else if (alarm_type == 0) {
							activity.finish();
						}
					}
				}
				break;
			case 25:
				if (msg.obj != null) {
					buf = (byte[])msg.obj;
					// Byte 85 is the device type and byte 86 the product type, so the payload must
					// hold at least 87 bytes; both are read unsigned, giving 0 to 255.
					int dev_type = buf[85] & 0xff;
					activity.productType = buf[86] & 0xff;
					
					System.out.println("DCAM_IOCTRL_TYPE_GET_SN_ETC2_RESP product_type=" + activity.productType);
					
	        	    // Product types 1, 2 and 3 all turn the controls on. Any other value leaves
	        	    // controlsVisible and the controls as they were.
	        	    if (activity.productType == 1) {
	        	    	activity.controlsVisible = true;
	        	        activity.setControlsVisible(activity.controlsVisible);
	        	    } else if (activity.productType == 2) {
	        	    	activity.controlsVisible = true;
	        	        activity.setControlsVisible(activity.controlsVisible);
	        	    } else if(activity.productType==3){
	        	    	activity.controlsVisible = true;
	        	        activity.setControlsVisible(activity.controlsVisible);
	        	    }
					// productType is written before Thread.start, so the updater thread sees the
					// new value when it builds the record.
					new Thread(new DeviceInfoUpdater(this, dev_type)).start();
				}
				break;
			case 31:
				if (msg.obj != null) {
					byte[] bs = (byte[])msg.obj;
					// Byte 0 names the setting that was changed and byte 1 holds the result, with
					// 0 meaning success. Flags 24, 8 and 16 share the generic settings toast, flag
					// 2 is the resolution change, and other flags are ignored.
					int flag = bs[0] & 0xff;
					int result = bs[1] & 0xff;
					if ((flag == 24)
					||	(flag == 8)
					||	(flag == 16)) {
						if (result == 0) {
							Toast.makeText(activity, R.string.set_dev_success, Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(activity, R.string.set_dev_failed, Toast.LENGTH_SHORT).show();
						}

					} else if (flag == 2) {
						if (result == 0) {
							Log.e("TAG_HD_Normal" , "DCAM_IOCTRL_TYPE_SET_DEV_PARAMETER_RESP flag == 0x02 result == 0");
							// The reply holds only a result, so the button and isNormal are set from
							// hdMode, the mode that was asked for.
							if (HdState.SET_TO_NORMAL == activity.hdMode){
								activity.hdButton.setBackgroundResource(R.drawable.normal_hd_normal);
								activity.isNormal = true;
								Toast.makeText(activity, R.string.normal, Toast.LENGTH_SHORT).show();
							}	
							else {
								activity.hdButton.setBackgroundResource(R.drawable.normal_hd_pressed);
								activity.isNormal = false;
								Toast.makeText(activity, R.string.hd, Toast.LENGTH_SHORT).show();
							}
						}
						else
							Toast.makeText(activity, R.string.set_resolution_failed, Toast.LENGTH_SHORT).show();
					}
				}
				break;
			case 33:
				if (msg.obj != null) {
					buf = (byte[])msg.obj;
					
					// Only flag 24 carries picture settings. Contrast is byte 6 and brightness is
					// byte 7, each read unsigned, so a byte of -1 becomes 255.
					if ((buf[0] & 0xFF) == 24) {
						// Any exception while reading the bytes or updating the bars and labels is
						// printed, and the remaining steps of this update are skipped.
						try {
							int contrast = buf[6] & 0xff;
							int brightness = buf[7] & 0xff;
								activity.deviceContrast = contrast;
								activity.deviceBrightness = brightness;
								// contrastValue and brightnessValue keep copies of the values put on the
								// bars.
								activity.contrastValue = activity.deviceContrast;
								activity.brightnessValue = activity.deviceBrightness;
								activity.contrastBar.setProgress(activity.deviceContrast);
								activity.brightnessBar.setProgress(activity.deviceBrightness);
								// Each label joins the localized word, a space and the value; for
								// example, brightness 40 gives the brightness string followed by "
								// 40".
								activity.brightnessText.setText(activity.getString(R.string.brightness) + " " + activity.deviceBrightness);
								activity.contrastText.setText(activity.getString(R.string.contrast) + " " + activity.deviceContrast);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				break;
			case 47:
				if (msg.obj != null) {
					buf = (byte[])msg.obj;
	            	// A result of 0 shows the recording indicator and sets remoteRecording.
	            	// Results 1 and 2 each show their own failure toast, and any other value is
	            	// silent and changes nothing.
	            	int result = buf[0] & 0xff;
	            	if (result == 0) {
	            		activity.showRecordIndicator();
						Toast.makeText(activity, R.string.start_record, Toast.LENGTH_SHORT).show();	
						activity.remoteRecording = true;
	            	} else if (result == 1) {
	        	    	Toast.makeText(activity, R.string.start_record_failed_no_sdcard, Toast.LENGTH_SHORT).show();	
	            	} else if (result == 2) {
	        	    	Toast.makeText(activity, R.string.start_record_failed_no_space, Toast.LENGTH_SHORT).show();
	            	}
				}
				break;
			case 49:
				if (msg.obj != null) {
					buf = (byte[])msg.obj;
				    int result = buf[0] & 0xff;
	
				    System.out.println("DCam_Proto.DCAM_IOCTRL_TYPE_MANU_REC_STOP_RESP result=" + result);
					
	            	// Only a result of 0 hides the indicator and clears remoteRecording. A nonzero
	            	// result leaves both unchanged and shows nothing.
	            	if (result == 0) {
	            		activity.hideRecordIndicator();
		        	    Toast.makeText(activity, R.string.stoped_record, Toast.LENGTH_SHORT).show();
		        	    activity.remoteRecording = false;
	            	}
				}
				break;
			case 55:
				if (msg.obj != null) {
					buf = (byte[])msg.obj;
	            	int result = buf[0] & 0xff;
	            	// A result of 0 means the door opened; every other value shows the failure
	            	// toast.
	            	if (result == 0) {
						Toast.makeText(activity, R.string.open_door_success, Toast.LENGTH_SHORT).show();
	            	} else {
						Toast.makeText(activity, R.string.open_door_failed, Toast.LENGTH_SHORT).show();
	            	}
				}
				break;
			case 53: {
				System.out.println("DCam_Proto.DCAM_IOCTRL_TYPE_GET_STATUS_RESP");
				if (msg.obj != null) {
					buf = (byte[])msg.obj;
					// Bytes 0 and 1 form a 16-bit little-endian value, so the bytes 0x01, 0x00
					// give 1.
					int bit_field = (buf[1] & 0xff) << 8 | buf[0] & 0xff;
					int isManuRec = buf[2] & 0xff;
					System.out.println("DCam_Proto.DCAM_IOCTRL_TYPE_GET_STATUS_RESP: bit_field=" + bit_field + ", isManuRec=" + isManuRec);
					
					// Only a value of exactly 1 is acted on, so a value of 3 changes nothing. Byte
					// 2 then gives the state: 1 means recording and 0 means not, and any other
					// value changes nothing.
					if (bit_field == 1) {
						if (isManuRec == 1) {
							activity.showRecordIndicator();
							activity.remoteRecording = true;
							// remoteRecButton is made clickable in both of the known states.
							activity.remoteRecButton.setClickable(true);
							
							System.out.println("DCam_Proto.DCAM_IOCTRL_TYPE_GET_STATUS_RESP: Recording");
						} else if (isManuRec == 0) {
							activity.hideRecordIndicator();
							activity.remoteRecording = false;
							activity.remoteRecButton.setClickable(true);
							
							System.out.println("DCam_Proto.DCAM_IOCTRL_TYPE_GET_STATUS_RESP: Not recording");
						}
					}
				}
			}
				break;
			case 77: 
				if (msg.obj != null) {
					buf = (byte[])msg.obj;
	            	// Codes 77 and 78 are handled the same way: a result of 2 in byte 0 opens the
	            	// too-many-users dialog, and any other result does nothing.
	            	int result = buf[0] & 0xff;
					if (result == 2) {
						activity.showTooManyUsersDialog();
					}
				}
				break;
			case 78:
				if (msg.obj != null) {
					buf = (byte[])msg.obj;
	            	int result = buf[0] & 0xff;
					if (result == 2) {
						activity.showTooManyUsersDialog();
					}
				}
				break;
			case 56: {
				if (msg.obj != null) {
					byte[] params = (byte[]) msg.obj;
					// The length in bytes 0 and 1 is only logged; the later checks on bytes 5 and
					// 6 decide what happens.
					short len = ByteUtil.toShort(params, 0);
					int reportGroup = params[5] & 0xff;
					int reportCode = params[6] & 0xff;
					Log.e("Debug_Machine_State", "len=" + len + ", b5=" + reportGroup + ", b6=" + reportCode);
					// bytes 5 and 6 select the kind of report
					if (reportGroup == 0 && 80 == reportCode) {
						break;
					}
					if (reportGroup == 0 && 81 == reportCode) {
						Log.e("e", "\u6b63\u5728\u5145\u7535   ..............");
						break;
					}
					// Only group 0 with code 82 updates the views. Any other pair reaches the end
					// of the case with no change.
					if (reportGroup == 0 && 82 == reportCode) {
						// bytes 7..9 hold machine state, speed and error code
						int machine_state = params[7] & 0xff;
						int speed = params[8] & 0xff;
						int error_code = params[9] & 0xff;
						Log.e("Debug_Machine_State", "...1....machine_state=" + machine_state + ", speed=" + speed + ", error_code=" + error_code);
						// The surface is forced visible first, and machine state 3 hides it again
						// below.
						if (!activity.mySurface.getShowState()) {
							activity.mySurface.toggleShow();
						}
						if (machine_state == 0){
							activity.powerText.setText(R.string.power);
						}
						// Machine states map to surface states: 0 to 1, 1 to 2, 2 to 4, 4 to 3 and
						// 5 to 5. State 3 hides the surface instead, and any other value leaves it
						// as it was.
						switch (machine_state) {
							case 0:
								activity.mySurface.setState(1);
								Log.e("e", "\u5f85\u673a\u72b6\u6001.......");
								break;
							case 1:
								activity.mySurface.setState(2);
								break;
							case 2:
								activity.mySurface.setState(4);
								break;
							case 3:
								Log.e("e", "\u5145\u7535\u72b6\u6001.......");
								if (activity.mySurface.getShowState()){
									activity.mySurface.toggleShow();
								}
								break;
							case 4:
								activity.mySurface.setState(3);
								break;
							case 5:
								activity.mySurface.setState(5);
								break;
							default:
								break;
						}
						// Speed 0 shows the fast label and icon. Every other value, not only 1,
						// shows the slow ones.
						if (speed == 0){
							activity.speedText.setText(R.string.fast);
							activity.speedIcon.setImageResource(R.drawable.speeddd);
						} else if (speed == 1){
							activity.speedText.setText(R.string.slows);
							activity.speedIcon.setImageResource(R.drawable.slowww);
						} else {
							activity.speedText.setText(R.string.slows);
							activity.speedIcon.setImageResource(R.drawable.slowww);
						}
						// errorCodeShown is true only in state 5. Taps on the fixed-clear view also
						// flip it.
						if (machine_state == 5) {
							activity.errorCodeShown = true;
						} else {
							activity.errorCodeShown = false;
						}
						// Both branches store the byte as errorCode. Because it is read unsigned
						// it lies in 0 to 255 and is never -1, so the text is set whenever
						// errorCodeShown is true; for example, 7 shows as 07. For 0 the text is 00
						// and the icon keeps its current image.
						if (error_code == 0) {
							activity.errorCode = error_code;
							if (activity.errorCodeShown && activity.errorCode != -1) {
								activity.fixedClearText.setTypeface(activity.digitFont);
								activity.fixedClearText.setText("0" + activity.errorCode);
								if (activity.errorCode != 0) activity.fixedClearIcon.setImageResource(R.drawable.fixed_clr);
							}
						} else {
							activity.errorCode = error_code;
							if (activity.errorCodeShown && activity.errorCode != -1) {
								activity.fixedClearText.setTypeface(activity.digitFont);
								activity.fixedClearText.setText("0" + activity.errorCode);
								activity.fixedClearIcon.setImageResource(R.drawable.fixed_clr);
							}
						}
						// When errorCodeShown is false, the text goes back to the question string
						// in the default typeface with the plain icon, whatever errorCode holds.
						if (!activity.errorCodeShown) {
							activity.fixedClearText.setTypeface(null);
							activity.fixedClearText.setText(R.string.question);
							activity.fixedClearIcon.setImageResource(R.drawable.fixed_clearrrr);
						}
					}
				}
			}
				break;
			case 59: {
				if (msg.obj != null) {
					byte[] params = (byte[]) msg.obj;
					// Code 59 carries the same three values at bytes 0 to 2, with no length or
					// report check. Unlike code 82, it does not force the surface visible before
					// applying the state.
					int machine_state = params[0] & 0xff;
					int speed = params[1] & 0xff;
					int error_code = params[2] & 0xff;

					Log.e("Debug_Machine_State", "machine_state=" + machine_state + ", speed=" + speed + ", error_code=" + error_code);

					if (machine_state == 0){
						activity.powerText.setText(R.string.power);
					}
					// Uses the same state mapping as code 82: state 3 hides the surface, and
					// unknown values leave it unchanged.
					switch (machine_state) {
						case 0:
							activity.mySurface.setState(1);
							break;
						case 1:
							activity.mySurface.setState(2);
							break;
						case 2:
							activity.mySurface.setState(4);
							break;
						case 3:
							if (activity.mySurface.getShowState()){
								activity.mySurface.toggleShow();
							}
							Log.e("e", "log  \u5145\u7535\u72b6\u6001 ... ... " );
							break;
						case 4:
							activity.mySurface.setState(3);
							break;
						case 5:
							activity.mySurface.setState(5);
							break;
						default:
							break;
					}
					// errorCodeShown follows state 5 here too. Speed and the error code are then
					// shown exactly as for code 82.
					if (machine_state == 5) {
						activity.errorCodeShown = true;
					} else {
						activity.errorCodeShown = false;
					}

					if (speed == 0){
						activity.speedText.setText(R.string.fast);
						activity.speedIcon.setImageResource(R.drawable.speeddd);
					} else if (speed == 1){
						activity.speedText.setText(R.string.slows);
						activity.speedIcon.setImageResource(R.drawable.slowww);
					} else {
						activity.speedText.setText(R.string.slows);
						activity.speedIcon.setImageResource(R.drawable.slowww);
					}
					if (error_code == 0) {
						activity.errorCode = error_code;
						if (activity.errorCodeShown && activity.errorCode != -1) {
							activity.fixedClearText.setTypeface(activity.digitFont);
							activity.fixedClearText.setText("0" + activity.errorCode);
							if (activity.errorCode != 0) activity.fixedClearIcon.setImageResource(R.drawable.fixed_clr);
						}
					} else {
						activity.errorCode = error_code;
						if (activity.errorCodeShown && activity.errorCode != -1) {
							activity.fixedClearText.setTypeface(activity.digitFont);
							activity.fixedClearText.setText("0" + activity.errorCode);
							activity.fixedClearIcon.setImageResource(R.drawable.fixed_clr);
						}
					}
					if (!activity.errorCodeShown) {
						activity.fixedClearText.setTypeface(null);
						activity.fixedClearText.setText(R.string.question);
						activity.fixedClearIcon.setImageResource(R.drawable.fixed_clearrrr);
					}
				}
			}
				break;
			default:
				break;
		}
	}
}
