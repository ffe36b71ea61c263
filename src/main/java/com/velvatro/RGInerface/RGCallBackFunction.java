/*
 * The parameters are free-form varargs; AdHelper, for one, passes reward JSON to onComplete and a
 * message to onError.
 */
package com.velvatro.RGInerface;

/**
 * Result callback for asynchronous native work: exactly one of the three methods is called.
 */
public interface RGCallBackFunction {
    void onComplete(Object... aParams);

    void onCancel(Object... aParams);

    void onError(Object... aParams);
}
