/*
 * Registers ObteVanCommand on a dispatcher. A source at permission level 3 can neither run nor be
 * offered the obtevan subcommands, while level 4 is offered "activate" and "status".
 */
package com.obtevan.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.List;
import net.minecraft.class_2168;
import org.junit.jupiter.api.Test;

class ObteVanCommandTest {

    @Test
    void playersBelowPermissionFourHaveNoLicenseCommands() {
        CommandDispatcher<class_2168> dispatcher = new CommandDispatcher<>();
        ObteVanCommand.register(dispatcher);
        class_2168 player = new class_2168(3);
        assertThrows(CommandSyntaxException.class, () -> dispatcher.execute("obtevan status", player));
        assertThrows(CommandSyntaxException.class, () -> dispatcher.execute("obtevan activate CODE", player));
        // Suggestions for the word after "obtevan " list only the subcommands the source may use.
        assertEquals(List.of(), dispatcher.getCompletionSuggestions("obtevan ", player).join().getList());
        assertEquals(List.of("activate", "status"),
                dispatcher.getCompletionSuggestions("obtevan ", new class_2168(4)).join().getList());
    }
}
