// Stand-in for Minecraft's Formatting (class_124): the colours and styles the mod names.
package net.minecraft;

public enum class_124 {
    field_1054, // YELLOW
    field_1060, // GREEN
    field_1061, // RED
    field_1065, // GOLD
    field_1068, // WHITE
    field_1073, // UNDERLINE
    field_1075, // AQUA
    field_1080  // GRAY
}
