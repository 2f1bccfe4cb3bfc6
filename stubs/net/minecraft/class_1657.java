// Stand-in for Minecraft's PlayerEntity (class_1657); the stand-in player holds what the mod calls.
package net.minecraft;

public abstract class class_1657 extends class_1309 {}
