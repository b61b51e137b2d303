// Stand-in for the diagram plug-in's DiagramAddElementAction: adds the selected element to the open diagram.
package com.intellij.diagram.actions;

import com.intellij.diagram.DiagramBuilder;
import com.intellij.diagram.DiagramDataModel;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;

public class DiagramAddElementAction extends AnAction {
  public static final AnAction DEFAULT_ADD_HANDLER = new DiagramAddElementAction();

  @Override
  @SuppressWarnings("unchecked")
  public void actionPerformed(@NotNull AnActionEvent e) {
    DiagramBuilder builder = e.getData(DiagramBuilder.DATA_KEY);
    PsiElement element = e.getData(CommonDataKeys.PSI_ELEMENT);
    if (builder == null || element == null) return;
    DiagramDataModel<Object> model = (DiagramDataModel<Object>)builder.getDataModel();
    if (!model.getProvider().getElementManager().isAcceptableAsNode(element)) return;
    model.addElement(element);
    model.refreshDataModel();
  }
}
