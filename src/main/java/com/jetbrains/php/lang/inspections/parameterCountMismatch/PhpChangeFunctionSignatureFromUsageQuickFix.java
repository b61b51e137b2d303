/*
 * Offers to rewrite a PHP function's parameter list so that it fits one call site. It lines the
 * call's arguments up against the declared parameters by type in a single left-to-right pass. The
 * result either adds parameters for arguments that fit nowhere, or drops parameters that no
 * argument fits. isAvailable resolves the callee, rules out unsupported cases, runs the matching
 * and stores an HTML label in myText for getText. invoke repeats the matching on the function
 * returned by getSuperMethod and applies a parameters-only change directly when allowed; otherwise
 * it opens the change-signature dialog with the proposed list. getDescriptor and getFixes attach
 * this fix and two sibling fixes to an inspection problem.
 */
package com.jetbrains.php.lang.inspections.parameterCountMismatch;

import com.intellij.codeInsight.FileModificationService;
import com.intellij.codeInspection.InspectionManager;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.LocalQuickFixAndIntentionActionOnPsiElement;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.codeInspection.util.InspectionMessage;
import com.intellij.codeInspection.util.IntentionName;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.application.WriteAction;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.text.HtmlChunk;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.refactoring.changeSignature.ChangeSignatureProcessorBase;
import com.intellij.refactoring.ui.ConflictsDialog;
import com.intellij.usageView.UsageInfo;
import com.intellij.util.ObjectUtils;
import com.intellij.util.SmartList;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.MultiMap;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.PhpIndex;
import com.jetbrains.php.PhpWorkaroundUtil;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocMethod;
import com.jetbrains.php.lang.inspections.quickfix.PhpAddMethodDeclarationQuickFix;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.Parameter;
import com.jetbrains.php.lang.psi.elements.ParameterList;
import com.jetbrains.php.lang.psi.elements.ParameterListOwner;
import com.jetbrains.php.lang.psi.elements.PhpTypedElement;
import com.jetbrains.php.lang.psi.elements.PhpUse;
import com.jetbrains.php.lang.psi.elements.Statement;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.refactoring.PhpNameSuggestionUtil;
import com.jetbrains.php.refactoring.PhpNameUtil;
import com.jetbrains.php.refactoring.changeSignature.PhpChangeInfo;
import com.jetbrains.php.refactoring.changeSignature.PhpChangeSignatureDialog;
import com.jetbrains.php.refactoring.changeSignature.PhpChangeSignatureHandler;
import com.jetbrains.php.refactoring.changeSignature.PhpChangeSignatureUsageProcessor;
import com.jetbrains.php.refactoring.changeSignature.PhpMethodDescriptor;
import com.jetbrains.php.refactoring.changeSignature.PhpParameterInfo;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Intention wrapper around the matching; the matching methods are protected so a subclass can
 * override how arguments and parameters are paired.
 */
public class PhpChangeFunctionSignatureFromUsageQuickFix extends LocalQuickFixAndIntentionActionOnPsiElement {

  /**
   * Text that appears on quick fix and in quick fix list
   */
  @IntentionName
  private String myText;

  public PhpChangeFunctionSignatureFromUsageQuickFix(@Nullable PsiElement element) {
    super(element);
  }

  @Override
  public boolean isAvailable(@NotNull final Project project,
                             @NotNull final PsiFile file,
                             @Nullable final Editor editor,
                             @NotNull PsiElement startElement,
                             @NotNull PsiElement endElement) {
    // The owner found here supplies both the arguments being matched and the call that is resolved
    // to a target function.
    ParameterListOwner argumentsList = (ParameterListOwner)PhpPsiUtil
                                         .getParentByCondition(startElement, false, ParameterListOwner.class::isInstance);
    if (argumentsList == null) {
      return false;
    }
    PsiElement[] arguments = argumentsList.getParameters();
    List<PhpType> argumentTypes = ContainerUtil.map((arguments), PhpChangeFunctionSignatureFromUsageQuickFix::getArgumentType);
    // Any argument whose type is ambiguous rules the fix out before any matching happens.
    if (argumentTypes.stream().anyMatch(PhpType::isAmbiguous)) {
      return false;
    }
    // Only the first resolved target is considered; when nothing resolves, getFirstItem yields
    // null and supportChangeSignature rejects it.
    Function function = ContainerUtil.getFirstItem(PhpWorkaroundUtil.resolveTargetFunctions(argumentsList));
    if (!supportChangeSignature(function)) {
      return false;
    }
    Parameter[] parameters = function.getParameters();
    // The count comparison in collectChangedParametersIfPossible treats every parameter as
    // required, so signatures with optional or variadic parameters are not offered.
    if (Arrays.stream(parameters).anyMatch(parameter -> parameter.isVariadic() || parameter.isOptional())) {
      return false;
    }
    String text = createTextIfChangeIsPossible(arguments, parameters, function, argumentTypes);
    if (text == null) {
      return false;
    }
    // getText reads this label, so the label shown is the one computed by the most recent
    // isAvailable call that got this far.
    this.myText = text;
    return super.isAvailable(project, file, editor, startElement, endElement);
  }

  /**
   * False for null, for a PhpDocMethod and for closures; the contract lets callers skip their own
   * null check after a true result.
   */
  @Contract("null -> false")
  public static boolean supportChangeSignature(@Nullable Function function) {
    return function != null && !(function instanceof PhpDocMethod) && !function.isClosure();
  }

  /**
   * Runs the matching into fresh collections and returns null when it fails; otherwise the
   * returned text becomes the intention label.
   */
  @Nullable
  @IntentionName
  protected String createTextIfChangeIsPossible(PsiElement[] arguments,
                                                Parameter[] parameters,
                                                Function function, List<PhpType> argumentTypes) {
    Map<Integer, Parameter> removedParameters = new HashMap<>();
    Map<Integer, PhpParameterInfo> introducedParameters = new HashMap<>();
    List<PhpParameterInfo> resultParameters = new SmartList<>();

    if (!collectChangedParametersIfPossible(arguments, argumentTypes, parameters, removedParameters, introducedParameters, resultParameters)) {
      return null;
    }
    return createTextIfChangeIsPossible(function, parameters, removedParameters.values(), introducedParameters.values(), resultParameters);
  }

  /**
   * For a given call, only one of the two collections can be filled, because the matching picks
   * the add or the remove branch by comparing counts. Removed parameters are shown struck through
   * over the old list; otherwise the new list is shown with the added ones in bold. Either way the
   * joined parts go into the bundle message, and the result is wrapped in html.
   */
  @NotNull
  @IntentionName
  private static String createTextIfChangeIsPossible(Function function,
                                                     Parameter[] parameters,
                                                     Collection<Parameter> removedParameters,
                                                     Collection<PhpParameterInfo> introducedParameters,
                                                     List<PhpParameterInfo> resultParameters) {
    Collection<String> parts;
    if (!removedParameters.isEmpty()) {
      parts = getDescriptionPartsWithRemovedParameters(parameters, removedParameters);
    }
    else {
      parts = getDescriptionPartsWithIntroducedParameters(introducedParameters, resultParameters);
    }
    return HtmlChunk
      .raw(PhpBundle.message("intention.name.change.signature", function.getName(), String.join(", ", parts)))
      .wrapWith("html").toString();
  }

  @Override
  public void invoke(@NotNull Project project,
                     @NotNull PsiFile file,
                     @Nullable Editor editor,
                     @NotNull PsiElement startElement,
                     @NotNull PsiElement endElement) {
    // Unlike isAvailable, this needs startElement itself to be a ParameterList, and it resolves
    // the call through the list's parent.
    ParameterList argumentsList = ObjectUtils.tryCast(startElement, ParameterList.class);
    if (argumentsList == null) {
      return;
    }
    // The signature to change is the one returned by getSuperMethod for the first resolved target,
    // not necessarily the function isAvailable matched against.
    Function function = PhpChangeSignatureHandler.getSuperMethod(
        ContainerUtil.getFirstItem(PhpWorkaroundUtil.resolveTargetFunctions(argumentsList.getParent())));
    if (function == null) {
      return;
    }
    // Stops without changes when the declaring file cannot be made writable.
    if (!FileModificationService.getInstance().prepareFileForWrite(function.getContainingFile())) {
      return;
    }
    Parameter[] parameters = function.getParameters();
    Map<Integer, Parameter> removedParameters = new HashMap<>();
    Map<Integer, PhpParameterInfo> introducedParameters = new HashMap<>();
    List<PhpParameterInfo> resultParameters = new SmartList<>();
    // The boolean result of the matching is not checked here; the lists are used as filled.
    collectChangedParametersIfPossible(argumentsList.getParameters(), parameters, removedParameters, introducedParameters, resultParameters);
    PhpChangeInfo info = onlyParametersChangedInfo(function, resultParameters.toArray(new PhpParameterInfo[0]));
    // changeFunctionSignature returns false only when it declined to edit directly; the dialog is
    // then shown, but only if there is an editor to show it from.
    if (!changeFunctionSignature(project, function, info) && editor != null) {
      // getOnlyItem gives null unless exactly one parameter was introduced, in which case the
      // dialog preselects that row instead of its default.
      Integer singleIntroducedIndex = ContainerUtil.getOnlyItem(introducedParameters.keySet());
      PhpChangeSignatureDialog dialog = new PhpChangeSignatureDialog(project, new PhpMethodDescriptor(function), argumentsList) {

        @Override
        protected int getSelectedIdx() {
          return singleIntroducedIndex != null ? singleIntroducedIndex : super.getSelectedIdx();
        }
      };
      dialog.setParameterInfos(resultParameters);
      dialog.show();
    }
  }

  /**
   * Returns true whenever the request was handled, which includes a cancelled usage search or
   * conflicts the user rejected; false tells the caller to fall back to the dialog.
   * processFunctionDeclaration edits only the declaration. So outside unit-test mode it refuses
   * when other usages exist and the parameter set or order changes.
   */
  public static boolean changeFunctionSignature(@NotNull Project project, Function function, PhpChangeInfo info) {

    Collection<UsageInfo> usages = getUsages(project, info);

    // Returning true keeps the caller from opening the dialog after the user cancelled the search.
    if (usages == null) {
      // usage search was cancelled
      return true;
    }
    if (!ApplicationManager.getApplication().isUnitTestMode() && !usages.isEmpty() && info.isParameterSetOrOrderChanged()) {
      return false;
    }
    MultiMap<PsiElement,String> descriptions = MultiMap.create();
    // Conflicts reported by change-signature extensions for these usages are gathered into
    // descriptions, keyed by element.
    ChangeSignatureProcessorBase.collectConflictsFromExtensions(new Ref<>(usages.toArray(UsageInfo.EMPTY_ARRAY)), descriptions, info);
    if (!showConflicts(project, descriptions)) {
      return true;
    }
    // Wrapped in a write action because startInWriteAction returns false.
    WriteAction.run(() -> PhpChangeSignatureUsageProcessor.processFunctionDeclaration(info, function));
    return true;
  }

  /**
   * True when there are no conflicts or the user confirmed the conflicts dialog.
   */
  private static boolean showConflicts(Project project, MultiMap<PsiElement, String> descriptions) {
    if (descriptions.isEmpty()) {
      return true;
    }
    return new ConflictsDialog(project, descriptions).showAndGet();
  }

  /**
   * Builds a change info that keeps the function's visibility, name and return type text from its
   * descriptor and replaces only the parameter array.
   */
  @NotNull
  private static PhpChangeInfo onlyParametersChangedInfo(@NotNull Function function,
                                                         PhpParameterInfo[] newParameters) {
    PhpMethodDescriptor descriptor = new PhpMethodDescriptor(function);
    return new PhpChangeInfo(
      descriptor,
      newParameters,
      descriptor.getVisibility(),
      descriptor.getName(),
      descriptor.getReturnTypeText(),
      null,
      false,
      true);
  }

  /**
   * Overload for invoke that derives argument types the same way isAvailable does and discards the
   * success flag.
   */
  private void collectChangedParametersIfPossible(PsiElement[] arguments,
                                                  Parameter[] parameters,
                                                  Map<Integer, Parameter> removedParameters,
                                                  Map<Integer, PhpParameterInfo> introducedParameters,
                                                  List<PhpParameterInfo> resultParameters) {
    collectChangedParametersIfPossible(arguments, ContainerUtil
        .map((arguments), PhpChangeFunctionSignatureFromUsageQuickFix::getArgumentType), parameters, removedParameters, introducedParameters,
                                       resultParameters);
  }

  /**
   * Runs findUsages inside a read action under a cancellable modal progress and returns null if it
   * was cancelled. The declaration itself is dropped, as is any usage with a PhpUse ancestor found
   * before the upward search stops at a Statement.
   */
  public static Collection<UsageInfo> getUsages(@NotNull Project project, PhpChangeInfo function) {
    Collection<UsageInfo> usages = new SmartList<>();
    Runnable runnable = () -> ReadAction.run(() -> {
      for (UsageInfo usage : ChangeSignatureProcessorBase.findUsages(function)) {
        if (function.getMethod() != usage.getElement() &&
            PhpPsiUtil.getParentByCondition(usage.getElement(), false, PhpUse.INSTANCEOF, Statement.INSTANCEOF) == null) {
          usages.add(usage);
        }
      }
    });
    if (!ProgressManager.getInstance()
      .runProcessWithProgressSynchronously(runnable, PhpBundle.message("searching.for.usages"), true, project)) {
      return null;
    }
    return usages;
  }

  /**
   * False so that usage search can run with progress and dialogs can show; the edit takes its own
   * write action.
   */
  @Override
  public boolean startInWriteAction() {
    return false;
  }

  /**
   * @param introducedParameters parameters that were introduced in file, they will be marked as strong in displaying
   * @param resultParameters new parameters list
   */
  private static Collection<String> getDescriptionPartsWithIntroducedParameters(Collection<PhpParameterInfo> introducedParameters,
                                                                                List<PhpParameterInfo> resultParameters) {
    // Parts keep the order of resultParameters; contains matches by equality, and the introduced
    // entries were added to both collections.
    Collection<String> parts = new SmartList<>();
    for (PhpParameterInfo argument : resultParameters) {
      if (introducedParameters.contains(argument)) {
        parts.add("<b>" + toString(argument) + "</b>");
      }
      else {
        parts.add(toString(argument));
      }
    }
    return parts;
  }

  private static Collection<String> getDescriptionPartsWithRemovedParameters(Parameter[] parameters,
                                                                             Collection<Parameter> removedParameters) {
    // Walks the original parameters in order and uses each one's full source text, so the label
    // mirrors the declaration as written.
    Collection<String> parts = new SmartList<>();
    for (Parameter parameter : parameters) {
      if (removedParameters.contains(parameter)) {
        parts.add("<s>" + parameter.getText() + "</s>");
      }
      else {
        parts.add(parameter.getText());
      }
    }
    return parts;
  }

  /**
   * @param arguments                       in the order of their appearing near code
   * @param argumentTypes                   types of the arguments, in the same order
   * @param parameters                      in the order of their appearing near code
   * @param removedParametersWithIndices    index -> parameter
   * @param introducedParametersWithIndices index -> parameter
   */
  protected boolean collectChangedParametersIfPossible(PsiElement[] arguments,
                                                       List<PhpType> argumentTypes,
                                                       Parameter[] parameters,
                                                       Map<Integer, Parameter> removedParametersWithIndices,
                                                       Map<Integer, PhpParameterInfo> introducedParametersWithIndices,
                                                       List<PhpParameterInfo> resultParameters) {
    // Existing names are collected so that introduced parameters get names that don't clash with
    // them.
    Set<String> parametersNames = ContainerUtil.map2Set(parameters, Parameter::getName);
    // More arguments than parameters means parameters must be added and fewer means some must be
    // dropped; equal counts return false, so the fix is not offered.
    if (arguments.length > parameters.length) {

      return findPlacesForIntroducedParameters(arguments,
                                               argumentTypes,
                                               parametersNames,
                                               parameters,
                                               introducedParametersWithIndices,
                                               resultParameters);
    }
    if (arguments.length < parameters.length) {
      return findRemovedParameters(arguments, argumentTypes, parametersNames, parameters, removedParametersWithIndices, resultParameters);
    }
    return false;
  }

  /**
   * @param arguments                    in the order of their appearing near code
   * @param argumentTypes                types of the arguments, in the same order
   * @param parameters                   in the order of their appearing near code
   * @param removedParametersWithIndices index -> parameter
   * @param result                       new parameter list
   */
  protected boolean findRemovedParameters(PsiElement[] arguments,
                                          List<PhpType> argumentTypes,
                                          Set<String> parametersNames,
                                          Parameter[] parameters,
                                          Map<Integer, Parameter> removedParametersWithIndices, List<PhpParameterInfo> result) {
    // Greedy pass over parameters: each one either takes the next unmatched argument when its type
    // fits, or is marked removed. Example: parameters (int $a, string $b, int $c) and argument
    // types (int, int) keep $a, remove $b at index 1 and keep $c.
    int argumentIndex = 0;
    for (int parameterIndex = 0; parameterIndex < parameters.length; parameterIndex++) {
      if (argumentIndex < arguments.length &&
          argumentTypeApplicableToParameter(parameters[parameterIndex], argumentTypes.get(argumentIndex))) {
        result.add(new PhpParameterInfo(parameterIndex, parameters[parameterIndex]));
        argumentIndex++;
      }
      else {
        removedParametersWithIndices.put(parameterIndex, parameters[parameterIndex]);
      }
    }
    // Succeeds only if every argument was consumed. With parameters (int $a, int $b, string $c)
    // and arguments (string, int), $a and $b are removed and $c takes the string. The int argument
    // is left over, so this returns false.
    return argumentIndex == arguments.length;
  }

  /**
   * @param arguments                       in the order of their appearing near code
   * @param argumentTypes                   types of the arguments, in the same order
   * @param parameters                      in the order of their appearing near code
   * @param introducedParametersWithIndices index -> parameter
   * @param result                          new parameters list
   */
  protected boolean findPlacesForIntroducedParameters(PsiElement[] arguments,
                                                      List<PhpType> argumentTypes,
                                                      Set<String> parametersNames,
                                                      Parameter[] parameters,
                                                      Map<Integer, PhpParameterInfo> introducedParametersWithIndices,
                                                      List<PhpParameterInfo> result) {
    // Mirror of findRemovedParameters driven by arguments: an argument that fits the next
    // unmatched parameter keeps it; otherwise a new parameter is created at that argument's
    // position. Example: parameter (int $a) with arguments (a string, an int) introduces a new
    // parameter at index 0 and then keeps $a.
    int parameterIndex = 0;
    for (int argumentIndex = 0; argumentIndex < arguments.length; argumentIndex++) {
      if (parameterIndex < parameters.length &&
          argumentTypeApplicableToParameter(parameters[parameterIndex], argumentTypes.get(argumentIndex))) {
        // Kept parameters carry their old index so the refactoring can map them, while introduced
        // ones are created with -1 in createParameter.
        result.add(new PhpParameterInfo(parameterIndex, parameters[parameterIndex]));
        parameterIndex++;
      }
      else {
        PhpParameterInfo introducedParameter = createParameter(arguments[argumentIndex], parametersNames, result);
        introducedParametersWithIndices.put(argumentIndex, introducedParameter);
        result.add(introducedParameter);
      }
    }
    // Succeeds only if every original parameter was matched in order; a parameter no argument
    // reached makes the whole change impossible.
    return parameterIndex == parameters.length;
  }

  @NotNull
  private static String toString(PhpParameterInfo info) {
    // Renders the parameter as its dollar-prefixed name, preceded by the short form of its type
    // text when there is one.
    String parameterIdentifierText = "$" + info.getName();
    String s = !StringUtil.isNotEmpty(info.getTypeText())
               ? parameterIdentifierText
               : PhpLangUtil.toShortName(info.getTypeText()) + " " + parameterIdentifierText;
    return s;
  }

  @NotNull
  protected static PhpParameterInfo createParameter(PsiElement argument,
                                                    Set<String> parametersNames,
                                                    List<PhpParameterInfo> result) {
    // A candidate name is rejected if it equals an existing parameter name or, ignoring case, any
    // name already in result. Since result grows as arguments are processed, later introduced
    // parameters also avoid the names of earlier ones.
    String name =
      PhpNameUtil.unique(PhpNameSuggestionUtil.parameterNameByElement(argument), "", "", candidate -> parametersNames.contains(candidate) ||
                                                                                           (result.stream()
                                                                                             .anyMatch(
                                                                                               e -> e.getName()
                                                                                                 .equalsIgnoreCase(candidate))));
    PhpParameterInfo info = new PhpParameterInfo(-1, name);
    Project project = argument.getProject();
    // The hint text comes from the argument's global type. The stored PhpType is the argument's
    // own type when it is a PhpTypedElement, and PhpType.EMPTY otherwise.
    final String typeText = PhpAddMethodDeclarationQuickFix.createTypeHint(project, new PhpType().add(argument).global(project), null, false,
                                                                           false);
    PhpType type = Optional.ofNullable(ObjectUtils.tryCast(argument, PhpTypedElement.class))
      .map(typed -> typed.getType())
      .orElse(PhpType.EMPTY);
    info.setType(type, typeText);
    return info;
  }

  /**
   * An ambiguous declared type accepts any argument. If either side is a non-extendable primitive,
   * the types only need to intersect; otherwise the declared type must be convertible from the
   * argument type using the project index.
   */
  protected static boolean argumentTypeApplicableToParameter(Parameter parameter, PhpType argumentType) {
    PhpType declType = parameter.getGlobalType();
    if (declType.isAmbiguous()) {
      return true;
    }
    if (declType.isNotExtendablePrimitiveType() || argumentType.isNotExtendablePrimitiveType()) {
      return PhpType.intersects(declType, argumentType);
    }
    PhpIndex index = PhpIndex.getInstance(parameter.getProject());
    return declType.isConvertibleFrom(argumentType, index);
  }

  @Override
  @NotNull
  public String getText() {
    // Returns the label stored by isAvailable.
    return myText;
  }

  @Override
  @Nls(capitalization = Nls.Capitalization.Sentence)
  @NotNull
  public String getFamilyName() {
    return PhpBundle.message("php.change.function.signature.from.usage.quick.fix.family.name");
  }

  @NotNull
  public static ProblemDescriptor getDescriptor(@NotNull PsiElement argumentsList,
                                                @InspectionMessage String message,
                                                boolean onTheFly) {
    LocalQuickFix[] fixes = getFixes(argumentsList, onTheFly);
    // The problem spans from the sibling before the argument list to the sibling after it, falling
    // back to the list alone when either sibling is missing.
    PsiElement startElement = argumentsList.getPrevSibling();
    PsiElement endElement = argumentsList.getNextSibling();
    if (startElement == null || endElement == null) {
      return InspectionManager.getInstance(argumentsList.getProject())
        .createProblemDescriptor(argumentsList, argumentsList, message, ProblemHighlightType.GENERIC_ERROR_OR_WARNING, onTheFly, fixes);
    }
    return InspectionManager.getInstance(argumentsList.getProject())
      .createProblemDescriptor(startElement, endElement, message, ProblemHighlightType.GENERIC_ERROR_OR_WARNING, onTheFly, fixes);
  }

  @NotNull
  public static LocalQuickFix[] getFixes(@NotNull PsiElement argumentsList, boolean onTheFly) {
    // Fixes are attached only for on-the-fly highlighting; batch inspection gets an empty array.
    LocalQuickFix[] fixes = onTheFly ? new LocalQuickFix[]{
      new PhpChangeFunctionSignatureFromUsageQuickFix(argumentsList),
      new PhpChangeFunctionSignatureReversePassFromUsageQuickFix(argumentsList),
      new PhpChangeFunctionSignatureManuallyQuickFix(argumentsList)
    }: LocalQuickFix.EMPTY_ARRAY;
    return fixes;
  }

  @NotNull
  private static PhpType getArgumentType(@NotNull PsiElement argument) {
    // The global type with null and unknown parts filtered out, so a nullable argument is matched
    // by its non-null part.
    return new PhpType().add(argument).global(argument.getProject()).filterNull().filterUnknown();
  }
}
