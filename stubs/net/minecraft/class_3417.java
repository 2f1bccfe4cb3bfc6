// Stand-in for Minecraft's SoundEvents (class_3417): the sounds the mod plays.
package net.minecraft;

public final class class_3417 {
    public static final class_3414 field_14627 = new class_3414(); // ENTITY_EXPERIENCE_ORB_PICKUP
    public static final class_3414 field_14709 = new class_3414(); // ENTITY_PLAYER_LEVELUP
    public static final class_3414 field_15008 = new class_3414(); // ENTITY_VILLAGER_NO
    public static final class_6880.class_6883<class_3414> field_14622 = new class_6880.class_6883<>(new class_3414()); // BLOCK_NOTE_BLOCK_PLING
    public static final class_6880.class_6883<class_3414> field_15015 = new class_6880.class_6883<>(new class_3414()); // UI_BUTTON_CLICK
}
