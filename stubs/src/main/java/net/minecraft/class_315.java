// Stand-in for the game's Options (class_315, GameOptions).
package net.minecraft;

public class class_315 {
    public boolean field_1842;
    public int renderDistance = 12;
    private class_5498 cameraType = class_5498.field_26664;

    public class_5498 method_31044() {
        return cameraType;
    }

    public void method_31043(class_5498 type) {
        cameraType = type;
    }

    /**
     * Ignores the server render-distance cap the game applies here.
     */
    public int method_38521() {
        return renderDistance;
    }
}
