/*
 * Turns a recorded lock action into the text and icon shown for it, with one enum constant per
 * action kind. Each constant overrides all three ILogUnit methods itself: the title comes from a
 * string resource and the icon is a fixed mipmap id, and both ignore the record. getContent reads
 * the IRecordEntity it is given. Most kinds fill the record's user name into one shared template
 * and return null when that name is null or empty. Callers must therefore accept null, an empty
 * string or formatted text as content.
 */
package com.renrifen.smartlock.log;

import android.content.Context;
import android.text.TextUtils;

import com.renrifen.smartlock.R;

/**
 * 此次操作记录定义
 */
public enum ActionLogType implements ILogUnit{
    /**
     * Fallback kind. Its content is always null, so a row of this kind shows only the generic
     * undefined title and icon, the same pair that AlarmLogType.LOG_UNDEFINE uses.
     */
    LOG_UNDEFINE {
        @Override
        public String getContent(Context context, IRecordEntity al) {
            return null;
        }

        @Override
        public String getTitle(Context context) {
            // The string is resolved through the Context that is passed in, so the title follows
            // that Context's locale and configuration rather than being fixed when the enum is
            // loaded.
            return context.getString(R.string.log_undefine);
        }

        @Override
        public int getIcon() {
            return R.mipmap.icon_alarm_undefind;
        }
    },
    /**
     * The getContent bodies of the ordinary kinds are copies of each other, not a shared default.
     * A change to how the user name is rendered has to be repeated in every constant that uses
     * format_log_context.
     */
    LOG_OPEN_BY_PWD {
        @Override
        public String getContent(Context context, IRecordEntity al) {
            // al is dereferenced without a null check, so callers must always pass a record. A
            // null record throws NullPointerException here instead of returning null content.
            String UserName = al.getUserName();
            // TextUtils.isEmpty counts both null and "" as empty. Either case gives null content,
            // not a blank string, so a list can leave the content area out for records with no
            // user.
            if (TextUtils.isEmpty(UserName)) return null;
            // The single user name is the only format argument. If the format_log_context resource
            // held a second specifier, String.format would throw MissingFormatArgumentException at
            // runtime; extra text without specifiers is passed through unchanged.
            return String.format(context.getString(R.string.format_log_context), UserName);
        }

        @Override
        public String getTitle(Context context) {
            return context.getString(R.string.log_open_by_pwd);
        }

        @Override
        public int getIcon() {
            return R.mipmap.icon_password_open;
        }
    },
    LOG_OPEN_BY_FRINGERPRINT {
        @Override
        public String getContent(Context context, IRecordEntity al) {
            String UserName = al.getUserName();
            if (TextUtils.isEmpty(UserName)) return null;
            return String.format(context.getString(R.string.format_log_context), UserName);
        }

        @Override
        public String getTitle(Context context) {
            return context.getString(R.string.log_open_by_fringerprint);
        }

        @Override
        public int getIcon() {
            return R.mipmap.icon_fingerprint_open;
        }
    },
    /**
     * Same user-name content as the other open kinds; only the title resource and the icon
     * distinguish it.
     */
    LOG_OPEN_BY_APP {
        @Override
        public String getContent(Context context, IRecordEntity al) {
            String UserName = al.getUserName();
            if (TextUtils.isEmpty(UserName)) return null;
            return String.format(context.getString(R.string.format_log_context), UserName);
        }

        @Override
        public String getTitle(Context context) {
            return context.getString(R.string.log_open_by_app);
        }

        @Override
        public int getIcon() {
            return R.mipmap.icon_remote_open;
        }
    },
    LOG_OPEN_BY_IC_CARD {
        @Override
        public String getContent(Context context, IRecordEntity al) {
            String UserName = al.getUserName();
            if (TextUtils.isEmpty(UserName)) return null;
            return String.format(context.getString(R.string.format_log_context), UserName);
        }

        @Override
        public String getTitle(Context context) {
            return context.getString(R.string.log_open_by_ic_card);
        }

        @Override
        public int getIcon() {
            return R.mipmap.icon_iccard_open;
        }
    },
    /**
     * Content is built the same way as the open kinds above, but the title and icon come from the
     * ring-call resources.
     */
    LOG_OPEN_BY_RING_CALL {
        @Override
        public String getContent(Context context, IRecordEntity al) {
            String UserName = al.getUserName();
            if (TextUtils.isEmpty(UserName)) return null;
            return String.format(context.getString(R.string.format_log_context), UserName);
        }

        @Override
        public String getTitle(Context context) {
            return context.getString(R.string.log_ring_call);
        }

        @Override
        public int getIcon() {
            return R.mipmap.icon_call_ring;
        }
    },
    /**
     * The only action kind whose content has two arguments: the acting user name and a target user
     * name taken from the record's extend params.
     */
    LOG_OPEN_BY_CALL_TRANSFER {
        @Override
        public String getContent(Context context, IRecordEntity al) {
            String UserName = al.getUserName();
            // Only the acting name decides whether content is produced. The target value is passed
            // on exactly as returned, and String.format writes a null argument as the text null.
            String targetUserName = al.getStringExtendParams("target_user_name");
            if (TextUtils.isEmpty(UserName)) return null;
            // Arguments are positional: the user name fills the first specifier of
            // format_log_all_divert and the target name the second, unless the resource uses
            // explicit %1$ and %2$ indices. For example, user "a" and target "b" appear in that
            // order.
            return String.format(context.getString(R.string.format_log_all_divert), UserName, targetUserName);
        }

        @Override
        public String getTitle(Context context) {
            return context.getString(R.string.log_call_transfer);
        }

        @Override
        public int getIcon() {
            return R.mipmap.icon_call_divert;
        }
    },
    /**
     * The add and delete kinds for fingerprints, IC cards, passwords and users produce content
     * identical to the open kinds; the action is conveyed only by the title and icon.
     */
    LOG_ADD_FINGERPRINT {
        @Override
        public String getContent(Context context, IRecordEntity al) {
            String UserName = al.getUserName();
            if (TextUtils.isEmpty(UserName)) return null;
            return String.format(context.getString(R.string.format_log_context), UserName);
        }

        @Override
        public String getTitle(Context context) {
            return context.getString(R.string.log_add_fingerprint);
        }

        @Override
        public int getIcon() {
            return R.mipmap.icon_add_fringerprint;
        }
    },
    LOG_DELETE_FINGERPRINT {
        @Override
        public String getContent(Context context, IRecordEntity al) {
            String UserName = al.getUserName();
            if (TextUtils.isEmpty(UserName)) return null;
            return String.format(context.getString(R.string.format_log_context), UserName);
        }

        @Override
        public String getTitle(Context context) {
            return context.getString(R.string.log_delete_fingerprint);
        }

        @Override
        public int getIcon() {
            return R.mipmap.icon_del_fingerprint;
        }
    },
    LOG_ADD_IC_CARD {
        @Override
        public String getContent(Context context, IRecordEntity al) {
            String UserName = al.getUserName();
            if (TextUtils.isEmpty(UserName)) return null;
            return String.format(context.getString(R.string.format_log_context), UserName);
        }

        @Override
        public String getTitle(Context context) {
            return context.getString(R.string.log_add_ic);
        }

        @Override
        public int getIcon() {
            return R.mipmap.icon_add_iccard;
        }
    },
    LOG_DELETE_IC_CARD {
        @Override
        public String getContent(Context context, IRecordEntity al) {
            String UserName = al.getUserName();
            if (TextUtils.isEmpty(UserName)) return null;
            return String.format(context.getString(R.string.format_log_context), UserName);
        }

        @Override
        public String getTitle(Context context) {
            return context.getString(R.string.log_delete_ic);
        }

        @Override
        public int getIcon() {
            return R.mipmap.icon_del_iccard;
        }
    },
    LOG_ADD_PASSWORD {
        @Override
        public String getContent(Context context, IRecordEntity al) {
            String UserName = al.getUserName();
            if (TextUtils.isEmpty(UserName)) return null;
            return String.format(context.getString(R.string.format_log_context), UserName);
        }

        @Override
        public String getTitle(Context context) {
            return context.getString(R.string.log_add_pwd);
        }

        @Override
        public int getIcon() {
            return R.mipmap.icon_add_password;
        }
    },
    /**
     * Delete-password content is built the same way; its icon is shared with
     * LOG_DELETE_TEMPORARY_PASSWORD below.
     */
    LOG_DELETE_OPEN_PWD {
        @Override
        public String getContent(Context context, IRecordEntity al) {
            String UserName = al.getUserName();
            if (TextUtils.isEmpty(UserName)) return null;
            return String.format(context.getString(R.string.format_log_context), UserName);
        }

        @Override
        public String getTitle(Context context) {
            return context.getString(R.string.log_delete_pwd);
        }

        @Override
        public int getIcon() {
            return R.mipmap.icon_del_password;
        }
    },
    LOG_EDIT_OPEN_PWD {
        @Override
        public String getContent(Context context, IRecordEntity al) {
            String UserName = al.getUserName();
            if (TextUtils.isEmpty(UserName)) return null;
            return String.format(context.getString(R.string.format_log_context), UserName);
        }

        @Override
        public String getTitle(Context context) {
            return context.getString(R.string.log_modify_pwd);
        }

        @Override
        public int getIcon() {
            // Returns 0 instead of a mipmap id. Android never assigns 0 to a generated resource,
            // so this kind has no icon of its own.
            return 0;
        }
    },
    LOG_ADD_USER {
        @Override
        public String getContent(Context context, IRecordEntity al) {
            String UserName = al.getUserName();
            if (TextUtils.isEmpty(UserName)) return null;
            return String.format(context.getString(R.string.format_log_context), UserName);
        }

        @Override
        public String getTitle(Context context) {
            return context.getString(R.string.log_add_user);
        }

        @Override
        public int getIcon() {
            return R.mipmap.icon_add_user;
        }
    },
    /**
     * The role and permission edits below also name only the user from getUserName; nothing about
     * the role or permission itself is read from the record.
     */
    LOG_MODIFY_USER_ROLE {
        @Override
        public String getContent(Context context, IRecordEntity al) {
            String UserName = al.getUserName();
            if (TextUtils.isEmpty(UserName)) return null;
            return String.format(context.getString(R.string.format_log_context), UserName);
        }

        @Override
        public String getTitle(Context context) {
            return context.getString(R.string.log_modify_user_role);
        }

        @Override
        public int getIcon() {
            return R.mipmap.icon_edit_user_role;
        }
    },
    LOG_MODIFY_USER_PERMISSION {
        @Override
        public String getContent(Context context, IRecordEntity al) {
            String UserName = al.getUserName();
            if (TextUtils.isEmpty(UserName)) return null;
            return String.format(context.getString(R.string.format_log_context), UserName);
        }

        @Override
        public String getTitle(Context context) {
            return context.getString(R.string.log_modify_user_permission);
        }

        @Override
        public int getIcon() {
            return R.mipmap.icon_edit_user_permission;
        }
    },
    LOG_DELETE_USER {
        @Override
        public String getContent(Context context, IRecordEntity al) {
            String UserName = al.getUserName();
            if (TextUtils.isEmpty(UserName)) return null;
            return String.format(context.getString(R.string.format_log_context), UserName);
        }

        @Override
        public String getTitle(Context context) {
            return context.getString(R.string.log_delete_user);
        }

        @Override
        public int getIcon() {
            return R.mipmap.icon_del_user;
        }
    },
    /**
     * Reset content still requires a user name; a record without one yields null content like
     * every ordinary kind.
     */
    LOG_RESET_DEVICE {
        @Override
        public String getContent(Context context, IRecordEntity al) {
            String UserName = al.getUserName();
            if (TextUtils.isEmpty(UserName)) return null;
            return String.format(context.getString(R.string.format_log_context), UserName);
        }

        @Override
        public String getTitle(Context context) {
            return context.getString(R.string.log_reset_device);
        }

        @Override
        public int getIcon() {
            return R.mipmap.icon_reset_fatory;
        }
    },
    LOG_HANDLE_OPEN {
        @Override
        public String getContent(Context context, IRecordEntity al) {
            String UserName = al.getUserName();
            if (TextUtils.isEmpty(UserName)) return null;
            return String.format(context.getString(R.string.format_log_context), UserName);
        }

        @Override
        public String getTitle(Context context) {
            return context.getString(R.string.log_handler_open);
        }

        @Override
        public int getIcon() {
            return R.mipmap.icon_handler_open;
        }
    },
    LOG_PHYSICS_OPEN {
        @Override
        public String getContent(Context context, IRecordEntity al) {
            String UserName = al.getUserName();
            if (TextUtils.isEmpty(UserName)) return null;
            return String.format(context.getString(R.string.format_log_context), UserName);
        }

        @Override
        public String getTitle(Context context) {
            return context.getString(R.string.log_physics_open);
        }

        @Override
        public int getIcon() {
            return R.mipmap.icon_physics_open;
        }
    },
    /**
     * Returns empty strings and icon 0 instead of resources. Unlike LOG_UNDEFINE, its content is
     * "" rather than null, so a null check on content alone does not catch this kind.
     */
    TMP_LOG_GROUP_OPEN {
        @Override
        public String getContent(Context context, IRecordEntity al) {
            return "";
        }

        @Override
        public String getTitle(Context context) {
            return "";
        }

        @Override
        public int getIcon() {
            return 0;
        }
    },
    /**
     * The grouped open kind formats the user name like the single open kinds and has its own title
     * and icon.
     */
    LOG_GROUP_OPEN {
        @Override
        public String getContent(Context context, IRecordEntity al) {
            String UserName = al.getUserName();
            if (TextUtils.isEmpty(UserName)) return null;
            return String.format(context.getString(R.string.format_log_context), UserName);
        }

        @Override
        public String getTitle(Context context) {
            return context.getString(R.string.log_group_open);
        }

        @Override
        public int getIcon() {
            return R.mipmap.icon_group_open;
        }
    },
    /**
     * Reuses the icon of LOG_ADD_PASSWORD, so the title resource is the only visible difference
     * between the two in a list.
     */
    LOG_ADD_TEMPORARY_PASSWORD {
        @Override
        public String getContent(Context context, IRecordEntity al) {
            String UserName = al.getUserName();
            if (TextUtils.isEmpty(UserName)) return null;
            return String.format(context.getString(R.string.format_log_context), UserName);
        }

        @Override
        public String getTitle(Context context) {
            return context.getString(R.string.log_add_temporary_password);
        }

        @Override
        public int getIcon() {
            return R.mipmap.icon_add_password;
        }
    },
    /**
     * Shares icon_del_password with LOG_DELETE_OPEN_PWD; only the title differs.
     */
    LOG_DELETE_TEMPORARY_PASSWORD {
        @Override
        public String getContent(Context context, IRecordEntity al) {
            String UserName = al.getUserName();
            if (TextUtils.isEmpty(UserName)) return null;
            return String.format(context.getString(R.string.format_log_context), UserName);
        }

        @Override
        public String getTitle(Context context) {
            return context.getString(R.string.log_delete_temporary_password);
        }

        @Override
        public int getIcon() {
            return R.mipmap.icon_del_password;
        }
    },
    LOG_TEMPORARY_PASSWORD_user_UNLOCKING {
        @Override
        public String getContent(Context context, IRecordEntity al) {
            String UserName = al.getUserName();
            if (TextUtils.isEmpty(UserName)) return null;
            return String.format(context.getString(R.string.format_log_context), UserName);
        }

        @Override
        public String getTitle(Context context) {
            return context.getString(R.string.log_temporary_password_user_unlocking);
        }

        @Override
        public int getIcon() {
            // Shares icon_handler_open with LOG_HANDLE_OPEN.
            return R.mipmap.icon_handler_open;
        }
    },
    /**
     * This semicolon ends the constant list. Any lookup by ordinal() or values() index depends on
     * this declaration order, so inserting a constant anywhere but here shifts every later
     * ordinal.
     */
    ;
}
