package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for Minecraft's ToastManager: keeps the toasts shown. */
public class class_374 {
    public final List<class_370> toasts = new ArrayList<>();

    public void add(class_370 toast) { toasts.add(toast); }
}
