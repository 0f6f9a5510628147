/*
 * Form for adding or editing a lock opening method (password, fingerprint or IC card) for either
 * the OPEN use type or the non-OPEN one. Intent extras choose add or edit mode, the method and the
 * use type, and onCreate uses them to set the title and the visible fields. Save checks the name,
 * the alarm phone and the password match, then sends a p2p command with this activity as listener.
 * onSuccess shows a progress dialog while a fingerprint or card is being entered on the lock, and
 * for any other command it returns RESULT_OK and closes; onFailed shows the error.
 */
package com.renrifen.smartlock.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.fenmeria.anychat.core.CommandSet;
import com.renrifen.smartlock.EditTextChecker;
import com.renrifen.smartlock.EditTextStyle;
import com.renrifen.smartlock.R;
import com.renrifen.smartlock.Utils.ErrorToasts;
import com.renrifen.smartlock.bean.OpenWayEntity;
import com.renrifen.smartlock.core.ErrorCodes;
import com.renrifen.smartlock.core.OpenWay;
import com.renrifen.smartlock.core.OpenWayUseType;
import com.renrifen.smartlock.dialog.DialogUtils;

import java.io.UnsupportedEncodingException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class AddOpenWay extends AnyChatBaseActivity{
	/**
	 * Values of the activity_type extra; any value other than ACTIVITY_TYPE_ADD takes the edit
	 * branch.
	 */
	public static final int ACTIVITY_TYPE_ADD = 1;
	public static final int ACTIVITY_TYPE_EDIT = 2;
	private int activityType;
	private OpenWay openWay;
	private OpenWayUseType openWayUseType;
	private EditText name,password,confirmPassword,alarmPhone;
	private OpenWayEntity entity;
	private EditTextChecker checker;
	/**
	 * Progress dialog for fingerprint or card entry; onFailed dismisses it on a cancel error, and
	 * a later success for another command dismisses it.
	 */
	private Dialog addFingerprintDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_open_way);
		name = (EditText) findViewById(R.id.name);
		password = (EditText) findViewById(R.id.password);
		confirmPassword = (EditText) findViewById(R.id.confirmPassword);
		alarmPhone = (EditText) findViewById(R.id.alarmMobile);
		checker = new EditTextChecker(this);
		// Registers the rule that password must equal confirmPassword; it is enforced only when
		// checker.check() runs for a new password.
		checker.addCheckTask(password, EditTextStyle.EQUAL.getEntity(confirmPassword), R.string.hint_password_not_equal);
		
		// Missing extras default to add mode, the PASSWORD method and the OPEN use type.
		activityType = getIntent().getIntExtra("activity_type", ACTIVITY_TYPE_ADD);
		int typeValue = getIntent().getIntExtra("type", OpenWay.PASSWORD.typeValue());
		openWay = OpenWay.getType(typeValue);
		int useValue = getIntent().getIntExtra("use_type", OpenWayUseType.OPEN.getValue());
		openWayUseType = OpenWayUseType.getOpenWayUseType(useValue);
		
		View alarmLayout = findViewById(R.id.alarmLayout);
		
		// In add mode, fingerprint and card hide the password fields, and the alarm phone row is
		// shown for every use type other than OPEN.
		if(activityType == ACTIVITY_TYPE_ADD){
			if(openWay == OpenWay.PASSWORD){
				if(openWayUseType == OpenWayUseType.OPEN){
					setActionBarTitle(getString(R.string.add_open_password));
					alarmLayout.setVisibility(View.GONE);
				}else{
					setActionBarTitle(getString(R.string.add_holding_password));
					alarmLayout.setVisibility(View.VISIBLE);
					if(entity!=null){
						alarmPhone.setText(entity.getRelationPhone());
					}
				}
			}else if(openWay == OpenWay.FINGERPRINT){
				findViewById(R.id.passwordLayout).setVisibility(View.GONE);
				if(openWayUseType == OpenWayUseType.OPEN){
					setActionBarTitle(getString(R.string.add_open_fingerprint));
					alarmLayout.setVisibility(View.GONE);
				}else{
					setActionBarTitle(getString(R.string.add_holding_fingerprint));
					alarmLayout.setVisibility(View.VISIBLE);
					if(entity!=null){
						alarmPhone.setText(entity.getRelationPhone());
					}
				}
			}else if(openWay == OpenWay.ICCARD){
				findViewById(R.id.passwordLayout).setVisibility(View.GONE);
				if(openWayUseType == OpenWayUseType.OPEN){
					setActionBarTitle(getString(R.string.add_open_idcard));
					alarmLayout.setVisibility(View.GONE);
				}else{
					setActionBarTitle(getString(R.string.add_holding_card));
					alarmLayout.setVisibility(View.VISIBLE);
					if(entity!=null){
						alarmPhone.setText(entity.getRelationPhone());
					}
				}
			}
		}else{
			// Edit mode needs the "data" extra; without it entity is null and getName throws. The
			// password row is hidden in each edit case, so only the name and the alarm phone can
			// change.
			entity = (OpenWayEntity) getIntent().getSerializableExtra("data");
			name.setText(entity.getName());
			findViewById(R.id.passwordLayout).setVisibility(View.GONE);
			if(openWay == OpenWay.PASSWORD){
				if(openWayUseType == OpenWayUseType.OPEN){
					setActionBarTitle(getString(R.string.edit_open_password));
					alarmLayout.setVisibility(View.GONE);
				}else{
					setActionBarTitle(getString(R.string.edit_holding_password));
					alarmLayout.setVisibility(View.VISIBLE);
					alarmPhone.setText(entity.getRelationPhone());
				}
			}else if(openWay == OpenWay.FINGERPRINT){
				if(openWayUseType == OpenWayUseType.OPEN){
					setActionBarTitle(getString(R.string.edit_open_fingerprint));
					alarmLayout.setVisibility(View.GONE);
				}else{
					setActionBarTitle(getString(R.string.edit_holding_fingerprint));
					alarmLayout.setVisibility(View.VISIBLE);
					alarmPhone.setText(entity.getRelationPhone());
				}
			}else if(openWay == OpenWay.ICCARD){
				if(openWayUseType == OpenWayUseType.OPEN){
					setActionBarTitle(getString(R.string.edit_open_card));
					alarmLayout.setVisibility(View.GONE);
				}else{
					setActionBarTitle(getString(R.string.edit_holding_card));
					alarmLayout.setVisibility(View.VISIBLE);
					alarmPhone.setText(entity.getRelationPhone());
				}
			}
		}
		
		findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String nickName = name.getText().toString().trim();
				String relationPhone = alarmPhone.getText().toString().trim();
				if(nickName.equals("")){
					DialogUtils.showToast(AddOpenWay.this, getString(R.string.name_null), Toast.LENGTH_SHORT);
				}else{
					// A holding-use method needs a valid alarm phone; isPhone shows why one is refused.
					if(openWayUseType == OpenWayUseType.ALARM && !isPhone(relationPhone)) return;
					if(activityType == ACTIVITY_TYPE_ADD){
						if(openWay == OpenWay.PASSWORD){
							try {
								if(checker.check()){
									String _password = password.getText().toString().trim();
									// The trimmed password is encrypted as UTF-8 bytes with mAes,
									// and only the encrypted form is sent.
									String encryptingCode = mAes.encrypt(_password.getBytes("UTF8"));
									// setListener routes the command's reply to onSuccess or
									// onFailed below.
									p2PCmdFunction.addNativePassword(openWayUseType.getValue(), encryptingCode, nickName, relationPhone).setListener(AddOpenWay.this);
								}
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
						}else if(openWay == OpenWay.FINGERPRINT){
							p2PCmdFunction.addNativeFingerPrint(openWay.typeValue(), openWayUseType.getValue(), nickName, relationPhone).setListener(AddOpenWay.this);
						}else if(openWay == OpenWay.ICCARD){
							p2PCmdFunction.addNativeICCARD(openWay.typeValue(), openWayUseType.getValue(), nickName, relationPhone).setListener(AddOpenWay.this);
						}
					}else{
						// Edit mode sends one modify command for every method, keyed by the
						// entity's id, role and type value.
						p2PCmdFunction.modifyNativePasswordInfo(entity.getId(), entity.getRole(), entity.getType().typeValue(), nickName, relationPhone).setListener(AddOpenWay.this);
					}
				}
				
			}
		});
	}

	@Override
	public void onSuccess(JSONObject result) {
		try {
			// A reply with no "command" key throws JSONException, which is only logged, so the
			// screen stays open.
			int command = result.getInt("command");
			Log.e("addFingerprintDialog", "command:"+command+"IC:"+CommandSet.ADD_NATIVE_ICCARD.getCommandValue());
			// A success for an add-fingerprint or add-card command means the lock is waiting for
			// input, so a progress dialog opens instead of closing the screen.
			if(command == CommandSet.ADD_NATIVE_FINGERPRINT.getCommandValue()){
				addFingerprintDialog = DialogUtils.showProgress(this, getString(R.string.entering_fingerprint));
			}else if(command == CommandSet.ADD_NATIVE_ICCARD.getCommandValue()){
				addFingerprintDialog = DialogUtils.showProgress(this, getString(R.string.entering_iccard));
			}else{
				if(addFingerprintDialog != null)addFingerprintDialog.dismiss();
				Intent intent = new Intent();
				setResult(RESULT_OK, intent);
				finish();
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onFailed(int error, JSONObject result) {
		switch(error){
		// Only the cancel error dismisses the entry dialog; every error, cancel included, then
		// shows an error dialog.
		case ErrorCodes.P2P_OPERATION_CANCEL:
			if(addFingerprintDialog != null && addFingerprintDialog.isShowing()){
				addFingerprintDialog.dismiss();
				
			}
			break;
		}
		
		ErrorToasts.showErrorDialog(this, error, false);
	}
	
	/**
	 * Checks that the alarm number is an 11-digit mobile number, showing a toast otherwise.
	 * @param relationPhone
	 * @return
	 */
	private boolean isPhone(String relationPhone){
		// Shows a specific toast at the first failing rule: empty, then wrong length, then wrong
		// prefix. An 11-digit number starting 184 passes the length rule but fails the pattern,
		// which allows only 13x, 14x, 15x, 17x, 19x, 180, 182, 183 and 185 to 189 followed by
		// eight digits. It returns true only when the pattern matches.
		if(relationPhone.equals("")){
			DialogUtils.showToast(AddOpenWay.this, getString(R.string.alarmPhone_null), Toast.LENGTH_SHORT);
		}else if(relationPhone.length() != 11){
			DialogUtils.showToast(AddOpenWay.this, getString(R.string.alarmPhone_size), Toast.LENGTH_SHORT);
		}else{
			Pattern pattern = Pattern.compile("^(13[0-9]|15[0-9]|153|15[6-9]|180|18[23]|18[5-9]|14[0-9]|17[0-9]|19[0-9])\\d{8}$");
			Matcher matcher = pattern.matcher(relationPhone);
			if(matcher.matches()){
				return true;
			}else{
				DialogUtils.showToast(AddOpenWay.this, getString(R.string.alarmPhone_number), Toast.LENGTH_SHORT);
			}
		}
		return false;
	}
	

}
