/*
 * Receives a target game object, a method name and a JSON payload meant for Unity.
 */
package com.evdetix.brasaria_statistics;

public interface UnityCallbackListener {
    void callback(String gameObject, String method, String data);
}
