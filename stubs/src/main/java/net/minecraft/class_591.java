// Stand-in for the game's PlayerModel (class_591): a humanoid model with sleeve, trouser and jacket layers.
package net.minecraft;

public class class_591<T extends class_1309> extends class_572<T> {
    public final class_630 field_3484 = new class_630();
    public final class_630 field_3486 = new class_630();
    public final class_630 field_3482 = new class_630();
    public final class_630 field_3479 = new class_630();
    public final class_630 field_3483 = new class_630();
}
