/*
 * Tracks requests that are waiting for a reply and fails those that take too long. Tasks are keyed
 * by the low 16 bits of their command code in hex, so at most one task per code is pending. Adding
 * another task with the same key replaces the earlier one, which is then no longer tracked. A
 * checker thread started in the constructor scans the map every checkInterval milliseconds. It
 * times out tasks older than timeout with TASK_TIME_OUT.
 */
package com.renrifen.smartlock.task;

import android.util.Log;

import com.renrifen.smartlock.core.ErrorCodes;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class TaskManager {
	
	// 每隔1秒检查一次超时的任务
	private int DEFAULT_TIMEOUT_CHECK_INTERVAL = 1 * 1000;
	// 默认的指令执行超时时间: 30秒
	private int DEFAULT_TIMEOUT = 30 * 1000;
	
	private int checkInterval = DEFAULT_TIMEOUT_CHECK_INTERVAL;
	private int timeout = DEFAULT_TIMEOUT;
	
	
	/**
	 * Holds tasks by hex key. The concurrent map lets the checker thread iterate while other
	 * threads add and remove tasks.
	 */
	private ConcurrentMap<String,ResponseTask> tasks = new ConcurrentHashMap<String,ResponseTask>();
	
	public TaskManager(){
		new Thread(new TimeoutChecker()).start();
	}
	
	public void addTask(ResponseTask task){
		task.setSendTime(System.currentTimeMillis());
		Log.e("TMP",Integer.toHexString(task.getCmdCode() & 0xffff));
		// Masking drops the higher bits, so 0x12345 and 0x2345 both map to the key "2345".
		tasks.put(Integer.toHexString(task.getCmdCode() & 0xffff), task);
	}
	public int size(){
		return tasks.size();
	}
	
	/**
	 * Uses the same key derivation as addTask and returns null if nothing is pending for that
	 * code.
	 */
	public ResponseTask remove(int cmdCode){
		Log.e("TMP","cmdCode:"+Integer.toHexString(cmdCode & 0xffff)+"valueOf:"+String.valueOf(cmdCode));
		return tasks.remove(Integer.toHexString(cmdCode & 0xffff));
	}
	
	public boolean exist(int cmd){
		return tasks.containsKey(Integer.toHexString(0xffff &cmd));
	}
	
	/**
	 * 超时检测器
	 *
	 */
	class TimeoutChecker implements Runnable {
		private boolean isRun = true;
		@Override
		public void run() {
			while (isRun) {
				try {
					long cTime = System.currentTimeMillis();
					for (Iterator<Map.Entry<String, ResponseTask>> it = tasks.entrySet().iterator(); it
							.hasNext();) {
						Map.Entry<String, ResponseTask> entry = it.next();
						Log.e("TimeoutChecker","cTime:"+String.valueOf(cTime-entry.getValue().getSendTime())+"timeout："+ timeout);
						if (cTime - entry.getValue().getSendTime() > timeout) {
							ResponseTask item = entry.getValue();
							// The two-argument remove succeeds only if this exact task is still
							// mapped. A reply that removed it first, or a newer task under the
							// same key, is left alone, so a task does not also time out after its
							// reply has taken it.
							if (tasks.remove(entry.getKey(), item)) {
								item.setErrorId(ErrorCodes.TASK_TIME_OUT);
								item.notifyCallback();
							}
						}
					}
					// An interrupt during the sleep is printed, and the loop keeps running.
					Thread.sleep(checkInterval);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
