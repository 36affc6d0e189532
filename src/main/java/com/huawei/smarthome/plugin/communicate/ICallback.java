/*
 * Outcome listener with one method per result, both receiving the same code, message and response
 * text.
 */
package com.huawei.smarthome.plugin.communicate;

/**
 * Reply of a request to the SmartHome host (plain interface, not AIDL).
 */
public interface ICallback {
    void onSuccess(int code, String msg, String response);

    void onFailure(int code, String msg, String response);
}
