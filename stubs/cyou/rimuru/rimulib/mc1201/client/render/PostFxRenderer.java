/*
 * Stand-in for the maker's library (rimulib, Forge): the post-effect renderer of one namespace.
 * Plain: it applies each pass (runs its uniform lambda) in list order and records the program
 * names, uniform values and the screen composite of the last frame instead of drawing them.
 * GlState really saves and restores the GL state that direct GL drawing changes.
 */
package cyou.rimuru.rimulib.mc1201.client.render;

import java.util.ArrayList;
import java.util.List;

import org.joml.Matrix4f;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL13;
import org.lwjgl.opengl.GL20;
import org.lwjgl.opengl.GL30;
import org.lwjgl.opengl.GL33;

public final class PostFxRenderer {
    /** What the last render call applied: passes with their uniforms, the composite and the matrices. */
    public static final List<String> lastPrograms = new ArrayList<>();
    public static final List<PostPass.Uniforms> lastUniforms = new ArrayList<>();
    public static ScreenFx lastScreen;
    public static final Matrix4f lastProjection = new Matrix4f();
    public static final Matrix4f lastView = new Matrix4f();
    /** Counts render calls, so a caller can tell whether a frame rendered anything. */
    public static int renders;

    public PostFxRenderer(String namespace) {
    }

    public void render(List<PostPass> passes, ScreenFx fx, Matrix4f projection, Matrix4f view, float timeSeconds) {
        lastPrograms.clear();
        lastUniforms.clear();
        for (PostPass pass : passes) {
            PostPass.Uniforms u = new PostPass.Uniforms();
            pass.uniforms.accept(u);
            lastPrograms.add(pass.program);
            lastUniforms.add(u);
        }
        lastScreen = fx.copy();
        lastProjection.set(projection);
        lastView.set(view);
        renders++;
    }

    /** Prepares a program ahead of its first use; true once it is ready (recording needs no compile). */
    public boolean warm(String program) {
        return true;
    }

    /** A snapshot of the GL state that direct GL drawing changes behind the host's state cache. */
    public static final class GlState {
        private final int drawFbo, readFbo, program, vao, activeTexture;
        private final int[] viewport = new int[4];
        private final int[] textures = new int[3], samplers = new int[3];
        private final boolean depthTest, depthMask, blend, cull, scissor;
        private final boolean[] colorMask = new boolean[4];

        private GlState() {
            drawFbo = GL11.glGetInteger(GL30.GL_DRAW_FRAMEBUFFER_BINDING);
            readFbo = GL11.glGetInteger(GL30.GL_READ_FRAMEBUFFER_BINDING);
            program = GL11.glGetInteger(GL20.GL_CURRENT_PROGRAM);
            vao = GL11.glGetInteger(GL30.GL_VERTEX_ARRAY_BINDING);
            activeTexture = GL11.glGetInteger(GL13.GL_ACTIVE_TEXTURE);
            GL11.glGetIntegerv(GL11.GL_VIEWPORT, viewport);
            for (int unit = 0; unit < 3; unit++) {
                GL13.glActiveTexture(GL13.GL_TEXTURE0 + unit);
                textures[unit] = GL11.glGetInteger(GL11.GL_TEXTURE_BINDING_2D);
                samplers[unit] = GL11.glGetInteger(GL33.GL_SAMPLER_BINDING);
            }
            GL13.glActiveTexture(activeTexture);
            depthTest = GL11.glIsEnabled(GL11.GL_DEPTH_TEST);
            depthMask = GL11.glGetBoolean(GL11.GL_DEPTH_WRITEMASK);
            blend = GL11.glIsEnabled(GL11.GL_BLEND);
            cull = GL11.glIsEnabled(GL11.GL_CULL_FACE);
            scissor = GL11.glIsEnabled(GL11.GL_SCISSOR_TEST);
            int[] mask = new int[4];
            GL11.glGetIntegerv(GL11.GL_COLOR_WRITEMASK, mask);
            for (int i = 0; i < 4; i++) colorMask[i] = mask[i] != 0;
        }

        public static GlState capture() {
            return new GlState();
        }

        public void restore() {
            GL30.glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, drawFbo);
            GL30.glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, readFbo);
            GL11.glViewport(viewport[0], viewport[1], viewport[2], viewport[3]);
            GL20.glUseProgram(program);
            GL30.glBindVertexArray(vao);
            for (int unit = 0; unit < 3; unit++) {
                GL13.glActiveTexture(GL13.GL_TEXTURE0 + unit);
                GL11.glBindTexture(GL11.GL_TEXTURE_2D, textures[unit]);
                GL33.glBindSampler(unit, samplers[unit]);
            }
            GL13.glActiveTexture(activeTexture);
            set(GL11.GL_DEPTH_TEST, depthTest);
            GL11.glDepthMask(depthMask);
            set(GL11.GL_BLEND, blend);
            set(GL11.GL_CULL_FACE, cull);
            set(GL11.GL_SCISSOR_TEST, scissor);
            GL11.glColorMask(colorMask[0], colorMask[1], colorMask[2], colorMask[3]);
        }

        private static void set(int cap, boolean on) {
            if (on) GL11.glEnable(cap);
            else GL11.glDisable(cap);
        }
    }
}
