/*
 * Feeds lists of entries to a three-slot class_2945. It checks both the resulting slot values and
 * how many drop warnings reach System.err.
 */
package dev.departed.cache;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;

import net.minecraft.class_2940;
import net.minecraft.class_2941;
import net.minecraft.class_2945;
import net.minecraft.class_2945.class_2946;
import net.minecraft.class_2945.class_7834;

import org.junit.jupiter.api.Test;

/** Entity-data entries that do not fit the entity's slots are dropped and logged. */
class EntityDataGuardTest {
    static final class_2941<Integer> INT = new class_2941<>() {};
    static final class_2941<String> STR = new class_2941<>() {};
    static final class_2940<Integer> A = new class_2940<>(0, INT), C = new class_2940<>(2, INT);
    static final class_2940<String> B = new class_2940<>(1, STR);
    /**
     * An instance field, so under JUnit's default per-method lifecycle each test starts from 0,
     * "b", 0.
     */
    final class_2945 tracker = new class_2945(new class_2946<>(A, 0), new class_2946<>(B, "b"), new class_2946<>(C, 0));

    /** Applies {@code entries}; returns how many entries were logged as dropped. */
    int apply(class_7834<?>... entries) {
        // System.err is captured only for the one call, and the finally block restores it even if
        // method_12779 throws.
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setErr(new PrintStream(log, true));
        try {
            tracker.method_12779(List.of(entries));
        } finally {
            System.setErr(err);
        }
        // Splitting with limit -1 keeps trailing empty pieces, so n warnings always give n + 1
        // pieces, even when a warning ends the log.
        return log.toString().split("WARN DepartedCache - Dropped entity-data entry", -1).length - 1;
    }

    @Test
    void unfitEntriesDroppedOthersApplied() {
        // Id 3 has no slot, and id 1 is a String slot given an Integer, so those two entries are
        // dropped while ids 0 and 2 still apply.
        assertEquals(2, apply(new class_7834<>(0, INT, 5), new class_7834<>(3, INT, 9),
                new class_7834<>(1, INT, 7), new class_7834<>(2, INT, 6)));
        assertEquals(List.of(5, "b", 6), List.of(tracker.method_12789(A), tracker.method_12789(B), tracker.method_12789(C)));
    }

    @Test
    void negativeIdDroppedAllValidPassUnchanged() {
        // A negative id counts as one drop, while a list of entries that all fit logs nothing and
        // applies as given.
        assertEquals(1, apply(new class_7834<>(-1, INT, 1), new class_7834<>(2, INT, 4)));
        assertEquals(4, tracker.method_12789(C));
        assertEquals(0, apply(new class_7834<>(0, INT, 8), new class_7834<>(1, STR, "x")));
        assertEquals(List.of(8, "x"), List.of(tracker.method_12789(A), tracker.method_12789(B)));
    }
}
