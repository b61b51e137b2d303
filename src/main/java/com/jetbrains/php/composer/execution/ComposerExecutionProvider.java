/*
 * Extension point through which plugins add kinds of Composer execution. Each provider rebuilds
 * its executions from saved XML, where loadExecution may return null, and recognizes executions it
 * owns. It also supplies a settings form in which reset loads an execution, isModified compares
 * the input against it, validate checks the input, and apply and getExecution yield the edited
 * result.
 */
package com.jetbrains.php.composer.execution;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.ValidationInfo;

import java.util.List;

import javax.swing.JComponent;

import org.jdom.Element;
import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ComposerExecutionProvider {
  ExtensionPointName<ComposerExecutionProvider> EP_NAME = ExtensionPointName.create("com.jetbrains.php.composer.execProvider");

  @Nullable
  ComposerExecution loadExecution(@NotNull Element element);

  boolean isMyExecution(@NotNull ComposerExecution execution);

  static List<ComposerExecutionProvider> getProviders() {
    // Returns every provider currently registered under the extension point.
    return EP_NAME.getExtensionList();
  }

  @Nls
  @NotNull
  String getPresentableName();

  @NotNull
  Form createForm(@NotNull Project project, @NotNull Disposable parent);

  interface Form {
    @NotNull
    JComponent getComponent();

    boolean isModified(@NotNull ComposerExecution execution);

    boolean reset(@NotNull ComposerExecution execution);

    void apply();

    @NotNull
    ComposerExecution getExecution();

    @Nullable
    ValidationInfo validate();
  }
}
