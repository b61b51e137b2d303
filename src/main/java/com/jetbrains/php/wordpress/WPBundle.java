/*
 * Resolves localized plugin strings from the messages.WordPressBundle resource bundle through one
 * shared instance, either at once or as a deferred supplier. It also holds the notification group
 * id that notifications posted by this plugin use.
 */
package com.jetbrains.php.wordpress;

import com.intellij.DynamicBundle;

import java.util.function.Supplier;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.PropertyKey;

public final class WPBundle extends DynamicBundle {
    @NonNls
    public static final String NOTIFICATION_ID = "WordPress";
    @NonNls
    private static final String BUNDLE = "messages.WordPressBundle";
    /**
     * Created once when the class loads; both static helpers delegate to it, so callers never
     * create the bundle themselves.
     */
    private static final WPBundle INSTANCE = new WPBundle();

    private WPBundle() {
        super(BUNDLE);
    }

    public static @NotNull @Nls String message(@NotNull @PropertyKey(resourceBundle = BUNDLE)String key, Object @NotNull ... params) {
        return INSTANCE.getMessage(key, params);
    }

    @NotNull
    public static Supplier<@Nls String> messagePointer(@NotNull @PropertyKey(resourceBundle = BUNDLE) String key,
                                                       Object @NotNull ... params) {
        return INSTANCE.getLazyMessage(key, params);
    }
}
