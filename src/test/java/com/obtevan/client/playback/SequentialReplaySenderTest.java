/*
 * Records two player-position actions 300 ms apart and plays the file back with
 * SequentialReplaySender. It checks that sync mode holds the real-time async loop before the
 * second action and that sendPacketsTill moves playback to the requested time. It also checks that
 * seeking past the last chunk finishes playback.
 */
package com.obtevan.client.playback;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obtevan.client.recording.Recorder;
import com.obtevan.client.recording.action.PlayerPositionAction;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SequentialReplaySenderTest {

    @Test
    void syncModeHoldsTheAsyncLoopAndASeekPastTheLastChunkReplaysNothing(@TempDir Path dir) throws Exception {
        Recorder recorder = new Recorder(dir);
        recorder.start();
        recorder.writeActionAsync(new PlayerPositionAction(0, 0, 64, 0, 0, 0, 0));
        recorder.writeActionAsync(new PlayerPositionAction(300, 3, 64, 0, 0, 0, 0));
        recorder.stop();
        SequentialReplaySender sender = new SequentialReplaySender(recorder.getCurrentFile());

        // Real-time playback, then the main thread takes over before the second action is due.
        sender.startAsync();
        sender.setSyncMode(true);
        // 600 ms is twice the gap to the second action, so real-time playback would already have
        // sent it.
        Thread.sleep(600);
        assertEquals(0, sender.getCurrentTimestamp());
        assertTrue(sender.sendPacketsTill(300, 10));
        assertEquals(300, sender.getCurrentTimestamp());
        sender.stop();

        sender.seekToChunk(5);
        assertTrue(sender.isFinished());
    }
}
