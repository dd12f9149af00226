/* Stand-in for Minecraft's options (net.minecraft.client.Options): render distance and camera type. */
package net.minecraft.client;

public class Options {
    public int renderDistance = 12;
    public CameraType cameraType = CameraType.FIRST_PERSON;
    private final OptionInstance<Integer> fov = new OptionInstance<>(70);

    /** fov (degrees, vertical) */
    public OptionInstance<Integer> m_231837_() {
        return fov;
    }

    /** getEffectiveRenderDistance (chunks) */
    public int m_193772_() {
        return renderDistance;
    }

    /** getCameraType */
    public CameraType m_92176_() {
        return cameraType;
    }
}
