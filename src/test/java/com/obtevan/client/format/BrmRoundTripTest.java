/*
 * Checks the .brm format end to end. A fixed list of actions is recorded through Recorder. Its one
 * chunk is compared byte for byte with BrmChunkWriter's output and read back with BrmChunkReader,
 * the event lands in events.ndjson, and playback interpolates the recorded positions. Chunk
 * entries must list in numeric order. Post-session highlights, cameras and metadata are written
 * into the zip without altering the chunk or events.
 */
package com.obtevan.client.format;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.obtevan.client.events.EventType;
import com.obtevan.client.events.GameEvent;
import com.obtevan.client.playback.EntityPositionTracker;
import com.obtevan.client.playback.SequentialReplaySender;
import com.obtevan.client.recording.Recorder;
import com.obtevan.client.recording.action.Action;
import com.obtevan.client.recording.action.ActionRegistry;
import com.obtevan.client.recording.action.GameEventAction;
import com.obtevan.client.recording.action.GamePacketAction;
import com.obtevan.client.recording.action.NextTickAction;
import com.obtevan.client.recording.action.PlayerPositionAction;
import com.obtevan.client.recording.action.PlayerSwingAction;
import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.IntStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BrmRoundTripTest {

    private static final String EVENT = GameEvent.create(40, EventType.PLAYER_DEATH, 1, 64, 2, null).toJson();
    private static final List<Action> ACTIONS = List.of(
            new GamePacketAction(5, new byte[] {7, 0, -1, 42}),
            new PlayerPositionAction(10, 1.5, 64, -2.25, 90f, 10f, 80f),
            new NextTickAction(),
            new PlayerSwingAction(300000),
            new GameEventAction(EVENT),
            new PlayerPositionAction(60, 11.5, 66, -2.25, 100f, 0f, 80f));

    /** Records ACTIONS through the Recorder, which stores them as chunk c0.brm of a .brm zip. */
    private static Path record(Path dir) throws Exception {
        Recorder recorder = new Recorder(dir);
        recorder.start();
        for (Action a : ACTIONS) {
            // Ticks and events go through their own Recorder calls, yet the chunk check below
            // expects them in the chunk in list order, just as writeAction writes them.
            if (a instanceof NextTickAction) recorder.onTick();
            else if (a instanceof GameEventAction e) recorder.writeEventAsync(e.eventJson());
            else recorder.writeActionAsync(a);
        }
        // The file is read only after stop returns.
        recorder.stop();
        return recorder.getCurrentFile();
    }

    @Test
    void recordedChunkReadsBackAsWritten(@TempDir Path dir) throws Exception {
        Path brm = record(dir);

        assertEquals(List.of("c0.brm"), BrmFile.listChunks(brm));
        byte[] chunk = BrmFile.readChunk(brm, 0);
        // The Recorder's chunk is byte for byte what BrmChunkWriter writes.
        ByteArrayOutputStream expected = new ByteArrayOutputStream();
        // The writer is closed by try-with-resources before toByteArray, so anything it writes on
        // close is in the expected bytes.
        try (BrmChunkWriter writer = new BrmChunkWriter(expected, new ActionRegistry())) {
            writer.writeEmptySnapshot();
            for (Action a : ACTIONS) writer.writeAction(a);
        }
        assertArrayEquals(expected.toByteArray(), chunk);

        BrmChunkReader reader = new BrmChunkReader(chunk);
        // The empty snapshot written first reads back as null.
        assertNull(reader.getSnapshotData());
        List<Action> read = reader.readAllActions();
        assertEquals(ACTIONS.size(), read.size());
        // The packet's bytes are checked with assertArrayEquals; the other actions are compared by
        // equals as a list.
        GamePacketAction packet = (GamePacketAction) read.get(0);
        assertEquals(5, packet.timestamp());
        assertArrayEquals(((GamePacketAction) ACTIONS.get(0)).packetData(), packet.packetData());
        assertEquals(ACTIONS.subList(1, ACTIONS.size()), read.subList(1, read.size()));
        assertEquals(EVENT + "\n", BrmFile.readEvents(brm));

        // Playback preloads every recorded position under the camera id -1.
        EntityPositionTracker tracker = new EntityPositionTracker();
        new SequentialReplaySender(brm).preloadAllPositions(tracker);
        // Positions are at t 10 (x 1.5, yaw 90) and t 60 (x 11.5, yaw 100). t 35 is halfway, so x
        // is 6.5 and yaw is 95.
        EntityPositionTracker.Location mid = tracker.getEntityPosition(-1, 35);
        assertEquals(6.5, mid.x(), 1e-9);
        assertEquals(95f, mid.yaw(), 1e-5);
    }

    @Test
    void chunksAreListedInNumberOrder(@TempDir Path dir) throws Exception {
        Path brm = dir.resolve("long.brm");
        try (ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(brm))) {
            // Entries are added from c11 down to c0 and left empty; only the names matter.
            for (int i = 11; i >= 0; i--) zip.putNextEntry(new ZipEntry("c" + i + ".brm"));
            zip.putNextEntry(new ZipEntry("events.ndjson"));
        }

        // The expected order is numeric, not zip order or text order (where c10 would precede c2),
        // and events.ndjson is not counted as a chunk.
        assertEquals(IntStream.rangeClosed(0, 11).mapToObj(i -> "c" + i + ".brm").toList(), BrmFile.listChunks(brm));
    }

    @Test
    void postSessionDataIsAddedAndReplacedWithoutTouchingTheRecording(@TempDir Path dir) throws Exception {
        Path brm = record(dir);
        byte[] chunk = BrmFile.readChunk(brm, 0);
        // A fresh recording has no highlights section yet.
        assertNull(BrmFile.readHighlights(brm));

        BrmMetadata meta = new BrmMetadata();
        meta.modVersion = "0.1.24";
        meta.duration = 1234;
        meta.highlightCount = 1;
        BrmFile.writePostSessionData(brm, "[{\"id\":\"h1\"}]", "{\"version\":1,\"cameras\":[]}", meta);

        assertEquals("[{\"id\":\"h1\"}]", BrmFile.readHighlights(brm));
        assertEquals("{\"version\":1,\"cameras\":[]}", BrmFile.readCameras(brm));
        BrmMetadata back = BrmFile.readMetadata(brm);
        // The test never sets formatVersion, yet it reads back as 1.
        assertEquals(1, back.formatVersion);
        assertEquals("0.1.24", back.modVersion);
        assertEquals(1234, back.duration);
        assertEquals(1, back.highlightCount);
        assertArrayEquals(chunk, BrmFile.readChunk(brm, 0));
        assertEquals(EVENT + "\n", BrmFile.readEvents(brm));

        // A second analysis replaces the sections; a null one is left out.
        BrmFile.writePostSessionData(brm, "[]", null, meta);
        assertEquals("[]", BrmFile.readHighlights(brm));
        assertNull(BrmFile.readCameras(brm));
        assertArrayEquals(chunk, BrmFile.readChunk(brm, 0));
        // Only the .brm remains in the directory: the rewrite leaves no other file beside it.
        assertEquals(List.of(brm), Files.list(dir).toList());
    }
}
