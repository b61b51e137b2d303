package com.jetbrains.php.config;

import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.codeInsight.completion.impl.CamelHumpMatcher;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.ValidationInfo;
import com.intellij.util.textCompletion.TextFieldWithCompletion;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.PhpIndex;
import com.jetbrains.php.completion.PhpCompletionUtil;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Collection;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A class field and a method field, both with completion from the PHP index: the class field
 * completes class names namespace by namespace, the method field completes the methods of the
 * class typed in the class field.
 */
public class PhpClassWithMethodChooserForm {
  protected final JLabel myMethodLabelPanel;
  protected final TextFieldWithCompletion myClassTextField;
  protected final TextFieldWithCompletion myMethodTextField;
  private final JPanel myPanel;

  public PhpClassWithMethodChooserForm(Project project, Disposable dialogDisposable) {
    // Created first: the field factories of subclasses update this label.
    myMethodLabelPanel = new JLabel(PhpBundle.message("method.name"));
    myClassTextField = createClassTextField(project, dialogDisposable);
    myMethodTextField = createMethodTextField(project, dialogDisposable);

    myPanel = new JPanel(new GridBagLayout());
    GridBagConstraints c = new GridBagConstraints();
    // Row 0 holds the class label and field, row 1 the method label and field. Only column 1
    // stretches (weightx 1, horizontal fill).
    c.insets = new Insets(2, 2, 2, 2);
    c.anchor = GridBagConstraints.WEST;
    c.gridx = 0;
    c.gridy = 0;
    myPanel.add(new JLabel(PhpBundle.message("class.name")), c);
    c.gridx = 1;
    c.weightx = 1;
    c.fill = GridBagConstraints.HORIZONTAL;
    myPanel.add(myClassTextField, c);
    c.gridx = 0;
    c.gridy = 1;
    // The constraints object is reused, so weight and fill must be reset for the label column.
    // Otherwise they carry over from the class field.
    c.weightx = 0;
    c.fill = GridBagConstraints.NONE;
    myPanel.add(myMethodLabelPanel, c);
    c.gridx = 1;
    c.weightx = 1;
    c.fill = GridBagConstraints.HORIZONTAL;
    myPanel.add(myMethodTextField, c);
  }

  @NotNull
  protected TextFieldWithCompletion createClassTextField(Project project, Disposable dialogDisposable) {
    PhpIndex index = PhpIndex.getInstance(project);
    TextFieldWithCompletion field = new TextFieldWithCompletion(
      project,
      new PhpCompletionUtil.PhpFullyQualifiedNameTextFieldCompletionProvider() {
        @Override
        protected void addCompletionVariants(@NotNull String namespaceName, @NotNull String prefix, @NotNull CompletionResultSet result) {
          // The typed namespace is brought to FQN form before it is compared with each class's
          // namespace.
          String namespace = PhpLangUtil.toFQN(namespaceName);
          // CamelHumpMatcher matches by camel-case humps; for example, the prefix "UsCo" matches
          // "UserController".
          for (String fqn : index.getAllClassFqns(new CamelHumpMatcher(prefix))) {
            // One FQN can resolve to several classes, and each one is offered on its own.
            for (PhpClass clazz : index.getAnyByFQN(fqn)) {
              // An empty namespace means no separator has been typed yet, so classes of every
              // namespace are offered.
              if (suggestClass(clazz) && (namespaceName.isEmpty() || PhpCompletionUtil.hasNamespace(clazz, namespace))) {
                result.addElement(createLookupElement(clazz, myClassTextField));
              }
            }
          }
          // Sub-namespaces are offered alongside the classes, so a name can be completed one
          // namespace level at a time.
          PhpCompletionUtil.addSubNamespaces(namespaceName, result, project);
        }
      },
      "",
      true,
      true,
      false
    );
    // Typing a namespace separator opens completion again for the next level.
    PhpCompletionUtil.installAutoCompletionAfterNamespaceSeparator(field, dialogDisposable);
    return field;
  }

  @NotNull
  protected TextFieldWithCompletion createMethodTextField(Project project, Disposable dialogDisposable) {
    PhpIndex index = PhpIndex.getInstance(project);
    return new TextFieldWithCompletion(
      project,
      new PhpCompletionUtil.PhpFullyQualifiedNameTextFieldCompletionProvider() {
        @Override
        protected void addCompletionVariants(@NotNull String namespaceName, @NotNull String prefix, @NotNull CompletionResultSet result) {
          // The typed namespace and prefix are not used here. All methods of the class are added,
          // and the result set's prefix matcher narrows them.
          suggestMethodsForSelectedClass(index, result);
        }
      },
      "",
      true,
      true,
      false
    );
  }

  /** Offers the methods of the classes named in the class field. */
  protected void suggestMethodsForSelectedClass(@NotNull PhpIndex index, @NotNull CompletionResultSet result) {
    // The class field is read each time completion runs, so the methods follow whatever the field
    // holds then. A class that does not resolve gives no suggestions.
    for (PhpClass clazz : index.getAnyByFQN(PhpLangUtil.toFQN(getClassFqn()))) {
      for (Method method : clazz.getMethods()) {
        result.addElement(createLookupElement(method, myMethodTextField));
      }
    }
  }

  /** A lookup element inserting the element's name into the field, with its icon and namespace. */
  @NotNull
  protected LookupElement createLookupElement(@NotNull PhpNamedElement element, @NotNull TextFieldWithCompletion field) {
    return LookupElementBuilder.create(element, element.getName())
      .withIcon(element.getIcon())
      .withTypeText(element.getNamespaceName());
  }

  /** Whether a class is offered in the class field. */
  protected boolean suggestClass(@NotNull PhpClass clazz) {
    // Subclasses override this to hide classes; by default every class is offered.
    return true;
  }

  public void setPreferedClassFieldWidth(int width) {
    // Only the width is replaced; the field keeps its current preferred height.
    setPreferredWidth(myClassTextField, width);
  }

  public void setPreferedMethodFieldWidth(int width) {
    setPreferredWidth(myMethodTextField, width);
  }

  private static void setPreferredWidth(@NotNull JComponent component, int width) {
    Dimension size = component.getPreferredSize();
    component.setPreferredSize(new Dimension(width, size.height));
  }

  @NotNull
  public JComponent getPanel() {
    return myPanel;
  }

  @NotNull
  public String getClassFqn() {
    return myClassTextField.getText().trim();
  }

  public void setClassText(@NotNull String text) {
    myClassTextField.setText(text);
  }

  public void setMethodText(@NotNull String text) {
    myMethodTextField.setText(text);
  }

  @NotNull
  public String getMethodText() {
    return myMethodTextField.getText().trim();
  }

  /**
   * Null when the fields name an existing method of an existing class, or (with the class field
   * empty) an existing function; otherwise the problem, on the field to fix.
   */
  @Nullable
  public ValidationInfo validate(@NotNull PhpIndex index) {
    String methodName = getMethodText();
    // Checked first, since both the function lookup and the method lookup need a name.
    if (methodName.isEmpty()) {
      return new ValidationInfo(PhpBundle.message("dialog.message.method.name.cannot.be.empty"), myMethodTextField);
    }
    String classFqn = getClassFqn();
    // An empty class field means a global function is meant, looked up by the FQN of the method
    // text.
    if (classFqn.isEmpty()) {
      if (index.getFunctionsByFQN(PhpLangUtil.toFQN(methodName)).isEmpty()) {
        return new ValidationInfo(PhpBundle.message("dialog.message.function.not.found", methodName), myMethodTextField);
      }
      return null;
    }
    Collection<PhpClass> classes = index.getAnyByFQN(PhpLangUtil.toFQN(classFqn));
    // Reported on the class field, because no method check is possible without a class.
    if (classes.isEmpty()) {
      return new ValidationInfo(PhpBundle.message("dialog.message.class.not.found", classFqn), myClassTextField);
    }
    // When several classes share the FQN, a method found in any one of them is enough.
    for (PhpClass clazz : classes) {
      if (clazz.findMethodByName(methodName) != null) return null;
    }
    return new ValidationInfo(PhpBundle.message("dialog.message.method.not.found.in.class", methodName, classFqn), myMethodTextField);
  }
}
