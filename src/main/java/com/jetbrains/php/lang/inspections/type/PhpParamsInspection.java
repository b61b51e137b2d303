/*
 * Checks PHP function calls, method calls, `new` expressions and attributes against the parameter
 * lists of the functions they resolve to. It reports missing required arguments, arguments whose
 * type cannot convert to the declared type, and int-range mismatches. The visitor resolves each
 * call to candidate declarations, and checkCall passes each candidate's parameter list to a
 * processor through processSignatures. For functions under the runtime library roots, that
 * includes every variant that drops optional parameters. If any signature produces no problem,
 * nothing is reported. Otherwise the problems of a single best signature are registered, some with
 * cast or inheritance quick fixes.
 */
package com.jetbrains.php.lang.inspections.type;

import com.intellij.codeInspection.InspectionManager;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.LocalQuickFixOnPsiElement;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.codeInspection.util.InspectionMessage;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementResolveResult;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiPolyVariantReference;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ObjectUtils;
import com.intellij.util.Processor;
import com.intellij.util.containers.CollectionFactory;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.PhpIndex;
import com.jetbrains.php.codeInsight.PhpCodeInsightUtil;
import com.jetbrains.php.config.library.PhpRuntimeLibraryRootsProvider;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.annotator.PhpAnnotatorVisitor;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocMethod;
import com.jetbrains.php.lang.inspections.PhpInspection;
import com.jetbrains.php.lang.inspections.parameterCountMismatch.PhpChangeFunctionSignatureFromUsageQuickFix;
import com.jetbrains.php.lang.inspections.phpdoc.PhpIntRangesMismatchInspection;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.ClassReference;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.FunctionReference;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.MethodReference;
import com.jetbrains.php.lang.psi.elements.NewExpression;
import com.jetbrains.php.lang.psi.elements.Parameter;
import com.jetbrains.php.lang.psi.elements.ParameterList;
import com.jetbrains.php.lang.psi.elements.PhpAttribute;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.PhpTraitUseRule;
import com.jetbrains.php.lang.psi.elements.PhpUse;
import com.jetbrains.php.lang.psi.elements.UnaryExpression;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.IntFunction;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpParamsInspection extends PhpInspection {
  /**
   * Orders signature results by parameter count, then by problem count, both ascending. For
   * example, (1 parameter, 2 problems) sorts before (3 parameters, 1 problem), because parameter
   * count is compared first.
   */
  private static final Comparator<Pair<List<Parameter>, Map<PsiElement, ProblemDescriptor>>> COMPARATOR =
    (o1, o2) -> {
      int i = o1.getFirst().size() - o2.getFirst().size();
      return i != 0 ? i : o1.second.size() - o2.second.size();
    };
  /**
   * getFixes offers a cast quick fix only when the whole declared type equals one of these types.
   */
  private static final Collection<PhpType> TYPES_ALLOWED_FOR_CAST = ContainerUtil
    .immutableSet(PhpType.INT, PhpType.STRING, PhpType.BOOLEAN, PhpType.FLOAT, PhpType.ARRAY, PhpType.OBJECT);
  /**
   * Declarations with more parameters than this are skipped in processSignatures, so calls to them
   * are not checked. This also bounds the variant list, which doubles for every optional
   * parameter.
   */
  private static final int PARAMETER_LIMIT = 50;

  @Override
  public @NotNull PsiElementVisitor buildVisitor(@NotNull ProblemsHolder holder, boolean isOnTheFly) {
    return new PhpElementVisitor() {
      // Computed once per visitor; functions declared under these roots are checked against every
      // optional-parameter variant instead of their single full signature.
      final Set<VirtualFile> extensionRoots = PhpRuntimeLibraryRootsProvider.getLibraryRoots(holder.getProject());

      @Override
      public void visitPhpFunctionCall(FunctionReference reference) {
        if (reference.getParent() instanceof PhpUse) {
          return; // namespace import, not a real call
        }
        ResolveResult[] results = reference.multiResolve(false);
        checkCall(reference, results, reference.getParameters(), extensionRoots, holder);
      }

      @Override
      public void visitPhpMethodReference(MethodReference call) {
        if (call.getNameNode() != null) {
          if (call.getParent() instanceof PhpTraitUseRule) {
            return;
          }
          // Assumes the method reference is poly-variant; all candidates are kept so overloads
          // declared in different classes are each tried.
          ResolveResult[] results = ((PsiPolyVariantReference)call.getReference()).multiResolve(false);
          // When the first candidate comes from a doc comment, the reference is resolved again
          // with incompleteCode set to true, and those results are checked instead.
          if (results.length > 0 && results[0].getElement() instanceof PhpDocMethod) {
            results = ((PsiPolyVariantReference)call.getReference()).multiResolve(true);
          }
          checkCall(call, results, call.getParameters(), extensionRoots, holder);
        }
      }

      @Override
      public void visitPhpNewExpression(NewExpression expression) {
        ClassReference classReference = expression.getClassReference();
        PsiElement[] parameters = expression.getParameters();
        checkConstructorCall(expression, classReference, parameters);
      }

      @Override
      public void visitPhpAttribute(PhpAttribute attribute) {
        checkConstructorCall(attribute, attribute.getClassReference(), attribute.getParameters());
      }

      // Shared by `new` and attributes. The class reference may resolve straight to a constructor
      // Method or to a class whose constructor is looked up. More than one result, no result, or a
      // class without a constructor means the call is not checked.
      private void checkConstructorCall(PhpPsiElement expression, ClassReference classReference, PsiElement[] parameters) {
        if (classReference != null) {
          ResolveResult[] results = classReference.multiResolve(false);
          if (results.length == 1 && results[0].getElement() instanceof Method) {
            checkCall(expression, results, parameters, extensionRoots, holder);
          }
          else if (results.length == 1 && results[0].getElement() instanceof PhpClass) {
            Method constructor = ((PhpClass)results[0].getElement()).getConstructor();
            if (constructor != null) {
              checkCall(expression, PsiElementResolveResult.createResults(constructor), parameters, extensionRoots, holder);
            }
          }
        }
      }
    };
  }

  /**
   * Reports nothing when there are no results, or when at least one candidate signature accepts
   * the arguments. Otherwise reports the problems of the best-ranked failing signature.
   */
  private static void checkCall(PhpPsiElement call,
                                ResolveResult[] results,
                                PsiElement[] callParams,
                                Set<VirtualFile> extensionRoots,
                                ProblemsHolder holder) {
    if (results.length > 0) {
      // Spread arguments are unwrapped first, so every later index refers to the unwrapped list.
      callParams = PhpStrictTypeCheckingInspection.unwrapSpreadOperator(callParams).toArray(PsiElement.EMPTY_ARRAY);

      List<Pair<List<Parameter>, Map<PsiElement, ProblemDescriptor>>> warnings = new ArrayList<>();
      final boolean onTheFly = holder.isOnTheFly();
      // A trailing unpacked argument (...$x) can supply any number of values, so the
      // missing-parameter check is turned off for the whole call.
      final boolean unpackedArgument = callParams.length > 0 && PhpCodeInsightUtil.isUnpackedArgument(callParams[callParams.length - 1]);
      // One lazy type cache is shared by all signatures tried for this call, so each argument's
      // global type is resolved at most once.
      IntFunction<PhpType> typeFunc = createCachedTypeFunc(callParams);
      List<PsiElement> arguments = Arrays.asList(callParams);

      // Each signature is recorded with its problem map before it is checked, so failing
      // signatures stay in warnings. The processor returns true only when no required parameter is
      // missing and all types convert; true stops the search and skips reporting. When a parameter
      // is missing, the type check is short-circuited, so that map holds only the
      // missing-parameter problem.
      if (processSignatures(results, extensionRoots, Arrays.asList(callParams), declParams -> {
        HashMap<PsiElement, ProblemDescriptor> problems = new HashMap<>();
        warnings.add(new Pair<>(declParams, problems));
        return !checkMissingParameter(call, arguments, declParams, problems, onTheFly, unpackedArgument) &&
               checkParametersTypes(typeFunc, call, arguments, declParams, problems, onTheFly);
      })) {
        return;
      }

      registerProblems(holder, warnings);
    }
  }

  private static void registerProblems(ProblemsHolder holder, List<Pair<List<Parameter>, Map<PsiElement, ProblemDescriptor>>> warnings) {
    // After sorting, only the first entry's problems are registered. A signature reaches this list
    // only after failing, so its map is never empty. If no candidate was a valid Function, the
    // list is empty and nothing is reported.
    warnings.sort(COMPARATOR);
    Pair<List<Parameter>, Map<PsiElement, ProblemDescriptor>> item = ContainerUtil.getFirstItem(warnings);
    if (item != null) {
      item.getSecond().forEach((key, value) -> holder.registerProblem(value));
    }
  }

  /**
   * @return true if all parameter types valid
   */
  public static boolean checkParametersTypes(IntFunction<? extends PhpType> typeFunc,
                                             PhpPsiElement call,
                                             List<PsiElement> callParams,
                                             List<Parameter> declParams,
                                             HashMap<PsiElement, ProblemDescriptor> problems,
                                             boolean isOnTheFly) {
    boolean result = true;
    // The enclosing named element's namespace is used to shorten type names in messages; outside
    // any named element the root namespace is used.
    PhpNamedElement pos = PsiTreeUtil.getParentOfType(call, PhpNamedElement.class);
    String ns = pos != null ? pos.getNamespaceName() : "\\";
    PhpIndex phpIndex = PhpIndex.getInstance((call.getProject()));
    for (int i = 0; i < callParams.size(); i++) {
      // Maps arguments by name or by position. Extra arguments fall to a trailing variadic
      // parameter; without one the loop stops at the first surplus argument.
      Parameter declParameter = getMappedParam(callParams, declParams, i);
      if (declParameter == null) {
        break; // too many arguments
      }
      // Optional parameters with no declared type accept any argument.
      if (declParameter.isOptional(callParams) && declParameter.getDeclaredType().isEmpty()) {
        continue; // pretty much anything is acceptable
      }

      // Ambiguous declared types cannot be judged reliably and are skipped.
      PhpType declType = declParameter.getGlobalType();
      if (declType.isAmbiguous()) {
        continue;
      }

      ProblemDescriptor descriptor = null;
      // Uses the argument's local type, with null removed, for a cheap first check. For a spread
      // argument the element type is used rather than the array type.
      PhpType localType = unpluraliseSpreadArguments(new PhpType().add(callParams.get(i)).filterNull(), callParams.get(i));

      // The global type, resolved through the index and cached, is computed only when the local
      // check fails.
      if (!declType.isConvertibleLocal(call.getProject(), localType)) {
        PhpType callType = getCallType(typeFunc, callParams, i);
        if (!isCallTypeConvertibleFromDeclaredType(callType, declType, phpIndex)) {
          // On-the-fly highlighting names both types; batch runs use a generic message.
          String description = isOnTheFly
                            ? PhpBundle.message("inspection.wrong_param_type", callType.toStringRelativized(ns), declType
                                  .toStringRelativized(ns))
                            : PhpBundle.message("parameter.ref.type.is.not.compatible.with.declaration");
          descriptor = createSimpleDescriptor(callParams.get(i), isOnTheFly, description, getFixes(callParams.get(i), callType, declType));
        }
      }
      // The int-range check runs only when no type problem was found for this argument, so each
      // argument gets at most one problem.
      if (descriptor == null) {
          String message = PhpIntRangesMismatchInspection.getErrorMessage(
          declParameter.getProject(), declParameter.getGlobalType(),
          getCallType(typeFunc, callParams, i)
        );
        if (message != null) {
          descriptor = createSimpleDescriptor(callParams.get(i), isOnTheFly, message);
        }
      }

      if (descriptor != null) {
        // Keyed by argument element, so each argument has at most one entry per signature.
        problems.put(callParams.get(i), descriptor);
        result = false;
      }
    }

    return result;
  }

  private static PhpType getCallType(IntFunction<? extends PhpType> typeFunc,
                                     List<PsiElement> callParams,
                                     int i) {
    PhpType callType = unpluraliseSpreadArguments(typeFunc.apply(i), callParams.get(i));
    return callType;
  }

  public static PhpType unpluraliseSpreadArguments(PhpType type, PsiElement argument) {
    return PhpCodeInsightUtil.isUnpackedArgument(argument) ? type.unpluralize() : type;
  }

  /**
   * @return null if there is no parameter for this argument (too many arguments)
   */
  public static @Nullable Parameter getMappedParam(List<PsiElement> arguments, @NotNull List<Parameter> params, int i) {
    // The name comes from the annotator's mapping (named or positional argument) and is matched
    // using PHP parameter-name comparison.
    String name = PhpAnnotatorVisitor.getNameOfMappedParam(arguments, params, i);
    Parameter mappedParam = name != null ? ContainerUtil.find(params, p -> PhpLangUtil.equalsParameterNames(p.getName(), name)) : null;
    if (mappedParam != null) {
      return mappedParam;
    }

    Parameter lastItem = ContainerUtil.getLastItem(params);
    // If no parameter matched, a trailing variadic parameter absorbs the argument. Null means
    // there are too many arguments.
    return lastItem != null && lastItem.isVariadic() ? lastItem : null;
  }

  @Contract(pure = true)
  public static @NotNull IntFunction<@NotNull PhpType> createCachedTypeFunc(PsiElement @NotNull [] callParams) {
    // Memo slots are filled on first request. Indexes past the end return EMPTY rather than
    // throwing.
    PhpType[] types = new PhpType[callParams.length];
    return i -> {
      if (i >= types.length) return PhpType.EMPTY;
      if (types[i] == null) {
        types[i] = new PhpType().add(callParams[i]).global(callParams[i].getProject());
      }
      return types[i];
    };
  }

  public static boolean checkMissingParameter(PhpPsiElement call,
                                               List<PsiElement> callParams,
                                               List<Parameter> declParams,
                                               HashMap<PsiElement, ProblemDescriptor> problems,
                                               boolean isOnTheFly,
                                               boolean unpackedArgument) {
    // Returning false means no missing parameter is reported, so the caller goes on to the type
    // check.
    if (unpackedArgument) return false;

    Collection<@NlsSafe String> missingRequiredParameterNames = getMissingRequiredParametersNames(callParams, declParams);
    if (!missingRequiredParameterNames.isEmpty()) {
      // Highlights the call's parameter list when it has one, otherwise the whole call. The
      // problem is keyed by the call, not by an argument.
      PsiElement anchorToHighlight = ObjectUtils.notNull(PhpPsiUtil.getChildByCondition(call, ParameterList.INSTANCEOF), call);
      String description = missingRequiredParameterNames.size() == 1
                        ? PhpBundle.message("inspection.missing_param", ContainerUtil.getFirstItem(missingRequiredParameterNames))
                        : PhpBundle.message("required.parameters.missing", StringUtil.join(missingRequiredParameterNames, ", "));
      problems.put(call,
                   PhpChangeFunctionSignatureFromUsageQuickFix.getDescriptor(anchorToHighlight, description, isOnTheFly)
      );
      // True tells the caller this signature already failed, so its types are not checked.
      return true;
    }

    return false;
  }

  private static @NotNull Collection<@NlsSafe String> getMissingRequiredParametersNames(List<PsiElement> callParams,
                                                                                        List<Parameter> declParams) {
    // Collects the names of parameters that some argument maps to, case-insensitively. Required
    // parameters outside this set are missing. For example, with f($a, $b, $c = 1) called as f(1),
    // the set is {a}, the required parameters are a and b, and the result is ["$b"], which
    // produces the single-parameter message.
    Collection<String> argumentMappedParamsNames = IntStream.range(0, callParams.size())
      .mapToObj(i -> PhpAnnotatorVisitor.getNameOfMappedParam(callParams, declParams, i))
      .filter(Objects::nonNull)
      .collect(Collectors.toCollection(CollectionFactory::createCaseInsensitiveStringSet));
    return declParams.stream()
      .filter(p -> required(p, callParams))
      .map(Parameter::getName)
      .filter(name -> !argumentMappedParamsNames.contains(name))
      .map(name -> "$" + name)
      .collect(Collectors.toList());
  }

  private static @NotNull ProblemDescriptor createSimpleDescriptor(PsiElement call,
                                                                   boolean isOnTheFly,
                                                                   @InspectionMessage String description,
                                                                   LocalQuickFix... fixes) {
    // Uses GENERIC_ERROR_OR_WARNING, so the severity comes from the inspection's configured level.
    return InspectionManager.getInstance(call.getProject()).createProblemDescriptor(
      call,
      description,
      isOnTheFly,
      fixes,
      ProblemHighlightType.GENERIC_ERROR_OR_WARNING
    );
  }

  /**
   * For castable declared types the fix wraps the argument in a cast, or rewrites the cast when
   * the argument already is one. For other types the fix is an inheritance change.
   */
  public static LocalQuickFix @NotNull [] getFixes(@NotNull PsiElement argument, PhpType argumentType, PhpType declType) {
    if (TYPES_ALLOWED_FOR_CAST.contains(declType)) {
      return new LocalQuickFix[]{
          PhpPsiUtil.isOfType(argument, PhpElementTypes.CAST_EXPRESSION)
          ? new PhpChangeCastOperationQuickFix((UnaryExpression)argument, declType)
          : new PhpReplaceArgumentWithCastQuickFix(argument, declType)};
    }
    return getInheritanceChangeQuickFixes(argument, argumentType, declType);
  }

  private static LocalQuickFix[] getInheritanceChangeQuickFixes(@NotNull PsiElement argument, @NotNull PhpType argumentType,
                                                                @NotNull PhpType declType) {
    PhpIndex phpIndex = PhpIndex.getInstance(argument.getProject());
    // Requires the argument's type to be one FQN that resolves to exactly one class.
    PhpClass onlyArgumentClass = getOnlyArgumentClass(phpIndex, argumentType);
    // Traits and read-only classes get no inheritance fix.
    if (onlyArgumentClass == null || onlyArgumentClass.isTrait()) {
      return LocalQuickFix.EMPTY_ARRAY;
    }
    if (!onlyArgumentClass.isWritable()) {
      return LocalQuickFix.EMPTY_ARRAY;
    }
    // Offers one fix for each class that any FQN in the declared type resolves to; classes for
    // which getFix returns null are dropped.
    return StreamEx.of(declType.getTypes())
      .filter(PhpLangUtil::isFqn)
      .flatMap(fqn -> phpIndex.getAnyByFQN(fqn).stream())
      .map(declaredParameterClass -> PhpSetInheritanceBetweenClassesQuickFixBase.getFix(onlyArgumentClass, declaredParameterClass))
      .nonNull()
      .toArray(LocalQuickFix.EMPTY_ARRAY);
  }

  private static @Nullable PhpClass getOnlyArgumentClass(PhpIndex phpIndex, PhpType argumentType) {
    if (argumentType.size() == 1 && PhpLangUtil.isFqn(argumentType.toString())) {
      // getOnlyItem returns null when the FQN resolves to zero classes or to more than one.
      return ContainerUtil.getOnlyItem(phpIndex.getAnyByFQN(argumentType.toString()));
    }
    return null;
  }

  public static boolean isCallTypeConvertibleFromDeclaredType(PhpType callType, PhpType declType, PhpIndex index) {
    // An empty declared type or an ambiguous argument type is treated as compatible rather than
    // reported.
    return declType.isEmpty() || callType.isAmbiguous() || declType.isConvertibleFrom(callType, index);
  }

  private static boolean required(Parameter p, List<PsiElement> arguments) {
    // Variadic parameters are never required, even when isOptional returns false.
    return !p.isOptional(arguments) && !p.isVariadic();
  }

  private static boolean processSignatures(ResolveResult[] results,
                                           Set<VirtualFile> extensionRoots,
                                           List<PsiElement> arguments,
                                           Processor<List<Parameter>> processor) {
    for (ResolveResult result : results) {
      PsiElement element = result.getElement();
      // Only valid Function results are checked. Unresolved or non-function candidates are
      // ignored, and if none remain the method returns false.
      if (element instanceof Function && result.isValidResult()) {
        Function f = (Function)element;
        Parameter[] declParams = f.getParameters();
        if (declParams.length > PARAMETER_LIMIT) continue;
        if (belongToExtensions(element, extensionRoots)
            ? collectSignatureVariants(declParams, arguments, processor)
            : processor.process(Arrays.asList(declParams))) {
          return true;
        }
      }
    }

    return false;
  }


  private static boolean belongToExtensions(PsiElement element, @NotNull Set<VirtualFile> extensionRoots) {
    // Compares the declaring file's location against the runtime library roots.
    return VfsUtilCore.isUnder(element.getContainingFile().getVirtualFile(), extensionRoots);
  }

  /**
   * Builds every subsequence of the parameters that keeps all required ones in order, and returns
   * true on the first one the processor accepts. For ($a, $b = 1, $c = 2) the lists are [a,b,c],
   * [a,c], [a,b] and [a].
   */
  private static boolean collectSignatureVariants(Parameter[] declParams, List<PsiElement> arguments, Processor<List<Parameter>> processor) {
    List<List<Parameter>> sigs = new ArrayList<>();
    sigs.add(new ArrayList<>());
    for (Parameter declParam : declParams) {
      // The size is captured before the pass, so copies added during it are not extended again in
      // the same pass.
      int sigsSize = sigs.size();
      for (int sigIndex = 0; sigIndex < sigsSize; sigIndex++) {
        List<Parameter> sig = sigs.get(sigIndex);
        if (!required(declParam, arguments)) {
          // The copy without this optional parameter is appended, and the original list then gains
          // the parameter.
          sigs.add(new ArrayList<>(sig));
        }
        sig.add(declParam);
      }
    }
    // An all-optional function also produces an empty variant, which is dropped. anyMatch stops at
    // the first accepted signature.
    return sigs.stream().filter(s -> !s.isEmpty()).anyMatch(processor::process);
  }

  /**
   * Replaces an existing cast expression with a cast to the declared type, applied to the same
   * inner value.
   */
  private static final class PhpChangeCastOperationQuickFix extends LocalQuickFixOnPsiElement {
    private final PhpType myType;

    private PhpChangeCastOperationQuickFix(UnaryExpression argument, PhpType type) {
      super(argument);
      myType = type;
    }

    @Override
    public @Nls(capitalization = Nls.Capitalization.Sentence) @NotNull String getFamilyName() {
      return PhpBundle.message("php.change.cast.operation.quick.fix.family.name", myType.toStringResolved());
    }

    @Override
    public @NotNull String getText() {
      // The stored element may have been invalidated since the fix was created, so null falls back
      // to the family name.
      UnaryExpression element = (UnaryExpression)myStartElement.getElement();
      if (element != null) {
        PsiElement operation = element.getOperation();
        if (operation != null) {
          return PhpBundle.message("intention.name.change.cast.to", operation.getText(), myType.toStringResolved());
        }
      }
      return getFamilyName();
    }

    @Override
    public void invoke(@NotNull Project project,
                       @NotNull PsiFile file,
                       @NotNull PsiElement startElement,
                       @NotNull PsiElement endElement) {
      UnaryExpression argument = ObjectUtils.tryCast(startElement, UnaryExpression.class);
      if (argument == null) {
        return;
      }
      // With no value inside the cast there is nothing to re-cast, so the fix does nothing.
      PsiElement castValue = argument.getValue();
      if (castValue == null) {
        return;
      }
      argument.replace(PhpReplaceArgumentWithCastQuickFix.createCastElementToType(project, castValue, myType));
    }
  }

  public static final class PhpReplaceArgumentWithCastQuickFix extends LocalQuickFixOnPsiElement {
    private final PhpType myParameterType;

    public PhpReplaceArgumentWithCastQuickFix(PsiElement argument, PhpType parameterType) {
      super(argument);
      myParameterType = parameterType;
    }

    @Override
    public @Nls(capitalization = Nls.Capitalization.Sentence) @NotNull String getFamilyName() {
      return PhpBundle.message("php.replace.argument.with.cast.quick.fix.family.name", myParameterType.toStringResolved());
    }

    @Override
    public @NotNull String getText() {
      PsiElement element = myStartElement.getElement();
      if (element == null) return getFamilyName();

      return PhpBundle.message("intention.name.cast.to", element.getText(), myParameterType.toStringResolved());
    }

    @Override
    public void invoke(@NotNull Project project,
                       @NotNull PsiFile file,
                       @NotNull PsiElement startElement,
                       @NotNull PsiElement endElement) {
      startElement.replace(createCastElementToType(project, startElement, myParameterType));
    }

    private static PhpPsiElement createCastElementToType(@NotNull Project project, PsiElement element, PhpType type) {
      // Prefixes the argument's text with the type written relative to the root namespace; for
      // type int and argument $x this builds "(int)$x".
      String castExpressionText = String.format("(%s)%s", type.toStringRelativized("\\"), element.getText());
      return PhpPsiElementFactory.createPhpPsiFromText(project, PhpElementTypes.CAST_EXPRESSION, castExpressionText);
    }
  }
}
