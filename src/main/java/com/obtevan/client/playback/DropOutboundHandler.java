package com.obtevan.client.playback;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelOutboundHandlerAdapter;
import io.netty.channel.ChannelPromise;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Outbound handler that drops all outbound packets.
 * Prevents the replay world's packet handling from sending
 * anything back to the "server" (which doesn't exist).
 */
@Environment(EnvType.CLIENT)
public class DropOutboundHandler extends ChannelOutboundHandlerAdapter {
    @Override
    public void write(ChannelHandlerContext ctx, Object msg, ChannelPromise promise) {
        // Completes the promise without passing msg on, so the write never reaches the channel's
        // outbound buffer and anything waiting on the promise still finishes.
        promise.setSuccess(); // silently drop
    }
}
