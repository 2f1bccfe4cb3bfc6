// Stand-in for Minecraft's DefaultedRegistry (class_7922): a registry filled at start-up.
package net.minecraft;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

public class class_7922<T> implements class_2378<T> {
    private final Map<class_2960, T> byId = new LinkedHashMap<>();
    private final Map<T, class_2960> ids  = new HashMap<>();

    void register(String path, T value) {
        class_2960 id = class_2960.method_60654(path);
        byId.put(id, value);
        ids.put(value, id);
    }

    @Override public Optional<T> method_17966(class_2960 id) { return Optional.ofNullable(byId.get(id)); }
    /**
     * An unregistered value gives null here, where Minecraft's defaulted registry returns its
     * default id.
     */
    @Override public class_2960 method_10221(T value)        { return ids.get(value); }
    @Override public Iterator<T> iterator()                   { return byId.values().iterator(); }
}
