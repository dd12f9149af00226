/* Stand-in for Minecraft's CustomPayload (intermediary class_8710) with its Id (class_9154). */
package net.minecraft;

public interface class_8710 {
    class_9154<? extends class_8710> method_56479();

    /** codecOf: a codec from a value-first encoder and a decoder. */
    static <B, T extends class_8710> class_9139<B, T> method_56484(class_9142<B, T> encoder, class_9141<B, T> decoder) {
        return new class_9139<>() {
            public T decode(B buf) { return decoder.decode(buf); }
            public void encode(B buf, T value) { encoder.encode(value, buf); }
        };
    }

    record class_9154<T extends class_8710>(class_2960 id) {}
}
