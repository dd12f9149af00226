/*
 * Stand-in for the maker's library (rimulib, Forge): one fullscreen post pass of a program. The
 * uniform lambda runs when the renderer applies the pass, not when the pass is built.
 */
package cyou.rimuru.rimulib.mc1201.client.render;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.world.phys.Vec3;

public final class PostPass {
    public final String program;
    final Consumer<Uniforms> uniforms;

    public PostPass(String program, Consumer<Uniforms> uniforms) {
        this.program = program;
        this.uniforms = uniforms;
    }

    /** The uniforms (float values) and samplers (texture ids or GL ids) set on one applied pass, in order. */
    public static final class Uniforms {
        public final Map<String, float[]> values = new LinkedHashMap<>();
        public final Map<String, Object> samplers = new LinkedHashMap<>();

        public void v3(String name, Vec3 v) {
            values.put(name, new float[]{(float) v.f_82479_, (float) v.f_82480_, (float) v.f_82481_});
        }

        public void f4(String name, float x, float y, float z, float w) {
            values.put(name, new float[]{x, y, z, w});
        }

        public void f2(String name, float x, float y) {
            values.put(name, new float[]{x, y});
        }

        public void f1(String name, float x) {
            values.put(name, new float[]{x});
        }

        public void vec4s(String name, float[] v) {
            values.put(name, v.clone());
        }

        public void texture(String sampler, String textureId) {
            samplers.put(sampler, textureId);
        }

        public void glTexture(String sampler, int glId) {
            samplers.put(sampler, glId);
        }
    }
}
