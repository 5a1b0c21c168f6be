// Stand-in for the game's clientbound MerchantOffers (class_3943): a villager's trades; only listed by the replay packet filter.
package net.minecraft;

public class class_3943 implements class_2596<class_2602> {
    @Override
    public void method_11054(class_2602 listener) {
    }
}
