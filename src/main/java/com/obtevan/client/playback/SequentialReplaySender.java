package com.obtevan.client.playback;

import com.obtevan.client.ObteVanClient;
import com.obtevan.client.format.BrmChunkReader;
import com.obtevan.client.format.BrmFile;
import com.obtevan.client.recording.action.Action;
import com.obtevan.client.recording.action.ConfigPacketAction;
import com.obtevan.client.recording.action.GamePacketAction;
import com.obtevan.client.recording.action.PlayerPositionAction;
import com.obtevan.client.recording.action.PlayerSwingAction;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.embedded.EmbeddedChannel;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1268;
import net.minecraft.class_2535;
import net.minecraft.class_2540;
import net.minecraft.class_2547;
import net.minecraft.class_2596;
import net.minecraft.class_310;
import net.minecraft.class_9127;
import net.minecraft.class_9139;

/**
 * Reads BRM chunks sequentially and dispatches packets through a
 * local EmbeddedChannel ↔ ClientPacketListener connection.
 *
 * Packets are decoded with the PLAY ProtocolInfo and handed to the
 * replay connection's ClientPacketListener.
 */
@Environment(EnvType.CLIENT)
public class SequentialReplaySender {

    private final Path brmPath;
    /**
     * Volatile, so a stop() on another thread is seen by asyncLoop.
     */
    private volatile boolean playing = false;

    /** Whether playback is in sync mode (driven by sendPacketsTill() instead of real-time) */
    private volatile boolean syncMode = false;

    private double replaySpeed = 1.0;

    // Sequential async sender state
    private int currentChunkIndex = 0;
    private List<Action> currentActions;
    private int actionIndex = 0;
    private int currentTimestamp = 0;
    private long realTimeStart;
    private Thread asyncThread;

    /** PLAY protocol info for decoding replayed packets. */
    private class_9127<?> protocolInfo;

    /** Entity position tracker for smooth interpolation */
    private EntityPositionTracker positionTracker;

    /** Replay connection for real Minecraft packet dispatch */
    private class_2535 replayConnection;

    /** EmbeddedChannel of the replay connection */
    private EmbeddedChannel replayChannel;

    public SequentialReplaySender(Path brmPath) {
        this.brmPath = brmPath;
    }

    public void setProtocolInfo(class_9127<?> protocolInfo) {
        this.protocolInfo = protocolInfo;
    }

    public void setPositionTracker(EntityPositionTracker tracker) {
        this.positionTracker = tracker;
    }

    /**
     * Pre-scan all BRM chunks and record ALL PlayerPositionActions in the position tracker
     * before playback starts. This enables interpolation across chunk boundaries.
     */
    public void preloadAllPositions(EntityPositionTracker tracker) {
        // Reads chunks from index 0 until readChunk returns null. An IOException ends the scan but
        // keeps the positions already recorded. Everything goes under entity ID -1, the same key
        // processAction uses, so a replayed sample replaces its preloaded twin.
        int chunkIdx = 0;
        int count = 0;
        try {
            while (true) {
                byte[] chunkData = BrmFile.readChunk(brmPath, chunkIdx);
                if (chunkData == null) break;
                BrmChunkReader reader = new BrmChunkReader(chunkData);
                var action = reader.readNextAction();
                while (action != null) {
                    if (action instanceof PlayerPositionAction ppa) {
                        tracker.recordPosition(-1, ppa.timestamp(),
                                new EntityPositionTracker.Location(
                                        ppa.x(), ppa.y(), ppa.z(),
                                        ppa.yaw(), ppa.pitch(), ppa.yBodyRot()));
                        count++;
                    }
                    action = reader.readNextAction();
                }
                reader.close();
                chunkIdx++;
            }
        } catch (IOException e) {
            ObteVanClient.LOGGER.warn("Failed to preload positions from chunk {}: {}",
                    chunkIdx, e.getMessage());
        }
        ObteVanClient.LOGGER.info("Preloaded {} position entries from {} BRM chunks "
                + "for smooth interpolation", count, chunkIdx);
    }

    /**
     * Set the replay connection for packet dispatch.
     */
    public void setReplayConnection(class_2535 connection) {
        this.replayConnection = connection;
    }

    /**
     * Set the replay channel.
     */
    public void setReplayChannel(EmbeddedChannel channel) {
        this.replayChannel = channel;
    }

    /**
     * Start async playback in real-time (not tick-synced).
     */
    public void startAsync() {
        this.playing = true;
        this.syncMode = false;
        // The start time is taken before chunk 0 loads, so load time counts as elapsed replay
        // time. asyncLoop's own chunk check starts at chunk 1, so chunk 0 must be loaded here.
        this.realTimeStart = System.currentTimeMillis();
        this.currentChunkIndex = 0;
        this.actionIndex = 0;

        loadChunk(0);

        asyncThread = new Thread(this::asyncLoop, "ObteVan-ReplaySender");
        // A daemon thread, so a running sender does not keep the JVM alive on exit.
        asyncThread.setDaemon(true);
        asyncThread.start();
    }

    /**
     * Stop playback.
     */
    public void stop() {
        this.playing = false;
        if (asyncThread != null) {
            // interrupt() wakes the loop from its sleep. join waits at most two seconds and then
            // returns even if the thread is still running.
            asyncThread.interrupt();
            try {
                asyncThread.join(2000);
            } catch (InterruptedException ignored) {
                // Restores the caller's interrupt status instead of swallowing it.
                Thread.currentThread().interrupt();
            }
        }
    }

    public boolean isPlaying() { return playing; }
    public boolean isFinished() { return currentActions != null && actionIndex >= currentActions.size(); }

    /**
     * Sets sync mode. When true, playback is driven by sendPacketsTill()
     * from the main thread, not by the async loop's real-time sleeping.
     */
    public void setSyncMode(boolean syncMode) {
        this.syncMode = syncMode;
    }

    /**
     * Returns the last processed timestamp (replay time in ms).
     */
    public int getCurrentTimestamp() {
        return currentTimestamp;
    }

    /**
     * Processes actions up to the given target timestamp.
     * Called synchronously from the main thread when syncMode is enabled.
     *
     * @param targetTimestamp The replay time in milliseconds to process up to
     */
    public void sendPacketsTill(int targetTimestamp) {
        sendPacketsTill(targetTimestamp, Integer.MAX_VALUE);
    }

    /**
     * Process actions up to targetTimestamp, but at most maxActions iterations.
     * This prevents the main thread from freezing when the replay needs to
     * seek multiple BRM chunks at once (e.g. after a large timestamp jump).
     * <p>
     * Returns true if all actions up to targetTimestamp have been processed,
     * false if maxActions was reached and the caller should retry next frame.
     */
    public synchronized boolean sendPacketsTill(int targetTimestamp, int maxActions) {
        if (currentActions == null) {
            // Loads chunk 0 on the first call. With no chunk 0 there is nothing to play, so it
            // reports done.
            if (!loadChunk(0)) return true;
        }

        int processed = 0;
        while (actionIndex < currentActions.size() && processed < maxActions) {
            Action action = currentActions.get(actionIndex);
            int actionTime = getActionTimestamp(action);

            // An action at exactly targetTimestamp is dispatched; only later ones wait.
            if (actionTime > targetTimestamp) {
                // Action is beyond target time — not ready yet
                return true;
            }

            // Dispatch this action and advance
            processAction(action);
            actionIndex++;
            processed++;
            currentTimestamp = actionTime;

            // Chunk exhausted — load next
            if (actionIndex >= currentActions.size()) {
                currentChunkIndex++;
                // On success loadChunk resets actionIndex to 0. On failure the old list stays with
                // actionIndex past its end, so later calls process nothing.
                if (!loadChunk(currentChunkIndex)) {
                    // All chunks loaded
                    playing = false;
                    return true;
                }
            }
        }

        // If we didn't hit the action limit AND caught up to target, we're done
        return currentTimestamp >= targetTimestamp || isFinished();
    }

    /**
     * Seeks to a specific chunk index.
     */
    public synchronized void seekToChunk(int chunkIndex) {
        this.currentChunkIndex = chunkIndex;
        // currentTimestamp and the position tracker are left as they are until actions from the
        // new chunk run. loadChunk starts a loaded chunk at its first action; when it fails, the
        // old chunk counts as played, so none of it runs again.
        if (!loadChunk(chunkIndex) && currentActions != null) this.actionIndex = currentActions.size();
    }

    // =========================================================================
    // Async playback loop
    // =========================================================================

    /**
     * Async loop: processes actions sequentially, respecting time offsets.
     * Used for real-time (non-tick-synced) playback.
     */
    private synchronized void asyncLoop() {
        // Checks both the playing flag and the interrupt status, so either stop route ends the
        // loop. It holds the lock except while it waits, so sendPacketsTill and seekToChunk on the
        // main thread never run beside it, and in sync mode it only waits.
        while (playing && !Thread.interrupted()) {
            if (syncMode) {
                try {
                    wait(100);
                } catch (InterruptedException e) {
                    break;
                }
                continue;
            }
            // Load next chunk if current is exhausted
            if (currentActions == null || actionIndex >= currentActions.size()) {
                currentChunkIndex++;
                if (!loadChunk(currentChunkIndex)) {
                    // No more chunks — playback complete
                    playing = false;
                    return;
                }
            }

            // Catches an empty chunk: the next pass sees it exhausted and moves on to the
            // following chunk.
            if (actionIndex >= currentActions.size()) continue;

            Action action = currentActions.get(actionIndex);
            int actionTime = getActionTimestamp(action);

            // Calculate target real-time for this action
            long targetRealTime = realTimeStart + (long) (actionTime / replaySpeed);
            long now = System.currentTimeMillis();

            if (now >= targetRealTime) {
                // We're caught up — process this action immediately
                processAction(action);
                actionIndex++;
                currentTimestamp = actionTime;
            } else {
                // Wait until it's time
                long waitMs = Math.min(targetRealTime - now, 100);
                try {
                    wait(waitMs);
                } catch (InterruptedException e) {
                    // Leaves playing unchanged, since stop() clears it before interrupting.
                    break;
                }
            }
        }
    }

    /**
     * Loads actions from a specific chunk.
     */
    private boolean loadChunk(int index) {
        try {
            byte[] chunkData = BrmFile.readChunk(brmPath, index);
            // A null chunk means the index is past the last chunk. On null or an IOException,
            // currentActions and actionIndex keep their old values.
            if (chunkData == null) return false;

            BrmChunkReader reader = new BrmChunkReader(chunkData);
            currentActions = reader.readAllActions();
            actionIndex = 0;
            reader.close();
            return true;
        } catch (IOException e) {
            ObteVanClient.LOGGER.error("Failed to load chunk {}", index, e);
            return false;
        }
    }

    /**
     * Gets the timestamp of an action.
     */
    private int getActionTimestamp(Action action) {
        if (action instanceof GamePacketAction gpa) return gpa.timestamp();
        if (action instanceof ConfigPacketAction cpa) return cpa.timestamp();
        if (action instanceof PlayerPositionAction ppa) return ppa.timestamp();
        if (action instanceof PlayerSwingAction psa) return psa.timestamp();
        // Unknown action types take the last processed time, so they never hold the loop back.
        return currentTimestamp;
    }

    /**
     * Processes a single action.
     * GamePacketAction: decoded and dispatched to ClientPacketListener.
     * PlayerPositionAction: recorded by position tracker.
     * PlayerSwingAction: triggers arm swing animation.
     */
    private void processAction(Action action) {
        if (action instanceof GamePacketAction gpa) {
            decodeAndDispatch(gpa.packetData());
        } else if (action instanceof ConfigPacketAction) {
            // Skipped
        } else if (action instanceof PlayerPositionAction ppa) {
            // Record camera position for smooth interpolation
            if (positionTracker != null) {
                positionTracker.recordPosition(-1, ppa.timestamp(),
                    new EntityPositionTracker.Location(
                        ppa.x(), ppa.y(), ppa.z(), ppa.yaw(), ppa.pitch(), ppa.yBodyRot()));
            }
        } else if (action instanceof PlayerSwingAction) {
            // Trigger the player arm swing animation
            class_310 mc = class_310.method_1551();
            if (mc.field_1724 != null) {
                mc.field_1724.method_6104(class_1268.field_5808); // MAIN_HAND
            }
        }
    }

    /**
     * Decode raw packet data into a Minecraft Packet and dispatch
     * it through the replay connection's ClientPacketListener.
     *
     * The packet data starts with a string header, followed by an int length
     * and the packet bytes, which are decoded with ProtocolInfo.comp_2236().
     */
    private void decodeAndDispatch(byte[] data) {
        // Packets are dropped until both the protocol info and the connection are set.
        if (protocolInfo == null || replayConnection == null) return;

        // Wrap raw bytes into a ByteBuf
        ByteBuf buf = Unpooled.wrappedBuffer(data);

        try {
            // The header and the 4-byte length are read through this wrapper, and readSlice below
            // relies on buf having advanced past them.
            class_2540 friendlyBuf = new class_2540(buf);
            friendlyBuf.method_19772();  // Skip string header

            // Length-prefixed packet bytes
            int packetLen = friendlyBuf.readInt();
            // The slice shares data's memory and advances buf. A negative or too-large length
            // throws and is logged below, and bytes after the packet are ignored.
            ByteBuf packetBuf = buf.readSlice(packetLen);

            // Decode using the PLAY protocol codec
            class_9139 codec = protocolInfo.comp_2236();
            class_2596<?> packet = (class_2596<?>) codec.decode(packetBuf);

            // Filter out packets that shouldn't render
            if (PacketFilter.shouldSuppress(packet)) {
                // Suppressed packets still pass through finally, so buf is released on every path.
                return;
            }

            // Dispatch through the replay connection's listener
            @SuppressWarnings("unchecked")
            class_2547 listener = replayConnection.method_10744();
            // With no listener the decoded packet is discarded without logging.
            if (listener != null) {
                try {
                    ((class_2596<class_2547>) packet).method_11054(listener);
                } catch (Exception e) {
                    ObteVanClient.LOGGER.debug("Packet dispatch error for {}: {}",
                            packet.getClass().getSimpleName(), e.getMessage());
                }
            }
        } catch (Exception e) {
            // Decode and dispatch failures are logged at debug level only; the packet is skipped
            // and playback continues.
            ObteVanClient.LOGGER.debug("Failed to decode replay packet: {}", e.getMessage());
        } finally {
            // Released once on every path, matching the single reference wrappedBuffer creates.
            buf.release();
        }
    }
}
