/*
 * Manages one MINA client and its current session. Connect and reconnect requests become messages
 * to a dedicated HandlerThread, so the blocking connect runs off the caller's thread and attempts
 * run one at a time. Each outcome is posted as a SessionStatus event, which drives CmdService's
 * reconnect and flush logic. sendMsg writes only when the session is connected; otherwise it asks
 * for a reconnect and returns null.
 */
package com.renrifen.smartlock.service;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.google.common.eventbus.EventBus;
import com.fenmeria.mina.MinaClient;
import com.renrifen.smartlock.task.CmdTask;
import com.renrifen.smartlock.task.ResponseTask;

import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.mina.core.future.WriteFuture;
import org.apache.mina.core.session.IoSession;

public class NetWorkLayer {
    /**
     * SocketHandler handles only CONNECT and RECONNECT; any other code reaches the default branch.
     */
    private static final int CONNECT=0;
    private static final int RECONNECT=1;
    private static final int CLOSE=3;
    private static final int RECEIVE_DISCONNECT=2;
    private static final int RECEIVE_CONNECT_SUCCESS=1;
    private static final int SEND=2;
    private static final int RECEIVE_MESSAGE=0;
    private static final int PORT=18190;
    private static final String BASE_URL="203.0.113.10";
  /**
   * True while the socket thread is inside a connect attempt. sendMsg reads it from other threads
   * so it does not add reconnect requests during an attempt.
   */
  private AtomicBoolean isConnecting=new AtomicBoolean(false);

  private MinaClient minaClient;
  private EventBus eventBus;
  private static final String TAG=NetWorkLayer.class.getSimpleName();
  private HandlerThread socketThread;
  private IoSession session;
  private SocketHandler socketHandler;
  
  public NetWorkLayer(EventBus eventBus){

      this.eventBus=eventBus;
      minaClient = new MinaClient();
      minaClient.setKeepAlive(new KeepAliveMessageClient(),
              false,10,60);
      MessageHandler messageHandler = new MessageHandler();
      messageHandler.setEventBus(eventBus);
      minaClient.setMessageHandler(messageHandler);
      // CmdTask objects use the ToLink encoder and decoder; ResponseTask objects get their own
      // encoder.
      minaClient.addCodecFactory(CmdTask.class,new ToLinkMessageEncoder(),new ToLinkMessageDecoder());
      minaClient.addCodecMessageEncoder(ResponseTask.class,new RToLinkMessageEncoder());
      socketThread=new HandlerThread(NetWorkLayer.class.getName());
      socketThread.start();
      socketHandler=new SocketHandler(socketThread.getLooper());
      // Posted from the constructor, so subscribers must already be registered on this bus.
      this.getEventBus().post(new SessionStatus(SessionStatus.STATE_CONNECT_READY));

    }

    public EventBus getEventBus() {
        return eventBus;
    }

    public void connect(){

      // The host and port can be overridden with system properties. The port travels in arg1 and
      // the host in obj.
      socketHandler.obtainMessage(CONNECT, Integer.getInteger("smartlock.server.port", PORT), 0,
              System.getProperty("smartlock.server.host", BASE_URL)).sendToTarget();
  }
  public void reconnect(){
         this.reconnect(10000);

  }
  public void reconnect(long time){
    // Delayed requests add up in the queue. One that fires while the session is connected does
    // nothing.
    socketHandler.sendEmptyMessageDelayed(RECONNECT,time);
  }
  public void close(){
      if(session!=null){
          session.close(true);
      }
  }
  public boolean isConnected(){
      return session!=null &&session.isConnected();
  }
  public WriteFuture sendMsg(CmdTask msg){
      WriteFuture future=null;
      if(session!=null&&session.isConnected()){
          Log.d(TAG, "@@ Send @@ :" + msg.getParams());
          Log.e("TMP","sendMsg: "+Integer.toHexString(msg.getCmdCode())+"task:"+msg.toString());
           future=session.write(msg);
          // The future is marked as written right after write, so CmdService.send's isWritten
          // check passes for any message that reaches this branch.
          future.setWritten();
      }else {
          // With no connected session, the null return is how callers learn the send did not
          // happen.
          if(!isConnecting.get()){
              socketHandler.obtainMessage(RECONNECT).sendToTarget();
          }
      }
      return future;
  }

    class SocketHandler extends Handler{


        public SocketHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case CONNECT:
                    getEventBus().post(new SessionStatus(SessionStatus.STATE_CONNECTING));
                    // Execution continues into RECONNECT to open the socket right after init.
                    minaClient.init((String) msg.obj, msg.arg1);
                    // falls through to open the connection
                case RECONNECT:
                  if(session==null||!session.isConnected()) {
                    // Drops the stale session so isConnected reports false during the attempt.
                    session=null;
                      if (!isConnecting.get()) {
                          isConnecting.set(true);
                          // The result becomes STATE_CONNECT_SUCCESSED or STATE_CONNECT_FAILED.
                          // EventBus delivers it at once on this thread, so CmdService schedules
                          // its retry or flush before the flag is cleared.
                          session = minaClient.connect();
                          if (session != null && session.isConnected()) {
                              getEventBus().post(new SessionStatus(SessionStatus.STATE_CONNECT_SUCCESSED));
                          } else {
                              getEventBus().post(new SessionStatus(SessionStatus.STATE_CONNECT_FAILED));
                          }
                          isConnecting.set(false);


                      }
                  }
                    break;
                default:
                    break;
            }
        }
    }


}
