/*
 * Wraps a single Camera in a package-private field set by the constructor.
 */
package net.dramenix.xiaoxiao.model;

public class CameraWrapper {
    Camera camera;

    public CameraWrapper(Camera camera) {
        this.camera = camera;
    }
}
