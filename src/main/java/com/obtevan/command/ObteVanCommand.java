/*
 * Registers the server's licensing command tree. "obtevan activate <code>" passes the code to the
 * shared LicenseManager, and "obtevan status" prints that manager's state. Both subcommands are
 * gated by a level-4 check on the command source. Both reach the manager through the ObteVan
 * singleton, so they act on the same license state that the networking handlers read.
 */
package com.obtevan.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.obtevan.ObteVan;
import com.obtevan.license.LicenseManager;
import com.obtevan.license.LicenseState;

import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2561;

public class ObteVanCommand {

    public static void register(CommandDispatcher<class_2168> dispatcher) {
        dispatcher.register(
            class_2170.method_9247("obtevan")
                .then(class_2170.method_9247("activate")
                    .requires(source -> source.method_9259(4))
                    .then(class_2170.method_9244("code", StringArgumentType.string())
                        .executes(ObteVanCommand::executeActivate)))
                .then(class_2170.method_9247("status")
                    .requires(source -> source.method_9259(4))
                    .executes(ObteVanCommand::executeStatus))
        );
    }

    private static int executeActivate(CommandContext<class_2168> context) {
        // StringArgumentType.string() accepts one unquoted word or a quoted string, so a code that
        // contains spaces must be quoted.
        String code = StringArgumentType.getString(context, "code");

        LicenseManager lm = ObteVan.getInstance().getLicenseManager();
        lm.activate(code);

        // The reply is fixed text sent after activate returns and does not report whether
        // activation succeeded; the command returns 1 either way.
        context.getSource().method_9226(
            () -> class_2561.method_43470("Activating ObteVan license..."),
            true
        );

        return 1;
    }

    private static int executeStatus(CommandContext<class_2168> context) {
        LicenseManager lm = ObteVan.getInstance().getLicenseManager();

        // Only TRIAL shows a number, and every other state, including EXPIRED, prints "unlimited";
        // for example, TRIAL with 3 left gives "Sessions remaining: 3".
        String sessionsStr = lm.getState() == LicenseState.TRIAL
            ? String.valueOf(lm.getTrialSessionsRemaining())
            : "unlimited";

        String status = String.format(
            "ObteVan License\n" +
            "  State: %s\n" +
            "  Server ID: %s\n" +
            "  Sessions remaining: %s\n" +
            "  Last validated: %s",
            lm.getState(),
            lm.getServerId(),
            sessionsStr,
            lm.getLastValidated() != null ? lm.getLastValidated().toString() : "never"
        );

        context.getSource().method_9226(
            () -> class_2561.method_43470(status),
            false
        );

        return 1;
    }
}
