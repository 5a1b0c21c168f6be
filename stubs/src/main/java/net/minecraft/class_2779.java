// Stand-in for the game's ClientboundUpdateAdvancementsPacket (class_2779): advancements earned by the player.
package net.minecraft;

import java.util.List;

public class class_2779 implements class_2596<class_2602> {
    private final boolean reset;
    private final List<class_8779> added;

    public class_2779(boolean reset, List<class_8779> added) {
        this.reset = reset;
        this.added = List.copyOf(added);
    }

    public boolean method_11924() {
        return reset;
    }

    public List<class_8779> method_11928() {
        return added;
    }

    @Override
    public void method_11054(class_2602 listener) {
        listener.handleUpdateAdvancementsPacket(this);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_2779 p && p.reset == reset && p.added.equals(added);
    }

    @Override
    public int hashCode() {
        return 31 * Boolean.hashCode(reset) + added.hashCode();
    }
}
