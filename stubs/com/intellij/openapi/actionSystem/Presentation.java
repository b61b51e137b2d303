// Stand-in for the IDE platform's Presentation of an action.
package com.intellij.openapi.actionSystem;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;
import java.util.function.Supplier;

public final class Presentation {
  private Supplier<String> myText = () -> null;
  private Supplier<String> myDescription = () -> null;
  private Icon myIcon;
  private boolean myEnabled = true;
  private boolean myVisible = true;

  public Presentation() { }

  public Presentation(@Nullable String text) { setText(text); }

  public @Nullable String getText() { return myText.get(); }

  public void setText(@Nullable String text) { myText = () -> text; }

  public void setText(@NotNull Supplier<String> text) { myText = text; }

  public @Nullable String getDescription() { return myDescription.get(); }

  public void setDescription(@Nullable String description) { myDescription = () -> description; }

  public void setDescription(@NotNull Supplier<String> description) { myDescription = description; }

  public @Nullable Icon getIcon() { return myIcon; }

  public void setIcon(@Nullable Icon icon) { myIcon = icon; }

  public boolean isEnabled() { return myEnabled; }

  public void setEnabled(boolean enabled) { myEnabled = enabled; }

  public boolean isVisible() { return myVisible; }

  public void setVisible(boolean visible) { myVisible = visible; }

  public boolean isEnabledAndVisible() { return myEnabled && myVisible; }

  public void setEnabledAndVisible(boolean enabled) {
    myEnabled = enabled;
    myVisible = enabled;
  }

  /**
   * The copy leaves out client properties, such as the toggled state, and the hide-if-empty flag,
   * all of which the platform's clone carries over.
   */
  public @NotNull Presentation clone() {
    Presentation copy = new Presentation();
    copy.copyFrom(this);
    return copy;
  }

  public void copyFrom(@NotNull Presentation other) {
    myText = other.myText;
    myDescription = other.myDescription;
    myIcon = other.myIcon;
    myEnabled = other.myEnabled;
    myVisible = other.myVisible;
  }

  /** A text supplier that gives no text. */
  public static final java.util.function.Supplier<String> NULL_STRING = () -> null;

  private boolean myHideGroupIfEmpty;

  public void setHideGroupIfEmpty(boolean hide) { myHideGroupIfEmpty = hide; }

  public boolean isHideGroupIfEmpty() { return myHideGroupIfEmpty; }

  private final java.util.Map<String, Object> myClientProperties = new java.util.concurrent.ConcurrentHashMap<>();

  public @Nullable Object getClientProperty(@NotNull String key) { return myClientProperties.get(key); }

  public void putClientProperty(@NotNull String key, @Nullable Object value) {
    if (value == null) myClientProperties.remove(key);
    else myClientProperties.put(key, value);
  }
}
