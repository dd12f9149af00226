/*
 * Draws each effect's debris as one instanced triangle draw into the main render target's own
 * colour and depth textures, which are attached to a private framebuffer. render first checks that
 * some effect is live and that every texture it needs exists, then builds the program on first use
 * and saves GL state. It then starts a GPU timestamp, attaches the targets, sets the uniforms
 * shared by all effects, binds each effect's table texture and draws, and restores the saved state
 * in a finally block. Static fields hold the program and its uniform locations, GL objects created
 * once, the last attached targets, and the timing state that pollGpuTimer uses to set how many
 * instances are drawn. warmUp runs the same path into a 1x1 target, and
 * uploadTexture/deleteTexture manage the per-effect tables. Any failure sets shaderFailed, after
 * which nothing is drawn again.
 */
package cyou.rimuru.tanya.client.fx;

import com.mojang.blaze3d.systems.RenderSystem;

import cyou.rimuru.rimulib.client.bulwark.BulwarkView;
import cyou.rimuru.rimulib.client.render.Assets;
import cyou.rimuru.rimulib.client.render.EffectProblems;
import cyou.rimuru.rimulib.client.render.PostFxRenderer;
import cyou.rimuru.rimulib.client.render.ShaderProgram;
import cyou.rimuru.tanya.TanyaDemo;

import java.io.IOException;
import java.io.InputStream;
import java.nio.FloatBuffer;
import java.nio.charset.StandardCharsets;
import java.util.List;

import net.minecraft.class_1059;
import net.minecraft.class_10868;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_276;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_638;

import org.joml.Matrix4f;
import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL12;
import org.lwjgl.opengl.GL13;
import org.lwjgl.opengl.GL14;
import org.lwjgl.opengl.GL15;
import org.lwjgl.opengl.GL20;
import org.lwjgl.opengl.GL21;
import org.lwjgl.opengl.GL30;
import org.lwjgl.opengl.GL31;
import org.lwjgl.opengl.GL33;
import org.lwjgl.system.MemoryUtil;

/**
 * Draws the debris of cast effects straight into the main render target, writing and
 * testing against its depth.
 *
 * <p>Each effect's debris is one instanced draw of {@link #DEBRIS_VERTICES} vertices,
 * with every instance read from a float table texture. The share of instances drawn is
 * governed by GPU timestamp queries: it drops while the draw is slow and recovers while
 * it is fast.
 */
public final class DebrisRenderer {

    /**
     * Read through Assets under the "tanya_demo" namespace and passed through injectDefines before
     * compiling, unlike the fragment source, which is looked up by SHADER_KEY.
     */
    private static final String VERTEX_SHADER_PATH = "shaders/fx/tanya_debris.vsh";
    private static final String SHADER_KEY = "tanya_demo:tanya_debris";

    /** Vertices drawn per debris instance. */
    private static final int DEBRIS_VERTICES = 18;

    /**
     * Each number is used three ways: as the offset from GL_TEXTURE0, as the sampler binding index
     * in bindTextureUnit, and as the value written to the matching sampler uniform, so a unit and
     * its uniform must stay paired.
     */
    private static final int ATLAS_TEXTURE_UNIT = 0;
    private static final int LIGHT_TEXTURE_UNIT = 1;
    private static final int TABLE_TEXTURE_UNIT = 2;

    /** Timed frames averaged before the share is adjusted. */
    private static final int TIMING_SAMPLE_WINDOW = 30;

    /** Mean GPU milliseconds above which the share is cut. */
    private static final double SLOW_FRAME_MS = 4.0;
    /** Mean GPU milliseconds below which the share recovers. */
    private static final double FAST_FRAME_MS = 2.5;
    /**
     * Floor for shareScale. Repeated 0.8 cuts stop here, so at least 15% of each effect's
     * instances, rounded up, are still drawn.
     */
    private static final float MIN_SHARE = 0.15F;
    /**
     * queries holds two ids per slot (start at 2*slot, end at 2*slot+1), and queryPending has one
     * bit per slot, so this count must fit in the bits of an int.
     */
    private static final int QUERY_SLOT_COUNT = 4;

    /**
     * Linked program id. It stays 0 until buildProgram succeeds, and buildProgram treats a nonzero
     * value as already built.
     */
    private static int program;
    /**
     * Set by any failure in building, drawing or warming up. Nothing in this class clears it, so
     * once true, render and buildProgram always return early.
     */
    private static boolean shaderFailed;

    /**
     * Created together by ensureResources. A nonzero vertexArray is what marks all four as
     * existing.
     */
    private static int vertexArray;
    private static int framebuffer;
    private static int mipSampler;
    private static int nearestSampler;

    /**
     * The last targets attached by attachTargets. When the same ids and size come again, the
     * format query and completeness check are skipped.
     */
    private static int attachedColor;
    private static int attachedDepth;
    private static int attachedWidth;
    private static int attachedHeight;
    /**
     * Decided only when the targets change, then reused on later calls to pick the depth
     * attachment point.
     */
    private static boolean usingPackedDepthStencil;

    /**
     * A 1x1 target used only by warmUp. A nonzero warmFramebuffer means all three objects exist.
     */
    private static int warmFramebuffer;
    private static int warmColor;
    private static int warmDepth;

    /** Fraction of each effect's instances that is drawn. */
    private static float shareScale = 1.0F;
    /**
     * Milliseconds summed, and the count of completed timings, since the last share adjustment.
     * Both reset to zero once the count reaches TIMING_SAMPLE_WINDOW.
     */
    private static double gpuTimeSum;
    private static int gpuTimeSamples;

    /** Start and end timestamp query per slot. */
    private static int[] queries;
    /** One bit per query slot whose result is still outstanding. */
    private static int queryPending = 0;
    /**
     * Slot whose start timestamp is issued next. It cycles through 0 to QUERY_SLOT_COUNT-1.
     */
    private static int nextQuerySlot = 0;
    /**
     * Set on the first pollGpuTimer call. While false, no timestamps are issued and shareScale
     * never changes.
     */
    private static boolean gpuTimerSupported = false;

    /**
     * Scratch buffer for the 16 matrix floats, reused every call. clear() before each get() puts
     * the position back to 0 so the matrix is written from the start.
     */
    private static final FloatBuffer viewProjBuffer =
        BufferUtils.createFloatBuffer(16);
    /**
     * Holds projection × view without allocating a matrix each frame.
     */
    private static final Matrix4f viewProjMatrix = new Matrix4f();

    /**
     * Locations are looked up once in buildProgram. A name the linked program lacks gives -1, and
     * a glUniform call on -1 does nothing.
     */
    private static int tableUniform;
    private static int lightUniform;
    private static int atlasUniform;
    private static int viewProjUniform;
    private static int baseUniform;
    private static int clockUniform;
    private static int pixelUniform;
    private static int shadeUniform;
    private static int fireballUniform;
    private static int fogUniform;
    private static int wardCountUniform;
    private static int wardsUniform;
    private static int wardShapeUniform;
    private static int wardSizeUniform;

    /**
     * Only static members; never instantiated.
     */
    private DebrisRenderer() {
    }

    /**
     * Draws the debris of every effect whose clock lies within its lifetime into the
     * main render target, with the GL state it changes restored afterwards.
     */
    static void render(
        List<CastEffect> effects,
        FrameContext frame,
        Matrix4f projectionMatrix,
        Matrix4f viewMatrix
    ) {
        // Scans first so that a frame with no live debris returns before building the shader or
        // touching any GL state.
        boolean drawable = false;
        for (CastEffect effect : effects) {
            if (isInRange(effect, frame.partialTick())) {
                drawable = true;
                break;
            }
        }

        if (!drawable) {
            return;
        }
        if (shaderFailed) {
            return;
        }

        class_310 mc = frame.client();
        class_638 world = mc.field_1687;
        class_276 mainTarget = mc.method_1522();
        // Every texture must be a class_10868 so that its method_68427 id can be bound below. If
        // world is null or any of the four textures fails the check, this frame is skipped
        // silently.
        if (
            world == null ||
            !(mainTarget.method_30277() instanceof class_10868 colorTexture) ||
            !(mainTarget.method_30278() instanceof class_10868 depthTexture) ||
            !(mc
                    .method_1531()
                    .method_4619(class_1059.field_5275)
                    .method_68004() instanceof class_10868 atlasTexture) ||
            !(mc
                    .field_1773
                    .method_22974()
                    .method_71650()
                    .texture() instanceof class_10868 lightmapTexture)
        ) {
            return;
        }
        // Everything below issues GL calls, so it must run on the render thread.
        RenderSystem.assertOnRenderThread();

        // Compiled on first use.
        if (!buildProgram()) {
            return;
        }

        // Both captures are restored in the finally block, so the state changed by applyBaseState
        // and the draws is put back even when an exception is thrown.
        PostFxRenderer.GlState glState = PostFxRenderer.GlState.capture();
        int[] savedState = captureGlState();
        try {
            // Issued before any of this pass's GL work, so the measured span covers attaching,
            // uniforms and all the draws. A result of -1 means no end stamp is written at the
            // bottom.
            int querySlot = pollGpuTimer();

            // field_1482 and field_1481 are reused as the viewport size, and field_1481 also feeds
            // the Pixel uniform below.
            attachTargets(
                colorTexture.method_68427(),
                depthTexture.method_68427(),
                mainTarget.field_1482,
                mainTarget.field_1481
            );
            GL11.glViewport(0, 0, mainTarget.field_1482, mainTarget.field_1481);
            applyBaseState();

            // The program and vertex array stay bound for the whole loop. Only the table texture
            // and the per-effect uniforms change between draws.
            GL20.glUseProgram(program);
            GL30.glBindVertexArray(vertexArray);
            bindTextureUnit(ATLAS_TEXTURE_UNIT, atlasTexture.method_68427(), mipSampler);
            bindTextureUnit(LIGHT_TEXTURE_UNIT, lightmapTexture.method_68427(), nearestSampler);

            // Sampler uniforms take texture unit numbers, not texture ids.
            GL20.glUniform1i(tableUniform, TABLE_TEXTURE_UNIT);
            GL20.glUniform1i(atlasUniform, ATLAS_TEXTURE_UNIT);
            GL20.glUniform1i(lightUniform, LIGHT_TEXTURE_UNIT);

            // Computes projection × view, so a point is transformed by the view matrix first.
            viewProjMatrix.set(projectionMatrix).mul(viewMatrix);
            viewProjBuffer.clear();
            // JOML writes the matrix column-major, which is why transpose is false.
            viewProjMatrix.get(viewProjBuffer);
            GL20.glUniformMatrix4fv(viewProjUniform, false, viewProjBuffer);

            // Half the target height scaled by the projection's y focal term.
            GL20.glUniform1f(
                pixelUniform,
                mainTarget.field_1481 * projectionMatrix.m11() * 0.5F
            );

            // Shade receives the four method_24852 results for four class_2350 constants, always
            // in this order, so the shader's components follow this order.
            GL20.glUniform4f(
                shadeUniform,
                world.method_24852(class_2350.field_11036, true),
                world.method_24852(class_2350.field_11033, true),
                world.method_24852(class_2350.field_11043, true),
                world.method_24852(class_2350.field_11034, true)
            );
            // Fog gets a pair. The far value is renderDistance (method_38521 times 16), and the
            // near value sits below it by the method_15363 result for a tenth of renderDistance
            // with bounds 4 and 64.
            float renderDistance = mc.field_1690.method_38521() * 16.0F;
            GL20.glUniform2f(
                fogUniform,
                renderDistance -
                    class_3532.method_15363(renderDistance / 10.0F, 4.0F, 64.0F),
                renderDistance
            );

            // WardCount is written every frame, but the three arrays only when there is at least
            // one ward. With zero wards, the array uniforms keep whatever values the program held
            // before.
            int wardCount = BulwarkView.count();
            GL20.glUniform1i(wardCountUniform, wardCount);
            if (wardCount > 0) {
                // The number of vec4 elements uploaded follows from the length of what BulwarkView
                // returns, at four floats each.
                GL20.glUniform4fv(wardsUniform, BulwarkView.centres());
                GL20.glUniform4fv(wardShapeUniform, BulwarkView.shapes());
                GL20.glUniform4fv(wardSizeUniform, BulwarkView.sizes());
            }

            // The camera position is subtracted from each effect's origin in double before
            // narrowing to float, which keeps precision when both are far from zero.
            class_243 camera = frame.cameraPos();
            for (CastEffect effect : effects) {
                // Same test as the first scan. An effect with no table, or with a clock outside
                // its lifetime, is skipped.
                if (!isInRange(effect, frame.partialTick())) {
                    continue;
                }

                DebrisInstance particles = effect.getParticles();
                // The same progress value that isInRange just checked, sent as Clock.
                float clock = effect.getProgress(frame.partialTick());

                // Only the current share of the instances is drawn.
                int drawn = Math.min(
                    particles.getCount(),
                    (int) Math.ceil(particles.getCount() * shareScale)
                );

                // Each effect has its own instance table, read with nearest filtering so texels
                // come back unblended.
                bindTextureUnit(TABLE_TEXTURE_UNIT, particles.getTextureId(), nearestSampler);
                // Base is the effect origin relative to the camera.
                GL20.glUniform3f(
                    baseUniform,
                    (float) (particles.posX - camera.field_1352),
                    (float) (particles.posY - camera.field_1351),
                    (float) (particles.posZ - camera.field_1350)
                );
                GL20.glUniform1f(clockUniform, clock);
                // Fireball takes the particle set's getSize value for this effect.
                GL20.glUniform1f(fireballUniform, particles.getRadius());

                // Draws drawn instances. For example, 200 particles at share 0.8 gives
                // ceil(160) = 160, and 7 particles at the 0.15 floor gives ceil(1.05) = 2, so an
                // effect with particles always draws at least one. The min keeps float rounding
                // from going past the count, and a count of 0 draws nothing.
                GL31.glDrawArraysInstanced(
                    GL11.GL_TRIANGLES,
                    0,
                    DEBRIS_VERTICES,
                    drawn
                );
            }

            // The end stamp follows the last draw. The pending bit tells a later pollGpuTimer call
            // to collect this slot.
            if (querySlot >= 0) {
                GL33.glQueryCounter(
                    queries[querySlot * 2 + 1],
                    GL33.GL_TIMESTAMP
                );
                queryPending |= 1 << querySlot;
            }
        } catch (RuntimeException e) {
            // A runtime failure while drawing disables debris just like a shader build failure.
            // The finally block still restores state after this return.
            shaderFailed = true;
            TanyaDemo.LOGGER.error("Debris draw failed", e);
            EffectProblems.report("tanya_demo", "effect tanya_debris", String.valueOf(e));
            return;
        } finally {
            restoreGlState(savedState);
            glState.restore();
        }

    }

    /**
     * A null particle set, or a table texture id of 0, means nothing to draw.
     */
    private static boolean isInRange(CastEffect effect, float partialTick) {
        DebrisInstance particles = effect.getParticles();
        if (particles == null || particles.getTextureId() == 0) {
            return false;
        }

        // Both ends are inclusive. With a lifetime of 40, clocks of 0 and 40 draw, while -0.1 and
        // 40.1 do not.
        float clock = effect.getProgress(partialTick);
        return clock >= 0 && clock <= particles.getLifetime();
    }

    /**
     * Builds the program and draws a single instance into a private 1x1 framebuffer,
     * then waits for the GPU to finish.
     *
     * @return whether the warm up draw went through.
     */
    static boolean warmUp() {
        // Uses the same buildProgram as render, so a successful warm up leaves the program ready
        // and a failed one sets shaderFailed.
        if (!buildProgram()) {
            return false;
        }

        PostFxRenderer.GlState glState = PostFxRenderer.GlState.capture();
        int[] savedState = captureGlState();
        try {
            // Creates the vertex array, framebuffer and samplers if render has not yet done so.
            ensureResources();
            // The 1x1 target is built once and reused by later warmUp calls.
            if (warmFramebuffer == 0) {
                // A bound pixel unpack buffer would turn the empty uploads below into
                // reads from a buffer offset.
                int unpackBuffer = GL11.glGetInteger(GL21.GL_PIXEL_UNPACK_BUFFER_BINDING);
                GL15.glBindBuffer(GL21.GL_PIXEL_UNPACK_BUFFER, 0);
                // A data pointer of 0L with no unpack buffer bound allocates storage without
                // uploading any pixels.
                warmColor = GL11.glGenTextures();
                GL11.glBindTexture(GL11.GL_TEXTURE_2D, warmColor);
                GL11.glTexImage2D(
                    GL11.GL_TEXTURE_2D,
                    0,
                    GL11.GL_RGBA8,
                    1,
                    1,
                    0,
                    GL11.GL_RGBA,
                    GL11.GL_UNSIGNED_BYTE,
                    0L
                );
                warmDepth = GL11.glGenTextures();
                GL11.glBindTexture(GL11.GL_TEXTURE_2D, warmDepth);
                GL11.glTexImage2D(
                    GL11.GL_TEXTURE_2D,
                    0,
                    GL14.GL_DEPTH_COMPONENT24,
                    1,
                    1,
                    0,
                    GL11.GL_DEPTH_COMPONENT,
                    GL11.GL_FLOAT,
                    0L
                );
                // Puts back the unpack buffer saved above before the framebuffer is assembled.
                GL15.glBindBuffer(GL21.GL_PIXEL_UNPACK_BUFFER, unpackBuffer);

                warmFramebuffer = GL30.glGenFramebuffers();
                GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, warmFramebuffer);
                GL30.glFramebufferTexture2D(
                    GL30.GL_FRAMEBUFFER,
                    GL30.GL_COLOR_ATTACHMENT0,
                    GL11.GL_TEXTURE_2D,
                    warmColor,
                    0
                );
                GL30.glFramebufferTexture2D(
                    GL30.GL_FRAMEBUFFER,
                    GL30.GL_DEPTH_ATTACHMENT,
                    GL11.GL_TEXTURE_2D,
                    warmDepth,
                    0
                );
                // An incomplete target throws, which the catch below turns into a disabled effect.
                checkFramebuffer("warm up");
            }

            // Bound on every call, including the first, because the setup branch may be skipped.
            GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, warmFramebuffer);
            GL11.glViewport(0, 0, 1, 1);
            applyBaseState();

            GL20.glUseProgram(program);
            GL30.glBindVertexArray(vertexArray);
            // Every unit gets texture 0 but the same samplers as in render, so the draw runs the
            // full shader path without real content.
            bindTextureUnit(TABLE_TEXTURE_UNIT, 0, nearestSampler);
            bindTextureUnit(LIGHT_TEXTURE_UNIT, 0, nearestSampler);
            bindTextureUnit(ATLAS_TEXTURE_UNIT, 0, mipSampler);
            GL20.glUniform1i(tableUniform, TABLE_TEXTURE_UNIT);
            GL20.glUniform1i(atlasUniform, ATLAS_TEXTURE_UNIT);
            GL20.glUniform1i(lightUniform, LIGHT_TEXTURE_UNIT);

            // An identity view-projection and fixed uniform values give the draw defined inputs.
            // Nothing here reads back the 1x1 result.
            viewProjBuffer.clear();
            new Matrix4f().get(viewProjBuffer);
            GL20.glUniformMatrix4fv(viewProjUniform, false, viewProjBuffer);
            GL20.glUniform1f(pixelUniform, 1.0F);
            GL20.glUniform4f(shadeUniform, 1.0F, 0.5F, 0.8F, 0.6F);
            GL20.glUniform2f(fogUniform, 1E06F, 2E06F);
            GL20.glUniform1i(wardCountUniform, 0);
            GL20.glUniform3f(baseUniform, 0.0F, 0.0F, 0.0F);
            GL20.glUniform1f(clockUniform, 1.5F);
            GL20.glUniform1f(fireballUniform, 1.0F);
            GL31.glDrawArraysInstanced(GL11.GL_TRIANGLES, 0, DEBRIS_VERTICES, 1);
            // Blocks until the GPU has executed the draw, so the cost of this first draw is paid
            // inside warmUp rather than later.
            GL11.glFinish();
        } catch (RuntimeException e) {
            // Same failure path as render: debris is disabled, the error is logged and reported,
            // and state is still restored.
            shaderFailed = true;
            TanyaDemo.LOGGER.error("Debris warm up failed", e);
            EffectProblems.report("tanya_demo", "effect tanya_debris", String.valueOf(e));
            return false;
        } finally {
            restoreGlState(savedState);
            glState.restore();
        }

        return true;
    }

    /**
     * Fixed state the draw relies on: depth test with LEQUAL and depth writes, no
     * blending, culling, scissor, polygon offset, logic op or stencil, filled polygons
     * and a full colour mask.
     */
    private static void applyBaseState() {
        GL11.glEnable(GL11.GL_DEPTH_TEST);
        GL11.glDepthFunc(GL11.GL_LEQUAL);
        GL11.glDepthMask(true);
        GL11.glDisable(GL11.GL_BLEND);
        GL11.glDisable(GL11.GL_CULL_FACE);
        GL11.glDisable(GL11.GL_SCISSOR_TEST);
        GL11.glDisable(GL11.GL_POLYGON_OFFSET_FILL);
        GL11.glDisable(GL11.GL_COLOR_LOGIC_OP);
        GL11.glDisable(GL11.GL_STENCIL_TEST);
        GL11.glPolygonMode(GL11.GL_FRONT_AND_BACK, GL11.GL_FILL);
        GL11.glColorMask(true, true, true, true);
    }

    /**
     * Reads back the depth function, the polygon mode and the polygon offset, logic op
     * and stencil switches, for {@link #restoreGlState}.
     */
    private static int[] captureGlState() {
        // GL_POLYGON_MODE returns two values. Only the first is kept, and restoreGlState applies
        // it to both faces.
        int[] polygonMode = new int[2];
        GL11.glGetIntegerv(GL11.GL_POLYGON_MODE, polygonMode);
        // The index layout (0 depth function, 1 polygon mode, 2-4 flags as 1 or 0) must match what
        // restoreGlState reads. A mode of 0 is not valid, so it is replaced with GL_FILL before
        // being passed back to glPolygonMode.
        return new int[] {
            GL11.glGetInteger(GL11.GL_DEPTH_FUNC),
            polygonMode[0] == 0 ? GL11.GL_FILL : polygonMode[0],
            GL11.glIsEnabled(GL11.GL_POLYGON_OFFSET_FILL) ? 1 : 0,
            GL11.glIsEnabled(GL11.GL_COLOR_LOGIC_OP) ? 1 : 0,
            GL11.glIsEnabled(GL11.GL_STENCIL_TEST) ? 1 : 0,
        };
    }

    /**
     * Writes every saved value unconditionally, whether or not the pass changed it.
     */
    private static void restoreGlState(int[] saved) {
        GL11.glDepthFunc(saved[0]);
        GL11.glPolygonMode(GL11.GL_FRONT_AND_BACK, saved[1]);
        setCapability(GL11.GL_POLYGON_OFFSET_FILL, saved[2] != 0);
        setCapability(GL11.GL_COLOR_LOGIC_OP, saved[3] != 0);
        setCapability(GL11.GL_STENCIL_TEST, saved[4] != 0);
    }

    /**
     * Attaches the given colour and depth textures to this pass's framebuffer.
     *
     * <p>The depth format is only queried, and completeness only checked, when the
     * targets changed since the last call. A packed depth-stencil texture goes to the
     * depth-stencil attachment point, any other depth texture to the depth one.
     */
    private static void attachTargets(
        int colorTexture,
        int depthTexture,
        int width,
        int height
    ) {
        // The framebuffer must exist before binding. It is left bound on return, so the draws that
        // follow go into it.
        ensureResources();
        GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, framebuffer);

        // A size change alone also forces the recheck, even though the size is not passed to any
        // GL call here.
        boolean changed =
            colorTexture != attachedColor ||
            depthTexture != attachedDepth ||
            width != attachedWidth ||
            height != attachedHeight;
        if (changed) {
            // Binds the depth texture on the currently active unit only to read the internal
            // format of its level 0.
            GL11.glBindTexture(GL11.GL_TEXTURE_2D, depthTexture);
            int depthFormat = GL11.glGetTexLevelParameteri(
                GL11.GL_TEXTURE_2D,
                0,
                GL11.GL_TEXTURE_INTERNAL_FORMAT
            );
            // Only these two formats count as packed. Any other depth format, such as
            // GL_DEPTH_COMPONENT24, goes to the plain depth point.
            usingPackedDepthStencil =
                depthFormat == GL30.GL_DEPTH24_STENCIL8 ||
                depthFormat == GL30.GL_DEPTH32F_STENCIL8;
        }

        // The attachments themselves are set on every call.
        GL30.glFramebufferTexture2D(
            GL30.GL_FRAMEBUFFER,
            GL30.GL_COLOR_ATTACHMENT0,
            GL11.GL_TEXTURE_2D,
            colorTexture,
            0
        );
        // The unused attachment point is cleared first, so a texture attached there by an earlier
        // call never stays alongside the new one, for example after the target switches from
        // packed to plain depth.
        if (usingPackedDepthStencil) {
            GL30.glFramebufferTexture2D(
                GL30.GL_FRAMEBUFFER,
                GL30.GL_DEPTH_ATTACHMENT,
                GL11.GL_TEXTURE_2D,
                0,
                0
            );
            GL30.glFramebufferTexture2D(
                GL30.GL_FRAMEBUFFER,
                GL30.GL_DEPTH_STENCIL_ATTACHMENT,
                GL11.GL_TEXTURE_2D,
                depthTexture,
                0
            );
        } else {
            GL30.glFramebufferTexture2D(
                GL30.GL_FRAMEBUFFER,
                GL30.GL_DEPTH_STENCIL_ATTACHMENT,
                GL11.GL_TEXTURE_2D,
                0,
                0
            );
            GL30.glFramebufferTexture2D(
                GL30.GL_FRAMEBUFFER,
                GL30.GL_DEPTH_ATTACHMENT,
                GL11.GL_TEXTURE_2D,
                depthTexture,
                0
            );
        }

        // The check runs after attaching, and the cache is updated only if it passes. An
        // incomplete framebuffer therefore throws before the cache changes, and the next call
        // checks again.
        if (changed) {
            checkFramebuffer("main");
            attachedColor = colorTexture;
            attachedDepth = depthTexture;
            attachedWidth = width;
            attachedHeight = height;
        }
    }

    /**
     * One guard covers every object created below, since they are all made in a single pass.
     */
    private static void ensureResources() {
        if (vertexArray != 0) {
            return;
        }

        // The draw has no vertex attributes; an empty vertex array is enough.
        vertexArray = GL30.glGenVertexArrays();
        framebuffer = GL30.glGenFramebuffers();

        // Used for the atlas: nearest texel within a mip level, linear blend between levels, and
        // coordinates clamped to the edge.
        mipSampler = GL33.glGenSamplers();
        GL33.glSamplerParameteri(
            mipSampler,
            GL11.GL_TEXTURE_MIN_FILTER,
            GL11.GL_NEAREST_MIPMAP_LINEAR
        );
        GL33.glSamplerParameteri(
            mipSampler,
            GL11.GL_TEXTURE_MAG_FILTER,
            GL11.GL_NEAREST
        );
        GL33.glSamplerParameteri(
            mipSampler,
            GL11.GL_TEXTURE_WRAP_S,
            GL12.GL_CLAMP_TO_EDGE
        );
        GL33.glSamplerParameteri(
            mipSampler,
            GL11.GL_TEXTURE_WRAP_T,
            GL12.GL_CLAMP_TO_EDGE
        );

        // Used for the lightmap and the tables. With no mipmap filtering, only level 0 is sampled.
        // Sampler objects override a texture's own parameters while bound.
        nearestSampler = GL33.glGenSamplers();
        GL33.glSamplerParameteri(
            nearestSampler,
            GL11.GL_TEXTURE_MIN_FILTER,
            GL11.GL_NEAREST
        );
        GL33.glSamplerParameteri(
            nearestSampler,
            GL11.GL_TEXTURE_MAG_FILTER,
            GL11.GL_NEAREST
        );
        GL33.glSamplerParameteri(
            nearestSampler,
            GL11.GL_TEXTURE_WRAP_S,
            GL12.GL_CLAMP_TO_EDGE
        );
        GL33.glSamplerParameteri(
            nearestSampler,
            GL11.GL_TEXTURE_WRAP_T,
            GL12.GL_CLAMP_TO_EDGE
        );
    }

    /**
     * Binds a texture and a sampler object to a texture unit, then makes unit 0 the
     * active one again.
     */
    private static void bindTextureUnit(int unit, int texture, int sampler) {
        // glBindSampler takes the plain unit index, while glActiveTexture needs GL_TEXTURE0 plus
        // the unit.
        GL13.glActiveTexture(GL13.GL_TEXTURE0 + unit);
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, texture);
        GL33.glBindSampler(unit, sampler);
        // Leaving unit 0 active means later glBindTexture calls, such as those in attachTargets or
        // uploadTexture, land on unit 0.
        GL13.glActiveTexture(GL13.GL_TEXTURE0);
    }

    /**
     * Collects finished timestamp pairs, adjusts the share from their mean once enough
     * have been gathered, and starts the next query.
     *
     * @return the query slot to close this frame, or {@code -1} when the GPU has no
     *     timestamp counter or the next slot is still waiting for its result.
     */
    private static int pollGpuTimer() {
        // The first call allocates all QUERY_SLOT_COUNT*2 query ids even when the counter is
        // missing, and logs the result once.
        if (queries == null) {
            gpuTimerSupported = GL15.glGetQueryi(
                GL33.GL_TIMESTAMP,
                GL15.GL_QUERY_COUNTER_BITS
            ) > 0;
            queries = new int[QUERY_SLOT_COUNT * 2];
            GL15.glGenQueries(queries);
            TanyaDemo.LOGGER.info(
                "Debris draw timed on the GPU clock {}",
                gpuTimerSupported
            );
        }
        if (!gpuTimerSupported) {
            return -1;
        }

        for (int i = 0; i < QUERY_SLOT_COUNT; i++) {
            if ((queryPending & (1 << i)) == 0) {
                continue;
            }
            // Only the end query's availability is checked. GL_QUERY_RESULT then waits for any
            // result that is not ready yet.
            if (GL15.glGetQueryObjecti(queries[i * 2 + 1], GL15.GL_QUERY_RESULT_AVAILABLE) == 0) {
                continue;
            }

            queryPending &= ~(1 << i);
            // Timestamps are in nanoseconds, so 3_200_000 ns between start and end adds 3.2 ms to
            // the sum.
            long elapsedNanos = GL33.glGetQueryObjecti64(queries[i * 2 + 1], GL15.GL_QUERY_RESULT) -
                    GL33.glGetQueryObjecti64(queries[i * 2], GL15.GL_QUERY_RESULT);
            gpuTimeSum += elapsedNanos / 1_000_000.0;
            gpuTimeSamples++;
        }

        // A mean of 5 ms moves the share 1.0 → 0.8 → 0.64 and on down to 0.15. A mean below 2.5 ms
        // raises it by ×1.1 up to 1.0. Means from 2.5 to 4 leave it unchanged, and that gap keeps
        // the share from flipping between windows.
        if (gpuTimeSamples >= TIMING_SAMPLE_WINDOW) {
            double meanMs = gpuTimeSum / gpuTimeSamples;
            gpuTimeSum = 0;
            gpuTimeSamples = 0;

            float before = shareScale;
            if (meanMs > SLOW_FRAME_MS) {
                shareScale = Math.max(MIN_SHARE, shareScale * 0.8f);
            } else if (meanMs < FAST_FRAME_MS) {
                shareScale = Math.min(1.0f, shareScale * 1.1f);
            }
            // Logs only when the whole-percent value changes. A share pinned at 1.0 or at the 0.15
            // floor does not log every window; the mean is shown to two decimals.
            if (Math.round(before * 100) != Math.round(shareScale * 100)) {
                TanyaDemo.LOGGER.info(
                    "Debris share {}% at {} ms of GPU a frame",
                    Math.round(shareScale * 100),
                    Math.round(meanMs * 100.0) / 100.0
                );
            }
        }

        // No timing this frame while the next slot's result is still outstanding.
        int slot = nextQuerySlot;
        // If the next slot's result is still outstanding, the GPU is a full ring of frames behind.
        // The slot is not advanced, so the next frame tries the same one again.
        if ((queryPending & (1 << slot)) != 0) {
            return -1;
        }
        nextQuerySlot = (nextQuerySlot + 1) % QUERY_SLOT_COUNT;

        // This is the start stamp; render writes the matching end stamp after its draws.
        GL33.glQueryCounter(queries[slot * 2], GL33.GL_TIMESTAMP);
        return slot;
    }

    // #region ── instance textures ────────────────────────────────────────────────────────

    /**
     * Builds or rewrites an RGBA32F table.
     *
     * @param target a texture returned earlier by this method to overwrite in place, or
     *     0 for a new one.
     */
    static int uploadTexture(
        int target,
        int width,
        int height,
        float[] pixels
    ) {
        // Binding and unpack state are saved here and restored in the finally block, so callers
        // see no change.
        int previousTexture = GL11.glGetInteger(GL11.GL_TEXTURE_BINDING_2D);
        int previousUnpackBuffer = GL11.glGetInteger(GL21.GL_PIXEL_UNPACK_BUFFER_BINDING);
        int previousAlignment = GL11.glGetInteger(GL11.GL_UNPACK_ALIGNMENT);
        int previousRowLength = GL11.glGetInteger(GL11.GL_UNPACK_ROW_LENGTH);
        int previousSkipRows = GL11.glGetInteger(GL11.GL_UNPACK_SKIP_ROWS);
        int previousSkipPixels = GL11.glGetInteger(GL11.GL_UNPACK_SKIP_PIXELS);

        // Holds width*height*4 floats in native memory and is freed in the finally block. A 64x8
        // table, for example, takes 2048 floats, or 8192 bytes.
        FloatBuffer buffer = MemoryUtil.memAllocFloat(width * height * 4);
        try {
            // Upload from client memory with default unpack rules; everything is put
            // back in the finally block.
            GL15.glBindBuffer(GL21.GL_PIXEL_UNPACK_BUFFER, 0);
            // An alignment of 4 fits rows of any width, because each RGBA32F texel is 16 bytes.
            GL11.glPixelStorei(GL11.GL_UNPACK_ALIGNMENT, 4);
            GL11.glPixelStorei(GL11.GL_UNPACK_ROW_LENGTH, 0);
            GL11.glPixelStorei(GL11.GL_UNPACK_SKIP_ROWS, 0);
            GL11.glPixelStorei(GL11.GL_UNPACK_SKIP_PIXELS, 0);

            // Copies at most width*height*4 floats, ignoring any extra in pixels. flip() sets the
            // limit to the number copied.
            buffer
                .put(pixels, 0, Math.min(pixels.length, width * height * 4))
                .flip();

            // A new texture gets nearest filtering and clamping as its own parameters, and RGBA32F
            // storage filled from the buffer.
            if (target == 0) {
                target = GL11.glGenTextures();
                GL11.glBindTexture(GL11.GL_TEXTURE_2D, target);
                GL11.glTexParameteri(
                    GL11.GL_TEXTURE_2D,
                    GL11.GL_TEXTURE_MIN_FILTER,
                    GL11.GL_NEAREST
                );
                GL11.glTexParameteri(
                    GL11.GL_TEXTURE_2D,
                    GL11.GL_TEXTURE_MAG_FILTER,
                    GL11.GL_NEAREST
                );
                GL11.glTexParameteri(
                    GL11.GL_TEXTURE_2D,
                    GL11.GL_TEXTURE_WRAP_S,
                    GL12.GL_CLAMP_TO_EDGE
                );
                GL11.glTexParameteri(
                    GL11.GL_TEXTURE_2D,
                    GL11.GL_TEXTURE_WRAP_T,
                    GL12.GL_CLAMP_TO_EDGE
                );
                GL11.glTexImage2D(
                    GL11.GL_TEXTURE_2D,
                    0,
                    GL30.GL_RGBA32F,
                    width,
                    height,
                    0,
                    GL11.GL_RGBA,
                    GL11.GL_FLOAT,
                    buffer
                );
            } else {
                // Existing texture: contents are replaced without reallocating.
                GL11.glBindTexture(GL11.GL_TEXTURE_2D, target);
                // Writes into the existing storage, so width and height must fit within the size
                // the texture was created with.
                GL11.glTexSubImage2D(
                    GL11.GL_TEXTURE_2D,
                    0,
                    0,
                    0,
                    width,
                    height,
                    GL11.GL_RGBA,
                    GL11.GL_FLOAT,
                    buffer
                );
            }
        } finally {
            // Runs even when a GL call throws, so the native buffer is always freed and the saved
            // unpack and binding state always put back.
            MemoryUtil.memFree(buffer);
            GL11.glPixelStorei(GL11.GL_UNPACK_ALIGNMENT, previousAlignment);
            GL11.glPixelStorei(GL11.GL_UNPACK_ROW_LENGTH, previousRowLength);
            GL11.glPixelStorei(GL11.GL_UNPACK_SKIP_ROWS, previousSkipRows);
            GL11.glPixelStorei(GL11.GL_UNPACK_SKIP_PIXELS, previousSkipPixels);
            GL15.glBindBuffer(GL21.GL_PIXEL_UNPACK_BUFFER, previousUnpackBuffer);
            GL11.glBindTexture(GL11.GL_TEXTURE_2D, previousTexture);
        }
        // Returns a new id when target was 0, otherwise the same id that was passed in.
        return target;
    }

    static void deleteTexture(int texture) {
        // An id of 0 is ignored, so callers can pass a table that was never uploaded.
        if (texture != 0) {
            GL11.glDeleteTextures(texture);
        }
    }

    // #endregion

    // #region ── program ──────────────────────────────────────────────────────────────────

    /**
     * Inserts the debris tuning defines right after the first line of the vertex
     * shader source.
     */
    private static String injectDefines(String source) {
        // Keeping the first line first leaves any leading #version directive in place, which GLSL
        // requires before anything else. If there is no newline, indexOf gives -1 and the defines
        // are put in front of the whole source.
        int firstNewline = source.indexOf('\n');
        String prelude =
            "#define PALETTE 1024\n" +
            "#define WIDTH 1024\n" +
            "#define HOT 1024\n" +
            "#define DRAG 0.3\n" +
            "#define REST 10.5\n" +
            "#define SHRINK 0.5\n" +
            "#define LIE 0.15\n";
        return source.substring(0, firstNewline + 1) + prelude +
            source.substring(firstNewline + 1);
    }

    private static boolean buildProgram() {
        // A built program is returned as is, and an earlier failure is never retried.
        if (program != 0) {
            return true;
        }
        if (shaderFailed) {
            return false;
        }

        long started = System.nanoTime();
        // vs, fs and p are tracked so the finally block deletes whatever was created. p is set
        // back to 0 once it becomes program, so the kept program is not deleted.
        int vs = 0, fs = 0, p = 0;
        try {
            String vertexSource;
            try (
                InputStream in = Assets.open(
                    "tanya_demo",
                    VERTEX_SHADER_PATH
                )
            ) {
                // Assets.open returning null is treated as a missing asset and goes to the failure
                // path.
                if (in == null) {
                    throw new IOException(
                        "missing shader tanya_demo:" + VERTEX_SHADER_PATH
                    );
                }
                vertexSource = injectDefines(
                    new String(in.readAllBytes(), StandardCharsets.UTF_8)
                );
            }

            vs = compileShader(
                GL20.GL_VERTEX_SHADER,
                vertexSource,
                "tanya_debris.vsh"
            );
            fs = compileShader(
                GL20.GL_FRAGMENT_SHADER,
                ShaderProgram.readSource(SHADER_KEY),
                "tanya_debris.fsh"
            );

            p = GL20.glCreateProgram();
            GL20.glAttachShader(p, vs);
            GL20.glAttachShader(p, fs);
            // Has to come before glLinkProgram to take effect.
            GL30.glBindFragDataLocation(p, 0, "fragColor");
            GL20.glLinkProgram(p);
            boolean linked = GL20.glGetProgrami(p, GL20.GL_LINK_STATUS) != 0;
            // The log is read whether or not the link succeeded, so a failure message carries the
            // driver's text.
            String log = GL20.glGetProgramInfoLog(p, 32 * 1024);
            // Detaching lets the finally block's glDeleteShader free the shader objects right
            // away; the linked program keeps working without them.
            GL20.glDetachShader(p, vs);
            GL20.glDetachShader(p, fs);
            if (!linked) {
                throw new IllegalStateException("tanya_debris link failed: " + log);
            }

            tableUniform = GL20.glGetUniformLocation(p, "Table");
            lightUniform = GL20.glGetUniformLocation(p, "Light");
            atlasUniform = GL20.glGetUniformLocation(p, "Atlas");
            viewProjUniform = GL20.glGetUniformLocation(p, "ViewProj");
            baseUniform = GL20.glGetUniformLocation(p, "Base");
            clockUniform = GL20.glGetUniformLocation(p, "Clock");
            pixelUniform = GL20.glGetUniformLocation(p, "Pixel");
            shadeUniform = GL20.glGetUniformLocation(p, "Shade");
            fireballUniform = GL20.glGetUniformLocation(p, "Fireball");
            fogUniform  = GL20.glGetUniformLocation(p, "Fog");
            wardCountUniform   = GL20.glGetUniformLocation(p, "WardCount");
            // The three ward arrays go through uniformLocation, while the scalar uniforms use a
            // plain lookup.
            wardsUniform = uniformLocation(p, "Wards");
            wardShapeUniform= uniformLocation(p, "WardShape");
            wardSizeUniform= uniformLocation(p, "WardSize");

            program = p;
            p = 0;

            long finished = System.nanoTime();
            TanyaDemo.LOGGER.info(
                "Compiled debris shader in {} ms",
                (finished - started) / 1_000_000L
            );
            return true;
        } catch (Exception e) {
            shaderFailed = true;
            TanyaDemo.LOGGER.error(
                "Could not build debris shader: {}",
                e.getMessage()
            );
            EffectProblems.report("tanya_demo", "effect tanya_debris", String.valueOf(e.getMessage()));
            return false;
        } finally {
            if (vs != 0) {
                GL20.glDeleteShader(vs);
            }
            if (fs != 0) {
                GL20.glDeleteShader(fs);
            }
            if (p != 0) {
                GL20.glDeleteProgram(p);
            }
        }
    }

    /**
     * Location of the first element of a uniform array, whether or not the driver
     * reported it as one.
     */
    private static int uniformLocation(int program, String name) {
        // For "Wards" it tries "Wards[0]" first, then "Wards". The result is -1 if neither name is
        // found.
        int first = GL20.glGetUniformLocation(program, name + "[0]");
        return first >= 0 ? first : GL20.glGetUniformLocation(program, name);
    }

    private static int compileShader(
        int stage,
        String source,
        String diagnosticName
    ) {
        // The caller owns the returned shader. On failure the shader is deleted here and the error
        // message carries the driver log.
        int shader = GL20.glCreateShader(stage);
        GL20.glShaderSource(shader, source);
        GL20.glCompileShader(shader);
        if (GL20.glGetShaderi(shader, GL20.GL_COMPILE_STATUS) == 0) {
            String log = GL20.glGetShaderInfoLog(shader, 32 * 1024);
            GL20.glDeleteShader(shader);
            throw new IllegalStateException(
                diagnosticName + " compile failed: " + log
            );
        }
        return shader;
    }

    private static void checkFramebuffer(String label) {
        // Checks whatever is bound to GL_FRAMEBUFFER, so the target must be bound before calling.
        // The raw status code goes into the message.
        int status = GL30.glCheckFramebufferStatus(GL30.GL_FRAMEBUFFER);
        if (status != GL30.GL_FRAMEBUFFER_COMPLETE) {
            throw new IllegalStateException(
                "Incomplete debris " + label + " framebuffer: " + status
            );
        }
    }

    /**
     * Turns a saved flag back into glEnable or glDisable for restoreGlState.
     */
    private static void setCapability(int capability, boolean enabled) {
        if (enabled) {
            GL11.glEnable(capability);
        } else {
            GL11.glDisable(capability);
        }
    }

    // #endregion
}
