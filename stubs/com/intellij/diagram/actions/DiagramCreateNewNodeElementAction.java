// Stand-in for the diagram plug-in's DiagramCreateNewNodeElementAction: creates a member in the selected node's element.
package com.intellij.diagram.actions;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.command.WriteCommandAction;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class DiagramCreateNewNodeElementAction<T, D> extends AnAction {
  private final Class<T> myElementClass;

  protected DiagramCreateNewNodeElementAction(@NotNull Class<T> elementClass, @NotNull String name) {
    super(name);
    myElementClass = elementClass;
  }

  /** Asks what to create; null cancels. */
  public abstract @Nullable D prepare(@NotNull T element, @NotNull DataContext context);

  /** Creates it; runs in a write command. */
  public abstract void execute(@NotNull T element, @NotNull D data, @NotNull DataContext context);

  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
    Object selected = e.getData(CommonDataKeys.PSI_ELEMENT);
    if (!myElementClass.isInstance(selected)) return;
    T element = myElementClass.cast(selected);
    D data = prepare(element, e.getDataContext());
    if (data != null) WriteCommandAction.runWriteCommandAction(e.getProject(), () -> execute(element, data, e.getDataContext()));
  }
}
