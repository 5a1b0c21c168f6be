package com.obtevan.client.events;

import com.obtevan.client.ObteVanClient;
import com.obtevan.client.recording.Recorder;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;

/**
 * Orchestrates all event detectors and triggers event recording.
 * Each tick, detectors check for event conditions and log them via the Recorder.
 * Runs only when recording is active.
 */
@Environment(EnvType.CLIENT)
public class EventStreamLogger {

    private final Recorder recorder;
    /**
     * Detectors tick in registration order. Each class is registered exactly once.
     */
    private final List<EventDetector> detectors = new ArrayList<>();

    public EventStreamLogger(Recorder recorder) {
        this.recorder = recorder;

        // Register all detectors
        detectors.add(new CombatDetector(this));
        detectors.add(new BuildDetector(this));
        detectors.add(new ExplorationDetector(this));
        detectors.add(new AchievementDetector(this));
        detectors.add(new PlayerStateDetector(this));
    }

    /**
     * Called every client tick. Runs all detectors if recording is active.
     */
    public void onTick(class_310 client) {
        // Only tick polling is gated here. The onAdvancement, onBlockPlaced and similar callbacks
        // do not pass through this check.
        if (!recorder.isRecording() || client.field_1724 == null) return;

        for (EventDetector detector : detectors) {
            detector.tick(client);
        }
    }

    /**
     * Log an event through the Recorder.
     */
    public void logEvent(GameEvent event) {
        // The event is serialised to a JSON string on the calling thread before being handed to
        // the recorder.
        recorder.writeEventAsync(event.toJson());
        ObteVanClient.LOGGER.debug("Event: {} at t={}", event.type(), event.timestamp());
    }

    /**
     * Get the Recorder reference.
     */
    public Recorder getRecorder() {
        return recorder;
    }

    /**
     * Get all registered detectors for external triggers.
     */
    public List<EventDetector> getDetectors() {
        // Returns the live list, not a copy. Callers reach individual detectors through it for
        // their event callbacks.
        return detectors;
    }

    /**
     * Reset all detectors.
     */
    public void reset() {
        // Clears remembered state such as the last biome and last health, so the next recording
        // does not compare against the previous one.
        for (EventDetector detector : detectors) {
            detector.reset();
        }
    }

    /**
     * Interface for event detectors to implement.
     */
    @Environment(EnvType.CLIENT)
    public interface EventDetector {
        /** Called every client tick for polling-based detection. */
        void tick(class_310 client);

        /** Reset detector state. */
        void reset();
    }
}
