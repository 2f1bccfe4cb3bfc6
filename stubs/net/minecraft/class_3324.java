// Stand-in for Minecraft's PlayerManager (class_3324): the online players and the operators.
package net.minecraft;

import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class class_3324 {
    private final List<class_3222> players   = new CopyOnWriteArrayList<>();
    private final Set<UUID>        operators = ConcurrentHashMap.newKeySet();

    public class_3222 method_14566(String name) {
        return players.stream().filter(p -> p.method_5477().getString().equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    public class_3222 method_14602(UUID uuid) {
        return players.stream().filter(p -> p.method_5667().equals(uuid)).findFirst().orElse(null);
    }

    public List<class_3222> method_14571() { return players; }

    public boolean method_14569(class_11560 player) { return operators.contains(player.comp_4422()); }

    /**
     * Operators are kept in memory as bare UUIDs, while Minecraft also stores a permission level
     * and writes ops.json.
     */
    public void addToOperators(class_11560 player) { operators.add(player.comp_4422()); }
}
