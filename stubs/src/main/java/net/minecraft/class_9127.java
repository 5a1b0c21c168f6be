// Stand-in for the game's ProtocolInfo (class_9127): a protocol phase and its packet codec.
package net.minecraft;

import io.netty.buffer.ByteBuf;

public interface class_9127<T extends class_2547> {
    class_2539 comp_2234();

    class_9139<ByteBuf, class_2596<? super T>> comp_2236();
}
