/*
 * Maps numeric error codes to localized messages shown to the user. showErrorDialog(Context, int,
 * boolean) picks a string resource for each code and hands it to the three-argument
 * showErrorDialog, which shows a short toast of the title on the Activity's UI thread and does
 * nothing for other contexts. showbindresultDialog handles the few codes that can end a device
 * binding, showing a hint dialog whose button reports the failure back to the Y05binding object. A
 * code with no case in either switch shows nothing.
 */
package com.renrifen.smartlock.Utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.renrifen.smartlock.R;
import com.renrifen.smartlock.activity.Login;
import com.renrifen.smartlock.core.ErrorCodes;
import com.renrifen.smartlock.dialog.DialogUtils;
import com.renrifen.smartlock.wifi.realtek.Y05binding;

public class ErrorToasts {

    /**
     * Each case passes a title and a text, but the three-argument method shows only the title, and
     * only for an Activity context; most cases pass the same string for both. A code with no case
     * shows nothing. Case labels must be distinct constants, so every ErrorCodes value named here
     * is unique.
     */
    public static void showErrorDialog(Context context,int errorCode,boolean isDialog) {
        switch (errorCode) {
            case ErrorCodes.PROTOCOL_ERROR:
                showErrorDialog(context, context.getString(R.string.protocol_error), context.getString(R.string.protocol_error));
                break;
            // DATA_ERROR shares data_error with P2P_PARAMS_ERROR, so the user cannot tell the two
            // apart from the toast.
            case ErrorCodes.DATA_ERROR:
                showErrorDialog(context, context.getString(R.string.data_error), context.getString(R.string.data_error));
                break;
            case ErrorCodes.NAME_OR_PWD_ERROR:
                showErrorDialog(context, context.getString(R.string.error_account_or_pwd), context.getString(R.string.error_account_or_pwd));
                break;
            case ErrorCodes.INSERT_USER_FAILED:
                showErrorDialog(context, context.getString(R.string.add_user_failed), context.getString(R.string.add_user_failed));
                break;
            case ErrorCodes.UPDATE_USER_PWD:
                showErrorDialog(context, context.getString(R.string.error_login_pwd), context.getString(R.string.error_login_pwd));
                break;
            // Here DUPLICATE_BIND only toasts; showbindresultDialog shows a dialog for the same
            // code and also passes it to bindFailed.
            case ErrorCodes.DUPLICATE_BIND:
                showErrorDialog(context, context.getString(R.string.device_repeat_bind), context.getString(R.string.device_repeat_bind));
                break;
            // REPEAT_LOGIN_ERROR only shows a message; unlike USER_NO_LOGIN it does not open
            // Login.
            case ErrorCodes.REPEAT_LOGIN_ERROR:
                showErrorDialog(context, context.getString(R.string.repeat_login), context.getString(R.string.repeat_login));
                break;
            // Login is opened even when no toast appears because the context is not an Activity;
            // such a context needs a new task to start it.
            case ErrorCodes.USER_NO_LOGIN:
                showErrorDialog(context, context.getString(R.string.not_login), context.getString(R.string.not_login));
                context.startActivity(new Intent(context, Login.class)
                        .addFlags(context instanceof Activity ? 0 : Intent.FLAG_ACTIVITY_NEW_TASK));
                break;
            case ErrorCodes.TASK_SERIAL_NUM_ERROR:
                showErrorDialog(context, context.getString(R.string.no_task_num), context.getString(R.string.no_task_num));
                break;
            case ErrorCodes.DOOR_ACTION_ERROR:
                showErrorDialog(context, context.getString(R.string.not_support_action), context.getString(R.string.not_support_action));
                break;
            case ErrorCodes.DUPLICATE_USER_ERROR:
                // The null text is never read, since only the title is shown; the toast matches
                // the P2P duplicate-user cases.
                showErrorDialog(context,context.getString(R.string.error_duplicate_user),null);
                break;
            // NO_EXIST_USER, DEVICE_USER_NOT_EXIST and P2P_USER_NOT_EXIST all show
            // device_user_not_exist, so editing that string changes all three.
            case ErrorCodes.NO_EXIST_USER:
                showErrorDialog(context,context.getString(R.string.device_user_not_exist),context.getString(R.string.device_user_not_exist));
                break;
            case ErrorCodes.DOOR_OFF_LINE:
                showErrorDialog(context, context.getString(R.string.device_not_online), context.getString(R.string.device_not_online));
                break;
            case ErrorCodes.NOT_BE_RECOGNIZED:
                showErrorDialog(context, context.getString(R.string.deivice_not_storage), context.getString(R.string.deivice_not_storage));
                break;
            case ErrorCodes.NO_PERMISSION:
                showErrorDialog(context, context.getString(R.string.no_promission), context.getString(R.string.no_promission));
                break;
            // TIME_OUT, P2P_TIME_OUT and TASK_TIME_OUT each have their own string, so they can be
            // worded differently.
            case ErrorCodes.TIME_OUT:
                showErrorDialog(context, context.getString(R.string.time_out), context.getString(R.string.time_out));
                break;
            case ErrorCodes.DEVICE_NOT_BIND:
                showErrorDialog(context, context.getString(R.string.device_not_bind), context.getString(R.string.device_not_bind));
                break;
            case ErrorCodes.DEVICE_USER_NOT_EXIST:
                showErrorDialog(context,context.getString(R.string.device_user_not_exist),context.getString(R.string.device_user_not_exist));
                break;
            // MAX_COUNT shares max_count_error with P2P_DB_FULL.
            case ErrorCodes.MAX_COUNT:
                showErrorDialog(context, context.getString(R.string.max_count_error), context.getString(R.string.max_count_error));
                break;
            case ErrorCodes.AUTH_CODE_ERROR:
                showErrorDialog(context, context.getString(R.string.auth_code_error), context.getString(R.string.auth_code_error));
                break;
            case ErrorCodes.DUPLICATE_TEMP_PASSWORD:
                showErrorDialog(context, context.getString(R.string.duplicate_temp_password), context.getString(R.string.duplicate_temp_password));
                break;
            case ErrorCodes.PASSWORD_FORMAT_ERROR:
                showErrorDialog(context, context.getString(R.string.error_password_format), context.getString(R.string.error_password_format));
                break;
            case ErrorCodes.TEMP_PASSWORD_OVER:
                showErrorDialog(context, context.getString(R.string.temp_password_no_out_of_ten), context.getString(R.string.temp_password_no_out_of_ten));
                break;
            // The P2P_ cases below use their own strings where one exists and otherwise reuse
            // strings from the cases above, such as failed_operation here.
            case ErrorCodes.P2P_ON_FAIL:
                showErrorDialog(context, context.getString(R.string.failed_operation), context.getString(R.string.failed_operation));
                break;
            case ErrorCodes.P2P_TIME_OUT:
                showErrorDialog(context, context.getString(R.string.error_p2p_time_out), context.getString(R.string.error_p2p_time_out));
                break;
            case ErrorCodes.P2P_ENTERING:
                showErrorDialog(context, context.getString(R.string.error_p2p_enterring), context.getString(R.string.error_p2p_enterring));
                break;
            // P2P_USER_EXIST and P2P_NAME_DUPLICATE both reuse error_duplicate_user, the string
            // DUPLICATE_USER_ERROR shows.
            case ErrorCodes.P2P_USER_EXIST:
                showErrorDialog(context, context.getString(R.string.error_duplicate_user), context.getString(R.string.error_duplicate_user));
                break;
            case ErrorCodes.P2P_USER_NOT_EXIST:
                showErrorDialog(context, context.getString(R.string.device_user_not_exist), context.getString(R.string.device_user_not_exist));
                break;
            case ErrorCodes.P2P_DB_FULL:
                showErrorDialog(context, context.getString(R.string.max_count_error), context.getString(R.string.max_count_error));
                break;
            case ErrorCodes.P2P_UNKNOWN_COMMAND:
                showErrorDialog(context, context.getString(R.string.error_p2p_unknown_command), context.getString(R.string.error_p2p_unknown_command));
                break;
            case ErrorCodes.P2P_COMMAND_INDEX:
                showErrorDialog(context, context.getString(R.string.error_p2p_unknown_index), context.getString(R.string.error_p2p_unknown_index));
                break;
            case ErrorCodes.P2P_FLASH_STORAGE_ERROR:
                showErrorDialog(context, context.getString(R.string.error_p2p_flash_storage), context.getString(R.string.error_p2p_flash_storage));
                break;
            // Reuses data_error, as DATA_ERROR does.
            case ErrorCodes.P2P_PARAMS_ERROR:
                showErrorDialog(context, context.getString(R.string.data_error), context.getString(R.string.data_error));
                break;
            case ErrorCodes.P2P_OPERATION_CANCEL:
                showErrorDialog(context, context.getString(R.string.error_p2p_operation_cancel), context.getString(R.string.error_p2p_operation_cancel));
                break;
            case ErrorCodes.P2P_LOCK_STATE:
                showErrorDialog(context, context.getString(R.string.error_p2p_lock_state), context.getString(R.string.error_p2p_lock_state));
                break;
            case ErrorCodes.P2P_CONTENT_LENGTH_NOT_ENOUGH:
                showErrorDialog(context, context.getString(R.string.error_p2p_content_length_not_enough), context.getString(R.string.error_p2p_content_length_not_enough));
                break;
            case ErrorCodes.P2P_NAME_DUPLICATE:
                showErrorDialog(context, context.getString(R.string.error_duplicate_user), context.getString(R.string.error_duplicate_user));
                break;
            case ErrorCodes.P2P_PASSWORD_ADMIN_DEFAULT:
                showErrorDialog(context, context.getString(R.string.error_admin_default_password), context.getString(R.string.error_admin_default_password));
                break;
            case ErrorCodes.P2P_MCU_UPGRADE:
                showErrorDialog(context, context.getString(R.string.error_mcu_upgrade), context.getString(R.string.error_mcu_upgrade));
                break;
            // P2P_NOT_SUPPORT uses error_no_support, which is separate from the not_support_action
            // string used for DOOR_ACTION_ERROR.
            case ErrorCodes.P2P_NOT_SUPPORT:
                showErrorDialog(context, context.getString(R.string.error_no_support), context.getString(R.string.error_no_support));
                break;
            case ErrorCodes.P2P_IS_EXECUTING:
                showErrorDialog(context, context.getString(R.string.error_is_handling), context.getString(R.string.error_is_handling));
                break;
            case ErrorCodes.TASK_TIME_OUT:
                showErrorDialog(context, context.getString(R.string.task_time_out), context.getString(R.string.task_time_out));
                break;
            // The three verification-code cases share a title and differ only in the text
            // argument; since the toast shows just the title, all three look the same to the user.
            case ErrorCodes.PHONE_NUMBER_EMPTY:
                showErrorDialog(context, context.getString(R.string.error_login_verification_code_title), context.getString(R.string.error_phone_empty));
                break;
            case ErrorCodes.GET_VERIFICATION_CODE_FAILED:
                showErrorDialog(context, context.getString(R.string.error_login_verification_code_title), context.getString(R.string.error_login_get_verification_code_failed));
                break;
            case ErrorCodes.CHECK_VERIFICATION_CODE_FAILED:
                showErrorDialog(context, context.getString(R.string.error_login_verification_code_title), context.getString(R.string.error_login_check_verification_code_failed));
                break;
        }

    }
    /**
     * Handles only DUPLICATE_BIND, NOT_BE_RECOGNIZED, DEVICE_NOT_BIND and P2P_ON_FAIL; for any
     * other code nothing appears and bindFailed is not called. Each case shows a hint dialog with
     * an empty title and the message as its body, and bindFailed runs only when the user presses
     * the button. The parameters are final so the anonymous listeners can capture them.
     */
    public static void showbindresultDialog(final Context context,final int errorCode, final Y05binding y05binding) {
        switch (errorCode) {
            case ErrorCodes.DUPLICATE_BIND:
                DialogUtils.showHintDialog(context,"",context.getString(R.string.device_repeat_bind),false, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Passes the original code on, so bindFailed can tell the four outcomes
                        // apart.
                        y05binding.bindFailed(errorCode);
                    }
                });
                break;
            case ErrorCodes.NOT_BE_RECOGNIZED:
                DialogUtils.showHintDialog(context,"",context.getString(R.string.deivice_not_storage),false, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        y05binding.bindFailed(errorCode);
                    }
                });
                break;
            // These messages use the same strings as the matching cases in showErrorDialog, so a
            // wording change applies to both paths.
            case ErrorCodes.DEVICE_NOT_BIND:
                DialogUtils.showHintDialog(context,"",context.getString(R.string.device_not_bind),false, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        y05binding.bindFailed(errorCode);
                    }
                });
                break;
            case ErrorCodes.P2P_ON_FAIL:
                DialogUtils.showHintDialog(context,"",context.getString(R.string.failed_operation),false, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        y05binding.bindFailed(errorCode);
                    }
                });
                break;

        }

    }
    /**
     * Shows title as a short toast and never reads text. runOnUiThread lets callers on network or
     * timer threads use it, and it runs the toast at once when already on the UI thread. A context
     * that is not an Activity, such as the application context, gets no toast at all.
     */
    public static void showErrorDialog(final Context context, final String title, final String text) {
        if(context instanceof Activity){
            Activity activity= (Activity) context;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context,title,Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

}
