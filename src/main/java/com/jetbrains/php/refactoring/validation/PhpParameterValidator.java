package com.jetbrains.php.refactoring.validation;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.ValidationInfo;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.Parameter;
import com.jetbrains.php.refactoring.PhpNameUtil;
import com.jetbrains.php.refactoring.PhpParameterTemplate;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Checks the parameters of a changed signature: each must parse as a PHP parameter with a valid,
 * unused name, and only the last may be variadic.
 */
public final class PhpParameterValidator {
  private PhpParameterValidator() {
  }

  @Nullable
  public static ValidationInfo validate(@NotNull Project project, @NotNull List<? extends PhpParameterTemplate> parameters,
                                        @Nullable Function function) {
    // Passing no list makes this a pure check: no parsed parameter is kept.
    return check(project, parameters, null);
  }

  /**
   * Checks the parameters and, when all are valid, writes each parsed parameter back into its
   * template.
   */
  @Nullable
  public static ValidationInfo validateAndCommit(@NotNull Project project, @NotNull List<? extends PhpParameterTemplate> parameters,
                                                 @Nullable String namespaceName) {
    // check adds one parameter per template, in template order. This list is only used when every
    // template passes.
    List<Parameter> parsed = new ArrayList<>();
    ValidationInfo info = check(project, parameters, parsed);
    // On the first failure nothing is written back, so no template is left half-updated.
    if (info != null) return info;
    for (int i = 0; i < parameters.size(); i++) {
      // parsed.get(i) belongs to template i, because check adds in order and returns at the first
      // error.
      parameters.get(i).updateParameter(parsed.get(i));
    }
    return null;
  }

  @Nullable
  private static ValidationInfo check(@NotNull Project project, @NotNull List<? extends PhpParameterTemplate> parameters,
                                      @Nullable List<Parameter> parsed) {
    // A repeated name, such as $a twice, is reported at its second occurrence.
    Set<String> names = new HashSet<>();
    for (int i = 0; i < parameters.size(); i++) {
      PhpParameterTemplate template = parameters.get(i);
      String text = template.getParameterPreviewText();
      Parameter parameter = parse(project, text);
      if (parameter == null) {
        return new ValidationInfo(PhpBundle.message("change.signature.invalid.parameter", text), null);
      }
      String name = parameter.getName();
      if (!PhpNameUtil.isValidVariableName(name)) {
        return new ValidationInfo(PhpBundle.message("validation.invalid.identifier", name), null);
      }
      if (!names.add(name)) {
        return new ValidationInfo(PhpBundle.message("change.signature.duplicate.parameter", name), null);
      }
      // A variadic parameter may only come last, as ...$rest in f($a, ...$rest).
      if (parameter.isVariadic() && i != parameters.size() - 1) {
        return new ValidationInfo(PhpBundle.message("change.signature.variadic.not.last", name), null);
      }
      if (parsed != null) parsed.add(parameter);
    }
    return null;
  }

  @Nullable
  private static Parameter parse(@NotNull Project project, @NotNull String text) {
    // The text is wrapped in a function declaration so the parser reads it in parameter position.
    Function function = PhpPsiElementFactory.createFromText(project, Function.class, "<?php\nfunction f(" + text + ") {}");
    if (function == null) return null;
    Parameter[] parameters = function.getParameters();
    // A template stands for exactly one parameter. Text that parses as none, or as two (for
    // example "$a, $b"), is rejected.
    if (parameters.length != 1) return null;
    // Text the parser skipped over (an error) makes the declaration differ from what was typed.
    String declared = function.getText();
    return declared.contains("(" + text + ")") && !com.intellij.psi.util.PsiTreeUtil.hasErrorElements(function) ? parameters[0] : null;
  }
}
