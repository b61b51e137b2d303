/*
 * Reports named arguments in PHP call argument lists whose names could be dropped, because each
 * mapped parameter sits at the same position as the argument, and offers a fix that deletes those
 * names. The visitor walks the arguments after the last positional one and stops at the first that
 * does not line up. It hands each match to registerProblem, and a variadic match ends the walk
 * after the remaining arguments are checked together. The quick fix removes the name and colon
 * from each named argument in order, up to and including the reported one.
 */
package com.jetbrains.php.lang.inspections.classes;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.codeInspection.util.IntentionFamilyName;
import com.intellij.codeInspection.util.IntentionName;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.config.PhpLanguageLevel;
import com.jetbrains.php.lang.annotator.PhpAnnotatorVisitor;
import com.jetbrains.php.lang.inspections.PhpInspection;
import com.jetbrains.php.lang.inspections.type.PhpParamsInspection;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.Parameter;
import com.jetbrains.php.lang.psi.elements.ParameterList;
import com.jetbrains.php.lang.psi.elements.impl.ParameterListImpl;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.IntStream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * This inspection reports possible use of named arguments that might be removed without breaking the code.
 */
public class PhpNamedArgumentUsageInspection extends PhpInspection {

  @Override
  public @NotNull PsiElementVisitor buildVisitor(@NotNull ProblemsHolder holder, boolean isOnTheFly) {
    return new PhpElementVisitor() {
      @Override
      public void visitPhpParameterList(ParameterList list) {
        List<PsiElement> arguments = Arrays.asList(list.getParameters());
        int indexOfLastPositionalArgument = PhpArgumentWithoutNamedIdentifierInspection.getIndexOfLastPositionalArgument(arguments);
        // Equality with the final index means no argument follows the last positional one, so
        // nothing can be reported.
        if (indexOfLastPositionalArgument == arguments.size() - 1) return;

        List<List<Parameter>> parameters = PhpArgumentWithoutNamedIdentifierInspection.resolveParameters(list);
        // With no resolved candidate functions, argument positions cannot be checked.
        if (parameters.isEmpty()) return;

        // Returning rather than continuing means an argument is reported only while every earlier
        // argument in the named run also lined up with its parameter.
        for (int i = indexOfLastPositionalArgument + 1; i < arguments.size(); i++) {
          List<Parameter> mappedParameters = PhpArgumentWithoutNamedIdentifierInspection.getMappedParameters(parameters, arguments, i);
          Parameter param = PhpArgumentWithoutNamedIdentifierInspection.getApplicableParameter(mappedParameters);
          if (param == null) return;

          // A variadic parameter absorbs the rest of the arguments, so the remaining ones are
          // judged together and the loop ends here.
          if (param.isVariadic()) {
            checkRemainVariadics(arguments, indexOfLastPositionalArgument, getParameters(param), i, param);
            return;
          }

          // The first argument whose parameter sits at another position ends the scan, so no later
          // argument is reported.
          if (!allParametersWithIndex(mappedParameters, i)) return;

          registerProblem(arguments, indexOfLastPositionalArgument, i);
        }
      }

      // Example: for argument index 2, mapped parameters that are third in each function give
      // indices {2} and pass, while one that is fourth gives {2, 3} and fails. A null entry fails
      // at once, and a parameter with no enclosing function gives -1, which never equals i.
      private boolean allParametersWithIndex(List<Parameter> mappedParameters, int i) {
        if (mappedParameters.contains(null)) return false;
        int[] indices =
          mappedParameters.stream().mapToInt(parameter -> getParameters(parameter).indexOf(parameter)).distinct().toArray();
        return indices.length == 1 && indices[0] == i;
      }

      // Reports every argument from firstVariadicIndex to the end only when each later argument
      // maps to the same variadic parameter, compared by identity; with no later arguments,
      // allMatch is true and only the first one is reported.
      private void checkRemainVariadics(List<PsiElement> arguments, int indexOfLastPositionalArgument, List<Parameter> parameters, int firstVariadicIndex, Parameter param) {
        if (IntStream.range(firstVariadicIndex + 1, arguments.size()).allMatch(i -> PhpParamsInspection.getMappedParam(arguments, parameters, i) == param)) {
          for (int i = firstVariadicIndex; i < arguments.size(); i++) {
            registerProblem(arguments, indexOfLastPositionalArgument, i);
          }
        }
      }

      private void registerProblem(List<PsiElement> arguments, int indexOfLastPositionalArgument, int argumentIndex) {
        // In batch mode only the final argument is reported, so a call gets one problem whose fix
        // strips every name up to it; in the editor each qualifying argument is marked.
        if (!isOnTheFly && argumentIndex != arguments.size() - 1) return;

        // Picks the fix label: the argument right after the last positional one loses only its own
        // name, while later ones also take the earlier names with them.
        boolean firstNamedArgument = indexOfLastPositionalArgument + 1 == argumentIndex;
        PsiElement nameIdentifier = ParameterListImpl.getNameIdentifier(arguments.get(argumentIndex));
        if (nameIdentifier == null) return;

        PsiElement parent = nameIdentifier.getParent();
        // The range covers the name and its colon, shifted from file offsets to offsets within the
        // parent, which applyFix casts back to a ParameterList.
        holder.registerProblem(parent,
                               PhpAnnotatorVisitor.getRangeWithColon(nameIdentifier).shiftLeft(parent.getTextRange().getStartOffset()),
                               PhpBundle.message("inspection.message.named.argument.usage"),
                               new PhpRemoveArgumentNamesQuickFix(firstNamedArgument));
      }
    };
  }

  /**
   * Climbs to the enclosing Function so a parameter's position can be looked up; without one, the
   * empty list makes indexOf return -1.
   */
  private static List<Parameter> getParameters(@NotNull Parameter parameter) {
    final Function function = PhpPsiUtil.getParentByCondition(parameter, Function.INSTANCEOF);
    return function != null ? Arrays.asList(function.getParameters()) : Collections.emptyList();
  }

  @Override
  protected @Nullable PhpLanguageLevel getMinimumSupportedLanguageLevel() {
    // Named arguments exist only from PHP 8.0 on.
    return PhpLanguageLevel.PHP800;
  }

  private static class PhpRemoveArgumentNamesQuickFix implements LocalQuickFix {

    /**
     * True when the reported argument directly follows the last positional one; only then does
     * getName return the family name.
     */
    private final boolean myFirstArgument;

    private PhpRemoveArgumentNamesQuickFix(boolean firstArgument) {
      myFirstArgument = firstArgument;
    }

    @Override
    public @IntentionFamilyName @NotNull String getFamilyName() {
      return PhpBundle.message("intention.family.name.remove.argument.name");
    }

    @Override
    public @IntentionName @NotNull String getName() {
      return myFirstArgument ? getFamilyName()
                             : PhpBundle.message("intention.name.remove.argument.names.from.all.arguments.up.to.current");
    }

    @Override
    public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
      final ParameterList parent = (ParameterList)descriptor.getStartElement();
      PsiElement identifier = parent.findElementAt(descriptor.getTextRangeInElement().getStartOffset());
      // The range start must land on an identifier token; otherwise nothing is deleted.
      if (!PhpPsiUtil.isOfType(identifier, PhpTokenTypes.IDENTIFIER)) return;

      // Deletes each name through its next non-whitespace sibling, the colon, in argument order,
      // and stops right after the reported one so that later names stay.
      for (PsiElement argument : parent.getParameters()) {
        PsiElement nameIdentifier = ParameterListImpl.getNameIdentifier(argument);
        if (nameIdentifier != null) {
          boolean stop = false;
          PsiElement colon = PhpPsiUtil.getNextSiblingIgnoreWhitespace(nameIdentifier, true);
          if (nameIdentifier == identifier) stop = true;
          parent.deleteChildRange(nameIdentifier, colon);
          if (stop) return;
        }
      }
    }
  }
}
