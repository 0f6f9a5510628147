package com.renrifen.smartlock.view;

/**
 * Holds a single stream listener. Setting a new one replaces the previous one.
 */
public class EsongLib {
    private OnStreamListener m_streamListener=null;
    private static EsongLib m_Singleton;


    /**
     * Created on the first call and reused afterwards.
     */
    public static EsongLib GetInstance() {
        if(m_Singleton==null){
            m_Singleton = new EsongLib();
        }
        return m_Singleton;
    }
    public void setStreamListener(OnStreamListener mStreamListener)
    {
        // Passing null stops delivery to any listener.
        m_streamListener =mStreamListener;
    }

    /**
     * The device library hands each frame here; it goes to the current listener, if any.
     */
    public void OnStream(int hDevice, byte[] data, int current, int total, int width, int height, int size, int frameType) {
        if (m_streamListener != null)
            m_streamListener.OnStream(hDevice, data, current, total, width, height, size, frameType);
    }

    /**
     * 媒体视频码流回调接口
     */
    public interface OnStreamListener {
        /**
         * OnStream 视频流回调
         *
         * @param hDevice   设备句柄
         * @param data      帧图数据
         * @param current
         * @param total
         * @param width     视频宽
         * @param height    视频高
         * @param size      图帧大小
         * @param frameType 帧类型，2 为 I 帧
         */
        void OnStream(int hDevice, byte[] data, int current, int total, int width, int height, int size, int frameType);
    }
}
