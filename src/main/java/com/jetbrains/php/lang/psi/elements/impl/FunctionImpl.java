/*
 * PSI element for PHP named functions, closures and short arrow functions. It can be backed either
 * by a stub or by the AST, and most getters read the green stub first and fall back to walking the
 * tree. The return type is assembled from several sources in a fixed order of priority: a
 * language-level type map, the declared return type, doc `@return` and custom tags, and an
 * inferred type. The inferred type comes from walking the control flow over return, yield, throw
 * and exit instructions. That control flow lives in a lazily built scope kept in `myScope`, which
 * is cleared whenever the subtree changes so later queries see the edited code.
 */
package com.jetbrains.php.lang.psi.elements.impl;

import com.intellij.extapi.psi.StubBasedPsiElementBase;
import com.intellij.icons.AllIcons;
import com.intellij.lang.ASTNode;
import com.intellij.navigation.ItemPresentation;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.Ref;
import com.intellij.psi.PsiElement;
import com.intellij.psi.StubBasedPsiElement;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.stubs.NamedStub;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.tree.TokenSet;
import com.intellij.util.IncorrectOperationException;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpIcons;
import com.jetbrains.php.PhpPresentationUtil;
import com.jetbrains.php.codeInsight.PhpScope;
import com.jetbrains.php.codeInsight.PhpScopeImpl;
import com.jetbrains.php.codeInsight.controlFlow.PhpControlFlow;
import com.jetbrains.php.codeInsight.controlFlow.PhpControlFlowUtil;
import com.jetbrains.php.codeInsight.controlFlow.PhpInstructionProcessor;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpCatchConditionInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpEntryPointInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpExitPointInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpReturnInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpThrowInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpYieldInstruction;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocComment;
import com.jetbrains.php.lang.documentation.phpdoc.psi.tags.PhpDocTag;
import com.jetbrains.php.lang.inspections.type.PhpMissingReturnTypeInspection;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.parser.PhpStubElementTypes;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.AssignmentExpression;
import com.jetbrains.php.lang.psi.elements.ConstantReference;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.FunctionReference;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.Parameter;
import com.jetbrains.php.lang.psi.elements.ParameterList;
import com.jetbrains.php.lang.psi.elements.PhpAttribute;
import com.jetbrains.php.lang.psi.elements.PhpAttributesOwner;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpDeprecationAttributeOwner;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.PhpReturn;
import com.jetbrains.php.lang.psi.elements.PhpReturnType;
import com.jetbrains.php.lang.psi.elements.Statement;
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression;
import com.jetbrains.php.lang.psi.resolve.types.PhpCustomDocTagTypeProvider;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.lang.psi.resolve.types.PhpTypeAnalyserVisitor;
import com.jetbrains.php.lang.psi.resolve.types.PhpTypeSignatureKey;
import com.jetbrains.php.lang.psi.stubs.PhpAvailableInLanguageLevelRangeElement;
import com.jetbrains.php.lang.psi.stubs.PhpDeprecationInfoOwnerStub;
import com.jetbrains.php.lang.psi.stubs.PhpFunctionStub;
import com.jetbrains.php.lang.psi.stubs.PhpNamedStub;
import com.jetbrains.php.lang.psi.stubs.PhpTypedStub;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;
import com.jetbrains.php.refactoring.changeSignature.PhpChangeSignatureProcessor;
import com.jetbrains.php.util.PhpStringUtil;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Stream;

import javax.swing.Icon;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class FunctionImpl extends PhpNamedElementImpl<PhpNamedStub> implements Function, StubBasedPsiElement<NamedStub>,
                                                                               PhpDeprecationAttributeOwner,
                                                                               PhpAvailableInLanguageLevelRangeElement {

  /**
   * True for type strings that are neither plural nor array; `getLocalType` passes it to
   * `filterOut` so that only the plural and array parts of an inferred type survive.
   */
  private static final Predicate<String> NOT_PLURAL_OR_ARRAY = t -> !(PhpType.isPluralType(t) || PhpType.isArray(t));
  public static final String AVAILABLE_IN_LANGUAGE_LEVEL_RANGE_ATTRIBUTE_FQN = "\\JetBrains\\PhpStorm\\Internal\\PhpStormStubsElementAvailable";

  /**
   * Both `function` and `fn` are included so the return-by-reference `&` can be found after either
   * keyword.
   */
  private static final @NotNull TokenSet FUNCTION_KEYWORD = TokenSet.create(PhpTokenTypes.kwFUNCTION,
                                                                            PhpTokenTypes.kwFN);

  /**
   * Builds the element from a parsed AST node; stub-backed instances come from the other
   * constructors.
   */
  public FunctionImpl(ASTNode node) {
    super(node);
  }

  protected FunctionImpl(PhpNamedStub stub, @NotNull IStubElementType nodeType) {
    super(stub, nodeType);
  }

  @Override
  public PhpDocComment getDocComment() {
    // For closures the doc comment usually sits on an enclosing construct, so it is searched
    // outward instead of being taken from the function node itself.
    PhpDocComment comment = null;
    if (isClosure()) {
      PsiElement parent = getParent();
      if (PhpPsiUtil.isOfType(parent, PhpElementTypes.CLOSURE)) {
        comment = PhpPsiUtil.getDocCommentFor((PhpPsiElement)parent);
        if (comment == null) {
          parent = parent.getParent();
          if (parent instanceof AssignmentExpression || parent instanceof PhpReturn ||
              (parent instanceof ParameterList && ((ParameterList)parent).getParameter(0) == getParent())) {

            comment = PhpPsiUtil.getDocCommentFor((PhpPsiElement)parent);
            if (comment == null) {
              parent = parent.getParent();
              if (parent instanceof Statement) {
                comment = PhpPsiUtil.getDocCommentFor((Statement)parent);
              }
            }
          }
        }
      }
      if (comment != null) {
        // The found comment belongs to another element, so the owner key links it back to this
        // function for code that reads the comment.
        comment.putUserData(PhpDocComment.OWNER_KEY, this);
      }

      return comment;
    }
    return super.getDocComment();
  }

  public FunctionImpl(final PhpFunctionStub stub) {
    super(stub, PhpStubElementTypes.FUNCTION);
  }

  @Override
  public ItemPresentation getPresentation() {
    return PhpPresentationUtil.getFunctionPresentation(this);
  }

  private @Nullable ParameterList getParameterList() {
    return PhpPsiUtil.<ParameterList>getChildByCondition(this, ParameterList.INSTANCEOF);
  }

  @Override
  public Parameter @NotNull [] getParameters() {
    // With a stub present, parameters are read from the stub tree so the AST need not be loaded.
    if (getGreenStub() != null) {
      return getStubParameters();
    }

    final ParameterList element = getParameterList();
    if (element == null) {
      return Parameter.EMPTY_ARRAY;
    }
    // Parameters not available at the current language level are dropped;
    // `getParametersForAllLanguageLevels` skips this filter.
    final List<Parameter> childrenOfType = ContainerUtil.filter(PhpPsiUtil.getChildren(element, Parameter.INSTANCEOF),
                                                                parameter -> ParameterImpl.isAvailableByLanguageLevel(parameter));
    return childrenOfType.isEmpty() ? Parameter.EMPTY_ARRAY : childrenOfType.toArray(Parameter.EMPTY_ARRAY);
  }

  private Parameter @NotNull [] getStubParameters() {
    final Parameter[] parameters = getStubOrPsiChildren(PhpStubElementTypes.PARAMETER, Parameter.ARRAY_FACTORY);
    // The filtered copy is made only when some parameter is unavailable; otherwise the stub array
    // is returned as is.
    if (ContainerUtil.exists(parameters, parameter -> !ParameterImpl.isAvailableByLanguageLevel(parameter))) {
      return ContainerUtil.filter(parameters, parameter -> ParameterImpl.isAvailableByLanguageLevel(parameter))
        .toArray(Parameter.EMPTY_ARRAY);
    }
    return parameters;
  }

  @Override
  public @Nullable Parameter getParameter(int index) {
    // A negative index yields null before either lookup runs; an index past the end also yields
    // null.
    if (index < 0) return null;
    if (getGreenStub() != null) {
      Parameter[] parameters = getStubParameters();
      return index < parameters.length ? parameters[index] : null;
    }
    ParameterList list = getParameterList();
    // This branch asks the ParameterList by position and casts, giving null when that child is not
    // a Parameter.
    return list != null ? ObjectUtils.tryCast(list.getParameter(index), Parameter.class) : null;
  }

  @Override
  public boolean hasRefParams() {
    return ContainerUtil.exists(getParameters(), parameter -> parameter.isPassByRef());
  }

  @Override
  public PsiElement setName(@NonNls @NotNull String name) throws IncorrectOperationException {
    final ASTNode nameNode = getNameNode();
    // Nothing changes when there is no name node or the name is the same; `this` is returned in
    // every case.
    if (nameNode != null && !getName().equals(name)) {
      // A throwaway constant reference is parsed from the new name so that its name node can be
      // swapped in as the replacement token.
      final ConstantReference constantReference = PhpPsiElementFactory.createConstantReference(getProject(), name);
      final ASTNode node = constantReference.getNameNode();
      assert node != null;
      nameNode.getTreeParent().replaceChild(nameNode, node);
    }
    return this;
  }

  @Override
  protected void accept(@NotNull PhpElementVisitor phpElementVisitor) {
    phpElementVisitor.visitPhpFunction(this);
  }

  @Override
  public Icon getIcon() {
    return isClosure() ? AllIcons.Nodes.Lambda : PhpIcons.FUNCTION;
  }

  /**
   * An empty name marks a closure; doc comment lookup, icon choice and inferred type all branch on
   * this.
   */
  @Override
  public boolean isClosure() {
    return getName().length() == 0;
  }

  /**
   * Finds the `&` token after the function keyword, as in `function &foo()`;
   * `isReturningByReference` uses it when no stub is present.
   */
  public @Nullable PsiElement getReturnByReferenceTokenFromAST() {
    final ASTNode functionKeyword = getNode().findChildByType(FUNCTION_KEYWORD);
    return functionKeyword != null ? PhpPsiUtil.findNextSiblingOfAnyType(functionKeyword.getPsi(), PhpTokenTypes.opBIT_AND) : null;
  }

  @Override
  public @NotNull @NlsSafe String getFQN() {
    return getNamespaceName() + getName();
  }

  @Override
  public @NotNull PhpType getType() {
    return getType(true);
  }

  @ApiStatus.Internal
  public @NotNull PhpType getType(boolean substituteMetaDirective) {
    boolean hasParamsWithShortTypes = ContainerUtil.exists(getParameters(), parameter ->
      !parameter.getAttributes("\\JetBrains\\PhpStorm\\Internal\\ReturnTypeContract").isEmpty());
    // A parameter carrying the ReturnTypeContract attribute makes this method return an empty
    // type, leaving the result to other resolution.
    if (hasParamsWithShortTypes) return PhpType.EMPTY;

    PhpType livingTypeFromMap = getTypeFromLanguageMap();
    // A type from the language map takes precedence over the type computed by the superclass.
    PhpType livingType = livingTypeFromMap != null ? livingTypeFromMap : super.getType();
    PhpType type = substituteMetaDirective && stubFunctionWithMetaDirective()
                   ? livingType.filterOut(it -> PhpType.isArray(it) || PhpType.isMixedType(it))
                   : livingType;
    return type;
  }

  protected @Nullable PhpType getTypeFromLanguageMap() {
    return ParameterImpl.getTypeFromLanguageMap(this);
  }

  @Override
  public @NotNull PhpType getLocalType(boolean interactive) {
    // A stub stores the final local type, so it is returned directly and none of the doc, declared
    // or inferred merging below runs.
    PhpTypedStub stub = (PhpTypedStub)getGreenStub();
    if (stub != null) {
      return stub.getType();
    }

    PhpType type = new PhpType();
    // In interactive mode the doc type is skipped; the parametrised map is then built from an
    // empty type, so nothing gets substituted.
    var docType = interactive ? PhpType.EMPTY : getDocType();
    var parametrisedTypes = PhpTypeAnalyserVisitor.getShortNameToParametrisedTypes(docType);
    var parametrisedInt = parametrisedTypes.containsKey("\\int");
    type.add(docType);
    // Each declared short type is replaced by the parametrised form the doc gives for it, if any;
    // `parametrisedInt` records that the doc parametrises `\int`.
    PhpType declaredType = getDeclaredType().map(t -> parametrisedTypes.getOrDefault(t, t));
    // Do not process 'never' type like usual types
    if (declaredType.equals(PhpType.NEVER)) {
      // A declared `never` is returned on its own, discarding any doc type.
      return new PhpType().add(PhpType.NEVER);
    }
    var hasPluralDocType = docType.getTypes().stream().anyMatch(PhpType::isPluralType);
    var declaredTypeIsArray = declaredType.filterNull().equals(PhpType.ARRAY);
    // For a declared `array` with a plural doc type such as `string[]`, the doc type is more
    // precise, so the bare array is not added. A nullable `?array` still contributes null.
    if (declaredTypeIsArray && hasPluralDocType) {
      if (declaredType.isNullable()) {
        type.add(PhpType.NULL);
      }
    }
    else {
      type.add(declaredType);
    }
    // Hook for subclasses to adjust the combined doc and declared type; here it returns its input
    // unchanged.
    type = computeDeclaredType(type);

    // Declared type arrays processed as inferred type
    if (declaredType.isEmpty() || declaredTypeIsArray) {
      var inferredType = getInferredType();

      if (type.isEmpty()) {
        // With neither a doc nor a declared type, the result is the inferred type with its int
        // ranges generalised.
        return PhpTypeAnalyserVisitor.generaliseIntRange(inferredType);
      }

      if (declaredTypeIsArray) {
        // Example: with a declared `array`, a doc `@return Foo[]`, and inferred `Foo[]|string`,
        // only `Foo[]` is kept, and the collected type is also passed through
        // `filter(PhpType.ARRAY)`.
        PhpType onlyArrayPluralInferredType = inferredType.filterOut(NOT_PLURAL_OR_ARRAY);
        //If function declared return type as 'array' and have plural php documentation
        //Only plural type from inferred should be chosen in result.
        //So inferred types require filtering from non-plural type string representation.
        if (!onlyArrayPluralInferredType.isEmpty()) {
          inferredType = onlyArrayPluralInferredType;
          type = type.filter(PhpType.ARRAY);
        }
      }
      // Inferred `void`, mixed and unresolved types are never merged here, and neither is `\array`
      // once the doc already provides a plural type.
      inferredType.getTypes().stream()
        .filter(s -> s != null && !"\\void".equals(s) && !PhpType.isMixedType(s) && !PhpType.isUnresolved(s))
        .filter(s -> !(hasPluralDocType && "\\array".equals(s))).forEach(type::add);
    }
    // When the doc parametrises int, the plain `\int` strings are dropped (compared
    // case-insensitively) so that only the parametrised form remains.
    return overrideIntWithRange(type, parametrisedInt);
  }

  private static PhpType overrideIntWithRange(PhpType type, boolean parametrisedInt) {
    return parametrisedInt ? PhpType.fromStrings(ContainerUtil.filter(type.getTypesWithParametrisedParts(), typeString -> !"\\int".equalsIgnoreCase(typeString))) : type;
  }

  protected @NotNull PhpType computeDeclaredType(PhpType typeFromDeclaration) {
    return typeFromDeclaration;
  }

  @Override
  public @NotNull PhpType getDeclaredType() {
    //noinspection ConstantConditions
    PhpType typeFromLanguageMap = getTypeFromLanguageMap();
    if (typeFromLanguageMap != null) {
      return typeFromLanguageMap;
    }

    PhpNamedStub stub = getGreenStub();
    if (stub != null) {
      return stub.getDeclaredType();
    }

    PhpReturnType returnTypeElement = getTypeDeclaration();
    if (returnTypeElement != null) {
      return returnTypeElement.getType();
    }
    return PhpType.EMPTY;
  }

  @Override
  public @NotNull PhpType getDocType() {
    // Merges the types of every return tag, both the standard one and the custom ones.
    return returnTags().collect(PhpType::new, PhpType::add, PhpType::add);
  }

  public @NotNull Stream<PhpDocTag> returnTags() {
    // The standard `@return` tag comes first, followed by tags from custom doc tag providers;
    // nulls are removed because either the comment or its return tag may be missing.
    return Stream.concat(Stream.of(getDocTag()), getCustomTags(getDocComment()).stream()).filter(Objects::nonNull);
  }

  private @Nullable PhpDocTag getDocTag() {
    PhpDocComment docComment = getDocComment();
    return docComment != null ? docComment.getReturnTag() : null;
  }

  @Override
  public Collection<PhpDocTag> getDocTags() {
    return ContainerUtil.union(getCustomTags(getDocComment()), ContainerUtil.createMaybeSingletonSet(getDocTag()));
  }

  public static @NotNull Collection<PhpDocTag> getCustomTags(PhpDocComment docComment) {
    return PhpCustomDocTagTypeProvider.getTypeFromCustomTag(docComment, PhpCustomDocTagTypeProvider::getReturnTag);
  }

  private boolean stubFunctionWithMetaDirective() {
    PhpDocComment comment = getDocComment();
    // True when the doc comment has at least one `@meta` tag; `getType` then strips array and
    // mixed.
    return comment != null && comment.getTagElementsByName("@meta").length > 0;
  }

  @Override
  public @NotNull PhpType getInferredType() {
    PhpType type = new PhpType();

    // Abstract methods have no body to analyse, so they get an empty type.
    if (this instanceof Method && ((Method)this).isAbstract()) {
      return type;
    }

    if (isClosure() && isShortArrowFunction(this)) {
      // For `fn($x) => expr` the type is that of the expression after `=>`; if no such expression
      // is found, the control flow walk below runs instead.
      PsiElement argument = getShortArrowFunctionArgument(this);
      if (argument != null) {
        type.add(getType(argument));
        return type;
      }
    }

    // The counters live in an array and Refs because the anonymous processor can only capture
    // effectively final locals.
    final int[] returnCount = {0};
    Ref<Boolean> hasEmptyType = Ref.create(false);
    Ref<Boolean> hasYield = Ref.create(false);
    Ref<Boolean> maybeVoid = Ref.create(false);
    PhpInstructionProcessor processor = new PhpInstructionProcessor() {

      @Override
      public boolean processReturnInstruction(PhpReturnInstruction instruction) {
        returnCount[0]++;
        var argument = instruction.getArgument();
        // A `return foo();` inside `foo` itself adds no type, since it would make the type depend
        // on itself; it still counts as a return.
        if (!isSelfReferencedFunction(argument)) {
          PhpType phpType = getType(argument);
          if (phpType.isEmpty()) {
            // An argument whose type resolves to empty (for example `$this` outside a class) is
            // remembered, which later forces mixed into the result.
            hasEmptyType.set(true);
          }
          type.add(phpType);
        }
        return false;
      }

      @Override
      public boolean processYieldInstruction(PhpYieldInstruction instruction) {
        hasYield.set(true);
        PsiElement argument = instruction.getArgument();
        if (argument != null) {
          // The parent of the yielded value is the yield expression, and its type is added
          // together with `\Generator`.
          type.add(argument.getParent());
        }
        type.add("\\Generator");
        return super.processYieldInstruction(instruction);
      }

      @Override
      public boolean processThrowInstruction(PhpThrowInstruction instruction) {
        //Skip void for throw instruction
        return false;
      }

      @Override
      public boolean processExitPointInstruction(PhpExitPointInstruction instruction) {
        // Records that the walk reached the function's exit point, meaning control can fall off
        // the end.
        maybeVoid.set(true);
        return super.processExitPointInstruction(instruction);
      }
    };
    var flow = getControlFlow();
    PhpControlFlowUtil.processSuccessors(flow.getEntryPoint(), false, processor);

    // Example: `if ($a) return 1;` followed by the end of the body gives a count of 1 and no
    // yield. The exit is reachable from the entry without passing a return, so `void` joins `int`.
    if (maybeVoid.get()) {
      if ((returnCount[0] == 0 && type.isEmpty())
          || (!hasYield.get() && isExitPointReachable(flow))) {
        type.add(PhpType.VOID);
      }
    }
    else if (returnCount[0] == 0 && !hasYield.get()) {
      // With no return, no yield and the exit never reached, the inferred type is empty rather
      // than void.
      return new PhpType();
    }

    if (type.isEmpty() || hasEmptyType.get()) {
      type.add(PhpType.MIXED);
    }

    return type;
  }

  /**
   * Walks backward from the exit point. Return, throw and yield instructions, and catch conditions
   * whose result is false, return false; reaching the entry point sets the flag. A true result
   * shows the walk got back to the entry without passing any of those.
   */
  private boolean isExitPointReachable(PhpControlFlow flow) {
    Ref<Boolean> exitPointIsReachable = Ref.create(false);
    PhpControlFlowUtil.processPredecessors(flow.getExitPoint(), false, new PhpInstructionProcessor() {
      @Override
      public boolean processReturnInstruction(PhpReturnInstruction instruction) {
        return false;
      }

      @Override
      public boolean processThrowInstruction(PhpThrowInstruction instruction) {
        return false;
      }

      @Override
      public boolean processYieldInstruction(PhpYieldInstruction instruction) {
        return false;
      }

      @Override
      public boolean processCatchConditionInstruction(PhpCatchConditionInstruction instruction) {
        if (!instruction.getResult()) {
          return false;
        }
        return super.processCatchConditionInstruction(instruction);
      }

      @Override
      public boolean processEntryPointInstruction(PhpEntryPointInstruction instruction) {
        exitPointIsReachable.set(true);
        return super.processEntryPointInstruction(instruction);
      }
    });
    return exitPointIsReachable.get();
  }

  private boolean isSelfReferencedFunction(PsiElement argument) {
    if (argument instanceof FunctionReference) {
      Collection<? extends PhpNamedElement> elements = ((FunctionReference)argument).resolveLocal();
      // Counts as self-referencing only when local resolution yields exactly one element, and that
      // element is this function.
      if (ContainerUtil.getOnlyItem(elements) == this) {
        return true;
      }
    }
    return false;
  }

  @Override
  public @Nullable PhpReturnType getReturnType() {
    return PhpPsiUtil.<PhpReturnType>getChildByCondition(this, PhpReturnType.INSTANCEOF);
  }

  @Override
  public PhpReturnType getTypeDeclaration() {
    return getReturnType();
  }

  @Override
  public boolean updateType(@NotNull PhpType type) {
    if (Function.super.updateType(type)) {
      return true;
    }

    // When the interface default cannot apply the type, a return type hint built by the
    // missing-return-type inspection is added to the signature, and success is reported.
    PhpChangeSignatureProcessor.addReturnType(this, PhpMissingReturnTypeInspection.createTypeHint(this, type));
    return true;
  }

  @Override
  public @NotNull Collection<@NotNull PhpAttribute> getAttributes() {
    return getAttributesStubAware(this);
  }

  @Override
  public @Nullable PhpDeprecationAttributeOwner.PhpDeprecationInfo getDeprecationInfo() {
    return getDeprecationInfoFromAttribute(this);
  }

  @Override
  public @Nullable String getAvailableInLanguageLevelFrom() {
    // The stub answers when it implements the range interface; otherwise the value is read from
    // the AST.
    PhpNamedStub stub = getGreenStub();
    if (stub instanceof PhpAvailableInLanguageLevelRangeElement) {
      return ((PhpAvailableInLanguageLevelRangeElement)stub).getAvailableInLanguageLevelFrom();
    }
    return getAvailableInLanguageLevelFromAstBased();
  }

  @Override
  public @Nullable String getAvailableInLanguageLevelTo() {
    PhpNamedStub stub = getGreenStub();
    if (stub instanceof PhpAvailableInLanguageLevelRangeElement) {
      return ((PhpAvailableInLanguageLevelRangeElement)stub).getAvailableInLanguageLevelTo();
    }
    return getAvailableInLanguageLevelToAstBased();
  }

  public static @Nullable PhpDeprecationInfo getDeprecationInfoFromAttribute(@NotNull PhpAttributesOwner attributeOwner) {
    // A deprecation-aware stub already holds the parsed info, so the attribute is read from the
    // AST only when that stub is absent.
    if (attributeOwner instanceof StubBasedPsiElementBase) {
      StubElement stub = ((StubBasedPsiElementBase<?>)attributeOwner).getGreenStub();
      if (stub instanceof PhpDeprecationInfoOwnerStub) {
        return ((PhpDeprecationInfoOwnerStub)stub).getDeprecationInfo();
      }
    }

    PhpAttribute attribute = ContainerUtil.getFirstItem(attributeOwner.getAttributes("\\JetBrains\\PhpStorm\\Deprecated"));
    if (attribute == null) {
      return null;
    }
    PsiElement[] parameters = attribute.getParameters();
    // `reason` is looked up by name or at position 0, `replacement` at position 1, and `since` at
    // position 2. A replacement is used only when it is a string literal.
    final String reason = findParameterByNameOrIndex(parameters, "reason", 0);
    PsiElement replacementDeprecationAttributeParameter = getReplacementDeprecationAttributeParameter(parameters);
    final String replaceWith = replacementDeprecationAttributeParameter instanceof StringLiteralExpression
                               ? ((StringLiteralExpression)replacementDeprecationAttributeParameter).getContents() : null;
    final String version = findParameterByNameOrIndex(parameters, "since", 2);
    return new PhpDeprecationInfo(version, reason, replaceWith);
  }

  public static PsiElement getReplacementDeprecationAttributeParameter(PsiElement[] parameters) {
    // Looks up the `replacement` argument by name, or at position 1 when it is not named.
    return getElement(parameters, "replacement", 1);
  }

  private static @NotNull PhpType getType(@Nullable PsiElement value) {
    if (value != null) {
      // `return $this` is typed as the polymorphic signature of the containing class; outside a
      // class the type is empty.
      if (PhpLangUtil.isThisReference(value)) {
        PhpClass aClass = PhpClassImpl.getContainingClass(value);
        if (aClass != null) {
          return new PhpType().add(PhpTypeSignatureKey.POLYMORPHIC_CLASS.sign(aClass.getFQN()));
        }

        return PhpType.EMPTY;
      }
      return new PhpType().add(value);
    }

    // a return without an argument
    return PhpType.VOID;
  }

  @Override
  public Collection<String> getDocExceptions() {
    PhpTypedStub stub = (PhpTypedStub)getGreenStub();
    // Exceptions come from the function stub when one exists, and otherwise from the doc comment.
    if (stub instanceof PhpFunctionStub) {
      return ((PhpFunctionStub)stub).getDocExceptions();
    }
    return getDocExceptions(this);
  }

  @Override
  public boolean isReturningByReference() {
    PhpFunctionStub stub = (PhpFunctionStub)getGreenStub();
    if (stub != null) {
      return stub.isReturningByReference();
    }
    return getReturnByReferenceTokenFromAST() != null;
  }

  protected static @NotNull Collection<String> getDocExceptions(@NotNull Function function) {
    PhpDocComment docComment = function.getDocComment();
    if (docComment == null) return Collections.emptySet();

    // Flattens each documented exception type into its type strings and gathers them into a
    // case-insensitive set; a missing doc comment gives an empty set.
    return Arrays.stream(docComment.getExceptionClasses())
      .flatMap(type -> type.getTypes().stream())
      .collect(PhpStringUtil.toCaseInsensitiveSet());
  }

  @Override
  public @NotNull PhpControlFlow getControlFlow() {
    return getScope().getControlFlow();
  }

  @Override
  public @NotNull PhpScope getScope() {
    // The scope, which holds the control flow, is created on first use and reused until
    // `subtreeChanged` clears it.
    if (myScope == null) myScope = new PhpScopeImpl(this);
    return myScope;
  }

  private PhpScope myScope;

  @Override
  public void subtreeChanged() {
    super.subtreeChanged();
    // Clearing the existing scope instead of dropping it keeps the object, while its cached data
    // is discarded so the control flow reflects the edit.
    if (myScope != null) myScope.clear();
  }

  @Override
  public @NotNull Set<CharSequence> getPredefinedVariables() {
    return Collections.emptySet();
  }

  public static @NotNull PhpType getDeclaredType(@NotNull Function function) {
    // Unlike the instance `getDeclaredType`, this merges the declared type with the doc type.
    PhpType phpType = new PhpType()
      .add(function.getDeclaredType())
      .add(function.getDocType());
    return phpType;
  }

  public static boolean isShortArrowFunction(@Nullable Function function) {
    // Short arrow functions are recognised by the `fn` keyword among the node's direct children.
    return function != null && function.getNode().findChildByType(PhpTokenTypes.kwFN) != null;
  }

  public static @Nullable PsiElement getShortArrowFunctionArgument(@NotNull Function function) {
    ASTNode hash = function.getNode().findChildByType(PhpTokenTypes.opHASH_ARRAY);
    if (hash == null) return null;

    // The body expression is the first non-whitespace sibling after `=>`; the result is null when
    // there is no `=>`.
    return PhpPsiUtil.getNextSiblingIgnoreWhitespace(hash.getPsi(), true);
  }

  public static Parameter[] getParametersForAllLanguageLevels(Function element) {
    // Reads the AST parameter list directly, with no stub use and no language-level filtering,
    // unlike `getParameters`.
    return PhpPsiUtil.getChildren(
      PhpPsiUtil.getChildByCondition(element, ParameterList.INSTANCEOF),
      Parameter.INSTANCEOF).toArray(Parameter.EMPTY_ARRAY);
  }
}
