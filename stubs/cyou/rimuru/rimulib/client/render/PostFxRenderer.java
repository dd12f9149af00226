// Stand-in for the maker's library (rimulib, Fabric): the post-processing renderer of a namespace.
// This replacement applies each pass in order, running its uniform setter, and records the
// programs, the uniform values and the screen parameters of the frame instead of drawing.
package cyou.rimuru.rimulib.client.render;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_243;

import org.joml.Matrix4f;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL13;
import org.lwjgl.opengl.GL20;
import org.lwjgl.opengl.GL30;
import org.lwjgl.opengl.GL33;

public final class PostFxRenderer {
    /** One applied pass: its program, uniform values and sampler bindings (GL ids). */
    public record Applied(String program, Map<String, float[]> uniforms, Map<String, Integer> samplers) {
    }

    /** One rendered frame: the passes in order and the screen parameters. */
    public record Frame(List<Applied> passes, ScreenFx screen) {
    }

    private static Frame last;

    public PostFxRenderer(String namespace) {
    }

    public void render(List<PostPass> passes, ScreenFx fx, Matrix4f first, Matrix4f second, float seconds) {
        List<Applied> applied = new ArrayList<>();
        for (PostPass pass : passes) {
            Map<String, float[]> values = new LinkedHashMap<>();
            Map<String, Integer> samplers = new LinkedHashMap<>();
            pass.uniforms().accept(new PostPass.Uniforms() {
                public void v3(String name, class_243 v) {
                    values.put(name, new float[]{(float) v.field_1352, (float) v.field_1351, (float) v.field_1350});
                }

                public void f1(String name, float x) {
                    values.put(name, new float[]{x});
                }

                public void f2(String name, float x, float y) {
                    values.put(name, new float[]{x, y});
                }

                public void f4(String name, float x, float y, float z, float w) {
                    values.put(name, new float[]{x, y, z, w});
                }

                public void vec4s(String name, float[] v) {
                    values.put(name, v.clone());
                }

                public void texture(String sampler, String textureId) {
                    samplers.put(sampler, FxTextures.get(textureId));
                }

                public void glTexture(String sampler, int glId) {
                    samplers.put(sampler, glId);
                }
            });
            applied.add(new Applied(pass.program(), values, samplers));
        }
        last = new Frame(applied, fx.copy());
    }

    /** Prepares a program ahead of its first use; true once it is ready (recording needs no compile). */
    public boolean warm(String program) {
        return true;
    }

    /** The frame rendered since the last call, or null when none was. */
    public static Frame takeLast() {
        Frame frame = last;
        last = null;
        return frame;
    }

    /** GL state a pass changes: framebuffers, viewport, program, vertex array, units 0-2, switches, masks. */
    public static final class GlState {
        private static final int UNITS = 3;
        private final int drawFramebuffer = GL11.glGetInteger(GL30.GL_DRAW_FRAMEBUFFER_BINDING);
        private final int readFramebuffer = GL11.glGetInteger(GL30.GL_READ_FRAMEBUFFER_BINDING);
        private final int[] viewport = new int[4];
        private final int program = GL11.glGetInteger(GL20.GL_CURRENT_PROGRAM);
        private final int vertexArray = GL11.glGetInteger(GL30.GL_VERTEX_ARRAY_BINDING);
        private final int activeTexture = GL11.glGetInteger(GL13.GL_ACTIVE_TEXTURE);
        private final int[] textures = new int[UNITS];
        private final int[] samplers = new int[UNITS];
        private final boolean depthTest = GL11.glIsEnabled(GL11.GL_DEPTH_TEST);
        private final boolean blend = GL11.glIsEnabled(GL11.GL_BLEND);
        private final boolean cull = GL11.glIsEnabled(GL11.GL_CULL_FACE);
        private final boolean scissor = GL11.glIsEnabled(GL11.GL_SCISSOR_TEST);
        private final boolean depthMask = GL11.glGetBoolean(GL11.GL_DEPTH_WRITEMASK);
        private final byte[] colorMask = new byte[4];

        private GlState() {
            GL11.glGetIntegerv(GL11.GL_VIEWPORT, viewport);
            for (int unit = 0; unit < UNITS; unit++) {
                GL13.glActiveTexture(GL13.GL_TEXTURE0 + unit);
                textures[unit] = GL11.glGetInteger(GL11.GL_TEXTURE_BINDING_2D);
                samplers[unit] = GL11.glGetInteger(GL33.GL_SAMPLER_BINDING);
            }
            GL13.glActiveTexture(activeTexture);
            java.nio.ByteBuffer mask = org.lwjgl.BufferUtils.createByteBuffer(16);
            GL11.glGetBooleanv(GL11.GL_COLOR_WRITEMASK, mask);
            mask.get(colorMask, 0, 4);
        }

        public static GlState capture() {
            return new GlState();
        }

        public void restore() {
            GL30.glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, drawFramebuffer);
            GL30.glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, readFramebuffer);
            GL11.glViewport(viewport[0], viewport[1], viewport[2], viewport[3]);
            GL20.glUseProgram(program);
            GL30.glBindVertexArray(vertexArray);
            for (int unit = 0; unit < UNITS; unit++) {
                GL13.glActiveTexture(GL13.GL_TEXTURE0 + unit);
                GL11.glBindTexture(GL11.GL_TEXTURE_2D, textures[unit]);
                GL33.glBindSampler(unit, samplers[unit]);
            }
            GL13.glActiveTexture(activeTexture);
            set(GL11.GL_DEPTH_TEST, depthTest);
            set(GL11.GL_BLEND, blend);
            set(GL11.GL_CULL_FACE, cull);
            set(GL11.GL_SCISSOR_TEST, scissor);
            GL11.glDepthMask(depthMask);
            GL11.glColorMask(colorMask[0] != 0, colorMask[1] != 0, colorMask[2] != 0, colorMask[3] != 0);
        }

        private static void set(int capability, boolean on) {
            if (on) {
                GL11.glEnable(capability);
            } else {
                GL11.glDisable(capability);
            }
        }
    }
}
