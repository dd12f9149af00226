/*
 * Draws spell debris as instanced triangles straight into the game's main color and depth
 * textures, using a program, vertex array, framebuffer and samplers that are built lazily and kept
 * in static fields. drawDebris is the per-frame entry: it does no GL work unless some spell's
 * intensity falls within its zone's range. Otherwise it builds the shader on first use and saves
 * GL state, then points a private framebuffer at the main targets, sets shared uniforms and issues
 * one instanced draw per visible spell before restoring state. Each frame's draws sit between two
 * GPU timestamps that are read back later without stalling, and averages of 30 results scale one
 * global share of instances drawn. warmUp runs the same draw once into a 1x1 target, and
 * uploadTexture and deleteTexture manage the float tables each zone samples. Any build or draw
 * failure sets a flag that no code here clears, so the effect stays off after it.
 */
package cyou.rimuru.tanya.mc1201.client.fx;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.systems.RenderSystem;

import cyou.rimuru.rimulib.mc1201.client.bulwark.BulwarkView;
import cyou.rimuru.rimulib.mc1201.client.render.Assets;
import cyou.rimuru.rimulib.mc1201.client.render.EffectProblems;
import cyou.rimuru.rimulib.mc1201.client.render.PostFxRenderer;
import cyou.rimuru.rimulib.mc1201.client.render.ShaderProgram;
import cyou.rimuru.tanya.mc1201.TanyaDemo;
import cyou.rimuru.tanya.mc1201.client.mixin.LightTextureAccess;

import java.io.IOException;
import java.io.InputStream;
import java.nio.FloatBuffer;
import java.nio.charset.StandardCharsets;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.phys.Vec3;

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

/** Draws the debris of spells as instanced geometry into the main render target, trimming the instance count by the measured GPU time. */
public final class DebrisRenderer {

    /**
     * The vertex source is read from this asset path and gets fixed defines spliced in by
     * injectDefines, while the fragment source is fetched by this resource id through
     * ShaderProgram.readSource and compiled unchanged.
     */
    private static final String VERTEX_SHADER_PATH = "shaders/fx/tanya_debris.vsh";
    private static final String FRAGMENT_SHADER_ID = "tanya_demo:tanya_debris";

    /** Six triangles per instance. */
    private static final int VERTEX_COUNT = 6 * 3;

    /**
     * Texture units used by both drawDebris and warmUp. The same indices are written to the Atlas,
     * Light and Table sampler uniforms, so a unit bound here and the value sent to its uniform
     * must stay in step.
     */
    private static final int ATLAS_UNIT = 0;
    private static final int LIGHT_UNIT = 1;
    private static final int TABLE_UNIT = 2;

    // Number of timing results averaged before the share is adjusted.
    private static final int QUERY_WINDOW_FRAMES = 30;
    /** Average GPU time of the draw above which the share shrinks. */
    private static final double HIGH_FRAME_MS = 4.0;
    /**
     * Average GPU time below which the share grows again. Between this and HIGH_FRAME_MS the share
     * is left alone, so it does not swing on every window.
     */
    private static final double LOW_FRAME_MS = 2.5;
    /** Lowest share of instances that is drawn. */
    private static final float MIN_SHARE = 0.15F;
    /**
     * Each slot owns two query objects, a start and an end timestamp, so up to four timed frames
     * can be waiting on the GPU at once.
     */
    private static final int QUERY_SLOTS = 4;

    /**
     * Linked program handle, 0 until loadShader succeeds. Once shaderFailed is true, loadShader
     * and drawDebris give up at once.
     */
    private static int shaderProgram;
    private static boolean shaderFailed;

    /**
     * Created together by createResources, which treats a nonzero vertexArray as proof that the
     * framebuffer and both samplers exist too.
     */
    private static int vertexArray;
    private static int framebuffer;
    private static int mipSampler;
    private static int nearestSampler;
    /**
     * The attachments and size last checked by attachTargets. A draw with the same four values
     * skips the format query and the completeness check.
     */
    private static int boundColorTexture;
    private static int boundDepthTexture;
    private static int boundWidth;
    private static int boundHeight;
    /**
     * True when the main depth texture has a combined depth and stencil format, so it goes on the
     * depth-stencil attachment point instead of the depth point.
     */
    private static boolean packedDepth;
    /**
     * Private 1x1 target, built by the first warmUp call and reused afterwards.
     */
    private static int warmFramebuffer;
    private static int warmColorTexture;
    private static int warmDepthTexture;

    /** Fraction of each zone's instances that is drawn, shared by all spells. */
    private static float gpuShare = 1.0F;
    /**
     * Sum in milliseconds and count of timing results gathered since the share was last adjusted.
     */
    private static double gpuTimeSum;
    private static int gpuTimeCount;
    /**
     * Query names laid out as start at slot*2 and end at slot*2+1. The array is null until the
     * first beginGpuQuery call creates it.
     */
    private static int[] queries;
    /**
     * Marks slots whose end timestamp was issued but whose result has not been read back yet.
     */
    private static final boolean[] queryPending = new boolean[QUERY_SLOTS];
    /**
     * Next slot to use, advanced round robin modulo QUERY_SLOTS.
     */
    private static int queryIndex;
    private static boolean gpuTimerSupported;

    /**
     * Reused for every draw so the combined matrix reaches GL without allocating. matrixScratch
     * holds projection times view.
     */
    private static final FloatBuffer matrixBuffer = BufferUtils.createFloatBuffer(16);
    private static final Matrix4f matrixScratch = new Matrix4f();

    /**
     * Locations filled in by loadShader. A name missing from the linked program gives -1, and GL
     * ignores uniform writes to -1.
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

    private DebrisRenderer() {
    }

    /**
     * The main target's color and depth texture names are read on every call, so a resized or
     * recreated target is picked up by attachTargets.
     */
    static void drawDebris(List<SpellFx> spells, FrameContext frame, Matrix4f projection, Matrix4f view) {
        // This first pass only decides whether anything is visible, so a frame with no debris in
        // range does no GL work and never triggers the shader build.
        boolean any = false;
        for (SpellFx spell : spells) {
            if (isInRange(spell, frame.getPartialTick())) {
                any = true;
                break;
            }
        }
        if (!any || shaderFailed) return;

        Minecraft minecraft = frame.getMinecraft();
        ClientLevel level = minecraft.f_91073_;
        RenderTarget target = minecraft.m_91385_();
        // Returns early when there is no level, or when the static Minecraft check is true.
        if (level == null || Minecraft.m_91085_()) return;

        int mainColor = target.m_83975_();
        int mainDepth = target.m_83980_();
        int atlas = minecraft.m_91097_().m_118506_(InventoryMenu.f_39692_).m_117963_();
        int lightTexture = ((LightTextureAccess) minecraft.f_91063_.m_109154_()).tanya$lightTexture().m_117963_();

        RenderSystem.assertOnRenderThread();

        // Unless warmUp has already built the program, the first visible frame pays for compiling
        // and linking here.
        if (!loadShader()) return;

        PostFxRenderer.GlState glState = PostFxRenderer.GlState.capture();
        // Saves the depth function, polygon mode and three capabilities that setRenderState
        // overwrites, alongside the PostFxRenderer.GlState snapshot. Both are put back in finally,
        // even after an exception.
        int[] savedState = captureGlState();
        int query = -1;
        try {
            // Timing starts before any of the draw's GL calls, so the timestamp pair spans target
            // binding, uniforms and every instanced draw of the frame.
            query = beginGpuQuery();
            attachTargets(mainColor, mainDepth, target.f_83915_, target.f_83916_);
            GL11.glViewport(0, 0, target.f_83915_, target.f_83916_);

            setRenderState();

            GL20.glUseProgram(shaderProgram);
            GL30.glBindVertexArray(vertexArray);
            bindTextureUnit(ATLAS_UNIT, atlas, mipSampler);
            bindTextureUnit(LIGHT_UNIT, lightTexture, nearestSampler);
            GL20.glUniform1i(atlasUniform, ATLAS_UNIT);
            GL20.glUniform1i(lightUniform, LIGHT_UNIT);
            GL20.glUniform1i(tableUniform, TABLE_UNIT);

            // Multiplies in place into the scratch matrix, so projection and view are left
            // untouched and the shader gets projection*view as one matrix.
            matrixScratch.set(projection).mul(view);
            matrixBuffer.clear();
            matrixScratch.get(matrixBuffer);
            // With a 1080-pixel-tall target and an m11 of 1.0, the Pixel value set next is 1080 *
            // 1.0 * 0.5 = 540.
            GL20.glUniformMatrix4fv(viewProjUniform, false, matrixBuffer);
            // Half the target height scaled by the projection's vertical focal term.
            GL20.glUniform1f(pixelUniform, target.f_83916_ * projection.m11() * 0.5F);
            // Four values taken from the level for the up, down, north and east faces, packed into
            // one vec4 in that order.
            GL20.glUniform4f(shadeUniform,
                    level.m_7717_(Direction.UP, true), level.m_7717_(Direction.DOWN, true),
                    level.m_7717_(Direction.NORTH, true), level.m_7717_(Direction.EAST, true));

            // Fog starts a little short of the render distance and ends at it.
            float fogEnd = minecraft.f_91066_.m_193772_() * 16.0F;
            GL20.glUniform2f(fogUniform, fogEnd - Mth.m_14036_(fogEnd / 10.0F, 4.0F, 64.0F), fogEnd);

            // The ward arrays are sent only when at least one ward exists. With zero wards, only
            // WardCount is updated and the arrays keep whatever the program last held.
            int wardCount = BulwarkView.count();
            GL20.glUniform1i(wardCountUniform, wardCount);
            if (wardCount > 0) {
                GL20.glUniform4fv(wardsUniform, BulwarkView.centres());
                GL20.glUniform4fv(wardShapeUniform, BulwarkView.shapes());
                GL20.glUniform4fv(wardSizeUniform, BulwarkView.sizes());
            }

            Vec3 origin = frame.getOrigin();
            // Spells are tested again with the same check as the first pass, since that pass
            // stopped at the first hit.
            for (SpellFx spell : spells) {
                if (!isInRange(spell, frame.getPartialTick())) continue;
                // For the count computed below, 1000 instances at share 0.15 give ceil(150) = 150,
                // and 7 at 0.5 give ceil(3.5) = 4. The min stops float rounding from pushing the
                // product past the count.
                DebrisZone zone = spell.getGround();
                float t = spell.getPhase(frame.getPartialTick());
                // Only the current share of the zone's instances is drawn.
                int drawn = Math.min(zone.getInstanceCount(), (int) Math.ceil(zone.getInstanceCount() * gpuShare));

                // Each zone carries its own table texture, bound with nearest sampling so exact
                // texel values reach the shader.
                bindTextureUnit(TABLE_UNIT, zone.getTexture(), nearestSampler);
                // Subtracting in double before the cast keeps the offset precise even when the
                // zone and origin coordinates are large.
                GL20.glUniform3f(baseUniform,
                        (float) (zone.posX - origin.f_82479_),
                        (float) (zone.posY - origin.f_82480_),
                        (float) (zone.posZ - origin.f_82481_));
                GL20.glUniform1f(clockUniform, t);
                GL20.glUniform1f(fireballUniform, zone.getRadius());
                // Draws VERTEX_COUNT (18) vertices for each drawn instance from the vertex array,
                // which has no buffers attached here. When drawn is 0 the call draws nothing.
                GL31.glDrawArraysInstanced(GL11.GL_TRIANGLES, 0, VERTEX_COUNT, drawn);
            }

            // The end timestamp is issued only after all spells are drawn. Marking the slot
            // pending lets a later beginGpuQuery read the pair once the GPU has finished it.
            if (query >= 0) {
                GL33.glQueryCounter(queries[query * 2 + 1], GL33.GL_TIMESTAMP);
                queryPending[query] = true;
            }
        } catch (RuntimeException exception) {
            shaderFailed = true;
            TanyaDemo.LOGGER.error("Debris draw failed", exception);
            EffectProblems.report("tanya_demo", "effect tanya_debris", String.valueOf(exception));
        } finally {
            restoreGlState(savedState);
            glState.restore();
        }
    }

    /**
     * A spell counts only when it has a zone with an uploaded table texture and its intensity at
     * this partial tick lies in [0, range]. With range 3.0, t = 3.0 is drawn, while 3.01 and -0.1
     * are not.
     */
    private static boolean isInRange(SpellFx spell, float partialTick) {
        DebrisZone zone = spell.getGround();
        if (zone == null || zone.getTexture() == 0) return false;
        float t = spell.getPhase(partialTick);
        return t >= 0.0F && t <= zone.getLifetime();
    }

    /** Draws one instance into a private 1x1 framebuffer and waits for it, to warm the program up. */
    static boolean warmUp() {
        // Returns false without touching GL state when the shader cannot be built. Otherwise it
        // runs the whole draw path once, so the work happens now rather than on the first visible
        // frame.
        if (!loadShader()) return false;
        PostFxRenderer.GlState glState = PostFxRenderer.GlState.capture();
        int[] savedState = captureGlState();
        try {
            // Shares the vertex array and samplers with drawDebris, and creates them here if
            // warmUp runs first.
            createResources();
            if (warmFramebuffer == 0) {
                // Saves the current unpack buffer so it can be put back right after the two
                // texture allocations.
                int previousPixelUnpack = GL11.glGetInteger(GL21.GL_PIXEL_UNPACK_BUFFER_BINDING);
                // Unbound so the null-data uploads below are not read as offsets into a buffer.
                GL15.glBindBuffer(GL21.GL_PIXEL_UNPACK_BUFFER, 0);
                warmColorTexture = GL11.glGenTextures();
                GL11.glBindTexture(GL11.GL_TEXTURE_2D, warmColorTexture);
                GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, GL30.GL_RGBA8, 1, 1, 0, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, 0L);
                warmDepthTexture = GL11.glGenTextures();
                GL11.glBindTexture(GL11.GL_TEXTURE_2D, warmDepthTexture);
                GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, GL14.GL_DEPTH_COMPONENT24, 1, 1, 0, GL11.GL_DEPTH_COMPONENT, GL11.GL_FLOAT, 0L);
                GL15.glBindBuffer(GL21.GL_PIXEL_UNPACK_BUFFER, previousPixelUnpack);
                // The framebuffer is checked for completeness once, when built. An incomplete one
                // throws and lands in the catch below.
                warmFramebuffer = GL30.glGenFramebuffers();
                GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, warmFramebuffer);
                GL30.glFramebufferTexture2D(GL30.GL_FRAMEBUFFER, GL30.GL_COLOR_ATTACHMENT0, GL11.GL_TEXTURE_2D, warmColorTexture, 0);
                GL30.glFramebufferTexture2D(GL30.GL_FRAMEBUFFER, GL30.GL_DEPTH_ATTACHMENT, GL11.GL_TEXTURE_2D, warmDepthTexture, 0);
                checkFramebuffer("warm up");
            }

            GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, warmFramebuffer);
            GL11.glViewport(0, 0, 1, 1);
            setRenderState();
            GL20.glUseProgram(shaderProgram);
            GL30.glBindVertexArray(vertexArray);
            bindTextureUnit(ATLAS_UNIT, 0, mipSampler);
            bindTextureUnit(LIGHT_UNIT, 0, nearestSampler);
            // Texture 0 on every unit, so nothing left bound by others is sampled.
            bindTextureUnit(TABLE_UNIT, 0, nearestSampler);
            GL20.glUniform1i(atlasUniform, ATLAS_UNIT);
            GL20.glUniform1i(lightUniform, LIGHT_UNIT);
            GL20.glUniform1i(tableUniform, TABLE_UNIT);
            matrixBuffer.clear();
            (new Matrix4f()).get(matrixBuffer);
            GL20.glUniformMatrix4fv(viewProjUniform, false, matrixBuffer);
            GL20.glUniform1f(pixelUniform, 1.0F);
            GL20.glUniform4f(shadeUniform, 1.0F, 0.5F, 0.8F, 0.6F);
            GL20.glUniform2f(fogUniform, 1.0E6F, 2.0E6F);
            GL20.glUniform1i(wardCountUniform, 0);
            GL20.glUniform3f(baseUniform, 0.0F, 0.0F, 0.0F);
            GL20.glUniform1f(clockUniform, 1.5F);
            GL20.glUniform1f(fireballUniform, 1.0F);
            GL31.glDrawArraysInstanced(GL11.GL_TRIANGLES, 0, VERTEX_COUNT, 1);
            // glFinish blocks until the GPU has finished the draw, so its cost lands inside this
            // call.
            GL11.glFinish();
            return true;
        } catch (RuntimeException exception) {
            shaderFailed = true;
            TanyaDemo.LOGGER.error("Debris warm up failed", exception);
            EffectProblems.report("tanya_demo", "effect tanya_debris", String.valueOf(exception));
            return false;
        } finally {
            restoreGlState(savedState);
            glState.restore();
        }
    }

    /**
     * Opaque, depth-tested state shared by both draw paths. LEQUAL lets debris at exactly the
     * stored depth pass, both faces are drawn since culling is off, and depth writes are on so
     * debris hides what is drawn behind it later.
     */
    private static void setRenderState() {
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

    private static int[] captureGlState() {
        // A polygon mode read back as 0 is stored as GL_FILL, so the restore never passes 0 to
        // glPolygonMode.
        int[] polygonMode = new int[2];
        GL11.glGetIntegerv(GL11.GL_POLYGON_MODE, polygonMode);
        return new int[]{
                GL11.glGetInteger(GL11.GL_DEPTH_FUNC),
                polygonMode[0] == 0 ? GL11.GL_FILL : polygonMode[0],
                GL11.glIsEnabled(GL11.GL_POLYGON_OFFSET_FILL) ? 1 : 0,
                GL11.glIsEnabled(GL11.GL_COLOR_LOGIC_OP) ? 1 : 0,
                GL11.glIsEnabled(GL11.GL_STENCIL_TEST) ? 1 : 0,
        };
    }

    /**
     * Mirrors captureGlState by index: 0 is the depth function, 1 the polygon mode applied to both
     * faces, and 2 to 4 the capability flags. The two orders must match.
     */
    private static void restoreGlState(int[] saved) {
        GL11.glDepthFunc(saved[0]);
        GL11.glPolygonMode(GL11.GL_FRONT_AND_BACK, saved[1]);
        setCapability(GL11.GL_POLYGON_OFFSET_FILL, saved[2] != 0);
        setCapability(GL11.GL_COLOR_LOGIC_OP, saved[3] != 0);
        setCapability(GL11.GL_STENCIL_TEST, saved[4] != 0);
    }

    /**
     * Points the private framebuffer at the given main textures, so debris writes into them
     * directly without a copy.
     */
    private static void attachTargets(int colorTexture, int depthTexture, int width, int height) {
        createResources();
        GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, framebuffer);
        // The depth format is queried and the framebuffer checked only when the targets change.
        boolean changed = colorTexture != boundColorTexture || depthTexture != boundDepthTexture
                || width != boundWidth || height != boundHeight;
        if (changed) {
            // Binds the depth texture on the active unit to read level 0's internal format.
            GL11.glBindTexture(GL11.GL_TEXTURE_2D, depthTexture);
            int depthFormat = GL11.glGetTexLevelParameteri(GL11.GL_TEXTURE_2D, 0, GL11.GL_TEXTURE_INTERNAL_FORMAT);
            packedDepth = depthFormat == GL30.GL_DEPTH24_STENCIL8 || depthFormat == GL30.GL_DEPTH32F_STENCIL8;
        }
        GL30.glFramebufferTexture2D(GL30.GL_FRAMEBUFFER, GL30.GL_COLOR_ATTACHMENT0, GL11.GL_TEXTURE_2D, colorTexture, 0);
        // The unused attachment point is cleared, so the depth texture never stays attached at
        // both points after its format changes.
        if (packedDepth) {
            GL30.glFramebufferTexture2D(GL30.GL_FRAMEBUFFER, GL30.GL_DEPTH_ATTACHMENT, GL11.GL_TEXTURE_2D, 0, 0);
            GL30.glFramebufferTexture2D(GL30.GL_FRAMEBUFFER, GL30.GL_DEPTH_STENCIL_ATTACHMENT, GL11.GL_TEXTURE_2D, depthTexture, 0);
        } else {
            GL30.glFramebufferTexture2D(GL30.GL_FRAMEBUFFER, GL30.GL_DEPTH_STENCIL_ATTACHMENT, GL11.GL_TEXTURE_2D, 0, 0);
            GL30.glFramebufferTexture2D(GL30.GL_FRAMEBUFFER, GL30.GL_DEPTH_ATTACHMENT, GL11.GL_TEXTURE_2D, depthTexture, 0);
        }
        // Bookkeeping is updated only after the completeness check passes. If the check throws,
        // the next call treats the targets as changed and checks again.
        if (changed) {
            checkFramebuffer("main");
            boundColorTexture = colorTexture;
            boundDepthTexture = depthTexture;
            boundWidth = width;
            boundHeight = height;
        }
    }

    /**
     * Runs its body once; every later call returns at the first line.
     */
    private static void createResources() {
        if (vertexArray != 0) return;
        vertexArray = GL30.glGenVertexArrays();
        framebuffer = GL30.glGenFramebuffers();
        mipSampler = GL33.glGenSamplers();
        // Atlas sampler: nearest texels, blended between mip levels.
        GL33.glSamplerParameteri(mipSampler, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_NEAREST_MIPMAP_LINEAR);
        GL33.glSamplerParameteri(mipSampler, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_NEAREST);
        GL33.glSamplerParameteri(mipSampler, GL11.GL_TEXTURE_WRAP_S, GL12.GL_CLAMP_TO_EDGE);
        GL33.glSamplerParameteri(mipSampler, GL11.GL_TEXTURE_WRAP_T, GL12.GL_CLAMP_TO_EDGE);
        nearestSampler = GL33.glGenSamplers();
        GL33.glSamplerParameteri(nearestSampler, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_NEAREST);
        GL33.glSamplerParameteri(nearestSampler, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_NEAREST);
        GL33.glSamplerParameteri(nearestSampler, GL11.GL_TEXTURE_WRAP_S, GL12.GL_CLAMP_TO_EDGE);
        GL33.glSamplerParameteri(nearestSampler, GL11.GL_TEXTURE_WRAP_T, GL12.GL_CLAMP_TO_EDGE);
    }

    /**
     * Binds the texture and sampler on one unit, then resets the active unit to 0 so later texture
     * calls act on unit 0.
     */
    private static void bindTextureUnit(int unit, int texture, int sampler) {
        GL13.glActiveTexture(GL13.GL_TEXTURE0 + unit);
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, texture);
        GL33.glBindSampler(unit, sampler);
        GL13.glActiveTexture(GL13.GL_TEXTURE0);
    }

    /** Collects finished timestamp pairs without waiting, adjusts the share from their average, and starts timing on the next slot.
    *  Returns the slot, or -1 when the GPU clock is unavailable or the slot's last result is still pending. */
    private static int beginGpuQuery() {
        // The first call probes the timestamp counter width. Zero bits means no usable GPU clock,
        // and that result is logged once.
        if (queries == null) {
            gpuTimerSupported = GL15.glGetQueryi(GL33.GL_TIMESTAMP, GL15.GL_QUERY_COUNTER_BITS) > 0;
            queries = new int[QUERY_SLOTS * 2];
            GL15.glGenQueries(queries);
            TanyaDemo.LOGGER.info("Debris draw timed on the GPU clock {}", gpuTimerSupported);
        }
        if (!gpuTimerSupported) return -1;

        // Availability is polled first, so reading a result never stalls. A slot still in flight
        // is skipped and checked again on a later frame.
        for (int i = 0; i < QUERY_SLOTS; i++) {
            if (!queryPending[i] || GL15.glGetQueryObjecti(queries[i * 2 + 1], GL15.GL_QUERY_RESULT_AVAILABLE) == 0) continue;
            queryPending[i] = false;
            // Timestamps are in nanoseconds, so the end minus start difference is divided by 1e6.
            // A gap of 3,200,000 ns adds 3.2 ms.
            long nanos = GL33.glGetQueryObjecti64(queries[i * 2 + 1], GL15.GL_QUERY_RESULT) - GL33.glGetQueryObjecti64(queries[i * 2], GL15.GL_QUERY_RESULT);
            gpuTimeSum += nanos / 1.0E6;
            gpuTimeCount++;
        }
        // After 30 results, the average decides the step. Above 4 ms the share drops by 20% down
        // to 0.15, and below 2.5 ms it grows by 10% up to 1.0. From 1.0, repeated slow windows
        // give 0.8, 0.64, 0.512 and so on until the floor.
        if (gpuTimeCount >= QUERY_WINDOW_FRAMES) {
            double average = gpuTimeSum / gpuTimeCount;
            gpuTimeSum = 0.0;
            gpuTimeCount = 0;
            float previous = gpuShare;
            if (average > HIGH_FRAME_MS) {
                gpuShare = Math.max(MIN_SHARE, gpuShare * 0.8F);
            } else if (average < LOW_FRAME_MS) {
                gpuShare = Math.min(1.0F, gpuShare * 1.1F);
            }
            // Logs only when the share changes in whole percent, so windows with no step, or with
            // a step stuck at a bound, stay silent.
            if (Math.round(previous * 100.0F) != Math.round(gpuShare * 100.0F)) {
                TanyaDemo.LOGGER.info("Debris share {}% at {} ms of GPU a frame", Math.round(gpuShare * 100.0F), Math.round(average * 100.0) / 100.0);
            }
        }

        // If this slot's last pair has not come back, the frame goes untimed rather than reusing
        // queries still in flight. queryIndex does not advance, so the same slot is tried again.
        int index = queryIndex;
        if (queryPending[index]) return -1;
        queryIndex = (queryIndex + 1) % QUERY_SLOTS;
        GL33.glQueryCounter(queries[index * 2], GL33.GL_TIMESTAMP);
        return index;
    }

    /** Creates (when texture is 0) or updates an RGBA32F texture from the given floats under default unpack state, and returns it. */
    static int uploadTexture(int texture, int width, int height, float[] values) {
        // Every piece of state changed below is read first and put back in finally, including the
        // 2D texture binding of the active unit.
        int previousTexture = GL11.glGetInteger(GL11.GL_TEXTURE_BINDING_2D);
        int previousPixelUnpack = GL11.glGetInteger(GL21.GL_PIXEL_UNPACK_BUFFER_BINDING);
        int previousUnpackAlignment = GL11.glGetInteger(GL11.GL_UNPACK_ALIGNMENT);
        int previousUnpackRowLength = GL11.glGetInteger(GL11.GL_UNPACK_ROW_LENGTH);
        int previousUnpackSkipRows = GL11.glGetInteger(GL11.GL_UNPACK_SKIP_ROWS);
        int previousUnpackSkipPixels = GL11.glGetInteger(GL11.GL_UNPACK_SKIP_PIXELS);
        // Off-heap buffer of width*height*4 floats, one RGBA texel per four floats; a 1024x4 table
        // needs 16,384 floats. It is freed in finally.
        FloatBuffer buffer = MemoryUtil.memAllocFloat(width * height * 4);
        try {
            GL15.glBindBuffer(GL21.GL_PIXEL_UNPACK_BUFFER, 0);
            GL11.glPixelStorei(GL11.GL_UNPACK_ALIGNMENT, 4);
            GL11.glPixelStorei(GL11.GL_UNPACK_ROW_LENGTH, 0);
            GL11.glPixelStorei(GL11.GL_UNPACK_SKIP_ROWS, 0);
            GL11.glPixelStorei(GL11.GL_UNPACK_SKIP_PIXELS, 0);
            // Copies at most width*height*4 floats and ignores any extra values. flip then sets
            // the limit to the number copied.
            buffer.put(values, 0, Math.min(values.length, width * height * 4)).flip();
            // A texture of 0 means create a new one with nearest filtering and edge clamping. A
            // nonzero texture is overwritten in place from (0,0) and must be at least width by
            // height.
            if (texture == 0) {
                texture = GL11.glGenTextures();
                GL11.glBindTexture(GL11.GL_TEXTURE_2D, texture);
                GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_NEAREST);
                GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_NEAREST);
                GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_S, GL12.GL_CLAMP_TO_EDGE);
                GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_T, GL12.GL_CLAMP_TO_EDGE);
                GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, GL30.GL_RGBA32F, width, height, 0, GL11.GL_RGBA, GL11.GL_FLOAT, buffer);
            } else {
                GL11.glBindTexture(GL11.GL_TEXTURE_2D, texture);
                GL11.glTexSubImage2D(GL11.GL_TEXTURE_2D, 0, 0, 0, width, height, GL11.GL_RGBA, GL11.GL_FLOAT, buffer);
            }
        } finally {
            MemoryUtil.memFree(buffer);
            GL11.glPixelStorei(GL11.GL_UNPACK_ALIGNMENT, previousUnpackAlignment);
            GL11.glPixelStorei(GL11.GL_UNPACK_ROW_LENGTH, previousUnpackRowLength);
            GL11.glPixelStorei(GL11.GL_UNPACK_SKIP_ROWS, previousUnpackSkipRows);
            GL11.glPixelStorei(GL11.GL_UNPACK_SKIP_PIXELS, previousUnpackSkipPixels);
            GL15.glBindBuffer(GL21.GL_PIXEL_UNPACK_BUFFER, previousPixelUnpack);
            GL11.glBindTexture(GL11.GL_TEXTURE_2D, previousTexture);
        }
        return texture;
    }

    /**
     * Ignores 0, so callers can pass a zone's texture whether or not it was ever uploaded.
     */
    static void deleteTexture(int texture) {
        if (texture != 0) GL11.glDeleteTextures(texture);
    }

    /** Inserts the fixed defines right after the source's first line. */
    private static String injectDefines(String source) {
        // end is the index after the first newline, so the first line stays on top, keeping any
        // #version line ahead of the defines as GLSL requires. With no newline, indexOf gives -1,
        // end becomes 0, and the defines go before the whole source.
        int end = source.indexOf('\n') + 1;
        return source.substring(0, end)
                + "#define PALETTE 1024\n#define WIDTH 1024\n#define HOT 1024\n#define DRAG 0.3\n#define REST 10.5\n#define SHRINK 0.5\n#define LIE 0.15\n"
                + source.substring(end);
    }

    /**
     * Builds the program at most once. It returns true if the program exists and false if an
     * earlier attempt failed; otherwise it compiles, links and records uniform locations.
     */
    private static boolean loadShader() {
        if (shaderProgram != 0) return true;
        if (shaderFailed) return false;
        long start = System.nanoTime();
        int vertex = 0;
        int fragment = 0;
        int program = 0;
        try {
            String vertexSource;
            // A null stream is turned into an IOException, so a missing asset goes through the
            // same failure path as a compile error.
            try (InputStream input = Assets.open("tanya_demo", VERTEX_SHADER_PATH)) {
                if (input == null) throw new IOException("missing shader tanya_demo:" + VERTEX_SHADER_PATH);
                vertexSource = injectDefines(new String(input.readAllBytes(), StandardCharsets.UTF_8));
            }
            vertex = compileShader(GL20.GL_VERTEX_SHADER, vertexSource, "tanya_debris.vsh");
            String fragmentSource = ShaderProgram.readSource(FRAGMENT_SHADER_ID);
            fragment = compileShader(GL20.GL_FRAGMENT_SHADER, fragmentSource, "tanya_debris.fsh");
            program = GL20.glCreateProgram();
            GL20.glAttachShader(program, vertex);
            GL20.glAttachShader(program, fragment);
            // Binding fragColor to output 0 must happen before linking to take effect.
            GL30.glBindFragDataLocation(program, 0, "fragColor");
            GL20.glLinkProgram(program);
            boolean linked = GL20.glGetProgrami(program, GL20.GL_LINK_STATUS) != 0;
            // The info log is read before the shaders are detached, and the shaders are detached
            // whether or not the link succeeded.
            String linkLog = GL20.glGetProgramInfoLog(program, 32768);
            GL20.glDetachShader(program, vertex);
            GL20.glDetachShader(program, fragment);
            if (!linked) throw new IllegalStateException("tanya_debris link failed: " + linkLog);

            tableUniform = GL20.glGetUniformLocation(program, "Table");
            lightUniform = GL20.glGetUniformLocation(program, "Light");
            atlasUniform = GL20.glGetUniformLocation(program, "Atlas");
            viewProjUniform = GL20.glGetUniformLocation(program, "ViewProj");
            baseUniform = GL20.glGetUniformLocation(program, "Base");
            clockUniform = GL20.glGetUniformLocation(program, "Clock");
            pixelUniform = GL20.glGetUniformLocation(program, "Pixel");
            shadeUniform = GL20.glGetUniformLocation(program, "Shade");
            fireballUniform = GL20.glGetUniformLocation(program, "Fireball");
            fogUniform = GL20.glGetUniformLocation(program, "Fog");
            wardCountUniform = GL20.glGetUniformLocation(program, "WardCount");
            wardsUniform = uniformLocation(program, "Wards");
            wardShapeUniform = uniformLocation(program, "WardShape");
            wardSizeUniform = uniformLocation(program, "WardSize");

            // Handing the program over and zeroing the local keeps finally from deleting it. The
            // shader objects are always deleted, which is allowed once they are detached.
            shaderProgram = program;
            program = 0;
            TanyaDemo.LOGGER.info("Compiled debris shader in {} ms", (System.nanoTime() - start) / 1_000_000L);
            return true;
        } catch (Exception exception) {
            // Catches Exception, so the IOException from a missing asset is handled here too. The
            // flag makes later calls return false at once.
            shaderFailed = true;
            TanyaDemo.LOGGER.error("Could not build debris shader: {}", exception.getMessage());
            EffectProblems.report("tanya_demo", "effect tanya_debris", String.valueOf(exception.getMessage()));
            return false;
        } finally {
            if (vertex != 0) GL20.glDeleteShader(vertex);
            if (fragment != 0) GL20.glDeleteShader(fragment);
            if (program != 0) GL20.glDeleteProgram(program);
        }
    }

    /** Looks up an array uniform by its first element, falling back to the bare name. */
    private static int uniformLocation(int program, String name) {
        // For Wards this asks for Wards[0] and, only if that gives -1, for Wards.
        int location = GL20.glGetUniformLocation(program, name + "[0]");
        return location >= 0 ? location : GL20.glGetUniformLocation(program, name);
    }

    /**
     * On a compile error the shader is deleted before throwing, so the caller's local stays 0 and
     * its finally has nothing left to delete.
     */
    private static int compileShader(int type, String source, String name) {
        int shader = GL20.glCreateShader(type);
        GL20.glShaderSource(shader, source);
        GL20.glCompileShader(shader);
        if (GL20.glGetShaderi(shader, GL20.GL_COMPILE_STATUS) == 0) {
            String log = GL20.glGetShaderInfoLog(shader, 32768);
            GL20.glDeleteShader(shader);
            throw new IllegalStateException(name + " compile failed: " + log);
        }
        return shader;
    }

    /**
     * Throws instead of letting anything draw into an incomplete framebuffer, with the GL status
     * code in the message.
     */
    private static void checkFramebuffer(String name) {
        int status = GL30.glCheckFramebufferStatus(GL30.GL_FRAMEBUFFER);
        if (status != GL30.GL_FRAMEBUFFER_COMPLETE) {
            throw new IllegalStateException("Incomplete debris " + name + " framebuffer: " + status);
        }
    }

    /**
     * Used by restoreGlState to put a saved capability flag back.
     */
    private static void setCapability(int capability, boolean enabled) {
        if (enabled) {
            GL11.glEnable(capability);
        } else {
            GL11.glDisable(capability);
        }
    }
}
