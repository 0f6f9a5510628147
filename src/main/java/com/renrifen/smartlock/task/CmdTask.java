/*
 * Holds one protocol command: its code, type, encoding, index, parameter string, send time, result
 * state and error id, all read and written through plain getters and setters.
 */
package com.renrifen.smartlock.task;

public class CmdTask {
    protected int cmdType;
    protected int cmdCode;
    protected int encodeType;
    protected long sendTime;
    protected String params;
    /**
     * Compared against STATE_SUCCESSED and STATE_FAILED; a new task starts at 0, which equals
     * STATE_SUCCESSED.
     */
    protected byte state;
    protected int errorId;
    protected int cmdIndex;

    public final static byte STATE_SUCCESSED = 0;
    public final static byte STATE_FAILED = 1;

    /**
     * Sets only the command code; every other field keeps its default of zero or null.
     */
    public CmdTask(final int cmdCode) {
        this.cmdCode = cmdCode;
    }

    /**
     * Leaves cmdCode at 0 until setCmdCode is called.
     */
    public CmdTask() {

    }

    public String getParams() {
        return params;
    }

    public void setParams(String params) {
        this.params = params;
    }

    public int getCmdCode() {
        return cmdCode;
    }

    public void setCmdCode(int cmdCode) {
        this.cmdCode = cmdCode;
    }

    public int getCmdType() {
        return cmdType;
    }

    public void setCmdType(int cmdType) {
        this.cmdType = cmdType;
    }

    public int getEncodeType() {
        return encodeType;
    }

    public void setEncodeType(int encodeType) {
        this.encodeType = encodeType;
    }

    public long getSendTime() {
        return sendTime;
    }

    public void setSendTime(long sendTime) {
        this.sendTime = sendTime;
    }

    public byte getState() {
        return state;
    }

    public void setState(byte state) {
        this.state = state;
    }

    public int getErrorId() {
        return errorId;
    }

    public void setErrorId(int errorId) {
        this.errorId = errorId;
    }

    public int getCmdIndex() {
        return cmdIndex;
    }

    public void setCmdIndex(int cmdIndex) {
        this.cmdIndex = cmdIndex;
    }
}
