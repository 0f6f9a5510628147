/*
 * Stores a few UI and session values in Android SharedPreferences, with one static setter and
 * getter for each. deviceposition lives in the file named by CONFIGFILE, while height, imagheight
 * and logout each use a file named after their own key. Writes use commit, which writes
 * synchronously; its result is ignored.
 */
package com.renrifen.smartlock.Utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesUtil {
    public static final String CONFIGFILE = "cachevalue";
    public static final String HEIGHT = "height";
    public static final String IMAGHEIGHT = "imagheight";
    public static final String LOGOUT = "logout";

    public static void setdeviceposition(Context context,int deviceposition){
        SharedPreferences sp = context.getSharedPreferences
                (CONFIGFILE, Context.MODE_PRIVATE);
        sp.edit().putInt("deviceposition",deviceposition).commit();
    }
    public static int getdeviceposition(Context context){
        SharedPreferences sp = context.getSharedPreferences
                (CONFIGFILE, Context.MODE_PRIVATE);
        // Returns 0 when nothing has been saved.
        return  sp.getInt("deviceposition",0);
    }
    public static void setheight(Context context,int height){
        SharedPreferences sp = context.getSharedPreferences
                (HEIGHT, Context.MODE_PRIVATE);
        sp.edit().putInt(HEIGHT,height).commit();
    }
    public static int getheight(Context context){
        SharedPreferences sp = context.getSharedPreferences
                (HEIGHT, Context.MODE_PRIVATE);
        return  sp.getInt(HEIGHT, 0);
    }
    public static void setimagheight(Context context,int height){
        SharedPreferences sp = context.getSharedPreferences
                (IMAGHEIGHT, Context.MODE_PRIVATE);
        sp.edit().putInt(IMAGHEIGHT, height).commit();
    }
    public static int getimagheight(Context context){
        SharedPreferences sp = context.getSharedPreferences
                (IMAGHEIGHT, Context.MODE_PRIVATE);
        return  sp.getInt(IMAGHEIGHT, 0);
    }

    public static void setlogout(Context context,boolean logout){
        SharedPreferences sp = context.getSharedPreferences
                (LOGOUT, Context.MODE_PRIVATE);
        sp.edit().putBoolean(LOGOUT, logout).commit();
    }
    public static boolean getlogout(Context context){
        SharedPreferences sp = context.getSharedPreferences
                (LOGOUT, Context.MODE_PRIVATE);
        // Defaults to true, so getlogout reports true until setlogout has stored a value.
        return  sp.getBoolean(LOGOUT, true);
    }
}
