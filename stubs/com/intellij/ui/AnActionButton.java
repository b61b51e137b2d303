// Stand-in for the IDE platform's AnActionButton: an action shown as a button next to a component.
package com.intellij.ui;

import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.ui.awt.RelativePoint;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;
import javax.swing.JComponent;
import java.awt.Point;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

public abstract class AnActionButton extends AnAction {
  private boolean myEnabled = true;
  private boolean myVisible = true;
  private JComponent myContextComponent;
  private final List<AnActionButtonUpdater> myUpdaters = new ArrayList<>();

  public AnActionButton() {
  }

  public AnActionButton(@Nullable String text) {
    super(text);
  }

  public AnActionButton(@Nullable String text, @Nullable Icon icon) {
    super(text, null, icon);
  }

  public AnActionButton(@Nullable String text, @Nullable String description, @Nullable Icon icon) {
    super(text, description, icon);
  }

  public AnActionButton(@NotNull Supplier<String> text, @Nullable Icon icon) {
    super(text, icon);
  }

  public boolean isEnabled() {
    return myEnabled;
  }

  public void setEnabled(boolean enabled) {
    myEnabled = enabled;
  }

  public boolean isVisible() {
    return myVisible;
  }

  public void setVisible(boolean visible) {
    myVisible = visible;
  }

  public void addCustomUpdater(@NotNull AnActionButtonUpdater updater) {
    myUpdaters.add(updater);
  }

  @Override
  public void update(@NotNull AnActionEvent e) {
    boolean enabled = myEnabled;
    for (AnActionButtonUpdater updater : myUpdaters) {
      enabled &= updater.isEnabled(e);
    }
    e.getPresentation().setEnabled(enabled);
    e.getPresentation().setVisible(myVisible);
    if (enabled) updateButton(e);
  }

  public void updateButton(@NotNull AnActionEvent e) {
    JComponent component = getContextComponent();
    e.getPresentation().setEnabled(component == null || component.isEnabled());
  }

  public boolean isEnabledFor(@NotNull AnActionEvent e) {
    update(e);
    return e.getPresentation().isEnabled();
  }

  public @Nullable JComponent getContextComponent() {
    return myContextComponent;
  }

  public void setContextComponent(@Nullable JComponent contextComponent) {
    myContextComponent = contextComponent;
  }

  public @Nullable RelativePoint getPreferredPopupPoint() {
    JComponent component = getContextComponent();
    return component == null ? null : new RelativePoint(component, new Point(0, component.getHeight()));
  }

  /**
   * Only actionPerformed reaches the wrapped action here; the platform's wrapper also passes
   * update to it.
   */
  public static @NotNull AnActionButton fromAction(@NotNull AnAction action) {
    return new AnActionButton(action.getTemplatePresentation().getText(), action.getTemplatePresentation().getIcon()) {
      @Override
      public void actionPerformed(@NotNull AnActionEvent e) {
        action.actionPerformed(e);
      }
    };
  }
}
