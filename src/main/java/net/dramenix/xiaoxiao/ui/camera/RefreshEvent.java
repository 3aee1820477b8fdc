/*
 * Event for EventBus; CameraFragment reloads on any instance, ignoring its message.
 */
package net.dramenix.xiaoxiao.ui.camera;

public class RefreshEvent {
    public final String message;

    public RefreshEvent(String message) {
        this.message = message;
    }
}
