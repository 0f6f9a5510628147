/*
 * Callback that receives a pushed message of a type the implementer chooses.
 */
package com.fenmeria.zhengxi.inf;

public interface IPushMessage<T> {
    void onPush(T message);
}
