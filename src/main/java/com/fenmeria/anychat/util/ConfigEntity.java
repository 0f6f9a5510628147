package com.fenmeria.anychat.util;

/**
 * Video quality settings applied by AnyChatService.ApplyVideoConfig.
 */
public class ConfigEntity {
    /** 0: automatic, 1: the custom values below */
    public int configMode = 0;
    public int resolution_width = 320;
    public int resolution_height = 240;
    /** 0 means quality first */
    public int videoBitrate = 150 * 1000;
    public int videoFps = 10;
    public int videoQuality = 3;
    public int videoPreset = 3;
    public int videoOverlay = 1;
    public int videorotatemode = 0;
    public int fixcolordeviation = 0;
    public int videoShowGPURender = 0;
    public int videoAutoRotation = 1;
    public int enableP2P = 1;
    public int useHWCodec = 0;
    public int enableAEC = 1;
}
