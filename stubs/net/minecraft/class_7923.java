// Stand-in for Minecraft's Registries (class_7923): the item registry, holding the items the mod names
// and enough plain block items for two pages of BlockPickerGui.
package net.minecraft;

public final class class_7923 {
    public static final class_7922<class_1792> field_41178 = new class_7922<>();

    private static final String BLOCK_ITEMS = "stone granite polished_granite diorite polished_diorite andesite"
            + " polished_andesite deepslate cobblestone grass_block dirt coarse_dirt podzol oak_planks spruce_planks"
            + " birch_planks jungle_planks acacia_planks dark_oak_planks sand red_sand gravel coal_ore iron_ore"
            + " gold_ore diamond_ore oak_log spruce_log birch_log jungle_log glass lapis_block sandstone white_wool"
            + " orange_wool gold_block iron_block bricks bookshelf mossy_cobblestone obsidian diamond_block"
            + " crafting_table furnace ice snow_block clay pumpkin netherrack soul_sand glowstone"
            + " gray_stained_glass_pane lime_stained_glass_pane red_stained_glass_pane barrier player_head";

    static {
        field_41178.register("air", new class_1792());
        // Only the listed items exist, so any other item id looks up empty, unlike Minecraft's
        // full item registry.
        for (String id : BLOCK_ITEMS.split(" ")) field_41178.register(id, new class_1747());
        for (String id : "name_tag ender_pearl painting".split(" ")) field_41178.register(id, new class_1792());
    }
}
