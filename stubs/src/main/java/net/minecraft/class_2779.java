// Stand-in for the game's ClientboundUpdateAdvancementsPacket (class_2779): advancements made visible to the player, and
// the progress of the player's advancements.
package net.minecraft;

import java.util.List;
import java.util.Map;

public class class_2779 implements class_2596<class_2602> {
    private final boolean reset;
    private final List<class_8779> added;
    private final Map<class_2960, class_167> progress;

    /**
     * Carries no set of removed advancement ids, which the game's packet holds beside these three.
     */
    public class_2779(boolean reset, List<class_8779> added, Map<class_2960, class_167> progress) {
        this.reset = reset;
        this.added = List.copyOf(added);
        this.progress = Map.copyOf(progress);
    }

    public boolean method_11924() {
        return reset;
    }

    public List<class_8779> method_11928() {
        return added;
    }

    public Map<class_2960, class_167> method_11927() {
        return progress;
    }

    @Override
    public void method_11054(class_2602 listener) {
        listener.handleUpdateAdvancementsPacket(this);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_2779 p && p.reset == reset && p.added.equals(added) && p.progress.equals(progress);
    }

    @Override
    public int hashCode() {
        return 31 * (31 * Boolean.hashCode(reset) + added.hashCode()) + progress.hashCode();
    }
}
