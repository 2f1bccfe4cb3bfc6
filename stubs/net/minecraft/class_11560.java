// Stand-in for Minecraft's PlayerConfigEntry (class_11560): a player's UUID and name.
package net.minecraft;

import java.util.UUID;

public record class_11560(UUID comp_4422, String comp_4423) {}
