/*
 * Greedily keeps the highest-scoring candidates whose peaks are at least minGapMs apart, returning
 * them in descending score order without altering the input list.
 */
package com.obtevan.client.highlight;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Non-maximum suppression: selects highlights with minimum temporal spacing.
 */
@Environment(EnvType.CLIENT)
public class NonMaxSuppression {

    public static List<Highlight> suppress(List<Highlight> candidates, int minGapMs) {
        List<Highlight> sorted = new ArrayList<>(candidates);
        sorted.sort(Comparator.comparingDouble(Highlight::score).reversed());

        List<Highlight> selected = new ArrayList<>();
        for (Highlight candidate : sorted) {
            // The test is strict, so peaks exactly minGapMs apart both survive; equal scores keep
            // input order because the list sort is stable.
            boolean overlaps = selected.stream()
                .anyMatch(s -> Math.abs(candidate.peakTime() - s.peakTime()) < minGapMs);
            if (!overlaps) {
                selected.add(candidate);
            }
        }
        return selected;
    }
}
