// Stand-in for Minecraft's Style (class_2583): formatting, click and hover events of a text.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public record class_2583(List<class_124> formattings, class_2558 clickEvent, class_2568 hoverEvent) {
    public static final class_2583 field_24360 = new class_2583(List.of(), null, null);

    public class_2583 method_10958(class_2558 clickEvent) { return new class_2583(formattings, clickEvent, hoverEvent); }

    public class_2583 method_10949(class_2568 hoverEvent) { return new class_2583(formattings, clickEvent, hoverEvent); }

    /** What formatted() adds to a text's style. */
    public class_2583 withFormatting(class_124... added) {
        List<class_124> all = new ArrayList<>(formattings);
        all.addAll(List.of(added));
        // Formattings only pile up here, duplicates and several colours included, unlike
        // Minecraft's Style.
        return new class_2583(List.copyOf(all), clickEvent, hoverEvent);
    }
}
