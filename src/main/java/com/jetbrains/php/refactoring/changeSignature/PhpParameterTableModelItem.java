/*
 * Wraps one PhpParameterInfo as a row of the change-signature parameter table and exposes it as a
 * PhpParameterTemplate for PhpFunctionCodeGenerator. The getters forward to the wrapped info, and
 * the two update methods copy fields from a freshly parsed Parameter into it. The preview text and
 * constructParameter regenerate the declaration from the info. constructParameter then parses that
 * declaration again so defaultValueNeeded can check whether a default survives.
 */
package com.jetbrains.php.refactoring.changeSignature;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiCodeFragment;
import com.intellij.refactoring.changeSignature.ParameterTableModelItemBase;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.elements.Parameter;
import com.jetbrains.php.refactoring.PhpFunctionCodeGenerator;
import com.jetbrains.php.refactoring.PhpParameterTemplate;
import com.jetbrains.php.refactoring.PhpRefactoringUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class PhpParameterTableModelItem extends ParameterTableModelItemBase<PhpParameterInfo> implements PhpParameterTemplate {

  PhpParameterTableModelItem(@NotNull PhpParameterInfo parameter,
                             @NotNull PsiCodeFragment typeCodeFragment,
                             @NotNull PsiCodeFragment defaultValueCodeFragment) {
    super(parameter, typeCodeFragment, defaultValueCodeFragment);
  }

  /**
   * Always false for PHP parameters.
   */
  public boolean isEllipsisType() {
    return false;
  }

  @NotNull
  public String getName() {
    String name = parameter.getName();
    return name;
  }

  @NotNull
  public CharSequence getTypeText() {
    String typeText = parameter.getTypeText();
    return typeText;
  }

  @Nullable
  public CharSequence getInitializer() {
    return parameter.getInitializer();
  }

  public boolean isPassByRef() {
    return parameter.isPassByRef();
  }


  public boolean isVariadic() {
    return parameter.isVariadic();
  }

  public void updateParameter(@NotNull Parameter newParameter) {
    // The declared type string is stored as shown, together with a type resolved against the
    // parsed parameter's namespace.
    final String newType = PhpRefactoringUtil.getParameterTypeDeclarationString(newParameter);
    parameter.setType(PhpChangeSignatureDialog.getTypeFromPresentation(newType, newParameter.getNamespaceName()), newType);
    updateParameterNamePart(newParameter);
  }

  public void updateParameterNamePart(@NotNull Parameter newParameter) {
    parameter.setName(newParameter.getName());
    // The default value comes from this row's default-value fragment, not from newParameter.
    parameter.setDefaultValue(getDefaultValue());
    parameter.setInitializer(PhpFunctionCodeGenerator.getInitializer(newParameter));
    parameter.setIsPassByRef(newParameter.isPassByRef());
    parameter.setVariadic(newParameter.isVariadic());
  }

  @NotNull
  public String getParameterPreviewText() {
    // The cast relies on the wrapped info also being a PhpParameterTemplate, and would throw
    // ClassCastException otherwise.
    return PhpFunctionCodeGenerator.generateParameter((PhpParameterTemplate)parameter);
  }

  public String getParameterNamePartPreviewText() {
    return PhpFunctionCodeGenerator.getParameterNameWithInitializer((PhpParameterTemplate)parameter, parameter.getName());
  }

  public String getDefaultValue() {
    // The text is trimmed, so a fragment holding only whitespace yields an empty string.
    return defaultValueCodeFragment.getText().trim();
  }

  public boolean shouldBeInitialized() {
    String oldInitializer = parameter.getInitializer();
    // A parameter needs initializing when it already had an initializer or is new.
    return StringUtil.isNotEmpty(oldInitializer) || parameter.isNew();
  }

  public String getNewParameter() {
    StringBuilder builder = new StringBuilder();
    appendToString(builder);
    return builder.toString();
  }

  public void appendToString(final StringBuilder builder) {
    builder.append(getParameterPreviewText());
  }

  public boolean defaultValueNeeded(Project project) {
    if (parameter.isNew()) {
      // A new parameter always needs a default value.
      return true;
    }
    if (StringUtil.isEmpty(parameter.getInitializer())) {
      // An existing parameter without an initializer needs none.
      return false;
    }
    // An existing parameter with an initializer needs a default only when its regenerated
    // declaration parses but has no default value, for example when the edited declaration no
    // longer contains "= 1".
    final Parameter newParameter = constructParameter(project);
    return newParameter != null && newParameter.getDefaultValue() == null;
  }

  @Nullable
  public Parameter constructParameter(@NotNull Project project) {
    // The preview is wrapped in a dummy function so the parser yields a Parameter. createFromText
    // may return null, which callers must handle.
    String code = "function foo(" + getParameterPreviewText() + "){}";
    return PhpPsiElementFactory.createFromText(project, Parameter.class, code);
  }
}
