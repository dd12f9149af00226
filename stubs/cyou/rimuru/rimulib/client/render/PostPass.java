// Stand-in for the maker's library (rimulib, Fabric): one full-screen post pass, a program id and
// the uniforms it sets, run when the pass is applied.
package cyou.rimuru.rimulib.client.render;

import java.util.function.Consumer;

import net.minecraft.class_243;

public record PostPass(String program, Consumer<Uniforms> uniforms) {

    /** Uniform setters handed to a pass when it is applied. */
    public interface Uniforms {
        void v3(String name, class_243 value);

        void f1(String name, float x);

        void f2(String name, float x, float y);

        void f4(String name, float x, float y, float z, float w);

        /** A vec4 array, four floats per element. */
        void vec4s(String name, float[] values);

        /** Binds the FxTextures texture with that id. */
        void texture(String sampler, String textureId);

        void glTexture(String sampler, int glId);
    }
}
