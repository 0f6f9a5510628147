/*
 * Builds a new Gson on each call that skips final, transient and static fields when writing and
 * reading JSON.
 */
package com.renrifen.smartlock.core;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Modifier;

/**
 * Json utility
 */
public class GsonUtil {

    public static Gson getGson(){
        GsonBuilder gb = new GsonBuilder();
        gb.excludeFieldsWithModifiers(Modifier.FINAL,Modifier.TRANSIENT,Modifier.STATIC);
        return gb.create();
    }
}
