// Stand-in for the game's LivingEntity (class_1309): health, body/head rotation, hands, swing and walk animation.
package net.minecraft;

public abstract class class_1309 extends class_1297 {
    public float health = 20f;
    public float maxHealth = 20f;
    public float field_6283, field_6220;
    public float field_6241, field_6259;
    public float field_6229, field_6251;
    public boolean field_6252;
    public int field_6279;
    public class_1268 field_6266 = class_1268.field_5808;
    public final class_8080 field_42108 = new class_8080();
    public class_1309 lastHurtMob;
    public int lastHurtMobTimestamp;
    public class_1799 mainHandItem = class_1799.EMPTY;
    public class_1799 offHandItem = class_1799.EMPTY;
    public class_1306 mainArm = class_1306.RIGHT;

    protected class_1309(class_1299<?> type, class_1937 level) {
        super(type, level);
    }

    public float method_6032() {
        return health;
    }

    public float method_6063() {
        return maxHealth;
    }

    public class_1309 method_6052() {
        return lastHurtMob;
    }

    public int method_6083() {
        return lastHurtMobTimestamp;
    }

    public class_1799 method_6047() {
        return method_5998(class_1268.field_5808);
    }

    public class_1799 method_5998(class_1268 hand) {
        return hand == class_1268.field_5808 ? mainHandItem : offHandItem;
    }

    public class_1306 method_6068() {
        return mainArm;
    }

    public void method_5636(float bodyYaw) {
        field_6283 = bodyYaw;
    }

    public void method_6104(class_1268 hand) {
        swing(hand);
    }

    // Starts the arm swing of the given hand.
    public void swing(class_1268 hand) {
        // Restarts on every call, while the game restarts a swing only once idle or halfway done.
        field_6266 = hand;
        field_6279 = 0;
        field_6252 = true;
    }

    /**
     * Empty here; the game's die handles drops and death messages.
     */
    public void die(class_1282 source) {
    }
}
