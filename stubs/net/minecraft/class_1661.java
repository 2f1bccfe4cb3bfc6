// Stand-in for Minecraft's PlayerInventory (class_1661): handed to every screen a player opens. The
// stand-in's screens show only their own slots, so it holds nothing.
package net.minecraft;

public class class_1661 {}
