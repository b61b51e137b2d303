/*
 * Puts gutter markers on PHP functions, methods and classes that the complexity checks flag, and
 * each marker runs a refactoring when clicked. getLineMarkerInfo looks at functions first: a
 * complex function gets an extract-method marker, and otherwise a method with a feature-envy
 * target gets a move-method marker built from the quick fix that the feature-envy inspection
 * creates. Function checks run only when isEnabledForBuild is true, while class checks run in
 * every build. Each click logs an event through PhpCodeSmellLineMarkerLogger before the fix runs,
 * and a marker is anchored on the element's name identifier, so an element without one gets no
 * marker.
 */
package com.jetbrains.php.architecture.complexityMetrics.codeSmell.presentation;

import com.intellij.codeInsight.daemon.LineMarkerInfo;
import com.intellij.codeInsight.daemon.LineMarkerProviderDescriptor;
import com.intellij.icons.AllIcons;
import com.intellij.openapi.application.Application;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.editor.markup.GutterIconRenderer;
import com.intellij.psi.PsiElement;
import com.jetbrains.php.architecture.complexityMetrics.PhpArchitectureBundle;
import com.jetbrains.php.architecture.complexityMetrics.inspections.clazz.PhpComplexClassInspection;
import com.jetbrains.php.architecture.complexityMetrics.inspections.clazz.PhpExtractClassQuickFix;
import com.jetbrains.php.architecture.complexityMetrics.inspections.method.PhpComplexFunctionInspection;
import com.jetbrains.php.architecture.complexityMetrics.inspections.method.PhpFeatureEnvyLocalInspection;
import com.jetbrains.php.architecture.complexityMetrics.quickFixes.moveMethod.PhpMoveMethodQuickFix;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CodeSmellLineMarkerProvider extends LineMarkerProviderDescriptor {
  /**
   * The name comes from the bundle and is never null, so the provider always reports itself as
   * enabled.
   */
  @Nullable("null means disabled")
  @Override
  public String getName() {
    return PhpArchitectureBundle.message("gutter.name.code.complexity");
  }

  @Override
  public LineMarkerInfo<?> getLineMarkerInfo(@NotNull PsiElement element) {
    // Function markers are shown only in EAP, internal and test builds
    if (isEnabledForBuild() && element instanceof Function) {
      final Function function = (Function)element;
      @Nullable PsiElement identifier = function.getNameIdentifier();
      // Complexity takes priority: a complex method gets only the extract-method marker, even if
      // it also has a feature-envy target.
      if (PhpComplexFunctionInspection.isFunctionComplex(function) && identifier != null) {
        return new LineMarkerInfo<>(identifier,
                                    identifier.getTextRange(),
                                    AllIcons.Gutter.SuggestedRefactoringBulb,
                                    psiElement -> PhpArchitectureBundle.message("quickfix.php.extract.method"),
                                    (e, elt) -> {
                                      PhpCodeSmellLineMarkerLogger.EXTRACT_METHOD_FIX_STARTED.log(element.getProject());
                                      // elt is the name identifier that the marker is anchored on,
                                      // so its parent is the function that owns that name.
                                      PhpComplexFunctionInspection.getQuickFix((Function)elt.getParent()).runFix(function);
                                    }, GutterIconRenderer.Alignment.RIGHT,
                                    () -> PhpArchitectureBundle.message("quickfix.php.extract.method"));
      }
      else if (function instanceof Method) {
        final Method method = (Method)function;
        // The same list goes into findFeatureEnvy and then into the quick-fix factory, so both
        // calls share whatever candidates it holds.
        final ArrayList<PhpNamedElement> parametersAndFieldsCandidates = new ArrayList<>();
        final PhpNamedElement featureEnvy = PhpFeatureEnvyLocalInspection.findFeatureEnvy(method, parametersAndFieldsCandidates);
        if (featureEnvy != null) {
          // The quick fix is built while the marker is computed, and the click, tooltip and
          // accessible-name lambdas all capture that one instance.
          final PhpMoveMethodQuickFix quickFix =
            PhpFeatureEnvyLocalInspection.createMoveMethodQuickFixWithDialog(method, featureEnvy, parametersAndFieldsCandidates);
          if (quickFix != null && identifier != null) {
            return new LineMarkerInfo<>(identifier,
                                        identifier.getTextRange(),
                                        AllIcons.Gutter.SuggestedRefactoringBulb,
                                        psiElement -> quickFix.getName(),
                                        (e, elt) -> {
                                          PhpCodeSmellLineMarkerLogger.MOVE_METHOD_FIX_STARTED.log(element.getProject());
                                          quickFix.runFix();
                                        }, GutterIconRenderer.Alignment.RIGHT,
                                        () -> PhpArchitectureBundle.message(quickFix.getName()));
          }
        }
      }
    }

    // A Function is never a PhpClass, so this check is only reached for class elements, and it is
    // not limited by the build check.
    if (element instanceof PhpClass) {
      final PhpClass theClass = (PhpClass)element;
      if (PhpComplexClassInspection.isClassComplex(theClass)) {
        @Nullable PsiElement identifier = theClass.getNameIdentifier();
        if (identifier != null) {
          return new LineMarkerInfo<>(identifier,
                                      identifier.getTextRange(),
                                      AllIcons.Gutter.SuggestedRefactoringBulb,
                                      psiElement -> PhpArchitectureBundle.message("quickfix.php.extract.class"),
                                      (e, elt) -> {
                                        PhpCodeSmellLineMarkerLogger.EXTRACT_CLASS_FIX_STARTED.log(element.getProject());
                                        // elt's parent is the class whose name identifier carries
                                        // the marker.
                                        PhpExtractClassQuickFix.doExtractClass(elt.getProject(), (PhpClass)elt.getParent());
                                      }, GutterIconRenderer.Alignment.RIGHT,
                                      () -> PhpArchitectureBundle.message("quickfix.php.extract.class"));
        }
      }
    }

    // Null means that this element gets no marker.
    return null;
  }

  /**
   * True in EAP builds, in internal mode and in unit tests, so tests always see the function
   * markers.
   */
  private static boolean isEnabledForBuild() {
    Application application = ApplicationManager.getApplication();
    return application.isEAP() || application.isInternal() || application.isUnitTestMode();
  }
}
