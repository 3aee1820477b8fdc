/*
 * Posts a new RefreshEvent on the default EventBus, which reaches every subscriber for that event
 * type.
 */
package net.dramenix.xiaoxiao.ui.utils;

import net.dramenix.xiaoxiao.ui.camera.RefreshEvent;

import org.greenrobot.eventbus.EventBus;

public class CameraUtils {
    public static void refreshCameras() {
        EventBus.getDefault().post(new RefreshEvent(""));
    }
}
