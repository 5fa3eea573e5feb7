/*
 * Receives a target object name, method name and JSON argument destined for Unity.
 */
package com.evdetix.thinkinganalytics;

public interface UnityCallbackListener {
    public void callback(String obj, String func, String arg);
}
