// Stand-in for the game's ClientCommonPacketListenerImpl (class_8673): listener state shared by the client phases.
package net.minecraft;

import java.util.Map;

public abstract class class_8673 {
    protected final class_7975 telemetryManager;
    protected final String serverBrand;
    protected final class_642 serverData;
    protected final Map<class_2960, byte[]> serverCookies;
    protected final boolean strictErrorHandling;
    protected final Map<String, String> customReportDetails;
    protected final class_9782 serverLinks;

    /**
     * The client and connection are not stored here, unlike the game's listener, which keeps both.
     */
    protected class_8673(class_310 minecraft, class_2535 connection, class_8675 cookie) {
        this.telemetryManager = cookie.telemetryManager();
        this.serverBrand = cookie.serverBrand();
        this.serverData = cookie.serverData();
        this.serverCookies = cookie.serverCookies();
        this.strictErrorHandling = cookie.strictErrorHandling();
        this.customReportDetails = cookie.customReportDetails();
        this.serverLinks = cookie.serverLinks();
    }

    public void onDisconnect(class_9812 details) {
    }
}
