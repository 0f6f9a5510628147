/*
 * Binds to CmdService and forwards CmdTask objects to it once it is bound. bindService starts an
 * auto-creating binding and keeps the context. onServiceConnected then takes the service from its
 * binder, gives it a ProtocolTransfer and the current push message, and notifies the listener.
 * executorTask passes each task to the service together with the stored context, and drops the
 * task while no service is bound. setPushMessage must run before the connection completes, because
 * the push message reaches the service only at connect time.
 */
package com.renrifen.smartlock.activity.proxy;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.fenmeria.zhengxi.inf.IPushMessage;
import com.renrifen.smartlock.ProtocolTransfer;
import com.renrifen.smartlock.service.CmdService;
import com.renrifen.smartlock.task.CmdTask;

public class ToLinkActivityIml implements IToLinkActivity {
	private final static String TAG = ToLinkActivityIml.class.getSimpleName();

	private IPushMessage pushMessage;
	private LinkServiceListener listener;

	private CmdService cmdService;
	private Context mContext;

	ServiceConnection cmdServiceConnect = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Cleared on disconnect so executorTask stops sending until the service connects
			// again.
			cmdService = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The binder is cast to CmdService.CmdBinder, so this connection only works with that
			// service's local binder.
			cmdService = ((CmdService.CmdBinder) service).getService();
			cmdService.setTaskTransform(new ProtocolTransfer());
			cmdService.setPushMessage(pushMessage);
			if (listener != null) {
				listener.onLinkService();
			}
		}
	};

	public void bindService(Context context) {
		Intent intent = new Intent(context, CmdService.class);
		context.bindService(intent, cmdServiceConnect, Context.BIND_AUTO_CREATE);
		mContext = context;
	}

	public void unbindService() {
		// Unbinds whenever bindService was called, also before onServiceConnected or after a
		// disconnect.
		if (mContext != null) {
			mContext.unbindService(cmdServiceConnect);
		}
	}

	public void onServiceBind() {
	}

	public void executorTask(CmdTask task) {
		Log.e("sendCmdTask", "executorTask");
		Log.d(TAG, "executorTask service :" + cmdService);
		// A task sent before onServiceConnected, or after a disconnect, is silently dropped.
		if (cmdService != null) {
			cmdService.send(task, mContext);
		}
	}

	public LinkServiceListener getListener() {
		return listener;
	}

	public void setListener(LinkServiceListener listener) {
		this.listener = listener;
	}

	public IPushMessage getPushMessage() {
		return pushMessage;
	}

	public void setPushMessage(IPushMessage pushMessage) {
		this.pushMessage = pushMessage;
	}

	public interface LinkServiceListener {
		void onLinkService();
	}
}
