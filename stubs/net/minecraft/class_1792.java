// Stand-in for Minecraft's Item (class_1792); its identifier is what the item registry holds for it.
package net.minecraft;

public class class_1792 {}
