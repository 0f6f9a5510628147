/*
 * Builds a ConfigEntity from the private SharedPreferences file "anychat_config", reading each
 * field under a key spelled like the field. A key that was never saved keeps the entity's default.
 */
package com.fenmeria.anychat.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads the video settings saved under their field names, with ConfigEntity's defaults.
 */
public class ConfigService {
    /**
     * Returns a new object on every call, and nothing here writes changes back to the preferences.
     */
    public static ConfigEntity LoadConfig(Context context) {
        SharedPreferences sp = context.getSharedPreferences("anychat_config", Context.MODE_PRIVATE);
        ConfigEntity c = new ConfigEntity();
        // Each getInt falls back to the value the new entity already holds. For example, with no
        // saved resolution_width the width stays 320.
        c.configMode = sp.getInt("configMode", c.configMode);
        c.resolution_width = sp.getInt("resolution_width", c.resolution_width);
        c.resolution_height = sp.getInt("resolution_height", c.resolution_height);
        c.videoBitrate = sp.getInt("videoBitrate", c.videoBitrate);
        c.videoFps = sp.getInt("videoFps", c.videoFps);
        c.videoQuality = sp.getInt("videoQuality", c.videoQuality);
        c.videoPreset = sp.getInt("videoPreset", c.videoPreset);
        c.videoOverlay = sp.getInt("videoOverlay", c.videoOverlay);
        c.videorotatemode = sp.getInt("videorotatemode", c.videorotatemode);
        c.fixcolordeviation = sp.getInt("fixcolordeviation", c.fixcolordeviation);
        c.videoShowGPURender = sp.getInt("videoShowGPURender", c.videoShowGPURender);
        c.videoAutoRotation = sp.getInt("videoAutoRotation", c.videoAutoRotation);
        c.enableP2P = sp.getInt("enableP2P", c.enableP2P);
        c.useHWCodec = sp.getInt("useHWCodec", c.useHWCodec);
        c.enableAEC = sp.getInt("enableAEC", c.enableAEC);
        return c;
    }
}
