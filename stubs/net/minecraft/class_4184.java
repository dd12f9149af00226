// Stand-in for Minecraft's Camera (class_4184): at the focused entity's lerped eye (or 4 blocks
// behind it in third person), rotated by rotationYXZ(pi - yaw, -pitch, 0) so that it looks down -Z;
// then the maker's CutsceneDirector frames it on a playing cutscene.
package net.minecraft;

import cyou.rimuru.rimulib.client.cinematic.CutsceneDirector;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public class class_4184 {
    private class_243 pos = class_243.field_1353;
    private final Quaternionf rotation = new Quaternionf();
    private boolean thirdPerson;

    /** update */
    public void method_19321(class_1297 focused, boolean thirdPerson, float tickDelta) {
        this.thirdPerson = thirdPerson;
        rotate(focused.method_36454(), focused.method_36455());
        class_243 eye = focused.method_5836(tickDelta);
        Vector3f back = rotation.transform(new Vector3f(0.0F, 0.0F, 4.0F));
        pos = thirdPerson ? eye.method_1031(back.x, back.y, back.z) : eye;
        // The maker's cutscene director moves the camera here, as its camera hook would.
        CutsceneDirector.Shot shot = CutsceneDirector.frame(pos, focused.method_36454(), focused.method_36455(), tickDelta);
        pos = shot.pos();
        rotate(shot.yaw(), shot.pitch());
    }

    private void rotate(float yaw, float pitch) {
        rotation.rotationYXZ((float) Math.PI - yaw * 0.017453292F, -pitch * 0.017453292F, 0.0F);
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
