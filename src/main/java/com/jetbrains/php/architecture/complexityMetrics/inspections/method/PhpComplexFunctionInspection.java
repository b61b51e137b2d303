/*
 * Flags a PHP function or method as complex only when all four measures exceed their limits: lines
 * in the body, maximum nesting depth, cyclomatic complexity and number of used variables. The
 * visitor from buildVisitor checks each function and method against the instance thresholds and
 * reports the name with an extract-method quick fix. The quick fix applies the same thresholds the
 * other way round: it wraps a candidate fragment in a throwaway function and accepts it once any
 * one measure is at or below its limit. The static overloads that take only a function use the
 * default constants instead of the instance fields.
 */
package com.jetbrains.php.architecture.complexityMetrics.inspections.method;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.php.architecture.complexityMetrics.PhpArchitectureBundle;
import com.jetbrains.php.architecture.complexityMetrics.inspections.method.metrics.CyclomaticComplexityVisitor;
import com.jetbrains.php.architecture.complexityMetrics.inspections.method.metrics.PhpNestingDepthVisitor;
import com.jetbrains.php.architecture.complexityMetrics.inspections.method.metrics.PhpNumberOfVariablesVisitor;
import com.jetbrains.php.architecture.complexityMetrics.quickFixes.extractFunction.PhpExtractMethodQuickfix;
import com.jetbrains.php.lang.inspections.PhpInspection;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.GroupStatement;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;
import com.jetbrains.php.refactoring.extractMethod.PhpExtractMethodBlockCodeFragment;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpComplexFunctionInspection extends PhpInspection {

  /**
   * Default limits, each compared with a strict greater-than; for example 151 lines, depth 5,
   * complexity 16 and 9 variables together are reported, but exactly 150 lines is not.
   */
  public static final int LOC_THRESHOLD = 150;
  public static final int MAX_NESTING_DEPTH = 4;
  public static final int CYCLOMATIC_COMPLEXITY = 15;
  public static final int NUMBER_OF_USED_VARIABLES = 8;

  /**
   * Per-inspection copies of the defaults, handed to the options panel; both reporting and the
   * quick fix's acceptance test read these fields, so the two always use the same settings.
   */
  @SuppressWarnings({"WeakerAccess", "unused"})
  public int myLocThreshold = LOC_THRESHOLD;
  @SuppressWarnings("unused")
  public int myNestingDepth = MAX_NESTING_DEPTH;
  @SuppressWarnings("unused")
  public int myCyclomaticComplexityThreshold = CYCLOMATIC_COMPLEXITY;
  @SuppressWarnings("unused")
  public int myNumberOfUsedVariables = NUMBER_OF_USED_VARIABLES;

  @Override
  public @NotNull PsiElementVisitor buildVisitor(final @NotNull ProblemsHolder holder, boolean isOnTheFly) {
    return new PhpElementVisitor() {

      @Override
      public void visitPhpFunction(Function function) {
        if (isFunctionComplex(function, myLocThreshold, myNestingDepth, myCyclomaticComplexityThreshold, myNumberOfUsedVariables)) {
          registerProblemWithFix(function, holder);
        }
        super.visitPhpFunction(function);
      }

      @Override
      public void visitPhpMethod(Method method) {
        if (isFunctionComplex(method, myLocThreshold, myNestingDepth, myCyclomaticComplexityThreshold, myNumberOfUsedVariables)) {
          registerProblemWithFix(method, holder);
        }
        super.visitPhpMethod(method);
      }
    };
  }

  /**
   * For callers outside the visitor; it ignores any configured instance values and uses the
   * default constants.
   */
  public static boolean isFunctionComplex(Function function) {
    return isFunctionComplex(function, LOC_THRESHOLD, MAX_NESTING_DEPTH, CYCLOMATIC_COMPLEXITY, NUMBER_OF_USED_VARIABLES);
  }

  /**
   * The checks are nested so the cheap line count runs first, and each visitor-based metric is
   * computed only after all earlier ones have exceeded their limits.
   */
  private static boolean isFunctionComplex(Function function, int locThreshold, int maxNestingDepthThreshold,
                                           int cyclomaticComplexityThreshold, int numberOfUsedVariables) {
    int numberOfLines = getNumberOfLines(function);
    if (numberOfLines > locThreshold) {
      final int nestingDepth = getMaxNestingDepth(function);
      if (nestingDepth > maxNestingDepthThreshold) {
        final int cyclomaticComplexity = getCyclomaticComplexity(function);
        if (cyclomaticComplexity > cyclomaticComplexityThreshold) {
          final int numberOfVariables = getNumberOfVariables(function);
          if (numberOfVariables > numberOfUsedVariables) {
            return true;
          }
        }
      }
    }
    return false;
  }

  private void registerProblemWithFix(Function function, final @NotNull ProblemsHolder holder) {
    // The problem is anchored on the name identifier; if there is none, nothing is reported for
    // this function.
    PsiElement nameIdentifier = function.getNameIdentifier();
    if (nameIdentifier != null) {
      holder.registerProblem(nameIdentifier,
                             PhpArchitectureBundle.message("inspection.php.complex.clazz.message.complex.function.should.be.refactored"),
                             new LocalQuickFix[]{getQuickFix(function, myLocThreshold, myNestingDepth, myCyclomaticComplexityThreshold,
                                                             myNumberOfUsedVariables)});
    }
  }

  public static @NotNull PhpExtractMethodQuickfix getQuickFix(Function function) {
    return getQuickFix(function, LOC_THRESHOLD, MAX_NESTING_DEPTH, CYCLOMATIC_COMPLEXITY, NUMBER_OF_USED_VARIABLES);
  }

  private static @NotNull PhpExtractMethodQuickfix getQuickFix(final Function function,
                                                               int locThreshold,
                                                               int nestingDepth,
                                                               int cyclomaticComplexityThreshold,
                                                               int variables) {
    // The generated fragment text becomes the body of a function named f, so the same metric
    // methods can measure it. The result is true as soon as one metric is within its limit, which
    // means that under isFunctionComplex's all-four rule the fragment alone would not be reported.
    return new PhpExtractMethodQuickfix((codeFragment) -> {
      final PhpExtractMethodBlockCodeFragment fragment = codeFragment;
      final Function functionFromFragment =
        PhpPsiElementFactory.createFunction(function.getProject(), "function f() {" + fragment.generateCodeText() + "}");
      return getNumberOfLines(functionFromFragment) <= locThreshold ||
             getMaxNestingDepth(functionFromFragment) <= nestingDepth ||
             getCyclomaticComplexity(functionFromFragment) <= cyclomaticComplexityThreshold ||
             getNumberOfVariables(functionFromFragment) <= variables;
    });
  }

  public static int getNumberOfLines(final Function function) {
    PsiDocumentManager docManager = PsiDocumentManager.getInstance(function.getProject());
    Document doc = docManager.getDocument(function.getContainingFile());
    final PsiElement groupStatement = PhpPsiUtil.getChildByCondition(function, GroupStatement.INSTANCEOF);

    if (doc != null) {
      if (groupStatement != null) {
        return (doc.getLineNumber(groupStatement.getLastChild().getTextOffset()) - doc.getLineNumber(groupStatement.getTextOffset())) + 1;
      }
      return 0;
    }
    else {
      return StringUtil.countNewLines(function.getText()) + 1;
    }
  }

  /**
   * Each metric uses a fresh visitor that walks the whole function subtree and reads its
   * accumulated result afterwards.
   */
  public static int getCyclomaticComplexity(final Function function) {
    CyclomaticComplexityVisitor cyclomaticComplexityVisitor = new CyclomaticComplexityVisitor();
    function.accept(cyclomaticComplexityVisitor);
    return cyclomaticComplexityVisitor.getValue();
  }

  public static int getMaxNestingDepth(final Function function) {
    PhpNestingDepthVisitor nestingDepthVisitor = new PhpNestingDepthVisitor();
    function.accept(nestingDepthVisitor);
    return nestingDepthVisitor.getMaxNestingDepth();
  }

  private static int getNumberOfVariables(final Function function) {
    PhpNumberOfVariablesVisitor numberOfVariablesVisitor = new PhpNumberOfVariablesVisitor(100);
    function.accept(numberOfVariablesVisitor);
    return numberOfVariablesVisitor.getNumberOfUsedVariables();
  }

  @Override
  public @Nullable JComponent createOptionsPanel() {
    return PhpComplexFunctionInspectionPanelKt.getOptionsPanel(this);
  }
}
