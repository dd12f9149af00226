// Stand-in for Fabric API's WorldRenderContext: what a world render event sees.
package net.fabricmc.fabric.api.client.rendering.v1;

import net.minecraft.class_4184;
import net.minecraft.class_638;
import net.minecraft.class_9779;

import org.joml.Matrix4f;

public record WorldRenderContext(class_4184 camera, Matrix4f positionMatrix, Matrix4f projectionMatrix,
                                 class_9779 tickCounter, class_638 world) {
}
