package com.renrifen.smartlock.core;

public class Constants {
    /**
     * Server and media endpoints. Changing these points every client at a different host.
     */
    public final class Net {
        public final static String IP = "203.0.113.10";
        public final static int port = 18190;
        public final static String HEAD_IMAGE_URL = "http://icons.example/userIcon/";
        public final static String UPDATE_HEAD_FILE_URL = "http://icons.example/userIcon/upload_file.php";
        /**
         * AnyChat video server host
         */
        public final static String ANYCHAT_IP = "cloud.anychat.cn";
        /**
         * AnyChat video server port
         */
        public final static int ANYCHAT_PORT = 8906;
    }

    /**
     * Packet protocol flag (1 byte)
     */
    public final class Packet {
        /**
         * As a byte this is -1. Compare received bytes against this byte constant, not against the
         * int 0xFF (255), which a signed byte never equals.
         */
        public final static byte HEAD_FLAG = (byte) 0xFF;
        /**
         * A buffer shorter than 11 bytes cannot hold a full packet header.
         */
        public static final byte HEAD_MIN_LENGTH = 11;
        public static final byte DATA_HEAD_MIN_LENGTH = 11;
    }

    /**
     * Device type codes matched by exact value. Y07 does not share the 112001 prefix of Y04 to
     * Y06, so types cannot be grouped by prefix.
     */
    public final class DEVICE_TYPE {
        public final static int UNABLE_101 = 101;
        public final static int Y04 = 112001004;
        public final static int Y05 = 112001005;
        public final static int Y06 = 112001006;
        public final static int Y07 = 108001001;
    }

    public final class Data {
        /**
         * Command separator characters
         */
        public final static String COMMAND_SEPARATOR_ROW = "\u0011";
        /**
         * Rows are split on U+0011 and fields within a row on backspace U+0008. Field text
         * containing either character would shift the split.
         */
        public final static String COMMAND_SEPARATOR_FIELD = "\b";
    }


    /**
     * The same names and values as SharedPreferencesKey. The file name and USER_INFO must stay
     * equal to the "DOOR-LOCK" and "user_info" literals used in CacheManager.
     */
    public final class SharedPreferences {
        public static final String SHAREDPREFERENCES_NAME = "DOOR-LOCK";
        public static final String LOGIN_USER_NAME = "login_user_name";
        public static final String LOGIN_USER_PWD = "login_user_password";
        public static final String DATA_DEVICES = "data_device";// saved device list
        public static final String PUSH_TOKEN = "push_token";
        public static final String FIRST_CONFIG_SMART = "first_config_smart";// config hint
        public static final String FIRST_CONFIG_BLE = "first_config_bluetooth";// config hint
        public static final String REMOTE_SWITCH = "remote_switch";// remote door opening switch
        public static final String CALL_PROMPT_TONE = "call_prompt_tome";// incoming call tone
        public static final String REMOTE_PASSWORD = "remote_password";
        public static final String MESSAGE_PROMPT_TONE = "MESSAGE_PROMPT_TONE";// push message tone
        public static final String USER_INFO = "user_info";// currently logged-in user
    }

    public final class ExtraKey {
        /**
         * App user phone
         */
        public final static String RELATION_PHONE = P2PKey.TOKEN_RELATION_NUMBER;
        public final static String USER = "user";
        /**
         * User role
         */
        public static final String ROLE = "role";
        /**
         * Server response key error
         */
        public static final String ERROR = "error";
        /**
         * Server response key data
         */
        public static final String DATA = "data";
        /**
         * Server response key name
         */
        public final static String NAME = "name";
        /**
         * Server response key type
         */
        public final static String TYPE = "type";
        /**
         * Server response key password
         */
        public final static String PASSWORD = "password";
        /**
         * Server response key serial
         */
        public static final String SERIAL = "serial";
        /**
         * Server response key device type
         */
        public static final String DEVICE_TYPE = "device_type";
        /**
         * Server response key id
         */
        public static final String ID = "id";
        /**
         * User list
         */
        public static final String USERS = "users";
        /**
         * Launch mode: live view or chat
         */
        public final static String ACTIVITY_TYPE = "activity_type";
        /**
         * Whether started by a push
         */
        public final static String CALL_BY_PUSH = "call_by_push";
        /**
         * User operation type, returned by the server as String
         */
        public final static String USE_TYPE = "use_type";
        /**
         * Device
         */
        public final static String DEVICE = "device";
        /**
         * Start time of a temporary invitation
         */
        public static final String START_TIME = "startTime";
        /**
         * End time of a temporary invitation
         */
        public static final String END_TIME = "endTime";
        /**
         * Whether logged in elsewhere
         */
        public static final String REPEAT_LOGIN = "repeat_login";
        public static final String REMOTE_ID = "remote_id";


    }

    /**
     * Broadcast action strings. Senders and receivers must use identical strings, or the intent is
     * never delivered.
     */
    public final class WifiConfigAction {
        public static final String ADD_DEVICE_BIND = "com.manya.add.device.bind";
        public static final String BROADCAST_SEND_USER_INFO = "com.manya.add.device.send.info";
        public static final String ADD_DEVICE_SUCCESS = "com.manya.add.device.success";
    }

    public final class P2PKey {
        /**
         * Users currently added to the lock
         */
        public final static String USERS = "users";
        public final static String COMMAND = "command";
        /**
         * Result code of a command
         */
        public static final String ERROR = "error";
        /**
         * Distinguishes the password type
         */
        public static final String VERIFY_MODE = "combination_door_switch";

        /**
         * Number called by the lock in panic mode, also sent back in replies
         */
        public static final String TOKEN_RELATION_NUMBER = "relation_number";
        /**
         * Infrared capture switch
         */
        public static final String TOKEN_INFRA_RED_CALLING = "infra_red_calling";
        /**
         * Capture frequency and start/end time
         */
        public static final String TOKEN_INFRA_RED_CATCH = "infra_red_catch";
        /**
         * Key for the infrared capture duration setting.
         */
        public static final String TOKEN_INFRA_RED_DURATION = "infra_red_duration";
        /**
         * Key for the capture-on-door-open setting.
         */
        public static final String TOKEN_OPEN_DOOR_CATCH = "open_door_catch";

    }
}
