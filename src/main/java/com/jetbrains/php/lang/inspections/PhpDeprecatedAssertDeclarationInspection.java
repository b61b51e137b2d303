/*
 * Reports user-declared functions named assert, in any letter case, with a message and severity
 * that depend on the namespace and the project's PHP language level. Declarations in the global
 * namespace are always reported as forbidden at default severity. Namespaced ones are reported as
 * forbidden from PHP 8.0, deprecated from 7.3, and not at all below that. The severities for those
 * two level-dependent cases are kept as highlight type names in public fields that the options
 * panel reads and writes.
 */
package com.jetbrains.php.lang.inspections;

import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.config.PhpLanguageLevel;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.inspections.optionsPanels.PhpSeverityBinding;
import com.jetbrains.php.lang.inspections.optionsPanels.PhpSeverityChoosersKt;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import java.util.HashMap;
import java.util.Map;

import javax.swing.JComponent;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpDeprecatedAssertDeclarationInspection extends PhpInspection {
  /**
   * Holds a ProblemHighlightType name rather than the enum value; it is used only for the
   * deprecation case, from 7.3 up to but not including 8.0.
   */
  public String PHP73_DEPRECATION_SEVERITY = ProblemHighlightType.WARNING.name();
  public String PHP80_DEPRECATION_SEVERITY = ProblemHighlightType.ERROR.name();

  @Override
  public @NotNull PsiElementVisitor buildVisitor(@NotNull ProblemsHolder holder,
                                                 boolean isOnTheFly) {
    return new PhpElementVisitor() {
      @Override
      public void visitPhpFunction(Function function) {
        PsiElement nameElement = function.getNameIdentifier();
        // Functions without a name identifier have no element to highlight and are skipped.
        if (nameElement == null || !"assert".equalsIgnoreCase(function.getName())) {
          return;
        }

        // A global assert is reported without any level check and with default severity; the early
        // return keeps the level branches below from adding a second problem.
        if (PhpLangUtil.isGlobalNamespaceFQN(function.getNamespaceName())) {
          holder.registerProblem(nameElement,
                                 PhpBundle.message("inspection.message.defining.custom.assert.function.forbidden"));
          return;
        }

        PhpLanguageLevel currentLevel = PhpLanguageLevel.current(function.getProject());
        // Levels are tested from highest down, so a PHP 8 project gets only the forbidden message,
        // never the deprecation one as well.
        if (currentLevel.isAtLeast(PhpLanguageLevel.PHP800)) {
          holder.registerProblem(nameElement,
                                 PhpBundle.message("inspection.message.defining.custom.assert.function.forbidden"),
                                 PhpSeverityChoosersKt.getProblemHighlightType(PHP80_DEPRECATION_SEVERITY));
        } else if (currentLevel.isAtLeast(PhpLanguageLevel.PHP730)) {
          holder.registerProblem(nameElement,
                                 PhpBundle.message("inspection.message.defining.custom.assert.function.deprecated"),
                                 PhpSeverityChoosersKt.getProblemHighlightType(PHP73_DEPRECATION_SEVERITY));
        }
      }
    };
  }

  @Override
  public @Nullable JComponent createOptionsPanel() {
    // Each binding's getter and setter read and write this instance's fields, so a choice made in
    // the panel changes the severity used by visitors built afterwards.
    Map<@Nls String, PhpSeverityBinding> severities = new HashMap<>();
    severities.put(PhpBundle.message("inspection.option.label.php73.severity"),
                   new PhpSeverityBinding(() -> PHP73_DEPRECATION_SEVERITY, (v) -> PHP73_DEPRECATION_SEVERITY = v));
    severities.put(PhpBundle.message("inspection.option.label.php8.severity"),
                   new PhpSeverityBinding(() -> PHP80_DEPRECATION_SEVERITY, (v) -> PHP80_DEPRECATION_SEVERITY = v));
    return PhpSeverityChoosersKt.phpSeverityChoosers(severities);
  }
}
