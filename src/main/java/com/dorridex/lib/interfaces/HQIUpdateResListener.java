/*
 * Receives resource update progress as a percent, then success or failure.
 */
package com.dorridex.lib.interfaces;

public interface HQIUpdateResListener {
    public void onUpdateSuccess();

    public void onUpdateProgress(float percent);

    public void onUpdateFail();
}
