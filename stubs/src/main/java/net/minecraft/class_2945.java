package net.minecraft;

import java.util.List;

/** Stand-in for Minecraft's DataTracker: an entity's tracked values, one slot per id. */
public class class_2945 {
    private final class_2946<?>[] field_13331;

    public class_2945(class_2946<?>... slots) {
        this.field_13331 = slots;
    }

    /** get */
    @SuppressWarnings("unchecked")
    public <T> T method_12789(class_2940<T> data) { return (T) field_13331[data.comp_2327()].value; }

    /** writeUpdatedEntries: applies received entries to their slots by id; an entry that does not fit throws. */
    public void method_12779(List<class_7834<?>> entries) {
        for (class_7834<?> entry : entries) field_13331[entry.comp_1115()].set(entry);
    }

    /** Entry: one slot and its current value. */
    public static class class_2946<T> {
        private final class_2940<T> data;
        private T value;

        public class_2946(class_2940<T> data, T value) {
            this.data = data;
            this.value = value;
        }

        /** getData */
        public class_2940<T> method_12797() { return data; }

        @SuppressWarnings("unchecked")
        private void set(class_7834<?> entry) {
            if (entry.comp_1116() != data.comp_2328()) {
                throw new IllegalStateException("Entity data " + entry.comp_1115() + " has serializer " + entry.comp_1116() + ", its slot " + data.comp_2328());
            }
            value = (T) entry.comp_1117();
        }
    }

    /** SerializedEntry: a received value for slot comp_1115 with serializer comp_1116. */
    public record class_7834<T>(int comp_1115, class_2941<T> comp_1116, T comp_1117) {}
}
