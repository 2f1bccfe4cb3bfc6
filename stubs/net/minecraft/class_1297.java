// Stand-in for Minecraft's Entity (class_1297); the stand-in player holds what the mod calls.
package net.minecraft;

public abstract class class_1297 {}
