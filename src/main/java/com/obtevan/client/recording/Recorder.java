/*
 * Writes a session to a zip file. Game-thread callers enqueue small tasks on a bounded queue, and
 * one daemon writer thread runs them against RecordingContext, encoding actions into an in-memory
 * chunk buffer. On a tick task, once CHUNK_DURATION_MS of recording time has passed since the
 * chunk began, the chunk becomes a zip entry named c<index>.brm and a new one opens. stop lets the
 * writer drain, stores the last chunk, then adds events.ndjson. Timestamps are milliseconds since
 * start minus time the server spent paused.
 */
package com.obtevan.client.recording;

import com.obtevan.ObteVanConstants;
import com.obtevan.client.ObteVanClient;
import com.obtevan.client.recording.action.Action;
import com.obtevan.client.recording.action.ActionRegistry;
import com.obtevan.client.recording.action.ConfigPacketAction;
import com.obtevan.client.recording.action.GameEventAction;
import com.obtevan.client.recording.action.GamePacketAction;
import com.obtevan.client.recording.action.NextTickAction;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2539;
import net.minecraft.class_2540;
import net.minecraft.class_2596;
import net.minecraft.class_9127;
import net.minecraft.class_9139;

@Environment(EnvType.CLIENT)
public class Recorder {
    /**
     * Producers use offer, so when the queue is full a task is dropped instead of blocking the
     * game thread.
     */
    private final ArrayBlockingQueue<Consumer<RecordingContext>> taskQueue =
            new ArrayBlockingQueue<>(ObteVanConstants.WRITER_QUEUE_CAPACITY);
    private Thread writerThread;
    /**
     * Volatile because the writer thread reads it in its loop condition while the game thread
     * changes it.
     */
    private volatile boolean recording = false;

    private long recordingStartTime;
    private long pausedDuration = 0;
    private boolean serverWasPaused = false;
    /**
     * Time of the latest handleServerPause call, the start point for the next paused interval.
     */
    private long lastPacketTime;

    private final Path outputDir;
    private Path currentFile;
    private ZipOutputStream zipOut;

    private int currentChunkIndex = 0;
    private DataOutputStream currentChunkStream;
    private ByteArrayOutputStream currentChunkBuffer;
    private long chunkStartTime;

    private final ActionRegistry actionRegistry;
    private final ChunkDeduplicator chunkDeduplicator;
    /**
     * Filled on the writer thread and written out only by stop.
     */
    private final StringBuilder eventsNdjson = new StringBuilder();

    public Recorder(Path outputDir) {
        this.outputDir = outputDir;
        this.actionRegistry = new ActionRegistry();
        this.chunkDeduplicator = new ChunkDeduplicator();
    }

    public void start() throws IOException {
        Files.createDirectories(outputDir);

        currentFile = outputDir.resolve("recording_" + System.currentTimeMillis() + ".brm");
        zipOut = new ZipOutputStream(new BufferedOutputStream(Files.newOutputStream(currentFile)));

        recording = true;
        // Set before startNewChunk so the first chunk's start timestamp comes out near zero.
        recordingStartTime = System.currentTimeMillis();
        lastPacketTime = recordingStartTime;

        chunkStartTime = 0;
        currentChunkIndex = 0;
        // The first chunk is opened before the writer starts, so early tasks always find a stream.
        startNewChunk();

        writerThread = new Thread(this::writerLoop, "ObteVan-Recorder");
        // Daemon so an unstopped recording does not keep the JVM alive.
        writerThread.setDaemon(true);
        writerThread.start();

        ObteVanClient.LOGGER.info("Recording started: {}", currentFile.getFileName());
    }

    public void stop() {
        if (!recording) {
            return;
        }

        recording = false;
        // The empty task wakes a waiting poll at once; the loop then keeps draining, since its
        // condition also checks isEmpty.
        taskQueue.offer(ctx -> {});

        if (writerThread != null) {
            try {
                // Waits at most five seconds before finalizing.
                writerThread.join(5000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }

        try {
            // The last chunk goes in first, then the event log; close writes the zip directory.
            flushCurrentChunk();

            zipOut.putNextEntry(new ZipEntry("events.ndjson"));
            zipOut.write(eventsNdjson.toString().getBytes());
            zipOut.closeEntry();

            zipOut.close();

            ObteVanClient.LOGGER.info("Recording saved: {}", currentFile.getFileName());
        } catch (IOException e) {
            ObteVanClient.LOGGER.error("Failed to finalize recording", e);
        }
    }

    public boolean isRecording() {
        return recording;
    }

    public Path getCurrentFile() {
        return currentFile;
    }

    public int getTimestamp() {
        if (!recording) {
            return 0;
        }
        // Example: started at 1000, now 6000, paused 2000 in total, so the result is 3000. The
        // difference is cast to int.
        return (int) (System.currentTimeMillis() - recordingStartTime - pausedDuration);
    }

    public long getDurationMs() {
        if (!recording) {
            return 0;
        }
        return System.currentTimeMillis() - recordingStartTime - pausedDuration;
    }

    public void writePacketAsync(class_2596<?> packet, class_2539 protocol) {
        if (!recording) {
            return;
        }

        try {
            // Encoding runs on the calling thread; any failure is logged and that packet is left
            // out.
            byte[] encoded = encodePacket(packet, protocol);
            int timestamp = getTimestamp();

            Action action;
            // One protocol value maps to ConfigPacketAction; every other value maps to
            // GamePacketAction.
            if (protocol == class_2539.field_45671) {
                action = new ConfigPacketAction(timestamp, encoded);
            } else {
                action = new GamePacketAction(timestamp, encoded);
            }

            taskQueue.offer(ctx -> ctx.writeAction(action));
        } catch (Exception e) {
            ObteVanClient.LOGGER.warn("Failed to encode packet: {}", e.getMessage());
        }
    }

    public void writeActionAsync(Action action) {
        if (!recording) {
            return;
        }

        taskQueue.offer(ctx -> ctx.writeAction(action));
    }

    public void writeEventAsync(String eventJson) {
        if (!recording) {
            return;
        }

        taskQueue.offer(ctx -> {
            // Each event is stored twice: as an action in the chunk stream and as a line of
            // events.ndjson.
            ctx.writeAction(new GameEventAction(eventJson));
            ctx.appendEvent(eventJson);
        });
    }

    public void onTick() {
        if (!recording) {
            return;
        }

        taskQueue.offer(ctx -> {
            ctx.writeAction(new NextTickAction());

            // Runs on the writer thread after NextTickAction is written, so that tick marker stays
            // in the old chunk.
            int currentElapsed = getTimestamp() - (int) chunkStartTime;

            if (currentElapsed >= ObteVanConstants.CHUNK_DURATION_MS) {
                ctx.rotateChunk();
            }
        });
    }

    public void handleServerPause(boolean isPaused) {
        if (isPaused && !serverWasPaused) {
            serverWasPaused = true;
        } else if (!isPaused && serverWasPaused) {
            // Adds the time from the previous call to this resume; for example, a pause call at
            // 1000 and a resume at 4000 add 3000. Repeated calls with the same state change
            // nothing but lastPacketTime.
            pausedDuration += System.currentTimeMillis() - lastPacketTime;
            serverWasPaused = false;
        }
        lastPacketTime = System.currentTimeMillis();
    }

    private void writerLoop() {
        RecordingContext ctx = new RecordingContext();

        // After recording turns false, the loop keeps running until every queued task has run.
        while (recording || !taskQueue.isEmpty()) {
            try {
                // The timeout lets the loop recheck recording even when nothing arrives.
                Consumer<RecordingContext> task = taskQueue.poll(100, TimeUnit.MILLISECONDS);
                if (task != null) {
                    task.accept(ctx);
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                // An interrupt ends the loop and leaves any queued tasks unrun.
                break;
            }
        }
    }

    @Environment(EnvType.CLIENT)
    private class RecordingContext {
        void writeAction(Action action) {
            // Actions are skipped while no chunk is open, for example after flushCurrentChunk has
            // cleared the stream.
            if (currentChunkStream == null) {
                return;
            }

            try {
                actionRegistry.writeAction(action, currentChunkStream);
            } catch (IOException e) {
                ObteVanClient.LOGGER.warn("Failed to write action: {}", e.getMessage());
            }
        }

        void appendEvent(String eventJson) {
            eventsNdjson.append(eventJson).append('\n');
        }

        void rotateChunk() {
            try {
                flushCurrentChunk();
                // The index advances only after a successful flush, so a failed flush keeps the
                // old index and stream.
                currentChunkIndex++;
                startNewChunk();
            } catch (IOException e) {
                ObteVanClient.LOGGER.error("Failed to rotate chunk", e);
            }
        }
    }

    private void startNewChunk() {
        try {
            currentChunkBuffer = new ByteArrayOutputStream();
            currentChunkStream = new DataOutputStream(currentChunkBuffer);

            // Every chunk starts with the same four-byte marker and a format byte, then the
            // registry header and a varint zero.
            currentChunkStream.writeInt(0x42524D31);
            currentChunkStream.writeByte(0x01);

            actionRegistry.writeHeader(currentChunkStream);

            ActionRegistry.writeVarInt(currentChunkStream, 0);

            // onTick measures the chunk's age against this value.
            chunkStartTime = getTimestamp();
        } catch (IOException e) {
            ObteVanClient.LOGGER.error("Failed to start chunk", e);
        }
    }

    private void flushCurrentChunk() throws IOException {
        if (currentChunkStream == null) {
            return;
        }

        currentChunkStream.flush();

        // For example, index 3 gives the entry name c3.brm.
        String entryName = "c" + currentChunkIndex + ".brm";
        zipOut.putNextEntry(new ZipEntry(entryName));
        zipOut.write(currentChunkBuffer.toByteArray());
        zipOut.closeEntry();

        // Clearing both fields makes a second flush with no new chunk a no-op.
        currentChunkStream = null;
        currentChunkBuffer = null;
    }

    private byte[] encodePacket(class_2596<?> packet, class_2539 protocol) {
        // The IllegalStateException thrown here is caught and logged in writePacketAsync.
        class_9127<?> protocolInfo = RecordingManagerHolder.getCurrentProtocolInfo();
        if (protocolInfo == null) {
            throw new IllegalStateException("No ProtocolInfo available for packet encoding");
        }

        // Create ByteBuf for packet encoding
        ByteBuf buf = Unpooled.buffer();
        try {
            class_2540 friendlyBuf = new class_2540(buf);

            // Write the protocol state id
            friendlyBuf.method_10814(protocol.method_10785());

            // Get the packet codec and encode to get the serialized bytes
            class_9139 codec = protocolInfo.comp_2236();

            // Create a temporary buffer to hold the encoded packet
            ByteBuf packetBuf = Unpooled.buffer();
            try {
                // The result bytes are the protocol id, then the packet's encoded length, then its
                // bytes.
                codec.encode(packetBuf, packet);

                // Write packet data with its length prefix
                byte[] packetBytes = new byte[packetBuf.readableBytes()];
                packetBuf.readBytes(packetBytes);

                friendlyBuf.method_53002(packetBytes.length);
                friendlyBuf.method_52983(packetBytes);
            } finally {
                // Releasing in finally frees both buffers even when encoding throws.
                packetBuf.release();
            }

            // Extract the final byte array
            byte[] result = new byte[buf.readableBytes()];
            buf.readBytes(result);
            return result;
        } finally {
            buf.release();
        }
    }
}
