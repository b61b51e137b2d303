/*
 * Flags a PHP class on its name when three metrics all cross their thresholds: weighted method
 * complexity above, tight class cohesion below, and accesses to foreign data above. The visitor
 * reads the instance thresholds edited in the options panel. The one-argument static
 * isClassComplex applies the defaults, so other code can run the same test. A flagged class is
 * offered the extract-class quick fix.
 */
package com.jetbrains.php.architecture.complexityMetrics.inspections.clazz;

import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.php.architecture.complexityMetrics.PhpArchitectureBundle;
import com.jetbrains.php.architecture.complexityMetrics.calculators.LCOM4MetricsCalculator;
import com.jetbrains.php.architecture.complexityMetrics.inspections.method.metrics.CyclomaticComplexityVisitor;
import com.jetbrains.php.architecture.complexityMetrics.inspections.method.metrics.PhpAccessesToDataMetric;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocMethod;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocProperty;
import com.jetbrains.php.lang.inspections.PhpInspection;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpClassMember;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Reports classes with high WMC, low TCC and many accesses to foreign data.
 */
public class PhpComplexClassInspection extends PhpInspection {
  /**
   * Cohesion must be strictly below one third: 0.30 qualifies, 0.34 does not.
   */
  public static final double TCC_THRESHOLD = 1.0 / 3.0;
  public static final int WMC_THRESHOLD = 50;
  public static final int ATFD_THRESHOLD = 5;
  /**
   * Public mutable settings edited by the options panel, initialised from the constants above.
   */
  public double myTccThreshold = TCC_THRESHOLD;
  public int myWmcThreshold = WMC_THRESHOLD;
  public int myAtfdThreshold = ATFD_THRESHOLD;

  @Override
  public @NotNull PsiElementVisitor buildVisitor(@NotNull ProblemsHolder holder, boolean isOnTheFly) {
    return new PhpElementVisitor() {

      @Override
      public void visitPhpClass(PhpClass clazz) {
        if (isClassComplex(myAtfdThreshold, myTccThreshold, myWmcThreshold, clazz)) {
          PsiElement nameIdentifier = clazz.getNameIdentifier();
          // A class without a name identifier, such as an anonymous class, gets no problem even
          // when its metrics qualify.
          if (nameIdentifier != null) {
            holder.registerProblem(nameIdentifier,
                                   PhpArchitectureBundle.message(
                                     "inspection.php.complex.clazz.message.complex.class.should.be.refactored"),
                                   new PhpExtractClassQuickFix(clazz));
          }
        }
      }
    };
  }

  public static boolean isClassComplex(@NotNull PhpClass clazz) {
    return isClassComplex(ATFD_THRESHOLD, TCC_THRESHOLD, WMC_THRESHOLD, clazz);
  }

  /**
   * All three metrics are computed before any comparison. Every comparison is strict: WMC 51, TCC
   * 0.2 and ATFD 6 return true, but WMC exactly 50 returns false.
   */
  public static boolean isClassComplex(int atfdThreshold, double tccThreshold, int wmcThreshold, @NotNull PhpClass clazz) {
    int wmc = getWmc(clazz);
    double tcc = new LCOM4MetricsCalculator(clazz).getTcc();
    PhpAccessesToDataMetric accessesToDataMetric = new PhpAccessesToDataMetric(clazz);
    int accessesToDataMetricAccessToForeignDataMetric = accessesToDataMetric.getAccessToForeignDataMetric();
    return (wmc > wmcThreshold) && (tcc < tccThreshold) && (accessesToDataMetricAccessToForeignDataMetric > atfdThreshold);
  }

  /**
   * @return Weighted Methods per Class (WMC): the sum of the cyclomatic complexity of the considered own methods.
   */
  public static int getWmc(@NotNull PhpClass clazz) {
    int wmc = 0;
    // Abstract and PHPDoc-declared methods are skipped through isMemberToConsider. For example,
    // considered methods with complexities 1, 4 and 2 give a WMC of 7.
    for (Method method : clazz.getOwnMethods()) {
      if (isMemberToConsider(method)) {
        CyclomaticComplexityVisitor cyclomaticComplexityVisitor = new CyclomaticComplexityVisitor();
        method.accept(cyclomaticComplexityVisitor);
        wmc += cyclomaticComplexityVisitor.getValue();
      }
    }
    return wmc;
  }

  @Override
  public @Nullable JComponent createOptionsPanel() {
    return PhpComplexClassInspectionPanelKt.getOptionsPanel(this);
  }

  /**
   * Rejects abstract methods and members declared only in PHPDoc (PhpDocMethod, PhpDocProperty).
   * Fields and concrete methods pass.
   */
  public static boolean isMemberToConsider(PhpClassMember e) {
    return !((e instanceof Method) && ((Method)e).isAbstract()) && !(e instanceof PhpDocMethod) && !(e instanceof PhpDocProperty);
  }
}
