/*
 * Declares a hook called once a service is bound and a method that hands a CmdTask on to be run.
 */
package com.renrifen.smartlock.activity.proxy;

import com.renrifen.smartlock.task.CmdTask;

public interface IToLinkActivity {

	void onServiceBind();

	void executorTask(CmdTask task);
}
