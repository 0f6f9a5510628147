/*
 * Adds a request's reply state to CmdTask: the response text, a ResponseCallback, an optional
 * progress dialog and an optional Context for error dialogs. Once the error id and response are
 * set, notifyCallback delivers the outcome, moving to the main thread first if needed.
 */
package com.renrifen.smartlock.task;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.renrifen.smartlock.Utils.ErrorToasts;

public class ResponseTask extends CmdTask{
	
	private ResponseCallback callback;
	private String response;
	private Dialog progressDialog;
	private Context context;
	
	public ResponseTask(int cmdCode){
		super(cmdCode);
	}

	public ResponseTask(){}

	public String getResponse() {
		return response;
	}

	public ResponseTask setResponse(String response) {
		this.response = response;
		return this;
	}
	
	public ResponseCallback getCallback() {
		return callback;
	}

	public ResponseTask setCallback(ResponseCallback callback) {
		this.callback = callback;
		return this;
	}
	
	/**
	 * When posted from another thread, this method calls itself again on the main looper and
	 * returns, so the body below runs once, on the UI thread.
	 */
	public void notifyCallback(){
		// Replies and time-outs arrive on network threads: callbacks and dialogs run on the UI thread.
		if (Looper.myLooper() != Looper.getMainLooper()) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					notifyCallback();
				}
			});
			return;
		}
		// An error id of 0 with a callback present counts as success, and the return value of
		// onSuccessed is ignored. Otherwise, if there is no callback or onFailed returns false,
		// the error dialog is shown, but only when a context was set.
		if(getErrorId() == 0 && getCallback() != null){
			getCallback().onSuccessed(getResponse());
			Log.e("notifyCallback","onSuccessed getResponse:"+getResponse());
			Log.e("notifyCallback","onSuccessed getCallback:"+getCallback());
		}else if((getCallback() == null || !getCallback().onFailed(getErrorId())) && getContext() != null){
			ErrorToasts.showErrorDialog(getContext(), getErrorId(), false);
		}
		// The progress dialog is dismissed on every outcome, after the callback has run.
		if(progressDialog != null){
			progressDialog.dismiss();
		}
	}

	public Dialog getProgressDialog() {
		return progressDialog;
	}

	public void setProgressDialog(Dialog progressDialog) {
		this.progressDialog = progressDialog;
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}


	public interface ResponseCallback{
		public boolean onSuccessed(String response);
		public boolean onFailed(int errorId);
	}
	
	/**
	 * Both methods return false, so failures still fall back to the error dialog. Subclasses
	 * override only what they need.
	 */
	public static class ResponseCallbackIml implements ResponseCallback{

		@Override
		public boolean onSuccessed(String response) {
			return false;
		}

		@Override
		public boolean onFailed(int errorId) {
			return false;
		}
		
	}
	
}
