// Stand-in for the game's Advancement (class_161): here only its optional display info.
package net.minecraft;

import java.util.Optional;

public record class_161(Optional<class_185> comp_1913) {
}
