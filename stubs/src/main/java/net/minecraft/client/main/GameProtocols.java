// Stand-in for the game's protocol tables: the clientbound configuration and play phases with their packet codecs.
package net.minecraft.client.main;

import io.netty.buffer.ByteBuf;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.Function;
import net.minecraft.class_161;
import net.minecraft.class_167;
import net.minecraft.class_185;
import net.minecraft.class_1923;
import net.minecraft.class_1937;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2539;
import net.minecraft.class_2540;
import net.minecraft.class_2547;
import net.minecraft.class_2561;
import net.minecraft.class_2596;
import net.minecraft.class_2602;
import net.minecraft.class_2672;
import net.minecraft.class_2678;
import net.minecraft.class_2680;
import net.minecraft.class_2708;
import net.minecraft.class_2709;
import net.minecraft.class_2724;
import net.minecraft.class_2779;
import net.minecraft.class_2818;
import net.minecraft.class_2960;
import net.minecraft.class_3568;
import net.minecraft.class_4282;
import net.minecraft.class_5321;
import net.minecraft.class_8589;
import net.minecraft.class_8732;
import net.minecraft.class_8779;
import net.minecraft.class_9127;
import net.minecraft.class_9139;

public final class GameProtocols {
    public record Info<T extends class_2547>(class_2539 comp_2234, class_9139<ByteBuf, class_2596<? super T>> comp_2236)
            implements class_9127<T> {}

    /** A packet class with its field writer and reader; its id is its index in the protocol's list. */
    record Type<P>(Class<P> type, BiConsumer<class_2540, P> writer, Function<class_2540, P> reader) {}

    /**
     * No packets are listed, so encoding or decoding any packet in this phase throws; the game's
     * configuration protocol carries many packets.
     */
    public static final class_9127<class_8732> CONFIGURATION = new Info<>(class_2539.field_45671, codec(List.of()));

    /**
     * Only six play packets are known here, with ids given by list position and field layouts of
     * this stub's own rather than the game's packet ids and formats.
     */
    public static final class_9127<class_2602> PLAY = new Info<>(class_2539.field_20591, codec(List.of(
            new Type<>(class_2678.class, (b, p) -> {
                b.writeInt(p.playerId());
                writeId(b, p.commonPlayerSpawnInfo().comp_1554().method_29177());
            }, b -> new class_2678(b.readInt(), new class_8589(dimension(readId(b))))),
            new Type<>(class_4282.class, (b, p) -> b.method_10804(p.x()).method_10804(p.z()),
                    b -> new class_4282(b.method_10816(), b.method_10816())),
            new Type<>(class_2708.class, GameProtocols::writePosition, GameProtocols::readPosition),
            new Type<>(class_2672.class, GameProtocols::writeChunk, GameProtocols::readChunk),
            new Type<>(class_2779.class, GameProtocols::writeAdvancements, GameProtocols::readAdvancements),
            new Type<>(class_2724.class, (b, p) -> writeId(b, p.comp_1728().comp_1554().method_29177()),
                    b -> new class_2724(new class_8589(dimension(readId(b))))))));

    private GameProtocols() {
    }

    /** Each packet is its VarInt id, then its fields. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static <T extends class_2547> class_9139<ByteBuf, class_2596<? super T>> codec(List<Type<?>> types) {
        return class_9139.method_56437((buf, packet) -> {
            for (int id = 0; id < types.size(); id++) {
                Type type = types.get(id);
                if (type.type() == packet.getClass()) {
                    class_2540 b = new class_2540(buf);
                    b.method_10804(id);
                    type.writer().accept(b, packet);
                    return;
                }
            }
            throw new IllegalArgumentException("Packet " + packet.getClass().getName() + " is not in this protocol");
        }, buf -> {
            class_2540 b = new class_2540(buf);
            int id = b.method_10816();
            if (id < 0 || id >= types.size()) throw new IllegalArgumentException("Unknown packet id " + id);
            return (class_2596<? super T>) types.get(id).reader().apply(b);
        });
    }

    static void writeId(class_2540 b, class_2960 id) {
        b.method_10814(id.toString());
    }

    /**
     * An id without a colon is rejected here, whereas the game's reader of resource locations
     * falls back to the minecraft namespace.
     */
    static class_2960 readId(class_2540 b) {
        String[] parts = b.method_19772().split(":", 2);
        if (parts.length != 2) throw new IllegalArgumentException("Bad id " + parts[0]);
        return class_2960.method_60655(parts[0], parts[1]);
    }

    static class_5321<class_1937> dimension(class_2960 id) {
        return new class_5321<>(class_2960.method_60655("minecraft", "dimension"), id);
    }

    /** x, y, z doubles; yaw, pitch floats; a VarInt mask of the relative parts; the VarInt teleport id. */
    static void writePosition(class_2540 b, class_2708 p) {
        b.writeDouble(p.x()).writeDouble(p.y()).writeDouble(p.z()).writeFloat(p.yaw()).writeFloat(p.pitch());
        int mask = 0;
        for (class_2709 r : p.relativeArguments()) mask |= 1 << r.ordinal();
        b.method_10804(mask).method_10804(p.id());
    }

    static class_2708 readPosition(class_2540 b) {
        double x = b.readDouble(), y = b.readDouble(), z = b.readDouble();
        float yaw = b.readFloat(), pitch = b.readFloat();
        int mask = b.method_10816();
        Set<class_2709> relative = new HashSet<>();
        for (class_2709 r : class_2709.values()) if ((mask & 1 << r.ordinal()) != 0) relative.add(r);
        return new class_2708(x, y, z, yaw, pitch, Set.copyOf(relative), b.method_10816());
    }

    /** Chunk x, z ints; VarInt block count, each block x, y, z ints and its block id; the two light masks as VarInt-counted longs. */
    static void writeChunk(class_2540 b, class_2672 p) {
        class_2818 chunk = p.chunk();
        b.writeInt(chunk.pos.field_9181).writeInt(chunk.pos.field_9180);
        b.method_10804(chunk.blocks.size());
        chunk.blocks.forEach((pos, state) -> {
            b.writeInt(pos.method_10263()).writeInt(pos.method_10264()).writeInt(pos.method_10260());
            writeId(b, state.method_26204().id);
        });
        writeBits(b, p.skyMask());
        writeBits(b, p.blockMask());
    }

    /**
     * Only block ids cross the wire, so every block comes back in its default state; the game
     * sends whole chunk sections with full block states.
     */
    static class_2672 readChunk(class_2540 b) {
        class_1923 pos = new class_1923(b.readInt(), b.readInt());
        int count = b.method_10816();
        Map<class_2338, class_2680> blocks = new HashMap<>();
        for (int i = 0; i < count; i++) {
            blocks.put(new class_2338(b.readInt(), b.readInt(), b.readInt()), class_2248.byId(readId(b)).defaultState);
        }
        return new class_2672(new class_2818(pos, blocks), new class_3568(), readBits(b), readBits(b));
    }

    static void writeBits(class_2540 b, BitSet bits) {
        long[] words = bits.toLongArray();
        b.method_10804(words.length);
        for (long w : words) b.writeLong(w);
    }

    static BitSet readBits(class_2540 b) {
        long[] words = new long[b.method_10816()];
        for (int i = 0; i < words.length; i++) words[i] = b.readLong();
        return BitSet.valueOf(words);
    }

    /**
     * Reset flag; VarInt count, each advancement id, a display flag and, with a display, its title text; VarInt count, each
     * progress's advancement id and whether it is done.
     */
    static void writeAdvancements(class_2540 b, class_2779 p) {
        b.writeBoolean(p.method_11924());
        b.method_10804(p.method_11928().size());
        for (class_8779 holder : p.method_11928()) {
            writeId(b, holder.comp_1919());
            Optional<class_185> display = holder.comp_1920().comp_1913();
            b.writeBoolean(display.isPresent());
            display.ifPresent(d -> b.method_10814(d.method_811().getString()));
        }
        b.method_10804(p.method_11927().size());
        p.method_11927().forEach((id, progress) -> {
            writeId(b, id);
            b.writeBoolean(progress.method_740());
        });
    }

    /**
     * Advancements come back with only an id and an optional title, and progress with only a done
     * flag; the game's packet carries parents, criteria, icons and per-criterion progress.
     */
    static class_2779 readAdvancements(class_2540 b) {
        boolean reset = b.readBoolean();
        int count = b.method_10816();
        List<class_8779> added = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            class_2960 id = readId(b);
            Optional<class_185> display = b.readBoolean() ? Optional.of(new class_185(class_2561.method_43470(b.method_19772()))) : Optional.empty();
            added.add(new class_8779(id, new class_161(display)));
        }
        Map<class_2960, class_167> progress = new HashMap<>();
        for (int i = b.method_10816(); i > 0; i--) {
            progress.put(readId(b), new class_167(b.readBoolean()));
        }
        return new class_2779(reset, added, progress);
    }
}
