/*
 * Reports constant references that resolve to nothing and uses reaching-definitions data flow to
 * pick one of two messages. Empty names, references without a name node and built-in constants are
 * skipped before resolving. The shared DF_ANALYZER, built with the name in DEFINED, serves both
 * the visitor and isDfaReachable.
 */
package com.jetbrains.php.lang.inspections;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.codeInspection.util.InspectionMessage;
import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiPolyVariantReference;
import com.intellij.psi.ResolveResult;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.codeInsight.dataFlow.reachingDefinition.PhpDFAUtil;
import com.jetbrains.php.codeInsight.dataFlow.reachingDefinition.PhpReachingDefinitionsDFAnalyzer;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.inspections.quickfix.PhpImportConstantQuickFix;
import com.jetbrains.php.lang.psi.elements.ConstantReference;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpUndefinedConstantInspection extends PhpInspection {

  private static final LocalQuickFix[] FIXES = new LocalQuickFix[]{PhpImportConstantQuickFix.INSTANCE};

  @Override
  @NotNull
  public PsiElementVisitor buildVisitor(@NotNull final ProblemsHolder holder, boolean isOnTheFly) {
    return new PhpElementVisitor() {
      @Override
      public void visitPhpConstantReference(ConstantReference reference) {
        String name = reference.getName();
        if (StringUtil.isEmptyOrSpaces(name)) return;

        ASTNode nameNode = reference.getNameNode();
        if (nameNode == null) return;

        if (PhpLangUtil.isBuiltInConstant(name)) return;

        ResolveResult[] resolveResults = ((PsiPolyVariantReference)reference.getReference()).multiResolve(false);
        // Only references with no resolve candidate at all go to data-flow analysis.
        if (resolveResults.length == 0) {

          // The Ref holders let processDfaReachability hand back two flags for the constant's FQN.
          Ref<Boolean> definedGlobally = Ref.create(false);
          Ref<Boolean> undefinedGlobally = Ref.create(false);
          PhpDFAUtil.processDfaReachability(reference, definedGlobally, undefinedGlobally,
                                            reference.getFQN(), DF_ANALYZER);
          // If the first flag is unset, problem1 is reported with the import-constant fix. If the
          // first flag is set and the second also set, problem2 is reported with no fix. If only
          // the first is set, nothing is reported.
          if (!definedGlobally.get()) {
            holder.registerProblem(nameNode.getPsi(), getPROBLEM_1(), FIXES);
          }
          else if (undefinedGlobally.get()) {
            holder.registerProblem(nameNode.getPsi(), getPROBLEM_2());
          }
        }
      }
    };
  }

  @Nullable
  public static Boolean isDfaReachable(ConstantReference reference) {
    return PhpDFAUtil.isDfaReachable(reference, DF_ANALYZER);
  }

  @InspectionMessage
  private static String getPROBLEM_1() {
    return PhpBundle.message("inspection.undefined.constant.problem1");
  }

  @InspectionMessage
  private static String getPROBLEM_2() {
    return PhpBundle.message("inspection.undefined.constant.problem2");
  }

  public static final String DEFINED = "defined";
  /**
   * Built once and shared statically by every visitor and caller.
   */
  public static final PhpReachingDefinitionsDFAnalyzer DF_ANALYZER = new PhpFqnSimpleFunctionDefinedDfaAnalyzer(DEFINED);

  @Override
  protected @Nullable ProblemHighlightType getPhp8CustomSeverity() {
    return ProblemHighlightType.ERROR;
  }
}
