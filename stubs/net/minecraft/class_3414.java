// Stand-in for Minecraft's SoundEvent (class_3414); the stand-in plays no sound.
package net.minecraft;

public final class class_3414 {}
