// Stand-in for the game's ModelPart (class_630): a model part's rotation and pivot.
package net.minecraft;

public final class class_630 {
    public float field_3654;
    public float field_3675;
    public float field_3674;
    public float field_3657;
    public float field_3655;

    public void method_17138(class_630 other) {
        field_3654 = other.field_3654;
        field_3675 = other.field_3675;
        field_3674 = other.field_3674;
        field_3657 = other.field_3657;
        field_3655 = other.field_3655;
    }
}
