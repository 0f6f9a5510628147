/*
 * Builds the request tasks the app sends for account and lock-device operations. Each static
 * factory creates a ResponseTask for one command code, joins its arguments into a single parameter
 * string and attaches the caller's callback. Fields are joined in a fixed order, so the receiver
 * reads them by position, and reordering arguments changes the request. The account methods hash
 * passwords with MD5 before joining them. The binding methods add dotted version names built by
 * toVersionName. The factories only build and return the task; sending it is left to the caller.
 */
package com.renrifen.smartlock.task;

import android.util.Log;

import com.google.common.base.Joiner;
import com.renrifen.smartlock.Utils.EncryptUtils;
import com.renrifen.smartlock.bean.UserInfo;
import com.renrifen.smartlock.core.CacheManager;
import com.renrifen.smartlock.task.ResponseTask.ResponseCallback;

public class OperationSet {

	/**
	 * Field separator used by joinField. Values are not escaped, so a value containing this
	 * character reads as extra fields to anything that splits on it.
	 */
	public static final String COMMAND_SEPARATOR_FIELD = "\b";
	/**
	 * Row separator used by joinRow, one level above the field separator.
	 */
	public static final String COMMAND_SEPARATOR_ROW = "\u0011";
	
	/**
	 * Constant trailing field appended to the login and version-check requests.
	 */
	public static final String renrifen = "renrifen";
	
	/**
	 * Joiner calls toString on each value, so ints and longs appear in decimal and a byte such as
	 * -1 appears as "-1". A null argument makes Joiner throw NullPointerException. A single
	 * argument yields just its text, with no separator.
	 */
	private static final String  joinField(Object ... params){
		return Joiner.on(COMMAND_SEPARATOR_FIELD).join(params);
	}
	
	/**
	 * Same joining as joinField but with the row separator, and public, unlike joinField.
	 */
	public static final String joinRow(Object ... params){
		return Joiner.on(COMMAND_SEPARATOR_ROW).join(params);
	}
	/**
	 * Puts a dot after every character, trims the last dot and prefixes "V": "123" becomes
	 * "1.2.3." in the loop, then "1.2.3", and is returned as "V1.2.3". Multi-digit parts are not
	 * recognised, so "110" gives "V1.1.0". An empty string skips the trim and returns "V". A null
	 * version throws NullPointerException at version.length().
	 */
	public static  String  toVersionName(String version){

		String newstr="";
        for(int i=0;i<version.length();i++){  
        	char item= version.charAt(i);
        	String str =String.valueOf(item);
        	newstr+=str+".";  

        }
           if (newstr.length() > 0){
               newstr = newstr.substring(0, newstr.length() - 1);
           }
           String versionName ="V" + newstr ;
		return versionName;
	}
	
	/**
	 * Factories for account requests, plus the remote-unlock and device-binding requests.
	 */
	public static class Users{
		/**
		 * Only the MD5 of the password is sent. The fields are mobile, hash, token, then the
		 * renrifen constant.
		 */
		public static ResponseTask login(String mobile,String password,String token,ResponseCallback callback){
			ResponseTask task = new ResponseTask(CommandCodes.Users.LOGIN);
			task.setParams(joinField(mobile,EncryptUtils.getMD5(password),token,renrifen));
			task.setCallback(callback);
			return task;
		}
		/**
		 * The fields are mobile, password hash, mobile again, then auth, so the mobile number
		 * fills both the first and third positions.
		 */
		public static ResponseTask register(String mobile,String password,String auth,ResponseCallback callback){
			ResponseTask task = new ResponseTask(CommandCodes.Users.REGISTER);
			task.setParams(joinField(mobile,EncryptUtils.getMD5(password),mobile,auth));
			task.setCallback(callback);

			return task;
		}
		
		public static ResponseTask logout(int userId, ResponseCallback callback){
			ResponseTask task = new ResponseTask(CommandCodes.Users.LOGOUT);
			task.setParams(joinField(userId));
			task.setCallback(callback);
			return task;
		}
		
		/**
		 * The fields are mobile, the hash of the new password, and auth. No old password is taken,
		 * unlike modifyLoginPassword.
		 */
		public static ResponseTask forgetPassword(String mobile,String password,String auth,ResponseCallback callback){
			ResponseTask task = new ResponseTask(CommandCodes.Users.FORGET_PASSWORD);
			task.setParams(joinField(mobile,EncryptUtils.getMD5(password),auth));
			task.setCallback(callback);
			return task;
		}
		
		/**
		 * The old and new passwords are each hashed, giving mobile, old hash, new hash.
		 */
		public static ResponseTask modifyLoginPassword(String mobile,String oldPassword,String newPassword,ResponseCallback callback){
			ResponseTask task = new ResponseTask(CommandCodes.Users.EDIT_PASSWORD);
			task.setParams(joinField(mobile,EncryptUtils.getMD5(oldPassword),EncryptUtils.getMD5(newPassword)));
			task.setCallback(callback);
			return task;
		}
		
		public static ResponseTask modifyHeadImage(String mobile, String url,ResponseCallback callback){
			ResponseTask task = new ResponseTask(CommandCodes.Users.APP_MODIFY_USER_HEAD_URL);
			task.setParams(joinField(mobile, url));
			task.setCallback(callback);
			return task;
		}
		
		public static ResponseTask modifyName(String mobile, String name, ResponseCallback callback){
			ResponseTask task = new ResponseTask(CommandCodes.Users.APP_MODIFY_USER_NAME);
			task.setParams(joinField(mobile, name));
			task.setCallback(callback);
			return task;
		}
		
		public static ResponseTask getAuthCode(String mobile,ResponseCallback callback){
			ResponseTask task = new ResponseTask(CommandCodes.Users.APP_AUTH_CODE);
			task.setParams(joinField(mobile));
			task.setCallback(callback);
			return task;
		}
		
		/**
		 * The fields are the fixed platform name "android", the numeric version code, then the
		 * renrifen constant.
		 */
		public static ResponseTask checkVersion(int versionCode, ResponseCallback callback){
			ResponseTask task = new ResponseTask(CommandCodes.Users.APP_CHECK_VERSION);
			task.setParams(joinField("android",versionCode,renrifen));
			task.setCallback(callback);
			return task;
		}

		/**
		 * The fields follow the argument order: serial, user id, type.
		 */
		public static ResponseTask changeDeviceType(String deviceSerial,int user_id,int type,ResponseCallback callback) {
			ResponseTask task = new ResponseTask(CommandCodes.Users.APP_CHANGE_TYPE);
			task.setParams(joinField(deviceSerial,user_id,type));
			task.setCallback(callback);
			return task;
		}

		/**
		 * The password is joined exactly as passed, after the serial and user id. The command code
		 * comes from CommandCodes directly rather than from CommandCodes.Users.
		 */
		public static ResponseTask remoteunlocking(String deviceserial, int user_id,String password,ResponseCallback callback) {
			ResponseTask task = new ResponseTask(CommandCodes.DEVICE_DISTANCE_UNLOCKING);
			task.setParams(joinField(deviceserial, user_id,password));
			task.setCallback(callback);
			return task;
		}

		/**
		 * Builds a 13-field binding request. The user id is read from info, so a null info throws.
		 */
		public static ResponseTask scanbindingdevice(UserInfo info,int codeqr,String serial2,String BlelockutoMU,String BlelockutoVer,
                                                     String netlockutoMU,String eleclockutoMU,String netlockutoVer,ResponseCallback callback) {
			ResponseTask task = new ResponseTask(CommandCodes.DEVICE_BINDING);
			// The name is "T112_" plus the last six characters of serial2, so "ABCDEF123456" gives
			// "T112_123456". Math.max keeps the start index at 0 for shorter serials, so "A1"
			// gives "T112_A1". A null serial2 throws here.
			String devicename="T112_"+serial2.substring(Math.max(0, serial2.length()-6));
			Log.e("ResponseTask", ""+devicename);

			info.getUserName();
			int user_id=info.getUserId();
			// Positions seven to ten are always 0, empty, 0, empty. The netlock and eleclock
			// values follow them.
			task.setParams(joinField(devicename,serial2,user_id,codeqr,BlelockutoMU,BlelockutoVer,0,"",0,"",netlockutoMU,eleclockutoMU,netlockutoVer));
			task.setCallback(callback);
			return task;
		}
		/**
		 * Differs from scanbindingdevice in two ways: the caller's device name and type are sent
		 * unchanged, and four of the version strings also get dotted names from toVersionName.
		 */
		public static ResponseTask scanbindingY07device(UserInfo info, String devicename_, String serial2, String type, String BlelockutoMU,
                                                        String eleclockutoMU, String netlockutoVer, String netlockutoMU, String eleclockutoMU_, String BlelockutoVer, ResponseCallback callback) {
			ResponseTask task = new ResponseTask(CommandCodes.DEVICE_BINDING);

			String BlelockutoMU_name_=toVersionName(BlelockutoMU);

			String eleclockutoMU_name_=toVersionName(eleclockutoMU);

			String netlockutoVer_name=toVersionName(netlockutoVer);

			String eleclockutoVer_name=toVersionName(eleclockutoMU_);

			int user_id=info.getUserId();
			// Fourteen fields. BlelockutoMU, eleclockutoMU, netlockutoVer and eleclockutoMU_ are
			// each immediately followed by their dotted form. netlockutoMU and BlelockutoVer go
			// out raw only.
			task.setParams(joinField(devicename_,serial2,user_id,type,BlelockutoMU,BlelockutoMU_name_,eleclockutoMU,eleclockutoMU_name_,netlockutoVer,netlockutoVer_name,netlockutoMU,eleclockutoMU_,eleclockutoVer_name,BlelockutoVer));

			task.setCallback(callback);
			return task;

		}
		/**
		 * Unlike the other binding methods, the user id comes from the UserInfo cached in
		 * CacheManager rather than from an argument.
		 */
		public static ResponseTask y05bindingdevice(String serial,String deviceName,String devicetype,String A33FirmwareVersion,String Mcuversion,String A33AppVersion,String HardwareVersionNumber,String WifiName,String Timestamp,String Electric, ResponseCallback callback) {

        ResponseTask  task = new ResponseTask(CommandCodes.DEVICE_BINDING);
		UserInfo info=CacheManager.getInstance().getUserInfo();

		int user_id=info.getUserId();
		String softName=toVersionName(Mcuversion);
		Log.e("sendUserInfo","softName:"+softName);
		String A33AppVersionName;
		A33AppVersionName=toVersionName(A33AppVersion);
		Log.e("sendUserInfo","A33AppVersionName:"+A33AppVersionName);
		String A33FirmwareVersionName;
		A33FirmwareVersionName=toVersionName(A33FirmwareVersion);
		Log.e("sendUserInfo","A33FirmwareVersionName:"+A33FirmwareVersionName);

		String HardwareVersionNumberName;
		HardwareVersionNumberName=toVersionName(HardwareVersionNumber);
		Log.e("sendUserInfo","HardwareVersionNumberName:"+HardwareVersionNumberName);

		// Fifteen fields. Mcuversion, A33FirmwareVersion, A33AppVersion and HardwareVersionNumber
		// are each followed by their dotted name. Electric is placed before Timestamp, although
		// the parameters list them the other way round.
		task.setParams(joinField(deviceName,serial,user_id,devicetype,Mcuversion,softName,A33FirmwareVersion,A33FirmwareVersionName,A33AppVersion,
				A33AppVersionName,WifiName,HardwareVersionNumber,HardwareVersionNumberName,Electric,Timestamp));

		task.setCallback(callback);
		return task;
	}

	}
	
	/**
	 * Factories for per-device requests: device list, names, temporary passwords, lock users,
	 * logs, unbinding and settings. Most of the command codes come from CommandCodes.Users.
	 */
	public static class Device{
		
		public static ResponseTask getDevices(int userId, ResponseCallback callback){
			ResponseTask task = new ResponseTask(CommandCodes.Users.GET_DEVICES);
			// A single user id needs no joining, so its decimal string is the whole parameter, the
			// same as joinField would produce.
			task.setParams(String.valueOf(userId));
			task.setCallback(callback);
			return task;
		}
		
		public static CmdTask rename(String deviceId,String newName){
			return null;
		}

		
		/**
		 * The user id goes first and the device id second, the reverse of the parameter order.
		 */
		public static ResponseTask ModifyDeviceName(String deviceId, int userId, String name, ResponseCallback callback){
			ResponseTask task = new ResponseTask(CommandCodes.Users.APP_RENAME_DEVICE);
			task.setParams(joinField(userId, deviceId, name));
			task.setCallback(callback);
			return task;
		}


		public static ResponseTask getTempPassword(String deviceId,ResponseCallback callback){
			ResponseTask  task = new ResponseTask(CommandCodes.Users.APP_GET_REMOTE_TEMP_PASSWORD);
			task.setParams(joinField(deviceId));
			task.setCallback(callback);
			return task;
		}

		/**
		 * Identifies the password to delete by its number on the given device.
		 */
		public static ResponseTask delTempPassword(String deviceId,int temppwdnumber,ResponseCallback callback){
			ResponseTask  task = new ResponseTask(CommandCodes.Users.APP_DEL_REMOTE_TEMP_PASSWORD);
			task.setParams(joinField(deviceId,temppwdnumber));
			task.setCallback(callback);
			return task;
		}

		/**
		 * Start and end are joined as plain decimal longs and the flag as a signed decimal byte.
		 * The password is joined as given.
		 */
		public static ResponseTask addTempPassword(String deviceId,String name,String password,long start,long end,byte flag,ResponseCallback callback){
			ResponseTask  task = new ResponseTask(CommandCodes.Users.APP_ADD_REMOTE_TEMP_PASSWORD);
			task.setParams(joinField(deviceId,name,password,start,end,flag));
			task.setCallback(callback);
			Log.e("tgTepeatedly","flag:"+flag);
			return task;
		}

		/**
		 * The password number leads the fields. No password value is sent, only the device, name,
		 * start and end times, and flag.
		 */
		public static ResponseTask editTempPassword(int TempPwdNumber,String deviceId,String name,long start,long end,byte flag,ResponseCallback callback){

			ResponseTask  task = new ResponseTask(CommandCodes.Users.APP_MODIFY_REMOTE_TEMP_PASSWORD);
			task.setParams(joinField(TempPwdNumber,deviceId,name,start,end,flag));
			task.setCallback(callback);
			return task;
		}
		
		public static ResponseTask getUsers(int userId, String deviceId,ResponseCallback callback){
			ResponseTask task = new ResponseTask(CommandCodes.Users.GET_USER);
			task.setParams(joinField(userId, deviceId));
			task.setCallback(callback);
			return task;
		}
		
		/**
		 * The field order differs from the parameters: sub-user id, mobile, role, effect time,
		 * valid count, valid date, then device serial and password last.
		 */
		public static ResponseTask AddUser(String deviceSn,int subUserId , String mobile, String passwords, byte role,byte effectTime,int validNum,String validDate,ResponseCallback callback){
			ResponseTask task = new ResponseTask(CommandCodes.Users.ADD_USER_TO_LOCK);		
			task.setParams(joinField(subUserId, mobile, role, effectTime, validNum, validDate, deviceSn, passwords));
			task.setCallback(callback);
			return task;
		}
		
		/**
		 * The first field is always 0. It is followed by role, count, effect time, password and
		 * device id, and finally the owner and sub-user ids.
		 */
		public static ResponseTask ModifyUser(int userId, int subUserId, byte role,int numberTime,String effectTime,String password, String deviceId,ResponseCallback callback){
			ResponseTask task = new ResponseTask(CommandCodes.Users.MODIFY_USER_LOCK);
			task.setParams(joinField(0,role, numberTime, effectTime, password, deviceId, userId, subUserId));
			task.setCallback(callback);
			return task;
		}
		
		/**
		 * The fields follow the argument order: owner id, sub-user id, device id.
		 */
		public static ResponseTask DelUser(int userId, int subUserId, String deviceId,ResponseCallback callback){
			ResponseTask task = new ResponseTask(CommandCodes.Users.APP_DELETE_USER_LOCK);
			task.setParams(joinField(userId, subUserId, deviceId));
			task.setCallback(callback);
			return task;
		}
		
		/**
		 * A type of 2 selects the alarm-log command, and any other value selects the action-log
		 * command. Both send device id, start time and page number.
		 */
		public static ResponseTask getActionLogs(int type,String deviceId,long startTime,int pageNum,ResponseCallback callback){
			ResponseTask task = null;
			if(type == 2){
				task = new ResponseTask(CommandCodes.Users.GET_ALARM_LOG);
			}else{
				task =  new ResponseTask(CommandCodes.Users.GET_ACTION_LOG);
			}
			task.setParams(joinField(deviceId, startTime, pageNum));
			task.setCallback(callback);
			return task;
		}

		public static ResponseTask clearLogs(String deviceId,ResponseCallback callback){
			ResponseTask  task = new ResponseTask(CommandCodes.Users.APP_CLEAR_LOG);
			task.setParams(joinField(deviceId));
			task.setCallback(callback);
			return task;
		}
		
		/**
		 * Builds the same command and fields as unBind below.
		 */
		public static ResponseTask unbindDevice(int userId, String deviceSn ,ResponseCallback callback){
			ResponseTask task = new ResponseTask(CommandCodes.Users.APP_UNBIND_DEVICE);
			task.setParams(joinField(userId, deviceSn));
			task.setCallback(callback);
			return task;
		}

		/**
		 * Same command and fields as unbindDevice above.
		 */
		public static ResponseTask unBind(int userId,String deviceSn,ResponseCallback callback) {
			ResponseTask task = new ResponseTask(CommandCodes.Users.APP_UNBIND_DEVICE);
			task.setParams(joinField(userId, deviceSn));
			task.setCallback(callback);
			return task;
		}

		/**
		 * The boolean is sent last, as 1 for true and 0 for false, after the raw configureJson
		 * string. This is the only factory here that uses a CommandCodes.Device code.
		 */
		public static ResponseTask modifyDeviceAttribute(String deviceSn, int type, String configureJson,boolean current, ResponseCallback callback){
			ResponseTask task = new ResponseTask(CommandCodes.Device.APP_SET_DEVICE_ATTRIBUTE);
			Log.e("remoteOpen","enable:"+current);
			task.setParams(joinField(deviceSn, type, configureJson,!current?0:1));
			task.setCallback(callback);
			return task;
		}
		
		/**
		 * Only the device serial is sent.
		 */
		public static ResponseTask getCallTransferUsers(String deviceSn , ResponseCallback callback){
			ResponseTask task = new ResponseTask(CommandCodes.Users.APP_DIVERT_USER);
			task.setParams(joinField(deviceSn));
			task.setCallback(callback);
			return task;
		}
		
	}
}
