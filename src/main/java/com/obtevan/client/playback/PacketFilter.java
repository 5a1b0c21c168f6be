/*
 * Drops decoded replay packets whose type is in a fixed, immutable set before they reach the
 * packet listener. SequentialReplaySender's decodeAndDispatch calls shouldSuppress on each decoded
 * packet and returns without dispatching when it is true. CAMERA_ENTITY_ID is a separate constant
 * kept here.
 */
package com.obtevan.client.playback;

import java.util.Set;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2596;
import net.minecraft.class_2617;
import net.minecraft.class_2648;
import net.minecraft.class_2649;
import net.minecraft.class_2653;
import net.minecraft.class_2661;
import net.minecraft.class_2666;
import net.minecraft.class_2693;
import net.minecraft.class_2696;
import net.minecraft.class_2713;
import net.minecraft.class_2729;
import net.minecraft.class_2734;
import net.minecraft.class_2748;
import net.minecraft.class_2749;
import net.minecraft.class_2779;
import net.minecraft.class_3895;
import net.minecraft.class_3943;
import net.minecraft.class_3944;
import net.minecraft.class_5892;
import net.minecraft.class_5903;
import net.minecraft.class_5904;
import net.minecraft.class_5905;

/**
 * Filters inbound packets during BRM replay.
 */
@Environment(EnvType.CLIENT)
public class PacketFilter {

    /** Packet types that should be suppressed during replay */
    private static final Set<Class<? extends class_2596<?>>> SUPPRESSED = Set.of(
            class_2749.class,
            class_2748.class,
            class_2649.class,
            class_2653.class,
            class_2696.class,
            class_2617.class,
            class_2713.class,
            class_2734.class,
            class_2661.class,
            class_5892.class,
            class_3944.class,
            class_3895.class,
            class_2693.class,
            class_2648.class,
            class_3943.class,
            class_2729.class,
            class_2779.class,
            class_5905.class,
            class_5904.class,
            class_5903.class,
            class_2666.class
    );

    /** Virtual entity ID for the replay camera */
    public static final int CAMERA_ENTITY_ID = -1789435;

    /**
     * Check if a packet should be suppressed during replay.
     */
    public static boolean shouldSuppress(class_2596<?> packet) {
        // The lookup uses the packet's exact runtime class, so a subclass of a listed type is not
        // suppressed. A null packet throws here before the set is consulted.
        return SUPPRESSED.contains(packet.getClass());
    }
}
