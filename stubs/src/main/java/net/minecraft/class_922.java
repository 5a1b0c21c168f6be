// Stand-in for the game's LivingEntityRenderer (class_922): renders a living entity through its model.
package net.minecraft;

public abstract class class_922<T extends class_1309, M extends class_583<T>> extends class_897<T> {
    private static final int NO_OVERLAY = 10 << 16;
    protected M field_4737;

    protected class_922(M model) {
        this.field_4737 = model;
    }

    public void render(T entity, float yaw, float partialTick, class_4587 poseStack, class_4597 bufferSource, int light) {
        if (field_4737 != null) field_4737.renderToBuffer(poseStack, null, light, NO_OVERLAY, -1);
    }
}
