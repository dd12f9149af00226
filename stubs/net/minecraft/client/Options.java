/* Stand-in for Minecraft's options (net.minecraft.client.Options): render distance and camera type. */
package net.minecraft.client;

public class Options {
    public int renderDistance = 12;
    public CameraType cameraType = CameraType.FIRST_PERSON;

    /** getEffectiveRenderDistance (chunks) */
    public int m_193772_() {
        return renderDistance;
    }

    /** getCameraType */
    public CameraType m_92176_() {
        return cameraType;
    }
}
