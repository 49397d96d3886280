package dev.departed.cache;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_310;
import net.minecraft.class_315;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_338;
import net.minecraft.class_5251;
import net.minecraft.class_746;

/**
 * Reads the plugin's chat tab bar message and draws it as a clickable bar above the chat
 * input. Each tab keeps the color the plugin gave its label; locked tabs show a hint when
 * clicked instead of switching channel.
 */
public final class ChatTabs {
    /** Insertion tag marking the plugin's tab bar message. */
    private static final String MARK = "dch:bar";
    /**
     * Only segments whose trimmed text equals one of these exactly become tabs. Matching is
     * case-sensitive and any other text is skipped.
     */
    private static final String[] LABELS = {"ALL", "PARTY", "GUILD", "WHISPER", "STORY"};
    private static final int VIEWED = 0xffffff;
    private static final int AVAILABLE = 0x7a7a7a;
    /**
     * A tab is locked exactly when the plugin colors its label with this RGB. Any other color,
     * even a close one, counts as unlocked.
     */
    private static final int LOCKED = 0x464646;
    /**
     * Bar height in pixels. Drawing, hover and click hit-testing all use the same band from top()
     * to top() + HEIGHT.
     */
    private static final int HEIGHT = 12;

    /** talk = the label was preceded by a ">" marker in the plugin's message. */
    private record Tab(String label, int color, boolean talk) {
        boolean locked() {
            // The color is masked to 24 bits on parse, so this compares RGB only, with no alpha.
            return color == LOCKED;
        }
    }

    /**
     * The list is replaced as a whole by an immutable copy and never edited in place. An empty
     * list hides the bar.
     */
    private static List<Tab> tabs = List.of();

    private ChatTabs() {
    }

    /** Returns true for tab bar messages (they are consumed); updates the tabs when any labels were found. */
    public static boolean intercept(class_2561 message) {
        // Only the root style's insertion tag is checked. A message without one, or with a
        // different one, is not consumed.
        if (!MARK.equals(message.method_10866().method_10955())) {
            return false;
        }
        List<Tab> parsed = new ArrayList<>();
        boolean[] talkNext = {false};
        // Returning empty keeps the visit going through every styled segment. Duplicate labels
        // give duplicate tabs, in message order.
        message.method_27658((style, text) -> {
            String t = text.trim();
            if (t.equals(">")) {
                // The flag carries over any non-label segments and applies to the next recognised
                // label only.
                talkNext[0] = true;
            } else {
                for (String label : LABELS) {
                    if (t.equals(label)) {
                        class_5251 textColor = style.method_10973();
                        /* an uncolored label counts as available */
                        parsed.add(new Tab(label,
                                textColor == null ? AVAILABLE : textColor.method_27716() & 0xffffff, talkNext[0]));
                        talkNext[0] = false;
                    }
                }
            }
            return Optional.empty();
        }, class_2583.field_24360);
        // A marked message with no recognised labels is still consumed but keeps the previous
        // tabs.
        if (!parsed.isEmpty()) {
            tabs = List.copyOf(parsed);
        }
        return true;
    }

    public static void clear() {
        tabs = List.of();
    }

    /* The bar is hidden while typing a command. */
    private static boolean visible(String input) {
        // This also guards cell() against dividing by zero tabs.
        return !tabs.isEmpty() && !input.startsWith("/");
    }

    private static int top(int screenHeight) {
        // The scale is read from the options on every call, so a settings change applies on the
        // next frame.
        double scale = class_310.method_1551().field_1690.method_42554().method_41753();
        /* 40 px up from the screen bottom, floored to the scale */
        return (int) Math.round(
                Math.floor((screenHeight - 40) / scale) * scale);
    }

    private static int right() {
        /* chat width plus 12 scaled pixels */
        class_315 options = class_310.method_1551().field_1690;
        double scale = options.method_42554().method_41753();
        int width = class_338.method_1806(options.method_42556().method_41753());
        // Example: width 320 at scale 1 gives 332. At scale 0.5 it gives (640 + 12) * 0.5 = 326.
        return (int) Math.round((Math.ceil(width / scale) + 12) * scale);
    }

    /** horizontal bounds of tab i; the bar is split evenly between the tabs */
    private static int[] cell(int i) {
        int width = right();
        // Integer division keeps the cells contiguous, so each x in [0, right) falls in exactly
        // one cell. Example: right 332 with 5 tabs gives edges 0, 66, 132, 199, 265, 332.
        return new int[]{width * i / tabs.size(), width * (i + 1) / tabs.size()};
    }

    public static void render(class_332 graphics, int screenHeight, String input,
                              int mouseX, int mouseY) {
        if (!visible(input)) {
            return;
        }
        class_327 font = class_310.method_1551().field_1772;
        int y = top(screenHeight);
        int background = class_310.method_1551().field_1690.method_19344(Integer.MIN_VALUE);
        graphics.method_25294(0, y, right(), y + HEIGHT, background);
        for (int i = 0; i < tabs.size(); i++) {
            Tab tab = tabs.get(i);
            int[] bounds = cell(i);
            // Locked tabs never highlight, matching click(), which does not switch channel for
            // them.
            boolean hover = !tab.locked()
                    && mouseX >= bounds[0] && mouseX < bounds[1]
                    && mouseY >= y && mouseY < y + HEIGHT;
            if (hover) {
                graphics.method_25294(bounds[0], y, bounds[1], y + HEIGHT, 0x30ffffff);
            }
            int labelWidth = font.method_1727(tab.label);
            // Centres the label within its cell. An odd remainder rounds toward the left.
            int lx = (bounds[0] + bounds[1] - labelWidth) / 2;
            /* hovered tabs draw white; the others keep the plugin's color */
            int color = hover ? 0xffffffff : 0xff000000 | tab.color;
            if (tab.talk) {
                /* a ">" just left of the label */
                graphics.method_51433(font, ">",
                        lx - font.method_1727(">") - 1, y + 2, color, false);
            }
            graphics.method_51433(font, tab.label, lx, y + 2, color, false);
        }
    }

    /** Clicking an unlocked tab sends its channel prefix as a chat message;
        a locked tab shows a hint in the action bar instead. */
    public static boolean click(int screenHeight, String input, double mouseX, double mouseY) {
        if (!visible(input)) {
            return false;
        }
        int y = top(screenHeight);
        // Outside the bar's vertical band the click is left to the screen.
        if (mouseY < y || mouseY >= y + HEIGHT) {
            return false;
        }
        for (int i = 0; i < tabs.size(); i++) {
            int[] bounds = cell(i);
            if (mouseX < bounds[0] || mouseX >= bounds[1]) {
                continue;
            }
            Tab tab = tabs.get(i);
            class_746 player = class_310.method_1551().field_1724;
            // This is logged before the player check, so clicks with no player are logged too.
            DepartedCache.LOGGER.info("[Departed] Chat tab clicked: {}", tab.label);
            if (player == null) {
                // The click still counts as consumed when there is no player.
                return true;
            }
            if (tab.locked()) {
                /* locked: tell the player what is missing instead of switching channel */
                String why = switch (tab.label) {
                    case "PARTY" -> "Join a party to use party chat.";
                    case "GUILD" -> "Join a guild to use guild chat.";
                    default -> "Nobody to whisper yet - /msg someone first.";
                };
                // true sends the text to the action bar, not the chat log.
                player.method_7353(class_2561.method_43470(why), true);
            } else {
                /* each channel has its own prefix; ALL sends "!" */
                String prefix = switch (tab.label) {
                    case "PARTY" -> "@";
                    case "GUILD" -> "#";
                    case "WHISPER" -> "$";
                    case "STORY" -> "%";
                    default -> "!";
                };
                // The prefix is sent on its own as a chat message. The input text is not included.
                player.field_3944.method_45729(prefix);
            }
            return true;
        }
        return false;
    }
}
