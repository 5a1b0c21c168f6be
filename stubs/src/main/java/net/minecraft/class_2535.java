// Stand-in for the game's Connection (class_2535): a netty handler that hands inbound packets to its current listener.
package net.minecraft;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;
import javax.crypto.Cipher;

public class class_2535 extends SimpleChannelInboundHandler<Object> {
    private final class_2598 side;
    private volatile class_2547 packetListener;

    public class_2535(class_2598 side) {
        this.side = side;
    }

    @Override
    protected void channelRead0(ChannelHandlerContext ctx, Object msg) throws Exception {
        method_10770(ctx, (class_2596<?>) msg);
    }

    protected void method_10770(ChannelHandlerContext ctx, class_2596<?> packet) {
        class_2547 listener = packetListener;
        if (listener != null) genericsFtw(packet, listener);
    }

    @SuppressWarnings("unchecked")
    private static <T extends class_2547> void genericsFtw(class_2596<T> packet, class_2547 listener) {
        packet.method_11054((T) listener);
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
        System.err.println("Connection (" + side + ") error: " + cause);
        ctx.close();
    }

    public class_2547 method_10744() {
        return packetListener;
    }

    public <T extends class_2547> void setupInboundProtocol(class_9127<T> protocolInfo, T listener) {
        // Ignores protocolInfo; the game also swaps the inbound decoder.
        this.packetListener = listener;
    }

    /**
     * Empty here; the game's method installs cipher handlers in the channel pipeline.
     */
    public void setEncryptionKey(Cipher decrypting, Cipher encrypting) {
    }
}
