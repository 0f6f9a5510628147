/*
 * Runs the app's command channel as an Android service that owns one NetWorkLayer and a private
 * EventBus. Connection-state events and decoded replies reach the two subscriber objects below.
 * send registers each ResponseTask in the TaskManager under its command code and can show a
 * progress dialog. It then writes the task at once, or queues it and asks for a reconnect. On a
 * successful connect, the service first logs in again from stored credentials when a user is
 * cached, and then flushes the queue. Each incoming reply is matched to its pending request by
 * command code; a reply with no match goes to the push listener.
 */
package com.renrifen.smartlock.service;

import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.google.common.eventbus.EventBus;
import com.google.common.eventbus.Subscribe;
import com.fenmeria.zhengxi.inf.IPushMessage;
import com.renrifen.smartlock.activity.AddDevice;
import com.renrifen.smartlock.core.CacheManager;
import com.renrifen.smartlock.core.ErrorCodes;
import com.renrifen.smartlock.dialog.DialogUtils;
import com.renrifen.smartlock.task.CmdTask;
import com.renrifen.smartlock.task.OperationSet;
import com.renrifen.smartlock.task.ResponseTask;
import com.renrifen.smartlock.task.TaskManager;

import java.util.Queue;
import java.util.concurrent.ArrayBlockingQueue;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.future.WriteFuture;

public class CmdService extends Service {

    /**
     * Used in two ways: as the cap on the reconnect backoff delay, and as the age limit for queued
     * tasks. 60*1000 = 60000 ms.
     */
    private static final long MAX_RECONNECT_TIME=60*1000;
    private static final String TAG = CmdService.class.getSimpleName();
    private EventBus eventBus;
    /**
     * Delay in ms before the next reconnect attempt. It starts at 500 and doubles after each
     * STATE_CONNECT_FAILED.
     */
    private long reconnectTime=500;
    private NetWorkLayer netWorkLayer;
    private IPushMessage pushMessage;
    /**
     * Holds tasks sent while the socket was down. sendAllWaitTasks replays them after the
     * connection succeeds.
     */
    private Queue<CmdTask> waitTasks;
    private TaskManager taskManager = new TaskManager();
    /**
     * Receives every SessionStatus that NetWorkLayer and MessageHandler post. Guava's EventBus
     * calls this on the posting thread, which is usually the socket HandlerThread.
     */
    private Object SocketStatus=new Object() {

        @Subscribe
        public void lister(final SessionStatus result) {

            switch (result.getState()) {

                case SessionStatus.STATE_CONNECT_READY:
                    Log.d(TAG, "STATE_CONNECT_READY");
                    break;
                case SessionStatus.STATE_CONNECTING:
                    
                    Log.d(TAG, "STATE_CONNECTING");
                    break;
                case SessionStatus.STATE_OPENED:
                    break;
                case SessionStatus.STATE_CONNECT_SUCCESSED:
                    Log.d(TAG, "STATE_CONNECT_SUCCESSED");

                    // After a login task is sent, the break skips the immediate flush. Queued
                    // tasks are then replayed only from the login's onSuccessed; when the login
                    // fails they stay in the queue.
                    if(CacheManager.getInstance().hasUserInfo()){
                        SharedPreferences sp = getSharedPreferences("DOOR-LOCK", MODE_PRIVATE);
                        String account= sp.getString("login_user_name",null);
                        String password= sp.getString("login_user_password",null);
                        String token = sp.getString("push_token", null);
                        // 自动尝试登录
                        if(account != null && password != null ){
                            CmdTask loginTask = OperationSet.Users.login(account, password, token, new ResponseTask.ResponseCallbackIml() {
                                @Override
                                public boolean onFailed(int errorId) {
                                    Log.d(TAG, "retry login failed");
                                    return true;
                                }

                                @Override
                                public boolean onSuccessed(String obj) {
                                    Log.d(TAG, "retry login successed");
                                    sendAllWaitTasks();
                                    return super.onSuccessed(obj);
                                }
                            });
                            // A null context means no progress dialog is shown for this background
                            // login.
                            send(loginTask,null);
                            break;
                        }
                    }
                    sendAllWaitTasks();
                    break;
                case SessionStatus.STATE_CONNECT_FAILED:
                    Log.d(TAG, "STATE_CONNECT_FAILED");
                    // Backoff trace: 500, 1000, 2000 … 32000, then 64000 is clamped to 60000. From
                    // then on the field doubles to 120000 after each use and is clamped back to
                    // 60000 before the next one.
                    if(reconnectTime>MAX_RECONNECT_TIME){
                        reconnectTime=MAX_RECONNECT_TIME;
                    }
                    netWorkLayer.reconnect(reconnectTime);
                    reconnectTime*=2;
                    break;
                case SessionStatus.STATE_DISCONNECT:
                    Log.d(TAG, "STATE_DISCONNECT");
                    // The no-argument overload waits 10000 ms.
                    netWorkLayer.reconnect();
                    break;
                case SessionStatus.STATE_IDLE:
                    Log.d(TAG, "STATE_IDLE");
                    break;
                case SessionStatus.STATE_EXCEPTION_CAUGHT:
                    Log.d(TAG, "STATE_EXCEPTION_CAUGHT");
                    break;
            }
        }

    };

    /**
     * Drains the whole queue. A task is replayed only if it was sent less than 60000 ms before the
     * drain began; older tasks are removed without any callback. Example: a task sent at t is
     * replayed by a drain at t+59999 and dropped by one at t+60000.
     */
    private void sendAllWaitTasks(){
        long newTime = System.currentTimeMillis();
        while (true){
            CmdTask task = waitTasks.poll();
            if(task==null){
                return;
            }
            if(newTime-task.getSendTime()<MAX_RECONNECT_TIME){
                netWorkLayer.sendMsg(task);
            }
        }

    }

    /**
     * Receives the decoded ResponseTask objects that MessageHandler.messageReceived posts.
     */
    private Object ReceiverData=new Object() {
        @Subscribe
        public void lister(final ResponseTask task) {
            // Matching uses only the command code, so at most one request per code can be waiting.
            // Removing the entry here means a second reply with the same code takes the push path.
            ResponseTask requestTask=taskManager.remove(task.getCmdCode());
            Log.d(TAG,"Receiver message: "+task.getResponse());
            if(requestTask!=null){
                Log.e("requestTask","requestTask:"+task.getState());
                Log.d(TAG,"Receiver ErrorId: "+task.getState());
                Log.e("TMP", "ResponseTask: " + Integer.toHexString(requestTask.getCmdCode()) + "task:" + requestTask.toString());
                requestTask.setErrorId(task.getState());
                // A null or empty reply body keeps any response the request already held. The
                // error id is overwritten in every case.
                if(!TextUtils.isEmpty(task.getResponse())){
                    requestTask.setResponse(task.getResponse());

                    Log.d(TAG,"Receiver setResponse: "+requestTask.getResponse());
                }
                requestTask.notifyCallback();

            }else{
                // Unmatched replies are dropped when no push listener is set.
                if(pushMessage!=null){
                    Log.d("TMP", "Receiver onPush: " + task);
                    pushMessage.onPush(task);
                }
            }
        }

    };
    @Override
    public void onCreate() {
        super.onCreate();
        // Capacity is 100. When the queue is full, offer returns false and the task is not queued.
        waitTasks=new ArrayBlockingQueue<CmdTask>(100);
        eventBus=new EventBus();

        eventBus =new EventBus();
        taskManager=new TaskManager();
        // Both subscribers must be registered before NetWorkLayer is built, because its
        // constructor posts STATE_CONNECT_READY and connect() starts the connection events.
        eventBus.register(SocketStatus);
        eventBus.register(ReceiverData);
        netWorkLayer=new NetWorkLayer(eventBus);
        netWorkLayer.connect();
    }



    /**
     * Returns true only when a write was tried and failed. A task whose command code is already
     * pending is ignored and returns false. Tasks that are not ResponseTask are sent but never
     * tracked.
     */
    public boolean  send(final CmdTask task, Context context) {

        boolean error = false;
        Log.d(TAG, "send CMD code : "+Integer.toHexString(task.getCmdCode()));
            Log.d("TMP", "send CMD code has task " + taskManager.exist(task.getCmdCode()));
        if(!taskManager.exist(task.getCmdCode())){
            Log.d(TAG, "send CMD code param: "+task.getParams());
           if(task instanceof ResponseTask){
                ResponseTask rTask=(ResponseTask)task;
               taskManager.addTask(rTask);
               Log.e("TMP", "send:" + task);
               Log.e("TMP", "taskManager: " + taskManager.size());
               // Dismissing the dialog removes the pending entry, so a reply arriving later is
               // handed to the push listener instead.
               if(context!=null&&!AddDevice.isAddingDevice){
                   final Dialog dialog=DialogUtils.showProgress(context);
                   dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                       @Override
                       public void onDismiss(DialogInterface dialogInterface) {

                       taskManager.remove(task.getCmdCode());
                       }
                   });
                   rTask.setProgressDialog(dialog);
                   rTask.setContext(context);
                   dialog.show();
               }
            }
            // This timestamp is what sendAllWaitTasks checks against the 60000 ms age limit.
            task.setSendTime(System.currentTimeMillis());
           if(netWorkLayer.isConnected()){
               WriteFuture writeFuture= netWorkLayer.sendMsg(task);
               // On a failed write, the callback is told at once with SEND_MESSAGE_FAILED instead
               // of waiting for a reply.
               if(writeFuture==null||!writeFuture.isWritten()){
                   Log.d(TAG,"send failed");
                   task.setErrorId(ErrorCodes.SEND_MESSAGE_FAILED);

                   // 连接失败问题
                   if (task instanceof ResponseTask){
                       ((ResponseTask) task).notifyCallback();
                   }
                   error=true;
               }
           }else{
                // The task stays registered in the TaskManager while it waits, so a reply to the
                // replayed send still finds its request.
                netWorkLayer.reconnect(0);
               waitTasks.offer(task);
           }
        }

        return error;
    }


    //Service Part
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return new CmdBinder();
    }

    public TaskTransform getTaskTransform() {
        return null;
    }

    public void setTaskTransform(TaskTransform taskTransform) {
    }


    public IPushMessage getPushMessage() {
        return pushMessage;
    }

    public void setPushMessage(IPushMessage pushMessage) {
        // A null argument is ignored, so once a listener is set it cannot be cleared through this
        // setter.
        if(pushMessage!=null){
            this.pushMessage = pushMessage;
        }
    }


   /**
    * Binder returned from onBind. In-process clients can call getService to reach send directly.
    */
   public class CmdBinder extends ICmdServiceInterface.Stub{

       @Override
       public boolean sendMessage(byte[] buffer) throws RemoteException {
           // TODO 怎么实现SEND方法?
           return false;
       }

       public CmdService getService(){
           return  CmdService.this;
       }
   }

    /**
     * Converts between raw MINA buffers and task objects.
     */
    public interface TaskTransform  {
         ResponseTask toTask(IoBuffer buffer);
         IoBuffer toBuffer(CmdTask cmdTask);
    }

}
