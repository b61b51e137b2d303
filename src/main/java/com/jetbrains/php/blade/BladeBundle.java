/*
 * Looks up localized Blade messages in the "messages.BladeBundle" resource bundle through one
 * shared instance: message resolves the text at once, while messagePointer returns a supplier.
 */
package com.jetbrains.php.blade;

import com.intellij.DynamicBundle;

import java.util.function.Supplier;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.PropertyKey;

public final class BladeBundle extends DynamicBundle {
    @NonNls
    private static final String BUNDLE = "messages.BladeBundle";
    private static final BladeBundle INSTANCE = new BladeBundle();

    private BladeBundle() {
        super(BUNDLE);
    }

    @NotNull
    public static @Nls String message(@PropertyKey(resourceBundle = BUNDLE) @NotNull String key, Object @NotNull ... params) {
        return INSTANCE.getMessage(key, params);
    }

    /**
     * The key and params are captured now, and the text is looked up only when the supplier's
     * get() runs, so each call can reflect the bundle's current state.
     */
    public static @NotNull Supplier<@Nls String> messagePointer(@PropertyKey(resourceBundle = BUNDLE) @NotNull String key,
                                                                Object @NotNull ... params) {
        return INSTANCE.getLazyMessage(key, params);
    }

}
