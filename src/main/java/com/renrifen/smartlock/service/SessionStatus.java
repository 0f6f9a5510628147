/*
 * An event object posted on the EventBus. It carries a connection-state code, plus an optional
 * object and int that the shorter constructors set to null and 0.
 */
package com.renrifen.smartlock.service;

public class SessionStatus {
	public static final int STATE_OPENED=2;
	/**
	 * The codes 0 to 8 are the values CmdService switches on. Only CONNECT_SUCCESSED,
	 * CONNECT_FAILED and DISCONNECT change its behaviour; the rest are logged or ignored.
	 */
	public static final int STATE_CONNECT_READY=0;
	public static final int STATE_CONNECTING=1;
	public static final int STATE_CONNECT_SUCCESSED=3;
	public static final int STATE_CONNECT_FAILED=4;
	public static final int STATE_DISCONNECT=5;
	public static final int STATE_IDLE=6;
	public static final int STATE_INPUT_CLOSED=7;
	public static final int STATE_EXCEPTION_CAUGHT=8;
	private int state;
	private Object obj;
	private int val;
	public SessionStatus(int state){
		this(state, null, 0);
		
	}
	public SessionStatus(int state,Object obj){
		this(state, obj, 0);
		
	}
	public SessionStatus(int state,Object obj,int val){
		this.state=state;
		this.obj=obj;
		this.val=val;
	}
	public int getState() {
		return state;
	}
	public void setState(int state) {
		this.state = state;
	}
	public Object getObj() {
		return obj;
	}
	public void setObj(Object obj) {
		this.obj = obj;
	}
	public int getVal() {
		return val;
	}
	public void setVal(int val) {
		this.val = val;
	}
	
	
}
