package com.jetbrains.php.completion;

import com.intellij.analysis.AnalysisBundle;
import com.intellij.codeInsight.TargetElementUtil;
import com.intellij.codeInsight.completion.CompletionContributor;
import com.intellij.codeInsight.completion.CompletionInitializationContext;
import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.refactoring.rename.NameSuggestionProvider;
import com.intellij.util.ObjectUtils;
import com.intellij.util.ProcessingContext;
import com.intellij.util.SmartList;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpIcons;
import com.jetbrains.php.PhpIndex;
import com.jetbrains.php.codeInsight.PhpCodeInsightUtil;
import com.jetbrains.php.codeInsight.controlFlow.PhpControlFlowUtil;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpAccessInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpAccessVariableInstruction;
import com.jetbrains.php.codeInsight.dataFlow.reachingDefinition.PhpReachingDefinitionDFAnalyzer;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.documentation.PhpDocLinkResolver;
import com.jetbrains.php.lang.documentation.phpdoc.PhpDocUtil;
import com.jetbrains.php.lang.documentation.phpdoc.lexer.PhpDocTokenTypes;
import com.jetbrains.php.lang.documentation.phpdoc.parser.PhpDocElementTypes;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocComment;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocMethod;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocRef;
import com.jetbrains.php.lang.documentation.phpdoc.psi.tags.PhpDocParamTag;
import com.jetbrains.php.lang.inspections.PhpUndefinedMethodInspection;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.BinaryExpression;
import com.jetbrains.php.lang.psi.elements.ClassReference;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.Global;
import com.jetbrains.php.lang.psi.elements.GroupStatement;
import com.jetbrains.php.lang.psi.elements.MemberReference;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.MethodReference;
import com.jetbrains.php.lang.psi.elements.MultiassignmentExpression;
import com.jetbrains.php.lang.psi.elements.Parameter;
import com.jetbrains.php.lang.psi.elements.PhpAttribute;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpExpression;
import com.jetbrains.php.lang.psi.elements.PhpNamespace;
import com.jetbrains.php.lang.psi.elements.PhpNamespaceReference;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.PhpReference;
import com.jetbrains.php.lang.psi.elements.PhpTraitUseRule;
import com.jetbrains.php.lang.psi.elements.PhpUse;
import com.jetbrains.php.lang.psi.elements.PhpUseList;
import com.jetbrains.php.lang.psi.elements.Statement;
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression;
import com.jetbrains.php.lang.psi.elements.Variable;
import com.jetbrains.php.lang.psi.elements.impl.PhpClassImpl;
import com.jetbrains.php.lang.psi.elements.impl.PhpUseImpl;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpCompletionContributor extends CompletionContributor implements DumbAware {
  private static final PhpClassRefCompletionProvider PHP_CLASS_REF_COMPLETION_PROVIDER = new PhpClassRefCompletionProvider();
  private static final PhpFuncRefCompletionProvider PHP_FUNC_REF_COMPLETION_PROVIDER = new PhpFuncRefCompletionProvider();

  private static final class PhpMethodExistsNameFinder extends PhpUndefinedMethodInspection.PhpMethodExistsReachingDFAnalyzer {
    private String myFoundMethodName;

    private PhpMethodExistsNameFinder(@NotNull PhpExpression classReference) {
      super(classReference, null);
    }

    @Override
    @Nullable
    protected PhpReachingDefinitionDFAnalyzer.Result createResult(String methodNameInsideMethodExists, boolean result) {
      // Records the name on every call, overwriting any earlier one.
      myFoundMethodName = methodNameInsideMethodExists;
      return super.createResult(methodNameInsideMethodExists, result);
    }
  }

  @Override
  public void beforeCompletion(@NotNull CompletionInitializationContext context) {
    PhpExpression expression = ObjectUtils.tryCast(
      TargetElementUtil.findReference(context.getEditor(), context.getSelectionEndOffset()), PhpExpression.class
    );
    // Inside an interpolated string whose reference ends with "}", the replacement stops at the
    // caret, so the closing brace after it is not overwritten.
    if (expression != null && expression.getParent() instanceof StringLiteralExpression && PhpPsiUtil.isOfType(expression.getLastChild(), PhpTokenTypes.chRBRACE)) {
      context.setReplacementOffset(context.getSelectionEndOffset());
    }
    else if (expression instanceof MemberReference) {
      PsiFile file = context.getFile();
      PsiElement currElement = file.findElementAt(context.getSelectionEndOffset());
      // When the caret is followed by a line break and preceded by "->", the member reference can
      // reach into the next line. Cutting the replacement at the caret keeps that text.
      if (currElement instanceof PsiWhiteSpace && StringUtil.countNewLines(currElement.getText()) > 0) {
        PsiElement prevElement = file.findElementAt(context.getSelectionEndOffset() - 1);
        if (PhpPsiUtil.isOfType(prevElement, PhpTokenTypes.ARROW)) {
          // for cases like: $var->
          context.setReplacementOffset(context.getSelectionEndOffset());
        }
      }
    }
  }

  @Override
  public void fillCompletionVariants(@NotNull CompletionParameters parameters, @NotNull CompletionResultSet result) {
    super.fillCompletionVariants(parameters, PhpCompletionSorting.addPhpSorting(parameters, result));
  }

  @NotNull
  public static Collection<PsiElement> unwrapOperands(@NotNull BinaryExpression expression) {
    List<PsiElement> result = new SmartList<PsiElement>();

    PsiElement left = expression.getLeftOperand();
    if (left instanceof BinaryExpression) {
      result.addAll(unwrapOperands((BinaryExpression) left));
    }
    else {
      ContainerUtil.addIfNotNull(result, left);
    }

    PsiElement right = expression.getRightOperand();
    if (right instanceof BinaryExpression) {
      result.addAll(unwrapOperands((BinaryExpression) right));
    }
    else {
      ContainerUtil.addIfNotNull(result, right);
    }
    return result;
  }

  public static boolean inAttribute(PsiElement element) {
    // The search stops at the enclosing statement, so only an attribute reached before it counts.
    return PhpPsiUtil.getParentByCondition(element, false, PhpAttribute.class::isInstance, Statement.INSTANCEOF) != null;
  }

  private static Collection<String> findMethodsNamesFromDfa(@NotNull PhpExpression classReference) {
    final PhpAccessInstruction instruction = PhpControlFlowUtil.getAccessInstruction(classReference, PhpAccessInstruction.class);
    final PhpMethodExistsNameFinder analyzer = new PhpMethodExistsNameFinder(classReference);

    PhpUndefinedMethodInspection.Reachability reachability = PhpUndefinedMethodInspection.performReachingDefinition(analyzer, instruction);
    // The name captured during the analysis is used only when reachability is not UNDEFINED. If
    // createResult runs more than once, the last name seen wins.
    String methodName = reachability != PhpUndefinedMethodInspection.Reachability.UNDEFINED ? analyzer.myFoundMethodName : null;

    // A set, so a name found both ways appears once; the order is not kept.
    Collection<String> res = new HashSet<>();
    ContainerUtil.addIfNotNull(res, methodName);
    res.addAll(PhpUndefinedMethodInspection.findMethodsFromPhpUnitMockBuilder(ObjectUtils.tryCast(instruction, PhpAccessVariableInstruction.class)));
    return res;
  }

  public static Collection<LookupElement> getMethodsNamesFromDfa(@Nullable PhpExpression classReference,
                                                                 Collection<? super String> visitedMethodNames) {
    Collection<LookupElement> res = new ArrayList<>();
    if (classReference != null) {
      for (String methodName : findMethodsNamesFromDfa(classReference)) {
        // The caller's set is shared and updated here. Names it already holds are skipped, so the
        // same method is never offered twice across calls.
        if (visitedMethodNames.add(methodName)) {
          res.add(LookupElementBuilder.create(methodName).withIcon(PhpIcons.METHOD));
        }
      }
    }
    return res;
  }

  static PsiElement findPrevElement(@NotNull CompletionParameters parameters, @NotNull CompletionResultSet result) {
    // Steps back over the typed prefix plus one character, so the lookup lands just before the
    // prefix. For offset 10 and prefix "foo" it reads the element at offset 6, in the original
    // file rather than the completion copy.
    return parameters.getOriginalFile().findElementAt(
      parameters.getOffset() - 1 - result.getPrefixMatcher().getPrefix().length()
    );
  }

  public static PhpClass findAnonymousClass(PsiElement position, String anonymousClassFqn) {
    // Skips exactly the length of "__anonymous@" without checking that the prefix is there, then
    // reads the rest as a file offset. For "__anonymous@120" it looks for the class at offset 120.
    // A non-numeric tail throws NumberFormatException.
    int anonymousClassOffset = Integer.parseInt(anonymousClassFqn.substring("__anonymous@".length()));
    return PsiTreeUtil.findElementOfClassAtOffset(position.getContainingFile(), anonymousClassOffset, PhpClass.class, true);
  }

  @NotNull
  private static Collection<PhpClass> findClasses(PhpExpression classReference, String fqn, PhpIndex index) {
    // For $this, a containing class whose name matches is returned alone, and the index is not
    // consulted.
    if (PhpLangUtil.isThisReference(classReference)) {
      //noinspection ConstantConditions
      PhpClass containingClass = PhpClassImpl.getContainingClass(classReference);
      if (containingClass != null && PhpLangUtil.equalsClassNames(containingClass.getFQN(), fqn)) {
        return Collections.singleton(containingClass);
      }
    }

    // Index results come first; local classes are appended, and duplicates are dropped.
    Collection<PhpClass> phpClasses = new LinkedHashSet<>(index.getAnyByFQN(fqn));
    phpClasses.addAll(PhpLangUtil.getLocalClasses(classReference, fqn));
    return phpClasses;
  }

  @Nullable
  static ClassReference getTraitReference(@NotNull PhpTraitUseRule traitUseRule) {
    MethodReference methodReference = traitUseRule.getOriginalReference();
    if (methodReference != null) {
      // Only a class reference is returned. A namespace reference in that position yields null.
      PsiElement classReference = methodReference.getFirstChild(); // NAMESPACE_REFERENCE/CLASS_REFERENCE
      if (classReference instanceof ClassReference) {
        return (ClassReference) classReference;
      }
    }

    return null;
  }

  private static void fillContextByPosition(UsageContext usageContext, PsiElement position, PhpClass containingClass) {
    final Method method = (Method) PhpPsiUtil.getParentByCondition(position, true, Method.INSTANCEOF);
    // Outside any method the scope is null.
    usageContext.setScope(method != null ? method.getModifier().getState() : null);
    usageContext.setTargetObjectClass(containingClass);
    usageContext.setClassForAccessFilter(containingClass);
    usageContext.setHavePredecessorClassReference(false);
    usageContext.setInAttribute(inAttribute(position));
  }

  public static void handleOverflow(CompletionResultSet set) {
    // The variant list was cut short, so any prefix change must recompute it rather than filter
    // the shown items.
    set.restartCompletionOnAnyPrefixChange();
    set.addLookupAdvertisement(AnalysisBundle.message("completion.not.all.variants.are.shown"));
  }

  private static boolean isInInterface(@Nullable PsiElement position) {
    // Stops at a namespace, so only a position inside an interface body returns true.
    final PhpClass containingClass = (PhpClass) PhpPsiUtil.getParentByCondition(position, true, PhpClass.INSTANCEOF, PhpNamespace.INSTANCEOF);
    return containingClass != null && containingClass.isInterface();
  }

  private static boolean shouldAddClass(@NotNull PhpClass aClass, @NotNull ClassUsageContext context, @Nullable PhpClass current) {
    // Interfaces, traits and enums are never offered here; enums go through shouldAddEnum.
    if (aClass.isInterface() || aClass.isTrait() || aClass.isEnum()) {
      return false;
    }

    String currentFqn = current != null ? current.getFQN() : null;
    String itemFqn = aClass.getFQN();
    // In extends or implements a class is not offered to itself.
    if (current != null
        && (context.isInExtends() || context.isInImplements())
        && PhpLangUtil.equalsClassNames(currentFqn, itemFqn)) {
      return false;
    }

    // Case-sensitive prefix test on the fully qualified name.
    if (itemFqn.startsWith("\\___PHPSTORM_HELPERS")) {
      return false;
    }

    return true;
  }

  private static boolean shouldAddEnum(@NotNull PhpClass aClass, @NotNull ClassUsageContext context) {
    if (!aClass.isEnum()) {
      return false;
    }

    // Enums cannot be extended, implemented or instantiated, so they are left out in those places.
    if (context.isInExtends() || context.isInImplements() || context.isInNew()) {
      return false;
    }

    return true;
  }

  public static boolean isSuitableForPhpDocMethodType(PsiElement position) {
    // True only while no method type precedes the doc method name.
    return position instanceof PhpDocMethod && !PhpPsiUtil.isOfType(((PhpDocMethod) position).getPrevPsiSibling(), PhpDocElementTypes.phpDocMethodType);
  }

  private static Collection<PhpUse> getUses(PsiElement position) {
    PhpUseList useList = PhpUseImpl.getUseList(position);
    // Inside a non-trait use list nothing is returned; trait use lists and other positions go on
    // to collect imports.
    if (useList != null && !useList.isTraitImport()) {
      return Collections.emptyList();
    }

    PhpPsiElement scope = PhpCodeInsightUtil.findScopeForUseOperator(position);
    if (scope == null) {
      return Collections.emptyList();
    }

    Collection<PhpUse> uses = new SmartList<PhpUse>();
    for (PhpUseList list : PhpCodeInsightUtil.collectImports(scope)) {
      for (PhpUse use : list.getDeclarations()) {
        String name = use.getName();
        // Imports with an empty name are skipped.
        if (!StringUtil.isEmpty(name)) {
          uses.add(use);
        }
      }
    }

    return uses;
  }

  @Nullable
  public static String createDocParamPresentation(PhpDocParamTag paramTag) {
    PhpDocComment docComment = (PhpDocComment) PhpPsiUtil.getParentByCondition(paramTag, PhpDocComment.INSTANCEOF);

    final Function function = docComment != null ? ObjectUtils.tryCast(docComment.getOwner(), Function.class) : null;
    // Returns null when the tag is not in a function's doc comment, names no actual parameter, or
    // the parameter type is empty.
    if (function == null) {
      return null;
    }

    final String name = paramTag.getVarName();
    // Names are compared exactly, case included.
    final Parameter actualParameter = ContainerUtil.find(function.getParameters(), item -> item.getName().equals(name));
    if (actualParameter == null) {
      return null;
    }

    final boolean variadic = actualParameter.isVariadic();
    final PhpType paramType = PhpDocUtil.getParameterType(actualParameter);
    if (paramType == null || paramType.isEmpty()) {
      return null;
    }

    final PhpPsiElement scope = PhpCodeInsightUtil.findScopeForUseOperator(function);
    final String parameterName = actualParameter.getName();

    // For a variadic parameter the element type of the parameter type is shown before "...$name".
    if (variadic) {
      final PhpType elementType = paramType.elementType();
      return String.format("%s ...$%s",
                           PhpDocUtil.getTypePresentation(paramTag.getProject(), elementType, scope,
                                                          actualParameter.getTypeDeclaration()),
                           parameterName);
    }

    return String.format("%s $%s",
                         PhpDocUtil.getTypePresentation(paramTag.getProject(), paramType, scope, actualParameter.getTypeDeclaration()),
                         parameterName);
  }

  public static boolean afterPhpDocRefAndStaticModifier(PsiElement position, PsiElement parent) {
    return parent instanceof PhpDocRef && PhpPsiUtil.isOfType(position.getPrevSibling(), PhpDocTokenTypes.DOC_STATIC);
  }

  public static List<LookupElement> collectMembersOfClassByDocRef(@NotNull CompletionParameters parameters,
                                                                  @NotNull CompletionResultSet result,
                                                                  PsiElement position,
                                                                  PsiElement parent,
                                                                  boolean addFields) {
    List<LookupElement> members  = new SmartList<>();

    // One reference text can resolve to several classes; members of all of them are collected,
    // without removing duplicates.
    for (PhpDocLinkResolver.Result element :  PhpDocLinkResolver.resolve(parent.getText(), position)) {
      PhpClass phpClass = element.getPhpClass();
      if (phpClass != null) {
        // Magic members are included only on the second or later invocation.
        boolean includeMagic = parameters.getInvocationCount() > 1;

        members.addAll(PhpVariantsUtil.getLookupItems(phpClass.getMethods(), includeMagic, null));

        if (addFields) {
          members.addAll(PhpVariantsUtil.getLookupItems(phpClass.getFields(), includeMagic, null));
        }
      }
    }

    return members;
  }

  public static void addClassesAndFunctions(@NotNull CompletionParameters parameters,
                                            @NotNull ProcessingContext context,
                                            @NotNull CompletionResultSet result) {
    PHP_CLASS_REF_COMPLETION_PROVIDER.addCompletions(parameters, context, result);
    PHP_FUNC_REF_COMPLETION_PROVIDER.addCompletions(parameters, context, result);
  }

  @NotNull
  private static CompletionResultSet patchResultIfNeeded(@NotNull CompletionResultSet result) {
    String prefix = result.getPrefixMatcher().getPrefix();
    // "${" and "{$" must be tested before "$". Otherwise "{$fo" and "${fo" would lose only one
    // character and keep a brace in the prefix. "{$fo", "${fo" and "$fo" all become "fo".
    if (prefix.startsWith("${")) {
      result = result.withPrefixMatcher(prefix.substring(2));
    }
    else if (prefix.startsWith("{$")) {
      result = result.withPrefixMatcher(prefix.substring(2));
    }
    else if (prefix.startsWith("$")) {
      result = result.withPrefixMatcher(prefix.substring(1));
    }
    return result;
  }

  static boolean isGlobal(PsiElement position) {
    final Variable variable = (Variable) PhpPsiUtil.getParentByCondition(position, false, Variable.INSTANCEOF, GroupStatement.INSTANCEOF);
    // A global written with braces is not treated as a plain global name.
    if (variable != null && variable.getParent() instanceof Global &&
        PhpPsiUtil.findNextSiblingOfAnyType(variable.getFirstChild(), PhpTokenTypes.chLBRACE, PhpTokenTypes.chRBRACE) == null) { // ignore global's in braces
      return true;
    }

    Statement statement = (Statement) PhpPsiUtil.getParentByCondition(position, false, Statement.INSTANCEOF, GroupStatement.INSTANCEOF);
    if (statement != null) {
      final PsiElement sibling = statement.getPrevSibling();
      // A preceding global without a semicolon means the global list is still being typed.
      return sibling instanceof Global && !PhpPsiUtil.isOfType(sibling.getLastChild(), PhpTokenTypes.opSEMICOLON); // ignore already finished globals
    }

    return false;
  }

  private static boolean isList(PsiElement position) {
    final MultiassignmentExpression list = (MultiassignmentExpression) PhpPsiUtil.getParentByCondition(
      position, true, MultiassignmentExpression.INSTANCEOF, GroupStatement.INSTANCEOF
    );
    // True only on the target side of a list assignment, not inside the assigned value.
    return list != null && !PsiTreeUtil.isAncestor(list.getValue(), position, true);
  }

  private static Collection<String> suggestNames(@NotNull PsiElement element, @Nullable PsiElement context) {
    final Set<String> result = new HashSet<>();
    NameSuggestionProvider.suggestNames(element, context, result);
    return result;
  }

  static boolean isNamespace(PsiElement prev) {
    // && binds tighter than ||. This also accepts the separator right after the "namespace"
    // keyword, as in namespace\Foo.
    return prev instanceof PhpNamespaceReference ||
           PhpPsiUtil.isOfType(prev, PhpTokenTypes.NAMESPACE_RESOLUTION) && PhpPsiUtil.isOfType(prev.getPrevSibling(), PhpTokenTypes.kwNAMESPACE);
  }

  @Nullable
  private static String getNamespace(PsiElement prev, PsiElement parent) {
    // A namespace reference's full name takes priority over the namespace of the enclosing
    // reference.
    if (prev instanceof PhpNamespaceReference) {
      return ((PhpNamespaceReference) prev).getFullName();
    }
    else if (parent instanceof PhpReference) {
      return ((PhpReference) parent).getNamespaceName();
    }
    return null;
  }
}
