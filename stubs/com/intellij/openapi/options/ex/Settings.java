// Stand-in for the IDE platform's Settings: the open settings dialog, which finds and selects its pages (this host opens none).
package com.intellij.openapi.options.ex;

import com.intellij.openapi.actionSystem.DataKey;
import com.intellij.openapi.options.Configurable;
import com.intellij.openapi.util.ActionCallback;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;

public class Settings {
  /** The settings dialog of a data context; only a context inside an open settings dialog has one. */
  public static final DataKey<Settings> KEY = DataKey.create("SettingsEditor");

  private final List<Configurable> myConfigurables = new ArrayList<>();
  private Configurable mySelected;

  public Settings(@NotNull List<? extends Configurable> configurables) {
    myConfigurables.addAll(configurables);
  }

  /** The page of the class shown in the dialog, or null. */
  public <T extends Configurable> @Nullable T find(@NotNull Class<T> type) {
    for (Configurable configurable : myConfigurables) {
      if (type.isInstance(configurable)) return type.cast(configurable);
    }
    return null;
  }

  public @Nullable Configurable find(@NotNull String id) {
    for (Configurable configurable : myConfigurables) {
      // Matches the display name; the platform's Settings matches the page id.
      if (id.equals(configurable.getDisplayName())) return configurable;
    }
    return null;
  }

  /** Selects the page; done at once. */
  public @NotNull ActionCallback select(@Nullable Configurable configurable) {
    mySelected = configurable;
    return ActionCallback.DONE;
  }

  public @Nullable Configurable getSelected() { return mySelected; }
}
