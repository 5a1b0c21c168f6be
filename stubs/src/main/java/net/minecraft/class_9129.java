// Stand-in for the game's RegistryFriendlyByteBuf (class_9129): the packet buffer handed to payload codecs.
package net.minecraft;

import io.netty.buffer.ByteBuf;

public class class_9129 extends class_2540 {
    public class_9129(ByteBuf parent) {
        super(parent);
    }
}
