/*
 * A class-and-method chooser in which the class field may be left empty, so the second field then
 * selects a global function instead of a method. A listener on the class field relabels the second
 * field on each edit. The second field's completion reads the class field at each request to
 * decide between methods and functions. The subclass shares the inherited myClassTextField,
 * myMethodTextField and myMethodLabelPanel, and it drops interfaces from class suggestions.
 */
package com.jetbrains.php.config;

import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.codeInsight.completion.impl.CamelHumpMatcher;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.editor.event.DocumentEvent;
import com.intellij.openapi.editor.event.DocumentListener;
import com.intellij.openapi.project.Project;
import com.intellij.util.textCompletion.TextFieldWithCompletion;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.PhpIndex;
import com.jetbrains.php.completion.PhpCompletionUtil;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.psi.elements.PhpClass;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;

public class ClassWithMethodOrFunctionChooserForm extends PhpClassWithMethodChooserForm {
  public ClassWithMethodOrFunctionChooserForm(Project project, Disposable dialogDisposable) {
    super(project, dialogDisposable);
  }

  /**
   * Both fields get the same width.
   */
  public void setPreferedFormWidth(int width) {
    setPreferedClassFieldWidth(width);
    setPreferedMethodFieldWidth(width);
  }

  @NotNull
  public JComponent getClassTextField() {
    return myClassTextField;
  }

  @Override
  @NotNull
  protected TextFieldWithCompletion createClassTextField(Project project, Disposable dialogDisposable) {
    TextFieldWithCompletion field = super.createClassTextField(project, dialogDisposable);
    // Fires on every edit: empty text shows the function label, any text shows the method label.
    field.addDocumentListener(new DocumentListener() {
      @Override
      public void documentChanged(@NotNull DocumentEvent event) {
        myMethodLabelPanel.setText(field.getText().isEmpty() ? PhpBundle.message("function.fqn") : PhpBundle.message("method.name"));
      }
    });
    field.setPlaceholder(PhpBundle.message("custom.format.functions.dialog.class.placeholder"));
    return field;
  }

  @Override
  @NotNull
  protected TextFieldWithCompletion createMethodTextField(Project project, Disposable dialogDisposable) {
    PhpIndex index = PhpIndex.getInstance(project);
    TextFieldWithCompletion field = new TextFieldWithCompletion(
      project,
      new PhpCompletionUtil.PhpFullyQualifiedNameTextFieldCompletionProvider() {
        @Override
        protected void addCompletionVariants(@NotNull String namespaceName, @NotNull String prefix, @NotNull CompletionResultSet result) {
          // The class field is read on each completion request, so clearing or filling it switches
          // the suggestions without recreating this field.
          String classFqn = myClassTextField.getText();
          if (!classFqn.isEmpty()) {
            suggestMethodsForSelectedClass(index, result);
          }
          else {
            suggestFunctions(result, project, namespaceName, prefix);
          }
        }
      },
      "",
      true,
      true,
      false
    );
    // The auto-popup after a namespace separator is tied to dialogDisposable, so it ends with the
    // dialog.
    PhpCompletionUtil.installAutoCompletionAfterNamespaceSeparator(field, dialogDisposable);
    // Sets the function label up front; the class field's listener changes it only on later edits.
    myMethodLabelPanel.setText(PhpBundle.message("function.fqn"));
    return field;
  }

  /**
   * Function names matching the prefix by camel humps are expanded to every function with that
   * name. They are kept only if they lie in the typed namespace, or in any namespace when none is
   * typed. Each becomes a lookup element bound to the method field. Sub-namespaces are added
   * afterwards so the user can keep drilling down.
   */
  private void suggestFunctions(@NotNull CompletionResultSet result, Project project, @NotNull String namespaceName, @NotNull String prefix) {
    // The FQN form is used only for the hasNamespace test; the raw name drives the emptiness check
    // and the sub-namespace lookup.
    String namespace = PhpLangUtil.toFQN(namespaceName);
    PhpIndex index = PhpIndex.getInstance(project);
    index.getAllFunctionNames(new CamelHumpMatcher(prefix))
      .stream()
      .flatMap(name -> index.getFunctionsByName(name).stream())
      .filter(e -> namespaceName.isEmpty() || PhpCompletionUtil.hasNamespace(e, namespace))
      .map(namedElement -> createLookupElement(namedElement, myMethodTextField))
      .forEach(result::addElement);
    PhpCompletionUtil.addSubNamespaces(namespaceName, result, project);
  }

  /**
   * Interfaces are excluded from class suggestions.
   */
  @Override
  protected boolean suggestClass(@NotNull PhpClass clazz) {
    return !clazz.isInterface();
  }
}
