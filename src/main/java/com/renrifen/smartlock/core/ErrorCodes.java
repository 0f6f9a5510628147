package com.renrifen.smartlock.core;

/**
 * Error codes returned by the server and the lock
 */
public class ErrorCodes {
    // server
    /**
     * Success
     */
    public static final int SUCCESS_STATUS = 0;
    /**
     * Data error
     */
    public static final int DATA_ERROR = 100;
    /**
     * Wrong password
     */
    public static final int NAME_OR_PWD_ERROR = 101;
    /**
     * Inserting user failed
     */
    public static final int INSERT_USER_FAILED = 102;
    /**
     * Update user password
     */
    public static final int UPDATE_USER_PWD = 103;
    /**
     * Protocol error
     */
    public static final int PROTOCOL_ERROR = 99;

    /**
     * User bound twice
     */
    public static final int DUPLICATE_BIND = 104;

    /**
     * User logged in twice
     */
    public static final int REPEAT_LOGIN_ERROR = 105;

    /**
     * User not logged in
     */
    public static final int USER_NO_LOGIN = 106;

    /**
     * Task serial number error
     */
    public static final int TASK_SERIAL_NUM_ERROR = 107;

    /**
     * Door opening failed
     */
    public static final int DOOR_ACTION_ERROR = 108;

    /**
     * Duplicate user id
     */
    public static final int DUPLICATE_USER_ERROR = 109;

    /**
     * User does not exist
     */
    public static final int NO_EXIST_USER = 110;

    /**
     * Device offline
     */
    public static final int DOOR_OFF_LINE = 111;

    /**
     * Device not recognized
     */
    public static final int NOT_BE_RECOGNIZED = 112;

    /**
     * No permission
     */
    public static final int NO_PERMISSION = 113;

    /**
     * System time needs calibrating
     */
    public static final int TIME_OUT = 114;

    /**
     * Device not bound
     */
    public static final int DEVICE_NOT_BIND = 115;

    /**
     * Device user does not exist
     */
    public static final int DEVICE_USER_NOT_EXIST = 116;

    /**
     * Maximum number of temporary password users reached
     */
    public static final int MAX_COUNT = 117;

    /**
     * Invalid authorized user
     */
    public static final int AUTH_CODE_ERROR = 118;

    /**
     * Temporary password already exists
     */
    public static final int DUPLICATE_TEMP_PASSWORD = 120;

    /**
     * Temporary password expired
     */
    public static final int TEMP_PASSWORD_OVER = 122;
    /**
     * Server codes sit below 10000, lock P2P codes run from 10001, and local send and verification
     * codes from 20000. This one is 121, between DUPLICATE_TEMP_PASSWORD and TEMP_PASSWORD_OVER by
     * value, though declared after both.
     */
    public static final int PASSWORD_FORMAT_ERROR = 121;


    // P2P verification errors
    /**
     * Wrong user name or parameters
     */
    public static final int P2P_ON_FAIL = 10001;
    /**
     * Timeout
     */
    public static final int P2P_TIME_OUT = 10002;

    /**
     * Lock entered panic mode
     */
    public static final int P2P_ENTERING = 10003;

    /**
     * User already exists
     */
    public static final int P2P_USER_EXIST = 10004;

    /**
     * User does not exist
     */
    public static final int P2P_USER_NOT_EXIST = 10005;

    /**
     * Lock database full
     */
    public static final int P2P_DB_FULL = 10006;

    /**
     * Unknown command
     */
    public static final int P2P_UNKNOWN_COMMAND = 10007;

    /**
     * Command code error
     */
    public static final int P2P_COMMAND_INDEX = 10008;

    /**
     * Lock flash storage error
     */
    public static final int P2P_FLASH_STORAGE_ERROR = 10009;

    /**
     * Parameter error
     */
    public static final int P2P_PARAMS_ERROR = 10010;

    /**
     * Operation cancelled by user
     */
    public static final int P2P_OPERATION_CANCEL = 10011;

    /**
     * Current lock state
     */
    public static final int P2P_LOCK_STATE = 10012;

    /**
     * Content too short
     */
    public static final int P2P_CONTENT_LENGTH_NOT_ENOUGH = 10013;

    /**
     * Admin verification failed
     */
    public static final int P2P_ADMIN_AUTH_FAIL = 10014;

    /**
     * Old password incorrect
     */
    public static final int P2P_OLD_PWD_INCORRECT = 10015;

    /**
     * Duplicate name for the same type
     */
    public static final int P2P_NAME_DUPLICATE = 10016;

    /**
     * Admin default password
     */
    public static final int P2P_PASSWORD_ADMIN_DEFAULT = 10017;

    /**
     * MCU upgrading
     */
    public static final int P2P_MCU_UPGRADE = 10018;

    /**
     * Not supported
     */
    public static final int P2P_NOT_SUPPORT = 10019;

    /**
     * Command executing
     */
    public static final int P2P_IS_EXECUTING = 10020;
    /**
     * Sending failed
     */
    public static final int SEND_MESSAGE_FAILED = 20000;
    /**
     * Holds the same value, 20000, as SEND_MESSAGE_FAILED. A received 20000 matches both
     * constants, and they cannot appear as separate case labels in one switch.
     */
    public static final int TASK_TIME_OUT = 20000;

    // verification code
    /**
     * Phone number empty
     */
    public static final int PHONE_NUMBER_EMPTY = 20012;

    /**
     * Getting verification code failed
     */
    public static final int GET_VERIFICATION_CODE_FAILED = 20013;

    /**
     * Checking verification code failed
     */
    public static final int CHECK_VERIFICATION_CODE_FAILED = 20014;
}
