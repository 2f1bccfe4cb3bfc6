// Stand-in for Minecraft's PositionFlag (class_2709); the mod passes an empty set of them.
package net.minecraft;

public enum class_2709 {}
