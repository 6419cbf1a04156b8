package com.garneno.bridge.oss.callback;

/**
 * A single abstract method, so a lambda can be passed wherever a callback is accepted.
 */
public interface ProgressCallback {

    /**
     * 进度回调
     *
     * @param progress 传输进度
     */
    void onProgressChanged(double progress);
}
