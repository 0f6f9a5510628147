// Stand-in for the AnyChat SDK's video-call event interface (com.bairuitech.anychat), which can't be had.
package com.bairuitech.anychat;

/** dwEventType: 1 request, 2 reply, 3 start (dwParam is the room), 4 finish */
public interface AnyChatVideoCallEvent {
    void OnAnyChatVideoCallEvent(int dwEventType, int dwUserId, int dwErrorCode, int dwFlags, int dwParam, String userStr);
}
