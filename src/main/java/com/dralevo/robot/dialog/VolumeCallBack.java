/*
 * Single-method listener that is handed an integer volume through onChange.
 */
package com.dralevo.robot.dialog;

public interface VolumeCallBack {
    void onChange(int volume);
}
