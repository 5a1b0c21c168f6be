// Stand-in for the game's PlayerInfo (class_640): a player-list entry with its profile and skin.
package net.minecraft;

import com.mojang.authlib.GameProfile;

public class class_640 {
    private final GameProfile profile;
    private final class_8685 skin;

    public class_640(GameProfile profile, boolean enforcesSecureChat) {
        this.profile = profile;
        this.skin = new class_8685(class_2960.method_60655("minecraft", "textures/entity/player/wide/steve.png"));
    }

    public GameProfile method_2966() {
        return profile;
    }

    public class_8685 method_52810() {
        return skin;
    }
}
