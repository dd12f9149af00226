/*
 * Keeps per-entity anchor points, recorded during rendering from a pose matrix and a render-local
 * point, and serves them back to effects as world positions and directions. A frame counter
 * advanced by updateProjection stamps every record. Readers treat a record as current only within
 * a few frames of that stamp. Otherwise they fall back to an anchor rebuilt from the entity's
 * rotation, and then to one estimated from the entity's gaze. The field of view is tracked as
 * tanHalfFov from the projection matrix, and a stored view matrix lets projectToScreen map world
 * points to 0–1 screen coordinates.
 */
package cyou.rimuru.tanya.client.fx;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_1041;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_4184;
import net.minecraft.class_638;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Records render-local anchor points for entities in world space and projects points to
 * normalized screen coordinates.
 */
public final class ScreenProjector {
    /**
     * Latest world-space anchor per entity id, written by recordPoint, recordDirection and
     * recordEntityAnchor.
     */
    private static final Map<Integer, Anchor> anchors = new HashMap<>();
    private static final float FOV = 70F;

    /**
     * frame is the counter value at recording time. attached marks entries written by
     * recordEntityAnchor, which getFreshPosition rejects.
     */
    private record Anchor(class_243 position, class_243 direction, long frame, boolean attached) {
    }

    private static long frame;
    /**
     * Starts at tan(35°) ≈ 0.700 until a projection matrix is captured.
     */
    private static float tanHalfFov = (float) Math.tan(Math.toRadians(FOV / 2F));

    private ScreenProjector() {
    }

    /** Advances the frame counter and reads the FOV from the projection matrix. */
    public static void updateProjection(Matrix4f projection) {
        frame++;
        // In a perspective matrix m11 is 1 / tan(half the vertical FOV), so inverting it recovers
        // the value. A near-zero m11 keeps the previous value.
        if (Math.abs(projection.m11()) > 1.0E-4F) {
            tanHalfFov = 1F / projection.m11();
        }
        // A positive FirstPersonHand override replaces the value taken from the matrix.
        float override = FirstPersonHand.tanHalfFovOverride();
        if (override > 0F) {
            tanHalfFov = override;
        }
    }

    /** Records the world anchor point from a point in render-local coordinates. */
    public static void recordPoint(int entityId, Matrix4f pose, Vector3f local) {
        class_4184 camera = class_310.method_1551().field_1773.method_19418();
        Vector3f world = pose.transformPosition(new Vector3f(local));
        anchors.put(entityId, new Anchor(camera.method_71156().method_1031(world.x, world.y, world.z),
            class_243.field_1353, frame, false));
    }

    /** Converts recorded render-local anchors into world space for FX subsystems. */
    public static void recordDirection(int entityId, Matrix4f pose, Vector3f local) {
        class_4184 camera = class_310.method_1551().field_1773.method_19418();
        Vector3f world = pose.transformPosition(new Vector3f(local));
        // The local -Z axis of the render-local frame is the direction of travel.
        Vector3f ahead = pose.transformPosition(new Vector3f(local).add(0, 0, -4F)).sub(world);
        class_243 position = camera.method_71156().method_1031(world.x, world.y, world.z);
        // The direction is the normalised difference between the point and a point 4 units further
        // along local -Z, after both pass through pose. The position adds the pose-space point to
        // the camera position.
        anchors.put(entityId, new Anchor(position,
            new class_243(ahead.x, ahead.y, ahead.z).method_1029(), frame, false));
    }

    /** Preserves the real first-person anchor through FOV-effect compensation. */
    public static void recordEntityAnchor(int entityId, Matrix4f pose, Vector3f local) {
        class_4184 camera = class_310.method_1551().field_1773.method_19418();
        // Points are first rescaled by the FOV ratio, then rotated by the camera rotation into
        // world orientation, then offset by the camera position.
        Vector3f visualOrigin = scaleForFov(pose.transformPosition(new Vector3f(local)));
        Vector3f visualAhead = scaleForFov(pose.transformPosition(
            new Vector3f(local).add(0F, 0F, -4F)));
        Vector3f origin = camera.method_23767().transform(new Vector3f(visualOrigin));
        Vector3f ahead = camera.method_23767().transform(new Vector3f(visualAhead));
        class_243 position = camera.method_71156().method_1031(origin.x, origin.y, origin.z);
        class_243 direction = new class_243(ahead.x - origin.x, ahead.y - origin.y, ahead.z - origin.z)
            .method_1029();
        anchors.put(entityId, new Anchor(position, direction, frame, true));

        class_638 level = class_310.method_1551().field_1687;
        class_1297 entity = level == null ? null : level.method_8469(entityId);
        if (entity != null) {
            // Store the anchor relative to the entity's rotation so it can follow the entity later.
            Quaternionf inverse = entityRotation(entity).conjugate();
            class_243 cameraPos = camera.method_71156();
            // The offset is taken from the camera position and rotated into the entity's unrotated
            // frame by the inverse rotation.
            Vector3f entityLocal = inverse.transform(new Vector3f(
                (float) (position.field_1352 - cameraPos.field_1352),
                (float) (position.field_1351 - cameraPos.field_1351),
                (float) (position.field_1350 - cameraPos.field_1350)));
            Vector3f entityDirection = inverse.transform(new Vector3f(
                (float) direction.field_1352, (float) direction.field_1351, (float) direction.field_1350));
            // Stored only when the entity is found in the current level.
            entityAnchors.put(entityId, new Anchor(
                new class_243(entityLocal.x, entityLocal.y, entityLocal.z),
                new class_243(entityDirection.x, entityDirection.y, entityDirection.z),
                frame, true));
        }
    }

    private static final Map<Integer, Anchor> entityAnchors = new HashMap<>();
    private static float[] lastUv;

    /**
     * Builds the rotation from the entity's yaw and pitch in degrees, with yaw mirrored about
     * 180°. entityAnchor applies it, and recordEntityAnchor applies its conjugate.
     */
    private static Quaternionf entityRotation(class_1297 entity) {
        return new Quaternionf().rotationYXZ(
            3.1415927F - entity.method_36454() * 0.017453292F,
            -entity.method_36455() * 0.017453292F, 0F);
    }

    /**
     * Rebuilds an anchor only for the local player, and only while FirstPersonHand reports it is
     * rendering. The stored offset is rotated by the current rotation and added to the method_5836
     * position, so the anchor follows the player's turns.
     */
    private static Anchor entityAnchor(class_1309 living, float tickDelta) {
        Anchor local = entityAnchors.get(living.method_5628());
        if (local == null || !FirstPersonHand.isRendering() || living != class_310.method_1551().field_1724) {
            return null;
        }
        Quaternionf rotation = entityRotation(living);
        Vector3f position = rotation.transform(new Vector3f((float) local.position.field_1352,
            (float) local.position.field_1351, (float) local.position.field_1350));
        Vector3f direction = rotation.transform(new Vector3f((float) local.direction.field_1352,
            (float) local.direction.field_1351, (float) local.direction.field_1350));
        return new Anchor(living.method_5836(tickDelta).method_1031(position.x, position.y, position.z),
            new class_243(direction.x, direction.y, direction.z), frame, true);
    }

    private static long lastUvFrame = -10L;

    public static void captureUv(Matrix4f pose, Vector3f local) {
        class_310.method_1551().field_1773.method_19418();
        Vector3f view = pose.transformPosition(new Vector3f(local));
        // A point with view z above -0.01 is not in front of the camera, and lastUv is left
        // unchanged.
        if (view.z > -1.0E-2F) {
            return;
        }
        class_1041 window = class_310.method_1551().method_22683();
        float aspect = (float) window.method_4489() / Math.max(1, window.method_4506());
        float tan = (float) Math.tan(Math.toRadians(FOV / 2.0));
        // Uses the fixed 70° FOV. A view point (1, 0, -5) on a 16:9 window gives ndcX = 1 / (5 ×
        // 0.700 × 1.778) ≈ 0.161, so u ≈ 0.580.
        float ndcX = view.x / (-view.z * tan * aspect);
        float ndcY = view.y / (-view.z * tan);
        // v is flipped so that 0 is the top of the screen.
        lastUv = new float[]{ndcX * 0.5f + 0.5f, 0.5f - ndcY * 0.5f};
        lastUvFrame = frame;
    }

    private static final Matrix4f viewMatrix = new Matrix4f();
    /**
     * Starts far enough in the past that projectToScreen returns null until captureView runs.
     */
    private static long viewFrame = -10L;

    public static void captureView(Matrix4f view) {
        viewMatrix.set(view);
        viewFrame = frame;
    }

    public static float[] projectToScreen(Vector3f world) {
        // A view matrix more than two frames old is treated as unavailable.
        if (frame - viewFrame > 2L) {
            return null;
        }
        class_310.method_1551().field_1773.method_19418();
        Vector3f view = viewMatrix.transformPosition(new Vector3f(world));
        if (view.z > -1.0E-2F) {
            return null;
        }
        class_1041 window = class_310.method_1551().method_22683();
        float aspect = (float) window.method_4489() / Math.max(1, window.method_4506());
        float tan = tanHalfFov;
        return new float[]{
            view.x / (-view.z * tan * aspect) * 0.5f + 0.5f,
            0.5f - view.y / (-view.z * tan) * 0.5f};
    }

    /**
     * Scales x and y by tanHalfFov / tan(35°) and leaves z alone. A tanHalfFov of 0.84 gives a
     * scale of 1.2.
     */
    private static Vector3f scaleForFov(Vector3f point) {
        float baseTan = (float) Math.tan(Math.toRadians(FOV / 2F));
        float scale = tanHalfFov / baseTan;
        return new Vector3f(point.x * scale, point.y * scale, point.z);
    }

    public static class_243 getPosition(class_1309 entity, float tickDelta) {
        Anchor recorded = anchors.get(entity.method_5628());
        // Tries a world anchor at most 2 frames old first, then the rotation-following
        // local-player anchor, then the gaze estimate.
        if (recorded != null && frame - recorded.frame <= 2L) {
            return recorded.position;
        }
        Anchor local = entityAnchor(entity, tickDelta);
        if (local != null) {
            return local.position;
        }
        return estimateAnchor(entity, tickDelta);
    }

    public static class_243 getFreshPosition(int entityId) {
        Anchor recorded = anchors.get(entityId);
        // Stricter than getPosition: the record must be at most one frame old and must not come
        // from recordEntityAnchor.
        return recorded != null && !recorded.attached && frame - recorded.frame <= 1
            ? recorded.position : null;
    }

    /** Recorded direction for the entity, falling back to its look direction. */
    public static class_243 getDirection(class_1309 entity, float tickDelta) {
        Anchor recorded = anchors.get(entity.method_5628());
        if (recorded != null && frame - recorded.frame <= 2) {
            return recorded.direction;
        }
        Anchor local = entityAnchor(entity, tickDelta);
        if (local != null) {
            return local.direction;
        }
        return entity.method_5828(tickDelta);
    }

    /** Estimated right-hand anchor, derived from eye position and gaze. */
    public static class_243 estimateAnchor(class_1297 entity, float tickDelta) {
        class_243 eye = entity.method_5836(tickDelta);
        class_243 look = entity.method_5828(tickDelta);
        class_243 right = look.method_1036(new class_243(0, 1, 0));
        // The side vector derived from gaze and world up is near zero when looking straight up or
        // down, so a fixed x axis is used in that case.
        class_243 rightSide = right.method_1027() < 1.0E-6 ? new class_243(1, 0, 0) : right.method_1029();
        // The anchor sits 1.2 along the gaze, 0.22 to the side and 0.12 below the eye position.
        return eye.method_1019(look.method_1021(1.2)).method_1019(rightSide.method_1021(0.22)).method_1031(0, -0.12, 0);
    }

    /**
     * Snaps an anchor to the local player's recently recorded anchor when the two lie
     * within three blocks of each other.
     */
    public static class_243 clampToPlayer(class_243 anchor) {
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 == null) {
            return anchor;
        }
        Anchor record = anchors.get(mc.field_1724.method_5628());
        // The player's record must be at most 4 frames old; otherwise the anchor is returned
        // unchanged.
        if (record != null && frame - record.frame <= 4L
            && record.position.method_1022(anchor) < 3.0D) {
            return record.position;
        }
        return anchor;
    }

    public static void clear() {
        // Clears the maps read by getPosition and getDirection. FxManager.clear calls this when
        // casts are dropped.
        anchors.clear();
        entityAnchors.clear();
    }
}
