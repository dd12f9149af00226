// Stand-in for Minecraft's Camera (class_4184): at the focused entity's lerped eye (or 4 blocks
// behind it in third person), rotated by rotationYXZ(pi - yaw, -pitch, 0) so that it looks down -Z.
package net.minecraft;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public class class_4184 {
    private class_243 pos = class_243.field_1353;
    private final Quaternionf rotation = new Quaternionf();
    private boolean thirdPerson;

    /** update */
    public void method_19321(class_1297 focused, boolean thirdPerson, float tickDelta) {
        this.thirdPerson = thirdPerson;
        rotation.rotationYXZ((float) Math.PI - focused.method_36454() * 0.017453292F,
            -focused.method_36455() * 0.017453292F, 0.0F);
        class_243 eye = focused.method_5836(tickDelta);
        Vector3f back = rotation.transform(new Vector3f(0.0F, 0.0F, 4.0F));
        pos = thirdPerson ? eye.method_1031(back.x, back.y, back.z) : eye;
    }

    /** getCameraPos */
    public class_243 method_71156() {
        return pos;
    }

    /** getRotation */
    public Quaternionf method_23767() {
        return rotation;
    }

    /** isThirdPerson */
    public boolean method_19333() {
        return thirdPerson;
    }
}
