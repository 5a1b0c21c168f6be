// Stand-in for the game's PoseStack (class_4587).
package net.minecraft;

public class class_4587 {
}
