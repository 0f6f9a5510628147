/*
 * Turns a recorded alarm into a title, icon and content text, with one enum constant per alarm
 * kind implementing ILogUnit. Titles and icons come from fixed resources. Content is null for most
 * kinds, the user name in the shared template for a few, and for the low-power kind a one- or
 * two-line battery message built from a JSON array stored in the record's extend params.
 */
package com.renrifen.smartlock.log;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import com.renrifen.smartlock.R;

import org.json.JSONArray;
import org.json.JSONException;

public  enum AlarmLogType implements ILogUnit{
     /**
      * Same title and icon as ActionLogType.LOG_UNDEFINE, with content always null.
      */
     LOG_UNDEFINE{
         @Override
         public String getContent(Context context, IRecordEntity al) {
             return null;
         }

         @Override
         public String getTitle(Context context) {
             return context.getString(R.string.log_undefine);
         }

         @Override
         public int getIcon() {
             return R.mipmap.icon_alarm_undefind;
         }
     },
     /**
      * Content comes from the record's user name and is null when that name is null or empty, like
      * the ordinary action kinds.
      */
     LOG_MOBILE_CAPTRUE{
         @Override
         public String getContent(Context context, IRecordEntity al) {
             String UserName = al.getUserName();
             if (TextUtils.isEmpty(UserName)) return null;
             return String.format(context.getString(R.string.format_log_context), UserName);
         }

         @Override
         public String getTitle(Context context) {
             return context.getString(R.string.log_mobile_captrue);
         }

         @Override
         public int getIcon() {
             return R.mipmap.icon_snapshot;
         }
     },
     LOG_LOW_POWER{
         // Suppresses lint's check that the arguments match the format specifiers in the two
         // log_low_*_power strings used below.
         @SuppressLint("StringFormatMatches")
         @Override
         public String getContent(Context context, IRecordEntity al) {
             // The "power" extend param must be a JSONArray holding at least two numbers. A
             // missing value gives an empty string and any other type throws ClassCastException.
             JSONArray powers = (JSONArray) al.getExtendParams("power");
             // A missing value gives "" rather than null, which differs from the null the
             // user-name kinds return.
             if (powers == null) return "";

             // The builder collects up to two lines: index 1 is checked first, then index 0, each
             // against an inclusive limit of 20. For example, [15, 50] gives only the
             // log_low_down_power line with 15, [10, 5] gives the index-1 line, a newline, then
             // the index-0 line, and [50, 60] gives "".
             StringBuilder sb = new StringBuilder();
             try {
                 if (powers.getInt(1) <= 20)
                     sb.append(String.format(context.getString(R.string.log_low_up_power),powers.getInt(1)));
                 if (powers.getInt(0) <= 20){
                     // The newline goes in only when the index-1 line already exists, so a single
                     // line never starts with a line break.
                     if(sb.length()>0)sb.append('\n');
                     sb.append(String.format(context.getString(R.string.log_low_down_power),powers.getInt(0)));
                 }

             } catch (JSONException e) {
                 // A JSONException from a missing index or a non-numeric entry ends the building
                 // early, and whatever was built so far is returned. For example, an array of
                 // length 1 fails at getInt(1) and yields "".
                 e.printStackTrace();
             }

             return sb.toString();
         }

         @Override
         public String getTitle(Context context) {
             return context.getString(R.string.log_low_power);
         }

         @Override
         public int getIcon() {
             return R.mipmap.icon_alarm_power_low;
         }
     },
     LOG_TAMPER_ALARM{
         @Override
         public String getContent(Context context, IRecordEntity al) {
             String UserName = al.getUserName();
             if (TextUtils.isEmpty(UserName)) return null;
             return String.format(context.getString(R.string.format_log_context), UserName);
         }

         @Override
         public String getTitle(Context context) {
             return context.getString(R.string.log_tamper_alarm);
         }

         @Override
         public int getIcon() {
             return R.mipmap.icon_alarm_undefind;
         }
     },
     LOG_HOLD_ALARM{
         @Override
         public String getContent(Context context, IRecordEntity al) {
             String UserName = al.getUserName();
             if (TextUtils.isEmpty(UserName)) return null;
             return String.format(context.getString(R.string.format_log_context), UserName);
         }

         @Override
         public String getTitle(Context context) {
             return context.getString(R.string.log_hold_alarm);
         }

         @Override
         public int getIcon() {
             return R.mipmap.icon_alram_pick_proof;
         }
     },
     /**
      * The maximum-attempt, not-locked and infrared kinds have no content text at all; a row for
      * them carries only the title and icon.
      */
     LOG_FINGERPRINT_MAX_TRY{
         @Override
         public String getContent(Context context, IRecordEntity al) {
             return null;
         }

         @Override
         public String getTitle(Context context) {
             return context.getString(R.string.log_fingerprint_max_try);
         }

         @Override
         public int getIcon() {
             return R.mipmap.icon_alarm_try_fingerprint;
         }
     },
     LOG_PASSWORD_MAX_TRY{
         @Override
         public String getContent(Context context, IRecordEntity al) {
             return null;
         }

         @Override
         public String getTitle(Context context) {
             return context.getString(R.string.log_password_max_try);
         }

         @Override
         public int getIcon() {
             return R.mipmap.icon_alarm_try_password;
         }
     },
     LOG_NOT_LOCK{
         @Override
         public String getContent(Context context, IRecordEntity al) {
             return null;
         }

         @Override
         public String getTitle(Context context) {
             return context.getString(R.string.log_not_lock);
         }

         @Override
         public int getIcon() {
             return R.mipmap.icon_alarm_not_close;
         }
     },
     LOG_INFRARED{
         @Override
         public String getContent(Context context, IRecordEntity al) {
             return null;
         }

         @Override
         public String getTitle(Context context) {
             return context.getString(R.string.log_Infrared_capture);
         }

         @Override
         public int getIcon() {
             return R.mipmap.icon_call_divert;
         }
     },
     /**
      * Shares its title string with LOG_INFRARED; the two kinds are told apart only by their
      * icons.
      */
     LOG_INFRARED_SNAPSHOT{
         @Override
         public String getContent(Context context, IRecordEntity al) {
             return null;
         }

         @Override
         public String getTitle(Context context) {
             return context.getString(R.string.log_Infrared_capture);
         }

         @Override
         public int getIcon() {
             return R.mipmap.icon_snapshot;
         }
     },
    /**
     * This semicolon ends the constant list; any use of ordinal() depends on the declaration order
     * above.
     */
    ;
}
