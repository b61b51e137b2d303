// Stand-in for the IDE platform's AnAction.
package com.intellij.openapi.actionSystem;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;
import java.util.function.Supplier;

public abstract class AnAction {
  public static final AnAction[] EMPTY_ARRAY = new AnAction[0];
  private final Presentation myTemplatePresentation = new Presentation();

  public AnAction() { }

  public AnAction(@Nullable Icon icon) { myTemplatePresentation.setIcon(icon); }

  public AnAction(@Nullable String text) { myTemplatePresentation.setText(text); }

  public AnAction(@NotNull Supplier<String> text) { myTemplatePresentation.setText(text); }

  public AnAction(@Nullable String text, @Nullable String description, @Nullable Icon icon) {
    myTemplatePresentation.setText(text);
    myTemplatePresentation.setDescription(description);
    myTemplatePresentation.setIcon(icon);
  }

  public AnAction(@NotNull Supplier<String> text, @NotNull Supplier<String> description, @Nullable Icon icon) {
    myTemplatePresentation.setText(text);
    myTemplatePresentation.setDescription(description);
    myTemplatePresentation.setIcon(icon);
  }

  public AnAction(@NotNull Supplier<String> text, @Nullable Icon icon) {
    myTemplatePresentation.setText(text);
    myTemplatePresentation.setIcon(icon);
  }

  public final @NotNull Presentation getTemplatePresentation() { return myTemplatePresentation; }

  public final @Nullable String getTemplateText() { return myTemplatePresentation.getText(); }

  public void update(@NotNull AnActionEvent e) { }

  public abstract void actionPerformed(@NotNull AnActionEvent e);

  public @NotNull ActionUpdateThread getActionUpdateThread() { return ActionUpdateThread.EDT; }

  public boolean isDumbAware() { return this instanceof com.intellij.openapi.project.DumbAware; }

  @Override
  public String toString() { return String.valueOf(myTemplatePresentation.getText()); }

  private ShortcutSet myShortcutSet = CustomShortcutSet.EMPTY;

  public final @NotNull ShortcutSet getShortcutSet() { return myShortcutSet; }

  public final void setShortcutSet(@NotNull ShortcutSet shortcutSet) { myShortcutSet = shortcutSet; }

  /** Takes over the shortcuts of the other action. */
  public final void copyShortcutFrom(@NotNull AnAction sourceAction) { setShortcutSet(sourceAction.getShortcutSet()); }

  /** Whether a toolbar shows the action's text next to its icon. */
  public boolean displayTextInToolbar() { return false; }

  /** Gives the action these shortcuts while focus is in the component. */
  public final void registerCustomShortcutSet(@NotNull ShortcutSet shortcutSet, @Nullable javax.swing.JComponent component) {
    setShortcutSet(shortcutSet);
    // Keeps one action per component, so registering another replaces it, unlike the platform,
    // which keeps a list of actions on the component.
    if (component != null) component.putClientProperty(AnAction.class, this);
  }

  /** Takes back the shortcuts the action registered on the component. */
  public final void unregisterCustomShortcutSet(@Nullable javax.swing.JComponent component) {
    if (component != null && component.getClientProperty(AnAction.class) == this) component.putClientProperty(AnAction.class, null);
  }
}
