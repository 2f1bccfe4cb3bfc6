// Stand-in for Minecraft's LivingEntity (class_1309), the type the damage event hands on.
package net.minecraft;

public abstract class class_1309 extends class_1297 {}
