/*
 * Builds and tears down the in-memory connection that replay packets flow through. setup checks
 * for a saved cookie and PLAY protocol info, wires an EmbeddedChannel whose pipeline drops
 * outbound writes, attaches a new listener to an overridden connection, then gives the connection,
 * channel and the shared position tracker to a SequentialReplaySender. Callers then choose
 * startSyncPlayback, which drives the sender and timer frame by frame, or startPlayback, which
 * runs on a background thread. stop releases what setup created and resets the tracker and timer
 * so they can be reused.
 */
package com.obtevan.client.playback;

import com.obtevan.client.ObteVanClient;
import com.obtevan.client.mixin.playback.ConnectionAccessor;
import com.obtevan.client.mixin.playback.MinecraftAccessor;
import com.obtevan.client.recording.RecordingManagerHolder;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.embedded.EmbeddedChannel;

import java.nio.file.Path;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2535;
import net.minecraft.class_2596;
import net.minecraft.class_2598;
import net.minecraft.class_310;
import net.minecraft.class_434;
import net.minecraft.class_634;
import net.minecraft.class_8675;
import net.minecraft.class_9127;

/**
 * Manages BRM replay playback.
 *
 * setup() creates an EmbeddedChannel + ClientPacketListener and the replay
 * sender that feeds recorded packets into it.
 */
@Environment(EnvType.CLIENT)
public class ReplayHandler {

    private final Path brmPath;
    /**
     * Stays null until both setup steps succeed, which is why the start methods and stop check it.
     */
    private SequentialReplaySender replaySender;
    private CameraEntity camera;
    private EntityPositionTracker positionTracker;
    private ReplayTimer timer;
    private boolean active = false;

    /** Replay connection and channel stored for cleanup */
    private class_2535 replayConnection;
    /**
     * Null before setup and after stop; stop closes it only when it is set.
     */
    private EmbeddedChannel channel;

    /** Static reference for mixin integration */
    private static volatile ReplayHandler activeInstance;

    public ReplayHandler(Path brmPath) {
        this.brmPath = brmPath;
        // The tracker and timer are created once here and never replaced; stop only clears and
        // resets them.
        this.positionTracker = new EntityPositionTracker();
        this.timer = new ReplayTimer();
    }

    /**
     * Null until a setup passes its cookie and protocol checks, and again after stop or a failed
     * channel or listener step.
     */
    public static ReplayHandler getActive() {
        return activeInstance;
    }

    /**
     * Create the EmbeddedChannel + ClientPacketListener for replay
     * and the replay sender that dispatches into it.
     */
    public void setup() {
        ObteVanClient.LOGGER.info("Setting up replay from: {}", brmPath.getFileName());

        class_310 mc = class_310.method_1551();
        class_8675 cookie = RecordingManagerHolder.getSavedCookie();
        class_9127<?> playProtocol = RecordingManagerHolder.getPlayProtocolInfo();

        // Both checks return before any field changes, so a missing cookie or protocol leaves
        // active false and activeInstance as it was.
        if (cookie == null) {
            ObteVanClient.LOGGER.error("No saved CommonListenerCookie — cannot create replay world");
            return;
        }
        if (playProtocol == null) {
            ObteVanClient.LOGGER.error("No saved PLAY ProtocolInfo — cannot decode replay packets");
            return;
        }

        // Step 1: Create EmbeddedChannel + ClientPacketListener
        activeInstance = this;
        // Both flags are set before the channel exists, so getActive can return this handler while
        // its sender is still null.
        active = true;

        try {
            // exceptionCaught is overridden to log only at debug level, so pipeline exceptions
            // stop here instead of reaching the superclass handler.
            replayConnection = new class_2535(class_2598.field_11942) {
                @Override
                public void exceptionCaught(ChannelHandlerContext ctx, Throwable throwable) {
                    ObteVanClient.LOGGER.debug("Replay connection exception (suppressed): {}",
                            throwable.getMessage());
                }
                @Override
                protected void channelRead0(ChannelHandlerContext channelHandlerContext, Object o) throws Exception {
                    // Inbound messages are cast to packets without a check, so a message of any
                    // other type throws here.
                    super.method_10770(channelHandlerContext, (class_2596<?>) o);
                }
            };

            channel = new EmbeddedChannel();
            // The drop handler sits nearer the head than packet_handler, so every write the
            // connection makes passes through it and completes without leaving the channel.
            channel.pipeline().addLast("obtevan_drop", new DropOutboundHandler());
            channel.pipeline().addLast("packet_handler", replayConnection);
            // Fired after both handlers are added, so each of them receives the channel-active
            // event.
            channel.pipeline().fireChannelActive();

            ((MinecraftAccessor) mc).obtevan_setPendingConnection(replayConnection);
            ObteVanClient.LOGGER.info("EmbeddedChannel created for replay");
        } catch (Exception e) {
            ObteVanClient.LOGGER.error("Failed to create replay channel: {}", e.getMessage(), e);
            // Reverts the flags set before the try, so a failed channel leaves no active handler.
            activeInstance = null;
            active = false;
            return;
        }

        try {
            // The listener is built on the replay connection and then installed on it, and the
            // sender later reaches it through that connection.
            class_634 playListener = new class_634(mc, replayConnection, cookie);
            ((ConnectionAccessor) replayConnection).obtevan_setPacketListener(playListener);
            ObteVanClient.LOGGER.info("Created ClientPacketListener for replay");
        } catch (Exception e) {
            ObteVanClient.LOGGER.error("Failed to create ClientPacketListener: {}", e.getMessage(), e);
            // The half-built connection is closed and no longer pending.
            ((MinecraftAccessor) mc).obtevan_setPendingConnection(null);
            channel.close();
            activeInstance = null;
            active = false;
            return;
        }

        // Step 2: Create replay sender with infrastructure references
        replaySender = new SequentialReplaySender(brmPath);
        replaySender.setProtocolInfo(playProtocol);
        replaySender.setReplayConnection(replayConnection);
        replaySender.setReplayChannel(channel);
        replaySender.setPositionTracker(positionTracker);
    }

    /**
     * Start synchronous playback. Puts the sender and the timer in sync mode but
     * does NOT start the async thread — the caller drives playback via sendPacketsTill().
     */
    public void startSyncPlayback() {
        // If setup did not create a sender, only the timer enters sync mode.
        if (replaySender != null) {
            replaySender.setSyncMode(true);
        }
        // The timer advances only in sync mode; without this call, advanceFrame returns at once
        // and replay time stays at zero.
        timer.setSyncMode(true);
    }

    /**
     * Start real-time playback from the beginning on a background thread.
     */
    public void startPlayback() {
        // Does nothing without a sender; the sender restarts from chunk zero and its own clock.
        if (replaySender != null) {
            replaySender.startAsync();
        }
    }

    /**
     * Dismiss the ReceivingLevelScreen after world creation.
     * Must be called from the main thread.
     */
    public void dismissLoadingScreen() {
        try {
            class_310 mc = class_310.method_1551();
            // Only a screen of this type is cleared, so any other open screen stays in place.
            if (mc.field_1755 instanceof class_434) {
                mc.method_1507(null);
                ObteVanClient.LOGGER.info("Dismissed ReceivingLevelScreen after replay world creation");
            }
        } catch (Exception e) {
            ObteVanClient.LOGGER.debug("Failed to dismiss loading screen: {}", e.getMessage());
        }
    }

    /**
     * Flags are cleared first, then the pending connection, then the sender is stopped, which
     * joins its thread, before the channel is closed. This also works after a failed setup,
     * because only the tracker and timer are used without a null check, and both always exist.
     */
    public void stop() {
        this.active = false;
        activeInstance = null;

        class_310 mc = class_310.method_1551();
        ((MinecraftAccessor) mc).obtevan_setPendingConnection(null);

        if (replaySender != null) {
            replaySender.stop();
        }

        if (channel != null) {
            // A failure while closing is ignored so the remaining cleanup still runs.
            try { channel.close(); } catch (Exception ignored) {}
            channel = null;
        }
        replayConnection = null;
        positionTracker.clear();
        timer.reset();
    }

    public boolean isActive() { return active; }
    public SequentialReplaySender getReplaySender() { return replaySender; }
    /**
     * The camera is held only by reference: it is null until setCamera is called, and stop does
     * not clear it.
     */
    public CameraEntity getCamera() { return camera; }
    public void setCamera(CameraEntity camera) { this.camera = camera; }
    public EntityPositionTracker getPositionTracker() { return positionTracker; }
    public ReplayTimer getTimer() { return timer; }
    public Path getBrmPath() { return brmPath; }
    public class_2535 getReplayConnection() { return replayConnection; }
    public EmbeddedChannel getChannel() { return channel; }
}
