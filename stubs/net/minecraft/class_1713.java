// Stand-in for Minecraft's SlotActionType (class_1713): the console's clicks are plain left clicks.
package net.minecraft;

public enum class_1713 {
    field_7790 // PICKUP
}
