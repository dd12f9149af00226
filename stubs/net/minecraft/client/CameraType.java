/* Stand-in for Minecraft's camera perspective (net.minecraft.client.CameraType). */
package net.minecraft.client;

public enum CameraType {
    FIRST_PERSON, THIRD_PERSON_BACK;

    /** isFirstPerson */
    public boolean m_90612_() {
        return this == FIRST_PERSON;
    }
}
