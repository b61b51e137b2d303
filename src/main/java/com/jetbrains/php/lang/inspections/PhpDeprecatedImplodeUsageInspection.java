/*
 * Flags calls to implode or join whose arguments are in the legacy order, with an array bound to
 * the first parameter and a string bound to the second, and offers a quick fix that swaps the
 * first two arguments. The visitor resolves the call to a single function FQN, places each
 * argument at the parameter index it maps to, and compares the inferred types of those two slots.
 * Problems use the LIKE_DEPRECATED highlight, with an ERROR override for PHP 8, and the inspection
 * reports PHP 7.4 as its minimum supported language level.
 */
package com.jetbrains.php.lang.inspections;

import com.intellij.codeInspection.LocalQuickFixOnPsiElement;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiFile;
import com.intellij.psi.ResolveResult;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.PhpWorkaroundUtil;
import com.jetbrains.php.config.PhpLanguageLevel;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.FunctionReference;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpDeprecatedImplodeUsageInspection extends PhpInspection {
  @Override
  public @NotNull PsiElementVisitor buildVisitor(@NotNull final ProblemsHolder holder, boolean isOnTheFly) {
    return new PhpElementVisitor() {
      @Override
      public void visitPhpFunctionCall(FunctionReference reference) {
        PsiElement[] parameters = reference.getParameters();
        // A call with fewer than two arguments cannot have the swapped order, so it returns before
        // any resolving.
        if (parameters.length < 2) return;

        String functionFqn = getFunctionFqn(reference);
        // Null when the reference resolves to no function, or to functions with more than one
        // distinct FQN.
        if (functionFqn == null) return;

        // The FQNs carry a leading backslash and are compared ignoring case, so a call written as
        // IMPLODE or \Join is matched as well.
        if (("\\implode".equalsIgnoreCase(functionFqn) || "\\join".equalsIgnoreCase(functionFqn)) &&
            isObsoleteParametersOrder(parameters)) {
          holder.registerProblem(reference, PhpBundle.message("inspection.deprecated.implode.usage", PhpLangUtil.toShortName(functionFqn)),
                                 ProblemHighlightType.LIKE_DEPRECATED, new PhpFlipArgumentsQuickFix(reference));
        }
      }
    };
  }

  /**
   * True only when slot 0 is an array type and slot 1 is exactly the string type. For example,
   * implode(['a', 'b'], ',') gives array and string and is reported, while implode(',', $items)
   * gives string first and is not.
   */
  private static boolean isObsoleteParametersOrder(PsiElement @NotNull [] parameters) {
    // Place each argument at the parameter index it maps to
    List<PsiElement> resolvedArguments = new ArrayList<>(Arrays.asList(null, null));
    for (PsiElement parameter : parameters) {
      // Arguments mapped to a negative index, or to an index beyond the two tracked slots, are
      // dropped, so a slot can stay null.
      int index = PhpWorkaroundUtil.resolveMappedParameterIndex(parameter);
      if (index >= 0 && index < resolvedArguments.size()) {
        resolvedArguments.set(index, parameter);
      }
    }
    // A null slot yields PhpType.EMPTY, which fails both checks. Equality with STRING is exact, so
    // a union such as string|null is not treated as a string.
    return PhpType.isArray(getParameterType(resolvedArguments.get(0))) && PhpType.STRING.equals(getParameterType(resolvedArguments.get(1)));
  }

  @Override
  protected @Nullable PhpLanguageLevel getMinimumSupportedLanguageLevel() {
    return PhpLanguageLevel.PHP740;
  }

  private static PhpType getParameterType(@Nullable PsiElement parameter) {
    if (parameter == null) {
      return PhpType.EMPTY;
    }
    // Unknown type parts are filtered out, so an argument whose type is only partly known is
    // judged by its known part alone.
    return new PhpType().add(parameter).global(parameter.getProject()).filterUnknown();
  }

  private static String getFunctionFqn(FunctionReference reference) {
    Set<String> fqns = StreamEx.of(reference.multiResolve(false))
      .map(ResolveResult::getElement)
      .select(Function.class)
      .map(PhpNamedElement::getFQN)
      .collect(Collectors.toSet());
    // The set merges resolve results that share an FQN, and getOnlyItem returns null unless
    // exactly one FQN remains.
    return ContainerUtil.getOnlyItem(fqns);
  }

  @Override
  protected @Nullable ProblemHighlightType getPhp8CustomSeverity() {
    return ProblemHighlightType.ERROR;
  }

  /**
   * Holds only the call element and re-reads its arguments whenever text or invoke is needed, so
   * both act on the current tree.
   */
  private static final class PhpFlipArgumentsQuickFix extends LocalQuickFixOnPsiElement {
    private PhpFlipArgumentsQuickFix(FunctionReference functionReference) {
      super(functionReference);
    }

    @Override
    public @NotNull String getText() {
      Pair<PsiElement, PsiElement> argumentsToFlip = getArgumentsToFlip();
      // Falls back to the family name when the element is no longer a call or has lost its second
      // argument.
      return argumentsToFlip == null
             ? getFamilyName()
             : PhpBundle.message("intention.name.flip", argumentsToFlip.first.getText(), argumentsToFlip.second.getText());
    }

    private @Nullable Pair<PsiElement, PsiElement> getArgumentsToFlip() {
      FunctionReference reference = ObjectUtils.tryCast(myStartElement.getElement(), FunctionReference.class);
      if (reference == null) return null;

      PsiElement[] parameters = reference.getParameters();
      if (parameters.length < 2) return null;

      // Takes the first two arguments by their position in the call.
      return Pair.create(parameters[0], parameters[1]);
    }

    @Override
    public void invoke(@NotNull Project project,
                       @NotNull PsiFile file,
                       @NotNull PsiElement startElement,
                       @NotNull PsiElement endElement) {
      Pair<PsiElement, PsiElement> argumentsToFlip = getArgumentsToFlip();
      if (argumentsToFlip == null) return;

      // The first argument is copied before it is overwritten, because once it is replaced its
      // text is gone and could not be written into the second position.
      PsiElement tmp = argumentsToFlip.first.copy();
      argumentsToFlip.first.replace(argumentsToFlip.second);
      argumentsToFlip.second.replace(tmp);
    }

    @Override
    public @NotNull @Nls(capitalization = Nls.Capitalization.Sentence) String getFamilyName() {
      return PhpBundle.message("php.flip.arguments.quick.fix.family.name");
    }
  }
}
