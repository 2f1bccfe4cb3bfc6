// Stand-in for Minecraft's Items (class_1802): the items the mod names, taken from the item registry.
package net.minecraft;

public final class class_1802 {
    public static final class_1792 field_8162 = get("air");
    public static final class_1792 field_8077 = get("barrier");
    public static final class_1792 field_8448 = get("name_tag");
    public static final class_1792 field_8575 = get("player_head");
    public static final class_1792 field_8581 = get("lime_stained_glass_pane");
    public static final class_1792 field_8634 = get("ender_pearl");
    public static final class_1792 field_8871 = get("gray_stained_glass_pane");
    public static final class_1792 field_8879 = get("red_stained_glass_pane");
    public static final class_1792 field_8892 = get("painting");

    private static class_1792 get(String id) { return class_7923.field_41178.method_17966(class_2960.method_60654(id)).orElseThrow(); }
}
