/*
 * Reads bytes from a connected socket in a loop and assembles them into packets, letting an
 * IPacketHandler decide whether each buffer is complete, incomplete or to be dropped. Complete
 * buffers are posted through EventManager. Incomplete ones are kept and put in front of the next
 * read. End of stream or a SocketException posts SocketState 4 and stops the loop; setRun(false)
 * also stops it, since the flag is checked once per pass.
 */
package com.fenmeria.zhengxi;

import android.util.Log;

import com.fenmeria.zhengxi.Utils.ArrayUtils;
import com.fenmeria.zhengxi.buffer.IoBuffer;
import com.fenmeria.zhengxi.inf.IPacketHandler;

import java.io.IOException;
import java.net.Socket;
import java.net.SocketException;

public class ReadRunnable implements Runnable {
    private static final String TAG = ReadRunnable.class.getSimpleName();
    private Socket mSocket;
    private boolean isRun;
    private IPacketHandler packetHandler;


    public ReadRunnable(Socket socket, IPacketHandler handler) {
        mSocket = socket;
        isRun = true ;
        packetHandler = handler;
    }

    public boolean isRun() {
        return isRun;
    }

    public void setRun(boolean run) {
        isRun = run;
    }

    @Override
    public void run() {
        // Holds an incomplete packet between passes of the loop, or null when nothing is pending.
        IoBuffer subBuffer = null;

        while(isRun){
           if(mSocket!=null && !mSocket.isClosed() && mSocket.isConnected())
                    try {
                        Log.d(TAG, "reading...");
                        // Blocks until at least one byte arrives; available() then tells how many
                        // more can be read without blocking, so each chunk is the first byte plus
                        // that count.
                        int c = mSocket.getInputStream().read();
                        int available = mSocket.getInputStream().available();
                        Log.e("getInputStream", "c" + c);
                        // -1 with nothing available means the peer has closed the stream.
                        if ((c != -1) || (available != 0)) {
                            int offset = 1;
                            IoBuffer ioBuffer ;
                            if(subBuffer==null){
                                ioBuffer = IoBuffer.allocate(available+1);
                                offset =1;
                            }else {
                                // prepend the incomplete packet kept from the previous read
                                ioBuffer =IoBuffer.allocate(subBuffer.limit()+available+1);
                                ioBuffer.put(subBuffer);
                                // Example: with 6 pending bytes and 3 available, the buffer holds
                                // 10 bytes; the pending bytes fill 0..5, the first byte goes to 6,
                                // and the rest are read into 7..9, hence offset 7.
                                offset = subBuffer.limit()+1;
                            }
                            ioBuffer.put((byte) c);
                            mSocket.getInputStream().read(ioBuffer.array(),offset,available);
                            // Rewinds so checkPacket sees the whole buffer from the start,
                            // including any pending prefix.
                            ioBuffer.position(0);
                            int result =packetHandler.checkPacket(ioBuffer);
                            Log.d(TAG, "read :" +ArrayUtils.bytes2HexString(ioBuffer.array()));
                            Log.d(TAG, "read :" + ioBuffer.limit());
                            Log.d(TAG, "result :" +result);
                            // Result 0 means a complete packet: it is posted, and the pending
                            // prefix is released because it is already part of the posted buffer.
                            if(result == 0){
                                EventManager.getInstance().post(ioBuffer);
                                if(subBuffer != null){
                                    subBuffer.clear();
                                    subBuffer=null;
                                }
                            }else if(result == 2){
                                // packet not complete yet, keep it for the next read
                                subBuffer = ioBuffer;
                            }else if (result == 1){
                                // Result 1 discards both the new bytes and any pending prefix.
                                ioBuffer.clear();
                                if(subBuffer != null){
                                    subBuffer.clear();
                                    subBuffer=null;
                                }
                            }

                        }else{
                            // State 4 tells SocketClient the link is gone, so it closes the socket
                            // and reconnects.
                            EventManager.getInstance().post(new SocketState(4));
                            isRun =false;
                        }
                    } catch (SocketException e) {
                        Log.d(TAG, "read error");
                        e.printStackTrace();
                        EventManager.getInstance().post(new SocketState(4));
                        isRun =false;
                    } catch (IOException e) {
                        // Other I/O errors are only logged, and the loop keeps reading.
                        e.printStackTrace();
                    }
        }
    }

    public IPacketHandler getPacketHandler() {
        return packetHandler;
    }

    public void setPacketHandler(IPacketHandler packetHandler) {
        this.packetHandler = packetHandler;
    }
}
