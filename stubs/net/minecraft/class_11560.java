// Stand-in for Minecraft's PlayerConfigEntry (class_11560): the player's UUID that the operator check reads.
package net.minecraft;

import java.util.UUID;

public record class_11560(UUID comp_4422) {}
