package net.minecraft;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Stand-in for Minecraft's OptionListWidget: rows of up to two widgets. */
public class class_353 {
    public final List<List<class_339>> rows = new ArrayList<>();

    /** addWidgetEntry(first, second): second may be null. */
    public void method_20407(class_339 first, class_339 second) {
        rows.add(second == null ? List.of(first) : Arrays.asList(first, second));
    }
}
