package com.obtevan.client.recording;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.obtevan.ObteVanConstants;
import com.obtevan.client.format.BrmChunkReader;
import com.obtevan.client.format.BrmFile;
import com.obtevan.client.recording.action.GamePacketAction;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RecorderChunkRotationTest {

    private static final int CHUNK = ObteVanConstants.CHUNK_DURATION_MS;

    /**
     * Recorder reads wall time only through its public getTimestamp, which the tick task on the
     * writer thread calls (and calls again when it starts a new chunk). This one reports a time the
     * test sets and logs each writer-thread read, so the test can wait for it before moving time on.
     */
    private static final class ClockRecorder extends Recorder {
        volatile int now;
        final BlockingQueue<Integer> writerReads = new LinkedBlockingQueue<>();

        ClockRecorder(Path dir) {
            super(dir);
        }

        @Override
        public int getTimestamp() {
            int t = isRecording() ? now : 0;
            if (Thread.currentThread().getName().equals("ObteVan-Recorder")) writerReads.add(t);
            return t;
        }

        void packet(int t) {
            writeActionAsync(new GamePacketAction(t, new byte[] {1}));
        }

        /** Ticks at time t and waits for the writer's reads: 1, or 2 when the tick rotates. */
        void tick(int t, int reads) throws InterruptedException {
            now = t;
            onTick();
            for (int i = 0; i < reads; i++) writerReads.poll(5, TimeUnit.SECONDS);
        }
    }

    @Test
    void rotatesWhenAChunkHasRunItsDurationKeepingEveryActionOnceInOrder(@TempDir Path dir) throws Exception {
        ClockRecorder r = new ClockRecorder(dir);
        r.start();
        r.packet(1);
        r.tick(CHUNK - 1, 1);           // just short of the duration
        r.packet(CHUNK - 1);
        r.tick(CHUNK, 2);               // the duration: this tick closes c0
        r.packet(CHUNK);
        r.tick(2 * CHUNK - 1, 1);       // measured from c1's start, not from the recording's
        r.packet(2 * CHUNK - 1);
        r.tick(2 * CHUNK, 2);
        r.packet(2 * CHUNK);
        r.stop();

        Path brm = r.getCurrentFile();
        assertEquals(List.of("c0.brm", "c1.brm", "c2.brm"), BrmFile.listChunks(brm));
        List<List<String>> chunks = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            chunks.add(new BrmChunkReader(BrmFile.readChunk(brm, i)).readAllActions().stream()
                    .map(a -> a instanceof GamePacketAction p ? "p" + p.timestamp() : "tick").toList());
        }
        assertEquals(List.of(
                List.of("p1", "tick", "p" + (CHUNK - 1), "tick"),
                List.of("p" + CHUNK, "tick", "p" + (2 * CHUNK - 1), "tick"),
                List.of("p" + 2 * CHUNK)), chunks);
    }
}
