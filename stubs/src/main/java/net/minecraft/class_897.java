// Stand-in for the game's EntityRenderer (class_897): here the light level an entity is drawn with.
package net.minecraft;

public abstract class class_897<T extends class_1297> {
    public int getPackedLightCoords(T entity, float partialTicks) {
        class_1937 level = entity.method_37908();
        class_2338 pos = class_2338.method_49638(entity.method_31166(partialTicks));
        return class_765.method_23687(level.method_8314(class_1944.field_9282, pos), level.method_8314(class_1944.field_9284, pos));
    }
}
