/*
 * Reports arguments of a PHP 8.0+ call that could carry a name identifier, starting from the last
 * positional argument and working backwards. Each argument must map to exactly one parameter name
 * across every resolved non-doc function. The scan stops at the first argument that does not map
 * that way. The last positional argument gets a fix that names only that argument. Earlier
 * arguments get a shared fix that names every argument from the current one up to the last
 * positional one.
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
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.codeInsight.PhpCodeInsightUtil;
import com.jetbrains.php.config.PhpLanguageLevel;
import com.jetbrains.php.lang.annotator.PhpAnnotatorVisitor;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocMethod;
import com.jetbrains.php.lang.inspections.PhpInspection;
import com.jetbrains.php.lang.inspections.type.PhpParamsInspection;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.Parameter;
import com.jetbrains.php.lang.psi.elements.ParameterList;
import com.jetbrains.php.lang.psi.elements.ParameterListOwner;
import com.jetbrains.php.lang.psi.elements.impl.ParameterListImpl;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpArgumentWithoutNamedIdentifierInspection extends PhpInspection {

  @Override
  protected @Nullable PhpLanguageLevel getMinimumSupportedLanguageLevel() {
    return PhpLanguageLevel.PHP800;
  }

  @Override
  public @NotNull PsiElementVisitor buildVisitor(@NotNull ProblemsHolder holder, boolean isOnTheFly) {
    return new PhpElementVisitor() {
      @Override
      public void visitPhpParameterList(ParameterList list) {
        List<PsiElement> arguments = Arrays.asList(list.getParameters());
        int indexOfLastPositionalArgument = getIndexOfLastPositionalArgument(arguments);
        // -1 means every argument already has a name, or there are no arguments.
        if (indexOfLastPositionalArgument < 0) return;
        List<List<Parameter>> parameters = resolveParameters(list);
        // Empty when the call resolves to no function, or only to doc-declared methods.
        if (parameters.isEmpty()) return;
        // Walking backwards stops reporting at the first argument without an unambiguous mapping;
        // arguments before it are never reported.
        for (int i = indexOfLastPositionalArgument; i >= 0; i--) {
          List<Parameter> mappedParameters = getMappedParameters(parameters, arguments, i);
          Parameter parameter = getApplicableParameter(mappedParameters);
          LocalQuickFix quickFix = getQuickFix(indexOfLastPositionalArgument, i, parameter);
          if (quickFix == null) {
            break;
          }
          // If any candidate maps this argument to a variadic parameter, the whole list is left
          // unreported from here on.
          if (ContainerUtil.exists(mappedParameters, p -> p.isVariadic())) return;

          holder.registerProblem(
            arguments.get(i),
            PhpBundle.message("inspection.message.argument.without.name.identifier"),
            quickFix
          );
        }
      }
    };
  }

  public static @NotNull List<Parameter> getMappedParameters(List<List<Parameter>> parameters, List<PsiElement> arguments, int i) {
    // Gives one entry per candidate function; an entry may be null when that function has no
    // parameter for index i.
    return ContainerUtil.map(parameters, p -> PhpParamsInspection.getMappedParam(arguments, p, i));
  }

  public static @Nullable Parameter getApplicableParameter(List<Parameter> mappedParameters) {
    // Non-null only when every candidate maps the argument and all the mapped parameters share one
    // name. For example, two candidates mapping index 1 to $a and $b give null.
    return !mappedParameters.contains(null) && ContainerUtil.map2Set(mappedParameters, p -> p.getName()).size() == 1 ?
           ContainerUtil.getFirstItem(mappedParameters) :
           null;
  }

  public static @Nullable LocalQuickFix getQuickFix(int indexOfLastPositionalArgument, int argumentIndex, Parameter mappedParameter) {
    if (mappedParameter == null || mappedParameter.isVariadic()) {
      return null;
    }
    // Only the last positional argument gets the fix named after its parameter; earlier arguments
    // share the stateless singleton.
    return argumentIndex == indexOfLastPositionalArgument
           ? new PhpAddNameToLastArgumentQuickFix(mappedParameter.getName())
           : PhpAddNameToAllArgumentsStartingFromCurrentQuickFix.INSTANCE;
  }

  public static @NotNull List<List<Parameter>> resolveParameters(ParameterList list) {
    ParameterListOwner parameterListOwner = ObjectUtils.tryCast(list.getParent(), ParameterListOwner.class);
    return PhpAnnotatorVisitor.resolveFunctions(parameterListOwner).stream()
      .filter(f -> !(f instanceof PhpDocMethod))
      .map(f -> Arrays.asList(f.getParameters()))
      .collect(Collectors.toList());
  }

  public static int getIndexOfLastPositionalArgument(List<PsiElement> arguments) {
    // Finds the last argument with no name identifier, or -1 if there is none.
    return ContainerUtil.lastIndexOf(arguments, argument -> ParameterListImpl.getNameIdentifier(argument) == null);
  }

  public static void doAddNamedArguments(@NotNull Project project, PsiElement argument) {
    ParameterList parameterList = (ParameterList)argument.getParent();
    // Names are taken from the first resolved function only, even when the inspection checked
    // several candidates.
    Function function = ContainerUtil.getFirstItem(PhpAnnotatorVisitor.resolveFunctions((ParameterListOwner)parameterList.getParent()));
    assert function != null;
    List<Parameter> parameters = Arrays.asList(function.getParameters());
    List<PsiElement> arguments = Arrays.asList(parameterList.getParameters());
    int startIndex = PhpCodeInsightUtil.getParameterIndex(argument);
    int endIndex = getIndexOfLastPositionalArgument(arguments);
    // All names are resolved before any insertion, so the mapping sees the arguments as they were.
    // A mapped parameter missing in this range fails requireNonNull.
    List<String> parameterNames = IntStream.rangeClosed(startIndex, endIndex)
      .mapToObj(index -> PhpParamsInspection.getMappedParam(arguments, parameters, index))
      .map(p -> Objects.requireNonNull(p).getName())
      .collect(Collectors.toList());
    for (int i = startIndex; i <= endIndex; i++) {
      // The colon goes in before the argument and the name before the colon, which gives name:
      // value. For example, f(1, 2) with parameters $a and $b, starting at 0, becomes f(a: 1, b:
      // 2).
      PsiElement colon = parameterList.addBefore(PhpPsiElementFactory.createColon(project), arguments.get(i));
      parameterList.addBefore(PhpPsiElementFactory.createNamedArgumentNameIdentifier(project, parameterNames.get(i - startIndex)), colon);
    }
  }

  /**
   * Names each argument from the reported one through the last positional argument. The fix holds
   * no state, so one shared instance serves every problem.
   */
  public static class PhpAddNameToAllArgumentsStartingFromCurrentQuickFix implements LocalQuickFix {
    private static final PhpAddNameToAllArgumentsStartingFromCurrentQuickFix INSTANCE = new PhpAddNameToAllArgumentsStartingFromCurrentQuickFix();

    @Override
    public @NotNull @IntentionFamilyName String getFamilyName() {
      return PhpBundle.message("intention.family.name.add.name.identifiers.to.all.arguments.starting.from.current");
    }

    @Override
    public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
      doAddNamedArguments(project, descriptor.getStartElement());
    }
  }

  /**
   * Changes only the displayed name. Because it is registered only on the last positional
   * argument, its inherited applyFix names just that argument.
   */
  private static class PhpAddNameToLastArgumentQuickFix extends PhpAddNameToAllArgumentsStartingFromCurrentQuickFix {
    private final String myName;

    private PhpAddNameToLastArgumentQuickFix(String name) {
      myName = name;
    }

    @Override
    public @NotNull @IntentionName String getName() {
      return PhpBundle.message("intention.name.add.name.identifier", myName);
    }
  }
}
