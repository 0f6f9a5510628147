// Stand-in for the AnyChat SDK's data-transfer event interface (com.bairuitech.anychat), which can't be had.
package com.bairuitech.anychat;

public interface AnyChatTransDataEvent {
    void OnAnyChatTransFile(int dwUserid, String FileName, String TempFilePath, int dwFileLength, int wParam,
                            int lParam, int dwTaskId);

    void OnAnyChatTransBuffer(int dwUserid, byte[] buf, int len);

    void OnAnyChatTransBufferEx(int dwUserid, byte[] buf, int len, int wparam, int lparam, int taskid);

    void OnAnyChatSDKFilterData(byte[] buf, int len);
}
