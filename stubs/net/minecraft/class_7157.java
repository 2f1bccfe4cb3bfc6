// Stand-in for Minecraft's CommandRegistryAccess (class_7157), handed to the command callback.
package net.minecraft;

public interface class_7157 {}
