// Stand-in for the game's User (class_320, Session).
package net.minecraft;

import java.util.UUID;

public class class_320 {
    private final String name;
    private final UUID profileId;

    public class_320(String name, UUID profileId) {
        this.name = name;
        this.profileId = profileId;
    }

    public UUID method_44717() {
        return profileId;
    }

    public String method_1676() {
        return name;
    }
}
