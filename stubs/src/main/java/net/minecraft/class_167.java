// Stand-in for the game's AdvancementProgress (class_167): here only whether the advancement is done.
package net.minecraft;

public record class_167(boolean done) {
    public boolean method_740() {
        return done;
    }
}
