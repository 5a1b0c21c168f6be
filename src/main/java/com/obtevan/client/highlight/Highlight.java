package com.obtevan.client.highlight;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * A detected highlight: a scored time span of the session centred
 * around its peak moment.
 */
@Environment(EnvType.CLIENT)
public record Highlight(
    String id,
    double score,
    int peakTime,
    int startTime,
    int endTime,
    String category,
    String description,
    List<String> eventRefs,
    int subjectEntityId,
    double subjectX,
    double subjectY,
    double subjectZ
) {
    /**
     * Can be shorter than the category's lead plus follow padding, because the detector clamps
     * startTime at 0.
     */
    public int durationMs() {
        return endTime - startTime;
    }
}
