// Stand-in for the game's LevelRenderer (class_761, WorldRenderer): the sections of the loaded chunks, compiled when the level is drawn.
package net.minecraft;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class class_761 {
    private final class_310 minecraft;
    private final Set<class_2818> compiled = new HashSet<>();

    public class_761(class_310 minecraft) {
        this.minecraft = minecraft;
    }

    private Collection<class_2818> loaded() {
        return minecraft.field_1687 == null ? List.of() : minecraft.field_1687.method_2935().chunks.values();
    }

    // Drawing the level compiles the sections of the chunks loaded now.
    public void compileSections() {
        compiled.clear();
        compiled.addAll(loaded());
    }

    public boolean method_3281() {
        return compiled.containsAll(loaded());
    }

    public int method_3246() {
        return minecraft.field_1687 == null ? 0 : (int) loaded().stream().filter(compiled::contains).count() * minecraft.field_1687.method_32890();
    }
}
