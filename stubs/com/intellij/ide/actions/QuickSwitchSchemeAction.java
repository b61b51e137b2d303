// Stand-in for com.intellij.ide.actions.QuickSwitchSchemeAction: offers a popup of the actions the subclass fills in.
package com.intellij.ide.actions;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.popup.JBPopupFactory;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class QuickSwitchSchemeAction extends AnAction implements DumbAware {
  /** The icon of the entries that are not the current scheme: blank, as wide as the current one's marker. */
  protected static final javax.swing.Icon ourNotCurrentAction = new javax.swing.ImageIcon(new java.awt.image.BufferedImage(16, 16, java.awt.image.BufferedImage.TYPE_INT_ARGB));
  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
    Project project = e.getProject();
    DefaultActionGroup group = new DefaultActionGroup();
    fillActions(project, group, e.getDataContext());
    showPopup(e, group);
  }

  protected abstract void fillActions(@Nullable Project project, @NotNull DefaultActionGroup group, @NotNull DataContext dataContext);

  protected void showPopup(@NotNull AnActionEvent e, @NotNull DefaultActionGroup group) {
    JBPopupFactory.getInstance()
      .createActionGroupPopup(getPopupTitle(e), group, e.getDataContext(), getAidMethod(), true)
      .showInBestPositionFor(e.getDataContext());
  }

  protected @NotNull JBPopupFactory.ActionSelectionAid getAidMethod() { return JBPopupFactory.ActionSelectionAid.NUMBERING; }

  protected @Nullable String getPopupTitle(@NotNull AnActionEvent e) { return e.getPresentation().getText(); }
}
