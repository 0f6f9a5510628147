/*
 * Bridges MINA session callbacks onto the EventBus. Lifecycle callbacks become SessionStatus
 * posts, and each decoded inbound message is posted as it is, which lets CmdService's subscribers
 * handle both. setEventBus must be called before the session produces events.
 */
package com.renrifen.smartlock.service;

import android.util.Log;

import com.google.common.eventbus.EventBus;
import com.renrifen.smartlock.task.CmdTask;

import org.apache.mina.core.service.IoHandler;
import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.FilterEvent;

public class MessageHandler implements IoHandler {
	
	private static final String TAG=MessageHandler.class.getName();
	private EventBus eventBus;
	@Override
	public void exceptionCaught(IoSession session, Throwable throwable)
			throws Exception {
		Log.d(TAG, "session have exception : " + throwable.getMessage());
		// Posts STATE_EXCEPTION_CAUGHT, which CmdService only logs.
		this.getEventBus().post(new SessionStatus(SessionStatus.STATE_EXCEPTION_CAUGHT));

}

	@Override
	public void inputClosed(IoSession session) throws Exception {
		Log.d(TAG, "input is closed" );
		// Closes the session at once and then posts STATE_INPUT_CLOSED. CmdService has no case for
		// that code; the later sessionClosed callback posts STATE_DISCONNECT.
		session.close(true);
		this.getEventBus().post(new SessionStatus(SessionStatus.STATE_INPUT_CLOSED));

	}

	@Override
	public void messageReceived(IoSession session, Object msg) throws Exception {
		Log.d(TAG, "## Received ## :" + msg);
		// The message is the decoder's output. EventBus hands it to subscribers whose parameter
		// type matches, for example a ResponseTask to CmdService's receiver.
		eventBus.post(msg);
	}

	@Override
	public void messageSent(IoSession session, Object msg) throws Exception {
		if(msg instanceof CmdTask){
			Log.d(TAG, "@@ Send @@ :"+ "CmdTask " +((CmdTask) msg).getParams() );
		}else{
			Log.d(TAG, "@@ Send @@ :" +msg);
		}

	}

	@Override
	public void sessionClosed(IoSession session) throws Exception {
		Log.d(TAG, "session is closed" );
		// CmdService reacts to STATE_DISCONNECT by scheduling a reconnect after 10000 ms.
		this.getEventBus().post(new SessionStatus(SessionStatus.STATE_DISCONNECT));
	}

	@Override
	public void sessionCreated(IoSession session) throws Exception {
		Log.d(TAG, "session is created" );
	}

	@Override
	public void sessionIdle(IoSession session, IdleStatus status) throws Exception {
		Log.d(TAG, "session is ldle" );
		// Fires after the 10-second idle time set in sessionOpened.
		this.getEventBus().post(new SessionStatus(SessionStatus.STATE_IDLE));
	}

	@Override
	public void sessionOpened(IoSession session) throws Exception {
		this.getEventBus().post(new SessionStatus(SessionStatus.STATE_OPENED));
		// Idle time is in seconds and counts both reading and writing.
		session.getConfig().setIdleTime(IdleStatus.BOTH_IDLE, 10);
	}
	
	@Override
	public void event(IoSession session, FilterEvent event) throws Exception {
	}

	public EventBus getEventBus() {
		return eventBus;
	}

	public void setEventBus(EventBus eventBus) {
		this.eventBus = eventBus;
	}

}
