/*
 * Callback for Request's commands. It receives either a parsed response bean or a failure code.
 */
package com.zenratro.app.protocol;

public interface IResultCallBack {

    void onSuccessed(Object obj);

    void onFailed(int code);
}
