/*
 * Defines the integer command codes used on the link, grouped by direction: device-to-app and push
 * codes at the top, app user codes in Users, unlock-method codes in Device, app push codes in
 * Push, and device command codes built from hex bases. Several names share one value, so they
 * compare equal as plain ints and cannot appear as separate cases in one switch.
 */
package com.renrifen.smartlock.task;

public class CommandCodes {
    ///------------设备到app命令码--------------------
    public static final int DEVICE_LOGIN = 100000000; //设备到app登录
    public static final int DEVICE_BINDING = 0x9006; //设备绑定
    /**
     * Alias of DEVICE_BINDING; both names hold 0x9006.
     */
    public static final int DEVICE_BIND = DEVICE_BINDING; //设备绑定
    public static final int DEVICE_RESTORE_FACTORY = 0x9007; //恢复出厂设置
    /**
     * Shares 0x9007 with DEVICE_RESTORE_FACTORY, so a received 0x9007 cannot be told apart by its
     * value alone.
     */
    public static final int DEVICE_ADD_USER = DEVICE_RESTORE_FACTORY;  //恢复出厂设置之后，设备向手机请求添加用户
    public static final int DEVICE_GET_USER = 0x9005;
    public static final int DEVICE_UPLOAD_ACTION_LOG = 0x9004;
    public static final int DEVICE_REPLY = 0x9003;
    public static final int DEVICE_UPDATE_USER_INFO = 0x9001;
    public static final int APP_OPEN_DOOR = 0x900C;
    public static final int DEVICE_UPLOAD_ERROR_LOG = 0x9009;
    /// -------------------推送命令码----------------------'
    public static final int APP_COMMAND_HEART = 0xFFFFFFFF; //心跳
    public static final int PUSH_BIND_DEVICE = 0x03E8;       //绑定设备

    public static class Users { ///用户有关的信息
        /**
         * LOGIN through GET_USER add 1 to 8 to this base, giving 0x1001 to 0x1008; the explicit
         * codes continue from 0x1009 up to 0x1026.
         */
        public static final int APP_COMMAND_BASE = 0x1000;

       /**
        * Declared short, unlike their neighbours; each value is below 0x7FFF, so it widens to the
        * same int when compared.
        */
       public static final short APP_CHANGE_TYPE = 0x1026;
       public static final short APP_CLEAR_LOG = 0x1025;
        public static final short APP_VIDEO_LOGOUT = 0x1024;
        public static final short APP_VIDEO_LOGIN = 0x1023;
        public static final int APP_GET_REMOTE_TEMP_PASSWORD = 0X1022;
        public static final int APP_MODIFY_REMOTE_TEMP_PASSWORD = 0X1021;
        public static final int APP_DEL_REMOTE_TEMP_PASSWORD = 0X1020;
        public static final int APP_ADD_REMOTE_TEMP_PASSWORD = 0X1019;
        public static final int APP_CHECK_VERSION = 0X1018;
        public static final int APP_DIVERT_USER = 0x1016;
        public static final int APP_UPLOAD_USER_ACTION_LOG = 0x1017;
        public static final int APP_MODIFY_USER_HEAD_URL = 0x1015;
        public static final int APP_AUTH_CODE = 0x1013;
       public static final int APP_MODIFY_USER_NAME = 0x1014;
        public static final int GET_ALARM_LOG = 0x1012;
        public static final int APP_GET_PHOTO = 0x1011;
        public static final int APP_GET_NATIVE_USER = 0x1010;
       public static final int APP_SET_REMOTE_OPEN = 0x100f;
        public static final int APP_RENAME_DEVICE = 0x100E;
        public static final int APP_UNBIND_DEVICE = 0x100D;
        public static final int APP_DELETE_USER_LOCK = 0x100C;
        public static final int APP_ADD_LOCK_USER =0x100B;
        public static final int MODIFY_USER_LOCK = 0x100A;
        public static final int ADD_USER_TO_LOCK = 0x1009;
        public static final int LOGIN = APP_COMMAND_BASE + 1;
        public static final int LOGOUT = APP_COMMAND_BASE + 2;
        public static final int REGISTER = APP_COMMAND_BASE + 3;
        public static final int EDIT_PASSWORD = APP_COMMAND_BASE + 4;
        public static final int FORGET_PASSWORD = APP_COMMAND_BASE + 5;
        public static final int GET_DEVICES = APP_COMMAND_BASE + 6;
        public static final int GET_ACTION_LOG = APP_COMMAND_BASE + 7;  ///获取日志列表
        public static final int GET_USER = APP_COMMAND_BASE + 8;
    }

    //开锁方式有关的接口
    public class Device{
        /**
         * These sit in the 0x8000 app-control range alongside DEVICE_DISTANCE_UNLOCKING, which is
         * 0x8001.
         */
        public static final int APP_ADD_DEVICE_USER = 0X8008;   //添加用户
        public static final int APP_MODIFY_OPEN_PWD= 0X8007;
        public static final int APP_MODIFY_OPEN_WAY_NAME = 0x8009;
        public static final int APP_DELETE_DEVICE_USER = 0x800A;
        public static final int APP_ENABLE_SNAP_PHOTOGRAPHY = 0x800B;
        public static final int APP_ENABLE_REMOTE_OPEN = 0x800C;
        public static final int APP_SET_DEVICE_ATTRIBUTE = 0x800D;
    }

    public static class Push {
        /**
         * Codes run from 0x2001 to 0x2012, in the APP_MODIFY_DEVICE_COMMAND_BASE range, except
         * APP_MODIFY_OPEN_LOCK_PWD.
         */
        public static final int APP_ADD_DEVICE = 0x2001;
       public static final int APP_DEVICE_ALARM = 0X2006; //设备告警
        public static final int RESTORE_FACTORY_SETTINGS = 0x2005;   //设备已经恢复出厂设置
        public static final int APP_DEL_DEVICE_USER = 0x2003;
        public static final int APP_DEVICE_ADD_DEL_USER_BY_DEVICE = 0x200A;    //device add delete user information by itself
        public static final int APP_DEVICE_SYNCHRONOUS_BATTERY  = 0x200B;
        public static final int APP_MODIFY_DEVICE_NAME = 0x2002;
        public static final int APP_DEVICE_ONLINE_STATE = 0x2008; //设备在线状态
        public static final int APP_DEVICE_OPERATION_LOG = 0x2009;
        public static final int APP_DEVICE_FINGERPRINT_STATUS = 0x2007;
        /**
         * 0x1000000 lies outside the 0x2000 range that the other push codes use.
         */
        public static final int APP_MODIFY_OPEN_LOCK_PWD = 0x1000000;
        public static final int APP_REPEAT_LOGIN = 0X200C;
        public static final int APP_PUSH_OPERATOR_FAIL = 0X200D;
        public static final int APP_PUSH_SOFTWARE_UPGRADE_STATE = 0X200E;
        public static final int APP_PUSH_ADD_SUB_USER = 0X200F;
        public static final int APP_PUSH_DELETE_SUB_USER = 0X2010;
        public static final int APP_PUSH_MODIFY_ATTRIBUTE = 0X2011;
        public static final int APP_PUSH_ANYCHAT_LOGOUT = 0X2012;
    }
    /// -------------------->server push command：从28672 开始（包括操作开锁方式的同步问题）
    public static final int DEVICE_COMMAND_BASE = 0x9000;           //设备命令
    public static final int DEVICE_COMMAND_PUSH_BASE = 0x6000;      //设备推送
    public static final int DEVICE_COMMAND_APP_OPEN_WAY_BASE = 0x7000;  //推送当前设备锁中用户密码的修改,包括app添加用户，app删除用户，app修改用户， app修改开锁方式
    public static final int DEVICE_COMMAND_APP_CTRL_BASE = 0x8000;      //app控制
    public static final int APP_MODIFY_DEVICE_COMMAND_BASE = 0x2000;
    /**
     * 0x8000 + 1 = 0x8001.
     */
    public static final int DEVICE_DISTANCE_UNLOCKING = DEVICE_COMMAND_APP_CTRL_BASE + 1;

    /// -------------------设备及其命令码-------------------
    public static final int DEVICE_COMMAND_SYNCHRONOUS_TIME = 0x0300;  //校正时间
    /**
     * Device commands group by high byte: 0x01xx fingerprint, 0x02xx password, 0x03xx time,
     * record, reset and light, 0x04xx device pushes, 0x07xx app-side deletes.
     */
    public static final int DEVICE_COMMAND_ADD_FINGERPRINT = 0x0100;  //添加指纹
    public static final int DEVICE_COMMAND_DEL_FINGERPRINT = 0x0101;  //删除指纹
    public static final int DEVICE_COMMAND_DEL_ALL_FINGERPRINT = 0x0102;  //删除所有指纹
    public static final int DEVICE_COMMAND_GET_ALL_FINGERPRINT_ID = 0x0103;   //获取所有指纹id
    public static final int DEVICE_COMMAND_INPUT_FINGERPRINT = 0x0104;  //开始录入指纹
    public static final int DEVICE_COMMAND_ADD_PASSWORD = 0x0200;  //添加密码
    public static final int DEVICE_COMMAND_DEL_PASSWORD = 0x0201;
    public static final int DEVICE_COMMAND_DEL_ALL_PASSWORD = 0x0202;
    public static final int DEVICE_COMMAND_GET_ALL_PASSWORD_ID = 0x0203;
    public static final int DEVICE_COMMAND_MODIFY_PASSWORD = 0x0204;
    public static final int DEVICE_APP_COMMAND_DEL_PASSWORD = 0x0700;
    public static final int DEVICE_APP_COMMAND_DEL_ALL_PASSWORD = 0x0701;
    public static final int DEVICE_APP_COMMAND_DEL_FINGERPRINT = 0x0702;
    public static final int DEVICE_APP_COMMAND_DEL_ALL_FINGERPRINT = 0x0703;

    public static final int DEVICE_COMMAND_GET_RECORD = 0x0301;  //获取记录
    public static final int DEVICE_COMMAND_RECOVERY_SETTING = 0x0302;   //恢复出厂设置
    public static final int DEVICE_COMMAND_SET_LIGHT_BIT = 0x0303;
    /**
     * 0x6000 + 1 = 0x6001; UNBIND_DEVICE on the next line is 0x6002, the same value as
     * DEVICE_COMMAND_MODIFY_LOOK_PWD.
     */
    public static final int DEVICE_COMMAND_OPEN_LOCK = DEVICE_COMMAND_PUSH_BASE + 1;   ////1表示锁已经打开
    public static final int DEVICE_COMMAND_UNBIND_DEVICE = DEVICE_COMMAND_PUSH_BASE + 2;   //2表示解绑设备
    /**
     * 0x6003 to 0x6005 follow the push base as literals, not as offsets.
     */
    public static final int DEVICE_COMMAND_MODIFY_VALIDITY = 0x6003;     //修改密码的有效期
    public static final int DEVICE_COMMAND_RESTORE_FACTORY = 0x6005;    //restore factory
    public static final int DEVICE_COMMAND_ADD_USER = 0x6004;  //only used for add user
    /**
     * 0x7006 equals DEVICE_COMMAND_APP_OPEN_WAY_BASE + 6, the value of
     * DEVICE_PUSH_COMMAND_MODIFY_PWD.
     */
    public static final int DEVICE_PUSH_COMMAND_UNBIND = 0X7006;
    /**
     * The open-way base plus 1 to 6 gives 0x7001 to 0x7006.
     */
    public static final int DEVICE_PUSH_COMMAND_ADD_P_USER = DEVICE_COMMAND_APP_OPEN_WAY_BASE + 1;  //设备添加普通用户
    public static final int DEVICE_PUSH_COMMAND_DEL_P_USER = DEVICE_COMMAND_APP_OPEN_WAY_BASE + 2;
    public static final int DEVICE_PUSH_COMMAND_DEL_LOCAL_USER = DEVICE_COMMAND_APP_OPEN_WAY_BASE + 3;
    public static final int DEVICE_PUSH_COMMAND_MODIFY_LOCAL = DEVICE_COMMAND_APP_OPEN_WAY_BASE + 4;

    public static final int DEVICE_PUSH_COMMAND_DEL_PWD = DEVICE_COMMAND_APP_OPEN_WAY_BASE + 5;
    public static final int DEVICE_PUSH_COMMAND_MODIFY_PWD = DEVICE_COMMAND_APP_OPEN_WAY_BASE + 6;
    ///---------------------设备推送指令-------------------------
    public static final int DEVICE_COMMAND_PUSH_INPUT_PWD_FINGERPRINT = 0x0400;
    public static final int DEVICE_COMMAND_PUSH_INFRARED_ALARM = 0x0401;
    public static final int DEVICE_COMMAND_PUSH_LOCK_STATE_ALARM = 0x0402;
    public static final int DEVICE_COMMAND_PUSH_LOW_BATTERY_ALARM = 0x0403;
    public static final int DEVICE_COMMAND_PUSH_TAMPER_ALARM = 0x0404;
    public static final int DEVICE_COMMAND_PUSH_FINGERINPUT_ALARM = 0x0405;
    public static final int DEVICE_COMMAND_PUSH_PASSWORD_ALARM = 0x0406;
    public static final int DEVICE_COMMAND_PUSH_MCU_WAKEUP = 0x0407;
    /**
     * Holds 0x6002, the same value as DEVICE_COMMAND_UNBIND_DEVICE, so the two cannot be separate
     * cases in one switch.
     */
    public static final int DEVICE_COMMAND_MODIFY_LOOK_PWD = 0x6002;
}
