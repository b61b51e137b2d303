// Stand-in for the IDE platform's PostfixTemplateEditor: the settings panel that edits a user-made postfix template.
package com.intellij.codeInsight.template.postfix.templates.editable;

import com.intellij.codeInsight.template.postfix.templates.PostfixTemplate;

import org.jetbrains.annotations.NotNull;

import javax.swing.JComponent;

public interface PostfixTemplateEditor {
  @NotNull PostfixTemplate createTemplate(@NotNull String templateId, @NotNull String templateName);

  @NotNull JComponent getComponent();
}
