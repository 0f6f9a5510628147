package com.fenmeria.anychat.task;

public enum TaskState {
    /** sent, no reply yet */
    WAITING,
    /** the reply arrived */
    FINISHED,
    /** no reply in time */
    TIME_OUT
}
