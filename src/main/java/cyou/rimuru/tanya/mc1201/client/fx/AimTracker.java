/*
 * Records, per entity id, where a point given in a render-time local frame lands in the world,
 * plus a unit direction, and stamps each record with frameCounter. The frame counter is advanced
 * only by updateProjection, so that call must run once per frame before the record writers for
 * their stamps to compare correctly. The getters accept a tracker record only within a few frames
 * of its stamp. Otherwise they fall back to a body-relative copy rebuilt for the local player, and
 * then to an estimate from the entity's eye and look vector. Screen projections assume a fixed
 * 35-degree half vertical FOV and the window's aspect ratio.
 */
package cyou.rimuru.tanya.mc1201.client.fx;

import com.mojang.blaze3d.platform.Window;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public final class AimTracker {
    /**
     * direction is normalized by every writer except recordPosition, which stores the zero vector;
     * predicted is true only for records built by recordEntityAnchor from the camera rotation.
     */
    private record TrackRecord(Vec3 position, Vec3 direction, long tick, boolean predicted) {}

    /**
     * One record per entity id; a newer write replaces the older one, so only the latest frame's
     * data survives.
     */
    private static final Map<Integer, TrackRecord> trackers = new HashMap<>();
    /**
     * Offsets stored in the entity's own rotated frame, so lookupEntityTrack can turn them back
     * with the entity's current yaw and pitch after the tracker record goes stale.
     */
    private static final Map<Integer, TrackRecord> entityTracks = new HashMap<>();
    private static final float DEFAULT_FOV = 70.0F;
    private static long frameCounter;
    /**
     * Starts at tan(35°) ≈ 0.700, the value 1/m11 gives for a 70° vertical FOV, so scaleToView's
     * ratio starts at 1.
     */
    private static float projectionScale = (float)Math.tan(Math.toRadians(DEFAULT_FOV / 2F));
    private static float[] screenCoords = null;
    private static long screenTick = -10L;
    private static final Matrix4f viewMatrix = new Matrix4f();
    /**
     * -10 makes the first frames stale: 0 - (-10) = 10 exceeds every freshness window used here.
     */
    private static long viewTick = -10L;

    private AimTracker() {
    }

    /**
     * For a standard perspective matrix m11 is 1/tan(halfFov), so 1/m11 recovers the tangent;
     * near-zero m11 is skipped to avoid a huge scale, and a positive manual override always wins.
     */
    public static void updateProjection(Matrix4f projectionMatrix) {
        frameCounter++;
        if (Math.abs(projectionMatrix.m11()) > 1.0E-4F) {
            projectionScale = 1.0F / projectionMatrix.m11();
        }

        float manual = FxSettings.projectionScaleOverride();
        if (manual > 0.0F) {
            projectionScale = manual;
        }
    }

    /**
     * Transforms the point and a second point 4 units further along local -Z; their difference is
     * the forward direction. The camera position is added because the view result is
     * camera-relative.
     */
    public static void recordDirection(int entityId, Matrix4f view, Vector3f localPos) {
        Camera camera = Minecraft.m_91087_().f_91063_.m_109153_();
        Vector3f worldPos = view.transformPosition(new Vector3f(localPos));
        Vector3f direction = view.transformPosition(new Vector3f(localPos).add(0.0F, 0.0F, -4.0F)).sub(worldPos);
        Vec3 position = camera.m_90583_().m_82520_(worldPos.x, worldPos.y, worldPos.z);
        Vec3 dir = new Vec3(direction.x, direction.y, direction.z).m_82541_();
        trackers.put(entityId, new TrackRecord(position, dir, frameCounter, false));
    }

    /**
     * Treats the view result as camera-space, widens x and y by the current FOV ratio, then
     * rotates by the camera's yaw and pitch into world axes. When the entity exists in the level,
     * a body-frame copy also goes to entityTracks.
     */
    public static void recordEntityAnchor(int entityId, Matrix4f view, Vector3f localPos) {
        Camera camera = Minecraft.m_91087_().f_91063_.m_109153_();
        Vector3f viewPos = scaleToView(view.transformPosition(new Vector3f(localPos)));
        Vector3f viewAhead = scaleToView(view.transformPosition(new Vector3f(localPos).add(0.0F, 0.0F, -4.0F)));
        Quaternionf rotation = cameraRotation(camera);
        Vector3f worldPos = rotation.transform(new Vector3f(viewPos));
        Vector3f worldAhead = rotation.transform(new Vector3f(viewAhead));
        Vec3 position = camera.m_90583_().m_82520_(worldPos.x, worldPos.y, worldPos.z);
        Vec3 direction = new Vec3(worldAhead.x - worldPos.x, worldAhead.y - worldPos.y, worldAhead.z - worldPos.z).m_82541_();
        trackers.put(entityId, new TrackRecord(position, direction, frameCounter, true));
        var level = Minecraft.m_91087_().f_91073_;
        Entity entity = level == null ? null : level.m_6815_(entityId);
        if (entity != null) {
            // The conjugate of this unit quaternion is its inverse, so world-axis vectors are
            // undone into the entity's body frame.
            Quaternionf entityRot = entityRotation(entity).conjugate();
            // This offset is measured from the camera, but lookupEntityTrack adds it back to the
            // eye position, so the two agree only while the camera sits at the eye.
            Vector3f bodyPos = entityRot.transform(new Vector3f(
                (float)(position.f_82479_ - camera.m_90583_().f_82479_),
                (float)(position.f_82480_ - camera.m_90583_().f_82480_),
                (float)(position.f_82481_ - camera.m_90583_().f_82481_)));
            Vector3f bodyDir = entityRot.transform(new Vector3f((float)direction.f_82479_, (float)direction.f_82480_, (float)direction.f_82481_));
            entityTracks.put(entityId, new TrackRecord(
                new Vec3(bodyPos.x, bodyPos.y, bodyPos.z),
                new Vec3(bodyDir.x, bodyDir.y, bodyDir.z),
                frameCounter, true));
        }
    }

    private static Quaternionf entityRotation(Entity entity) {
        return new Quaternionf().rotationYXZ((float) Math.PI - entity.m_146908_() * (float) (Math.PI / 180.0), -entity.m_146909_() * (float) (Math.PI / 180.0), 0.0F);
    }

    /**
     * Used only for the local player while the hand is drawn; the returned record carries the
     * current frame, so callers never see it as stale.
     */
    private static TrackRecord lookupEntityTrack(LivingEntity entity, float partialTick) {
        TrackRecord track = entityTracks.get(entity.m_19879_());
        if (track == null || !FxSettings.isHandDrawn() || entity != Minecraft.m_91087_().f_91074_) {
            return null;
        }
        Quaternionf rotation = entityRotation(entity);
        Vector3f pos = rotation.transform(new Vector3f((float) track.position.f_82479_, (float) track.position.f_82480_, (float) track.position.f_82481_));
        Vector3f dir = rotation.transform(new Vector3f((float) track.direction.f_82479_, (float) track.direction.f_82480_, (float) track.direction.f_82481_));
        return new TrackRecord(entity.m_20299_(partialTick).m_82520_(pos.x, pos.y, pos.z), new Vec3(dir.x, dir.y, dir.z), frameCounter, true);
    }

    public static void recordPosition(int entityId, Matrix4f view, Vector3f localPos) {
        Camera camera = Minecraft.m_91087_().f_91063_.m_109153_();
        Vector3f worldPos = view.transformPosition(new Vector3f(localPos));
        // Position-only record with a zero direction.
        trackers.put(entityId, new TrackRecord(
            camera.m_90583_().m_82520_(worldPos.x, worldPos.y, worldPos.z),
            Vec3.f_82478_, frameCounter, false));
    }

    public static void recordScreenCoords(Matrix4f view, Vector3f localPos) {
        Minecraft.m_91087_().f_91063_.m_109153_();
        Vector3f viewPos = view.transformPosition(new Vector3f(localPos));
        // The camera looks down -Z, so points at or behind z = -0.01 have no screen position and
        // leave the previous coordinates in place.
        if (viewPos.z > -0.01f) {
            return;
        }
        Window window = Minecraft.m_91087_().m_91268_();
        float aspectRatio = (float) window.m_85441_() / Math.max(1, window.m_85442_());
        float tanHalfFov = (float) Math.tan(Math.toRadians(DEFAULT_FOV / 2F));
        // Perspective divide: with aspect 1 the point (0.7, 0, -1) gives ndcX = 0.7 / (1 × 0.700)
        // ≈ 1, the right edge.
        float ndcX = viewPos.x / (-viewPos.z * tanHalfFov * aspectRatio);
        float ndcY = viewPos.y / (-viewPos.z * tanHalfFov);
        // NDC -1..1 becomes 0..1 fractions, with y flipped so 0 is the top.
        screenCoords = new float[]{ndcX * 0.5f + 0.5f, 0.5f - ndcY * 0.5f};
        screenTick = frameCounter;
    }

    public static void snapshotView(Matrix4f view) {
        // The values are copied into the class's own matrix, so the caller may go on changing its
        // matrix.
        viewMatrix.set(view);
        viewTick = frameCounter;
    }

    /** Projects the point through the snapshotted view matrix into 0..1 screen fractions. */
    public static float[] toScreen(Vector3f localPos) {
        // A snapshot older than two frames is rejected. The projection ignores projectionScale and
        // always assumes a 35° half FOV.
        if (frameCounter - viewTick > 2L) {
            return null;
        }
        Minecraft.m_91087_().f_91063_.m_109153_();
        Vector3f viewPos = viewMatrix.transformPosition(new Vector3f(localPos));
        if (viewPos.z > -0.01f) {
            return null;
        }
        Window window = Minecraft.m_91087_().m_91268_();
        float aspectRatio = (float) window.m_85441_() / Math.max(1, window.m_85442_());
        float tanHalfFov = (float) Math.tan(Math.toRadians(DEFAULT_FOV / 2F));
        return new float[]{
            viewPos.x / (-viewPos.z * tanHalfFov * aspectRatio) * 0.5f + 0.5f,
            0.5f - viewPos.y / (-viewPos.z * tanHalfFov) * 0.5f
        };
    }

    private static Vector3f scaleToView(Vector3f pos) {
        float tanHalfFov = (float)Math.tan(Math.toRadians(DEFAULT_FOV / 2F));
        // With a 90° FOV, projectionScale = tan 45° = 1, so x and y grow by 1/0.700 ≈ 1.43; z is
        // kept, so depth is unchanged.
        float scale = projectionScale / tanHalfFov;
        return new Vector3f(pos.x * scale, pos.y * scale, pos.z);
    }

    /**
     * A tracker record up to two frames old wins; otherwise the body-frame copy is tried, then
     * estimateAimPoint.
     */
    public static Vec3 getTrackedPosition(LivingEntity entity, float partialTick) {
        TrackRecord record = trackers.get(entity.m_19879_());
        if (record != null && frameCounter - record.tick <= 2L) {
            return record.position;
        }
        record = lookupEntityTrack(entity, partialTick);
        return record != null ? record.position : estimateAimPoint(entity, partialTick);
    }

    public static Vec3 getPositionById(int id) {
        TrackRecord record = trackers.get(id);
        // Stricter than the other getters: a one-frame window and no predicted records, else null.
        return record != null && !record.predicted && frameCounter - record.tick <= 1L ? record.position : null;
    }

    public static Vec3 getTrackedDirection(LivingEntity entity, float partialTick) {
        TrackRecord record = trackers.get(entity.m_19879_());
        if (record != null && frameCounter - record.tick <= 2L) {
            return record.direction;
        }
        record = lookupEntityTrack(entity, partialTick);
        return record != null ? record.direction : entity.m_20252_(partialTick);
    }

    public static Vec3 estimateAimPoint(Entity target, float partialTick) {
        Vec3 eye = target.m_20299_(partialTick);
        Vec3 forward = target.m_20252_(partialTick);
        // right = forward × up. When looking straight up or down this is near zero, so a fixed +X
        // axis is used instead of normalizing a degenerate vector.
        Vec3 right = forward.m_82537_(new Vec3(0.0, 1.0, 0.0));
        Vec3 rightDir = right.m_82556_() < 1.0E-6 ? new Vec3(1.0, 0.0, 0.0) : right.m_82541_();
        // Offsets from the eye: 1.2 forward, 0.22 to the side, then 0.12 down.
        return eye.m_82549_(forward.m_82490_(1.2)).m_82549_(rightDir.m_82490_(0.22)).m_82520_(0.0, -0.12, 0.0);
    }

    public static Quaternionf cameraRotation(Camera camera) {
        // Yaw is turned into π minus yaw in radians and pitch is negated, the same convention
        // entityRotation uses, so camera and body frames line up.
        float yaw = (float) Math.PI - camera.m_90590_() * (float) (Math.PI / 180.0);
        float pitch = -camera.m_90589_() * (float) (Math.PI / 180.0);
        return new Quaternionf().rotationYXZ(yaw, pitch, 0.0F);
    }

    /** The inverse of the matrix currently held by EffectManager. */
    public static Matrix4f inverseViewMatrix() {
        return new Matrix4f(EffectManager.getViewMatrix()).invert();
    }

    public static Vec3 snapToTracked(Vec3 position) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91074_ == null) {
            return position;
        }
        TrackRecord record = trackers.get(minecraft.f_91074_.m_19879_());
        // Snaps only to the local player's record when it is at most four frames old and less than
        // 3 units from the given position; otherwise the input comes back unchanged.
        return record != null && frameCounter - record.tick <= 4L && record.position.m_82554_(position) < 3.0 ? record.position : position;
    }

    public static void clearTracks() {
        // positions, the screen coordinates and the view snapshot are left as they are.
        trackers.clear();
        entityTracks.clear();
    }
}
