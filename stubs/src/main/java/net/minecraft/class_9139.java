// Stand-in for the game's StreamCodec (class_9139): a pair of encode/decode functions over a buffer type.
package net.minecraft;

public interface class_9139<B, V> {
    void encode(B buf, V value);

    V decode(B buf);

    static <B, V> class_9139<B, V> method_56437(Encoder<B, V> encoder, Decoder<B, V> decoder) {
        return new class_9139<>() {
            public void encode(B buf, V value) { encoder.encode(buf, value); }
            public V decode(B buf) { return decoder.decode(buf); }
        };
    }

    @FunctionalInterface
    interface Encoder<B, V> {
        void encode(B buf, V value);
    }

    @FunctionalInterface
    interface Decoder<B, V> {
        V decode(B buf);
    }
}
