// Stand-in for Minecraft's Options: the host sets hideGui and the camera type.
package net.minecraft.client;

public class Options {
    public boolean hideGui;
    public CameraType cameraType = CameraType.FIRST_PERSON;

    public CameraType getCameraType() {
        return cameraType;
    }
}
