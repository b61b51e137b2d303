/*
 * Models one parameter of a PHP function, method or doc-declared method as a PSI element,
 * answering each query from the green stub when one exists and from the syntax tree otherwise.
 * Type queries first look for a per-language-level type map, taken from the stub or from a
 * LanguageLevelTypeAware attribute, and use the entry that fits the project's PHP level. Without
 * such a map, types are built from the type hint, the @param and custom doc tags, the default
 * value, and signature types that point at the matching parameter of a parent class member. Two
 * edits are supported: renaming swaps in a new variable token, and updating the type inserts a
 * type node in front of any `&` or `...` before the name.
 */
package com.jetbrains.php.lang.psi.elements.impl;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.search.LocalSearchScope;
import com.intellij.psi.search.SearchScope;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.stubs.NamedStub;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ArrayUtil;
import com.intellij.util.IncorrectOperationException;
import com.intellij.util.ObjectUtils;
import com.intellij.util.Processor;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpIcons;
import com.jetbrains.php.PhpIndexImpl;
import com.jetbrains.php.config.PhpLanguageFeature;
import com.jetbrains.php.config.PhpLanguageLevel;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.annotator.PhpAnnotatorVisitor;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocComment;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocMethod;
import com.jetbrains.php.lang.documentation.phpdoc.psi.tags.PhpDocParamTag;
import com.jetbrains.php.lang.documentation.phpdoc.psi.tags.PhpDocTag;
import com.jetbrains.php.lang.inspections.phpdoc.PhpUpdateSignatureFromPhpDocQuickFix;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.parser.PhpStubElementTypes;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.ArrayCreationExpression;
import com.jetbrains.php.lang.psi.elements.ArrayHashElement;
import com.jetbrains.php.lang.psi.elements.ClassConstantReference;
import com.jetbrains.php.lang.psi.elements.ClassReference;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.Parameter;
import com.jetbrains.php.lang.psi.elements.PhpAttribute;
import com.jetbrains.php.lang.psi.elements.PhpAttributesOwner;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpDeprecationAttributeOwner;
import com.jetbrains.php.lang.psi.elements.PhpExpression;
import com.jetbrains.php.lang.psi.elements.PhpModifier;
import com.jetbrains.php.lang.psi.elements.PhpParameterType;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.PhpTypeDeclaration;
import com.jetbrains.php.lang.psi.elements.PhpTypedElement;
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression;
import com.jetbrains.php.lang.psi.elements.Variable;
import com.jetbrains.php.lang.psi.resolve.types.PhpArrayFunctionsProcessorParameterTypeProvider;
import com.jetbrains.php.lang.psi.resolve.types.PhpCustomDocTagTypeProvider;
import com.jetbrains.php.lang.psi.resolve.types.PhpOptionalCompletionTP;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.lang.psi.resolve.types.PhpTypeAnalyserVisitor;
import com.jetbrains.php.lang.psi.resolve.types.PhpTypeSignatureKey;
import com.jetbrains.php.lang.psi.stubs.PhpAvailableInLanguageLevelRangeElement;
import com.jetbrains.php.lang.psi.stubs.PhpLanguageTypeMap;
import com.jetbrains.php.lang.psi.stubs.PhpLanguageTypeMapOwnerStub;
import com.jetbrains.php.lang.psi.stubs.PhpNamedStub;
import com.jetbrains.php.lang.psi.stubs.PhpParameterStub;
import com.jetbrains.php.lang.psi.stubs.PhpParameterStubImpl;
import com.jetbrains.php.lang.psi.stubs.PhpTypedStub;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.Icon;

import one.util.streamex.EntryStream;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Each stub-or-AST query pair must give the same answer for the same source, because callers
 * cannot tell which path ran.
 */
public class ParameterImpl extends PhpNamedElementImpl<PhpParameterStub> implements Parameter, PhpDeprecationAttributeOwner,
                                                                                   PhpAvailableInLanguageLevelRangeElement {

  public ParameterImpl(final ASTNode node) {
    super(node);
  }

  /**
   * Elements built from stubs through this constructor get the NOT_PROMOTED_PARAMETER element
   * type, while subclasses pass their own type to the protected constructor.
   */
  public ParameterImpl(final PhpParameterStub stub) {
    this(stub, PhpStubElementTypes.NOT_PROMOTED_PARAMETER);
  }

  protected ParameterImpl(final PhpParameterStub stub, IStubElementType nodeType) {
    super(stub, nodeType);
  }

  /**
   * The stub keeps the name without its dollar sign, and the AST path strips the '$' from the
   * VARIABLE token to match, so "$count" gives "count"; with no name token the result is "".
   */
  @NotNull
  public String getName() {
    final NamedStub stub = getGreenStub();
    if (stub != null) {
      final String name = stub.getName();
      return name;
    }
    else {
      final ASTNode nameNode = getNameNode();
      if (nameNode != null) {
        final String name = nameNode.getText();
        String s = (name.charAt(0) == '$') ? name.substring(1) : name;
        return s;
      }
      else {
        return "";
      }
    }
  }

  /**
   * Parameters of this class are never promoted fields, so the access value below is a fixed
   * PUBLIC that only matters for subclasses that override both.
   */
  @Override
  public boolean isPromotedField() {
    return false;
  }

  public PhpModifier.@NotNull Access getPromotedFieldAccess() {
    return PhpModifier.Access.PUBLIC;
  }

  /**
   * Starts from the declaration's own optionality and can only narrow it, never widen it. For
   * \rand and \mt_rand every parameter is optional only while no arguments are passed, so rand(1)
   * makes the second one required. For \timezone_identifiers_list the first parameter is optional
   * only with no arguments. The second is required when the first argument is
   * \DateTimeZone::PER_COUNTRY, otherwise optional.
   */
  @Override
  public boolean isOptional(List<PsiElement> arguments) {
    if (!isOptional()) {
      return false;
    }

    // for some built-in functions optionality depends on the passed arguments
    String functionFQN = getFunctionFQN();
    switch (functionFQN) {
      case "\\rand":
      case "\\mt_rand":
        return arguments.isEmpty();
      case "\\timezone_identifiers_list":
        Parameter[] parameters = getFunction().getParameters();
        PsiElement firstArgument = ContainerUtil.getFirstItem(arguments);
        // Identity lookup, so this exact element must be among the instances returned by
        // getParameters; any other index falls through to the final true.
        int indexOfInvoked = ArrayUtil.indexOfIdentity(parameters, this);
        if (indexOfInvoked == 0) {
          if (firstArgument == null) {
            return true;
          }
          return false;
        }
        else if (indexOfInvoked == 1) {
          if (firstArgument instanceof ClassConstantReference reference) {
            PhpExpression classReference = reference.getClassReference();
            if (classReference instanceof ClassReference reference1) {
              if (PhpLangUtil.equalsClassNames("\\DateTimeZone", reference1.getFQN())) {
                return !PhpLangUtil.equalsClassConstantNames("PER_COUNTRY", reference.getName());
              }
            }
          }
          return true;
        }
    }
    return true;
  }

  /**
   * Always reads the AST token, even when a stub exists, and checks for an empty sequence before
   * looking for '$'.
   */
  @NotNull
  public CharSequence getNameCS() {
    final ASTNode nameNode = getNameNode();
    CharSequence name = nameNode != null ? nameNode.getChars() : "";
    CharSequence sequence = ((name.length() > 0) && (name.charAt(0) == '$')) ? name.subSequence(1, name.length()) : name;
    return sequence;
  }

  @Nullable
  public ASTNode getNameNode() {
    return getNode().findChildByType(PhpTokenTypes.VARIABLE);
  }

  /**
   * Builds a throwaway variable through the element factory and grafts its name token into this
   * tree. Nothing changes when the name is the same or there is no name token, and this element is
   * returned either way.
   */
  public PsiElement setName(@NonNls @NotNull final String name) throws IncorrectOperationException {
    ASTNode astNode = getNameNode();
    if (astNode != null) {
      String oldName = getName();
      if (!oldName.equals(name)) {
        final Variable variable = PhpPsiElementFactory.createVariable(getProject(), name, true);
        ASTNode nameNode = variable.getNameNode();
        assert nameNode != null;
        astNode.getTreeParent().replaceChild(astNode, nameNode);
      }
    }
    return this;
  }

  protected void accept(@NotNull PhpElementVisitor visitor) {
    visitor.visitPhpParameter(this);
  }

  @NotNull
  public SearchScope getUseScope() {
    if (PhpLanguageFeature.NAMED_ARGUMENTS.isSupported(getProject())) {
      return new LocalSearchScope(getContainingFile());
    }
    Function f = PhpPsiUtil.getParentByCondition(this, Function.INSTANCEOF);
    if (f != null) {
      PhpDocComment docComment = f.getDocComment();

      if (docComment != null) {
        return new LocalSearchScope(new PsiElement[]{f, docComment});
      }
      return new LocalSearchScope(f);
    }

    final SearchScope useScope = super.getUseScope();
    return useScope;
  }

  @Nullable
  public Icon getIcon() {
    return PhpIcons.PARAMETER;
  }

  @Override
  public boolean isOptional() {
    final PhpParameterStub stub = getGreenStub();
    if (stub != null) {
      return stub.isOptional();
    }
    else {
      if (findChildByType(PhpElementTypes.PARAMETER_DEFAULT_VALUE) != null) {
        return true;
      }

      PhpDocParamTag paramTag = getDocTag();
      return paramTag != null  && paramTag.isOptional();
    }
  }

  /**
   * Off the stub, a parameter is variadic when a `...` token is a direct child of its node.
   */
  public boolean isVariadic() {
    final PhpParameterStub stub = getGreenStub();
    if (stub != null) {
      return stub.isVariadic();
    }
    else {
      return getNode().findChildByType(PhpTokenTypes.opVARIADIC) != null;
    }
  }

  /**
   * Off the stub, a parameter is by-reference when an `&` token is a direct child.
   */
  public boolean isPassByRef() {
    final PhpParameterStub stub = getGreenStub();
    if (stub != null) {
      return stub.isPassByRef();
    }
    else {
      return getNode().findChildByType(PhpTokenTypes.opBIT_AND) != null;
    }
  }

  /**
   * A language-level map overrides everything else. Otherwise the raw hint gets shortened
   * primitive names and is pluralised for variadics, so `int ...$xs` yields int[].
   */
  @Override
  @NotNull
  public PhpType getDeclaredType() {
    PhpType languageTypeMap = getTypeFromLanguageMap(this);
    if (languageTypeMap != null) return languageTypeMap;

    PhpType type = transformPrimitiveTypes(getProject(), getDeclaredTypeWithPrimitiveTypesNotTransformed());
    PhpType type1 = isVariadic() ? type.pluralise() : type;
    return type1;
  }

  /**
   * Uses the same language-map override as getDeclaredType; otherwise the inherited type is
   * normalised and returned as an immutable instance.
   */
  @Override
  public @NotNull PhpType getType() {
    PhpType languageTypeMap = getTypeFromLanguageMap(this);
    if (languageTypeMap != null) return languageTypeMap;

    PhpType superType = super.getType();
    PhpType type = transformPrimitiveTypes(getProject(), superType).createImmutableType();
    return type;
  }

  /**
   * Only a stub that itself carries the range is used; with no stub, or a stub of another kind,
   * the range is computed from the AST.
   */
  @Override
  public @Nullable String getAvailableInLanguageLevelFrom() {
    PhpNamedStub stub = getGreenStub();
    if (stub instanceof PhpAvailableInLanguageLevelRangeElement phpAvailableInLanguageLevelRangeElement) {
      return phpAvailableInLanguageLevelRangeElement.getAvailableInLanguageLevelFrom();
    }
    else {
      return getAvailableInLanguageLevelFromAstBased();
    }
  }

  @Override
  public @Nullable String getAvailableInLanguageLevelTo() {
    PhpNamedStub stub = getGreenStub();
    if (stub instanceof PhpAvailableInLanguageLevelRangeElement phpAvailableInLanguageLevelRangeElement) {
      return phpAvailableInLanguageLevelRangeElement.getAvailableInLanguageLevelTo();
    }
    else {
      return getAvailableInLanguageLevelToAstBased();
    }
  }

  /**
   * Returns null when no map exists, which callers read as "use the normal type computation".
   */
  protected static @Nullable PhpType getTypeFromLanguageMap(PhpNamedElementImpl<?> parameter) {
    PhpLanguageTypeMap languageTypeMap = getLanguageLevelTypeMap(parameter);
    if (languageTypeMap != null) {
      return getType(parameter.getProject(), languageTypeMap);
    }
    return null;
  }

  /**
   * Picks the value for the highest listed level that the current level still reaches, discarding
   * keys that fail to parse. Levels are ordered by enum ordinal, descending. With entries "7.4"
   * and "8.0" and a current level of 8.1, the "8.0" value wins. At 7.4 the "7.4" value wins, and
   * at 7.3 the default type is used.
   */
  protected @NotNull static PhpType getType(@NotNull Project project, @NotNull PhpLanguageTypeMap languageTypeMap) {
    PhpLanguageLevel current = PhpLanguageLevel.current(project);
    PhpType type = EntryStream.of(languageTypeMap.getLanguageTypeMap())
      .mapKeys(PhpLanguageLevel::parse)
      .filterKeys(Objects::nonNull)
      .sorted(Map.Entry.comparingByKey(Comparator.<PhpLanguageLevel>comparingInt(Enum::ordinal).reversed()))
      .findFirst(e -> current.isAtLeast(e.getKey()))
      .map(Map.Entry::getValue)
      .orElseGet(languageTypeMap::getDefaultType);
    return type;
  }

  /**
   * A map from the stub takes precedence. A green stub of another kind falls through to reading
   * attributes, which goes through the AST.
   */
  public static @Nullable PhpLanguageTypeMap getLanguageLevelTypeMap(@Nullable PhpNamedElementImpl<?> parameter) {
    StubElement<?> stub = parameter.getGreenStub();
    if (stub instanceof PhpLanguageTypeMapOwnerStub phpLanguageTypeMapOwnerStub) {
      return phpLanguageTypeMapOwnerStub.getLanguageTypeMap();
    }
    else if (parameter instanceof PhpAttributesOwner attributesOwner) {
      return getLanguageLevelTypeMapFromAttributes(attributesOwner);
    }
    return null;
  }

  /**
   * Only the first LanguageLevelTypeAware attribute counts. Argument 0 must be an array literal
   * and argument 1 a string literal, or null is returned. Array entries whose key or value is not
   * a string literal are skipped, and a repeated key keeps its last value.
   */
  protected static @Nullable PhpLanguageTypeMap getLanguageLevelTypeMapFromAttributes(PhpAttributesOwner parameter) {
    PhpAttribute attribute = ContainerUtil.getFirstItem(parameter.getAttributes("\\JetBrains\\PhpStorm\\Internal\\LanguageLevelTypeAware"));
    if (attribute == null) return null;
    ArrayCreationExpression map = ObjectUtils.tryCast(attribute.getParameter(0), ArrayCreationExpression.class);
    StringLiteralExpression defaultType = ObjectUtils.tryCast(attribute.getParameter(1), StringLiteralExpression.class);

    if (map != null && defaultType != null) {
      Map<String, PhpType> res = new HashMap<>();
      for (ArrayHashElement element : map.getHashElements()) {
        StringLiteralExpression key = ObjectUtils.tryCast(element.getKey(), StringLiteralExpression.class);
        StringLiteralExpression value = ObjectUtils.tryCast(element.getValue(), StringLiteralExpression.class);
        if (key != null && value != null) {
          PhpType type = getTypeFromEncodedLanguageTypeMapEntry(value);
          res.put(key.getContents(), type);
        }
      }
      return new PhpLanguageTypeMap(res, getTypeFromEncodedLanguageTypeMapEntry(defaultType));
    }
    return null;
  }

  /**
   * The string is split on '|' into separate type entries, so "int|string" gives a type holding
   * int and string.
   */
  private static @NotNull PhpType getTypeFromEncodedLanguageTypeMapEntry(StringLiteralExpression value) {
    PhpType type = new PhpType();
    StringUtil.split(value.getContents(), "|").forEach(type::add);
    return type;
  }

  /**
   * Returns the hint exactly as declared, before primitive names are shortened and before
   * variadics are pluralised.
   */
  public @NotNull PhpType getDeclaredTypeWithPrimitiveTypesNotTransformed() {
    final PhpParameterStub stub = getGreenStub();
    if (stub != null) {
      final PhpType declaredType = stub.getDeclaredType();
      return declaredType;
    }
    PhpType typeFromDeclaration = getTypeFromDeclaration(this);
    return typeFromDeclaration;
  }

  private PhpType getDocType(boolean pluraliseVariadics) {
    PhpDocParamTag docTag = getDocTag();
    PhpType res = new PhpType();
    res.add(getType(docTag, pluraliseVariadics));
    customTags(this).forEach(tag -> res.add(getType(tag, pluraliseVariadics)));
    return res;
  }

  @NotNull
  public static Stream<PhpDocTag> customTags(Parameter parameter) {
    Collection<PhpDocTag> customTags =
      PhpCustomDocTagTypeProvider.getTypeFromCustomTag(parameter.getDocComment(), PhpCustomDocTagTypeProvider::getParamTag);
    Stream<PhpDocTag> stream = customTags.stream()
      .filter(tag -> tag instanceof PhpDocParamTag && PhpLangUtil.equalsParameterNames(((PhpDocParamTag)tag).getVarName(), parameter.getName()));
    return stream;
  }

  /**
   * With pluraliseVariadics false, one plural level is removed whenever the parameter or its tag
   * is variadic, so a doc type of int[] becomes int for the element itself.
   */
  private PhpType getType(PhpDocTag docTag, boolean pluraliseVariadics) {
    PhpType type = docTag != null ? docTag.getDocType() : PhpType.EMPTY;
    return !pluraliseVariadics && (isVariadic() || (docTag instanceof PhpDocParamTag && ((PhpDocParamTag)docTag).isVariadic())) ?
           type.unpluralize() : type;
  }

  /**
   * The public doc type keeps the plural form; only getLocalType asks for the unpluralised one.
   */
  @Override
  @NotNull
  public PhpType getDocType() {
    PhpType docType = getDocType(true);
    return docType;
  }

  @Override
  public @NotNull Collection<@NotNull PhpAttribute> getAttributes() {
    Collection<PhpAttribute> attributesStubAware = getAttributesStubAware(this);
    return attributesStubAware;
  }

  @Override
  public @Nullable PhpDeprecationInfo getDeprecationInfo() {
    return FunctionImpl.getDeprecationInfoFromAttribute(this);
  }

  /**
   * Resolved entries whose short name, with one trailing "[]" trimmed, is a parameter type hint,
   * null or false are rewritten to that short name. A plural suffix on such a name is kept, while
   * unresolved signatures and class names pass through unchanged. For example, a namespaced
   * "int[]" becomes "int[]", and "\Foo" stays "\Foo".
   */
  @NotNull
  public static PhpType transformPrimitiveTypes(@NotNull Project project, @NotNull PhpType type) {
    PhpType transformedType = new PhpType();

    for (String t : getTypesMixedAware(type)) {
      if (!PhpType.isUnresolved(t)) {
        String shortName = PhpLangUtil.toShortName(t);
        String unpluralized = StringUtil.trimEnd(shortName, "[]");
        if (PhpLangUtil.isParameterTypeHint(unpluralized, project) ||
            "null".equals(unpluralized) ||
            "false".equals(unpluralized)) {
          transformedType.add(shortName);
          continue;
        }
      }

      transformedType.add(t);
    }

    return transformedType;
  }

  /**
   * When the type includes mixed, entries that are neither void nor mixed but count as
   * non-extendable primitives are dropped, because mixed already covers them; class types survive.
   */
  @NotNull
  private static Set<@NlsSafe String> getTypesMixedAware(@NotNull PhpType type) {
    var set = PhpType.intersects(type, PhpType.MIXED) ?
              type.filterOut(s -> !"\\void".equalsIgnoreCase(s) && !"\\mixed".equalsIgnoreCase(s) && PhpType.isNotExtendablePrimitiveType(s))
                .getTypesWithParametrisedParts() :
              type.getTypesWithParametrisedParts();
    return set;
  }

  /**
   * Walks the children of the type declaration, or of the parameter itself when there is none,
   * from left to right and stops at the VARIABLE token. The array and callable keywords map to
   * their constants. Other references give their FQN, except that inside a doc-declared method,
   * primitive, resource and number names are kept exactly as written.
   */
  public static PhpType getTypeFromDeclaration(PhpPsiElement parameter) {
    PhpTypeDeclaration typeDeclaration = PsiTreeUtil.getChildOfType(parameter, PhpTypeDeclaration.class);
    if (typeDeclaration != null) {
      parameter = typeDeclaration;
    }
    final PhpType type = new PhpType();
    PsiElement child = parameter.getFirstChild();
    var phpDocMethod = PhpPsiUtil.getParentByCondition(parameter, Method.INSTANCEOF) instanceof PhpDocMethod;
    while (child != null) {
      if (child instanceof ClassReference) {
        if (PhpPsiUtil.isOfType(child.getFirstChild(), PhpTokenTypes.kwARRAY)) {
          type.add(PhpType.ARRAY);
        }
        else if (PhpPsiUtil.isOfType(child.getFirstChild(), PhpTokenTypes.kwCALLABLE)) {
          type.add(PhpType.CALLABLE);
        }
        else {
          String text = child.getText();
          PhpType t = new PhpType()
            .add(phpDocMethod && (PhpType.isPrimitiveType(text) || PhpType.isResourceOrNumberType(text))
                 ? text
                 : ((ClassReference)child).getFQN());
          PsiElement next = child.getNextSibling();
          // A following '[' pluralises the entry, so `Foo[] $x` in a doc method gives Foo[].
          if (PhpPsiUtil.isOfType(next, PhpTokenTypes.chLBRACKET)) {
            t = t.pluralise();
            // Moving onto the bracket makes the loop's step continue past it instead of visiting
            // it again.
            child = next;
          }
          type.add(t);
        }
      }
      else {
        ASTNode childNode = child.getNode();
        final IElementType elementType = childNode == null ? null : childNode.getElementType();
        if (elementType == PhpTokenTypes.VARIABLE) {
          break;
        }

        // A '?' adds null, so `?int $x` gives int|null, but not when the next non-whitespace
        // sibling is already the variable.
        if (elementType == PhpTokenTypes.opQUEST &&
            !PhpPsiUtil.isOfType(PhpPsiUtil.getNextSiblingIgnoreWhitespace(child, true), PhpTokenTypes.VARIABLE)) {
          type.add(PhpType.NULL);
        }
      }

      child = child.getNextSibling();
    }

    // Intersection handling is applied only to real declarations, not to doc-declared methods.
    if (!phpDocMethod && typeDeclaration instanceof PhpTypeDeclarationImpl) {
      return ((PhpTypeDeclarationImpl)typeDeclaration).updateTypeWithIntersection(type);
    }

    return type;
  }

  /**
   * Only a typed default value contributes, and its type is widened; a parameter without such a
   * default gives an empty type.
   */
  @Override
  public @NotNull PhpType getInferredType() {
    PsiElement defaultValue = getDefaultValue();

    if (defaultValue instanceof PhpTypedElement) {
      return generaliseDefaultValueType(((PhpTypedElement)defaultValue).getType());
    }

    PhpType type = PhpType.EMPTY;
    return type;
  }

  /**
   * A literal false is widened to bool and parametrised parts are removed, so a default of false
   * gives bool and int|false gives int|bool.
   */
  public static @NotNull PhpType generaliseDefaultValueType(PhpType inferredType) {
    PhpType type = PhpType.intersects(inferredType, PhpType.FALSE) ? inferredType.filter(PhpType.FALSE).add(PhpType.BOOLEAN) : inferredType;
    PhpType type1 = type.removeParametrisedParts();
    return type1;
  }

  /**
   * Combines the raw hint with the type of a typed default value, so `Foo $x = null` yields
   * Foo|null.
   */
  private @NotNull PhpType getTypeFromDeclaration() {
    final PhpType typeHint = getDeclaredTypeWithPrimitiveTypesNotTransformed();

    final PsiElement defaultValue = getDefaultValue();
    PhpType type = defaultValue instanceof PhpTypedElement ? new PhpType().add(typeHint).add(defaultValue) : typeHint;
    return type;
  }

  /**
   * Off the stub, the result is the union of the unpluralised doc type, the declared type
   * including the default value, a type contributed by array-function processing, and signatures
   * from the parent class member.
   */
  @Override
  @NotNull
  public PhpType getLocalType() {
    final PhpTypedStub stub = getGreenStub();
    if (stub != null) {
      PhpType type = stub.getType();
      return type;
    }

    PhpType type = new PhpType();

    final PhpType docType = getDocType(false);
    type.add(docType);

    PhpType declaredType = getTypeFromDeclaration();

    // A parametrised int in the doc, such as a range, must not be widened by a plain int from the
    // hint, so int is removed from the declared part.
    if (PhpTypeAnalyserVisitor.isParametrisedInt(docType)) {
      declaredType = declaredType.filter(PhpType.INT);
    }

    boolean hasPluralDocType = docType.getTypes().stream().anyMatch(PhpType::isPluralType);
    // When the hint is just array, possibly nullable, and the doc already gives a plural type, the
    // generic array is left out so the doc's element type stands; only null from a nullable hint
    // is kept.
    if (declaredType.filterNull().equals(PhpType.ARRAY) && hasPluralDocType) {
      if (declaredType.isNullable()) {
        type.add(PhpType.NULL);
      }
    }
    else {
      type.add(declaredType);
    }

    type.add(PhpArrayFunctionsProcessorParameterTypeProvider.createLocalType(this));

    // The union built so far is passed as the local type so the parent lookup can judge whether it
    // is empty or incomplete, which is why this step comes last.
    PhpType type3 = type.add(createSignatureTypeFromParentMethod(this, type));
    return type3;
  }

  /**
   * Always reads the AST and returns the expression inside the default-value node, or null when
   * the parameter has none.
   */
  @Nullable
  public PsiElement getDefaultValue() {
    PsiElement e = findChildByType(PhpElementTypes.PARAMETER_DEFAULT_VALUE);
    return e != null ? e.getFirstChild() : null;
  }

  /**
   * Without a stub, the type is taken from the default value element itself, and adding a missing
   * default contributes nothing.
   */
  public PhpType getDefaultValueType() {
    final PhpParameterStub stub = getGreenStub();
    if (stub != null) {
      return stub.getDefaultValueType();
    }

    return new PhpType().add(getDefaultValue());
  }

  /**
   * Presentation is taken from the stub if present, otherwise rendered from the default
   * expression; null means no default.
   */
  @Override
  public @Nullable String getDefaultValuePresentation() {
    var stub = getStub();
    if (stub != null) {
      return stub.getDefaultValuePresentation();
    }
    PsiElement defaultValue = getDefaultValue();

    return defaultValue != null ? ConstantImpl.getValuePresentationInternal(defaultValue) : null;
  }

  /**
   * The tag comes from the enclosing function's doc comment and is looked up by this parameter's
   * name; null when there is no comment or no matching tag.
   */
  @Nullable
  public PhpDocParamTag getDocTag() {
    PhpDocComment docComment = getDocComment();

    return docComment != null ? docComment.getParamTagByName(getName()) : null;
  }

  /**
   * Collected into a set, so a tag reached through both routes appears once.
   */
  @Override
  public Collection<PhpDocTag> getDocTags() {
    return Stream.concat(customTags(this), Stream.ofNullable(getDocTag()))
      .collect(Collectors.toSet());
  }

  /**
   * For an enclosing function with FQN \ns\f and a parameter $bar, the result is "\ns\f(bar)".
   */
  public @NotNull String getFQN() {
    String s = getFunctionFQN() + "(" + getName() + ")";
    return s;
  }

  private @NotNull String getFunctionFQN() {
    String fqn = getFunction().getFQN();
    return fqn;
  }

  /**
   * Throws NullPointerException when there is no enclosing Function, which affects getFQN and
   * isOptional(List).
   */
  private @NotNull Function getFunction() {
    Function function = Objects.requireNonNull(PhpPsiUtil.getParentByCondition(this, Function.INSTANCEOF));
    return function;
  }

  /**
   * Delegates only to an enclosing method; for a plain function the processor is never called.
   */
  @Override
  public void processDocs(Processor<PhpDocComment> processor) {
    Method method = PhpPsiUtil.getParentByCondition(this, Method.INSTANCEOF);
    if (method != null) {
      method.processDocs(processor);
    }
  }

  /**
   * On the stub path the owning function is found through parent stubs; otherwise it is found
   * through PSI parents. The result is null when neither path finds one.
   */
  public PhpDocComment getDocComment() {
    PhpTypedStub stub = getGreenStub();
    Function function;
    if (stub != null) {
      function = (Function)stub.getParentStubOfType(Function.class);
    }
    else {
      Function parentByCondition = PhpPsiUtil.getParentByCondition(this, Function.INSTANCEOF);
      function = parentByCondition;
    }
    return function != null ? function.getDocComment() : null;
  }

  /**
   * A parameter declaration always counts as a write to its variable.
   */
  @Override
  public boolean isWriteAccess() {
    return true;
  }

  /**
   * Applies only to methods inside a class and returns EMPTY otherwise, or when the parameter
   * index signature cannot be built.
   */
  @NotNull
  private static PhpType createSignatureTypeFromParentMethod(Parameter parameter, PhpType local) {
    final Method method = ObjectUtils.tryCast(PhpPsiUtil.getParentByCondition(parameter, true, Function.INSTANCEOF), Method.class);
    if (method == null) {
      return PhpType.EMPTY;
    }

    final PhpClass aClass = method.getContainingClass();
    if (aClass == null) {
      return PhpType.EMPTY;
    }

    // A super-member signature is added only when the local type is empty or incomplete, the
    // method is not a constructor, and the class has a parent or at least one interface.
    final boolean shouldAddTypeFromSuperParameter = (local.isEmpty() || !local.isComplete()) &&
                                                    method.getMethodType(false) != Method.MethodType.CONSTRUCTOR &&
                                                    (aClass.getSuperFQN() != null || aClass.getInterfaceNames().length != 0);
    final var docComment = method.getDocComment();
    final var parameterDocTag = parameter.getDocTag();
    // The parent's doc type is inherited in full only when the method doc has an inheritDoc tag
    // and this parameter has no @param tag of its own.
    final var shouldAddTypeFromSuperParameterDoc = docComment != null && docComment.hasInheritDocTag() && parameterDocTag == null;
    final PhpType type = new PhpType();
    final String parameterIndexSignature = getParameterSignature(parameter, method);
    if (parameterIndexSignature == null) {
      return PhpType.EMPTY;
    }

    if (shouldAddTypeFromSuperParameter) {
      type.add(PhpOptionalCompletionTP.TYPE_KEY.sign(PhpTypeSignatureKey.SUPER_MEMBER.sign(parameterIndexSignature)));
    }
    type.add(tryGetDocOfSuperMember(parameterIndexSignature, shouldAddTypeFromSuperParameterDoc,
                                    parameterDocTag == null && PhpType.intersects(local, PhpType.ARRAY)));
    return type;
  }

  /**
   * The first flag returns the unfiltered doc-of-super signature. The second keeps only its plural
   * types, and with neither flag set the result is EMPTY.
   */
  public static PhpType tryGetDocOfSuperMember(String type,
                                               boolean shouldAddTypeFromSuperParameterDoc,
                                               boolean arrayWithoutDocTag) {
    PhpType docOfSuperMember = new PhpType().add(PhpTypeSignatureKey.DOC_OF_SUPER_MEMBER.sign(type));
    if (shouldAddTypeFromSuperParameterDoc) {
      return docOfSuperMember;
    }

    if (arrayWithoutDocTag) {
      return docOfSuperMember.filterOutIncompleteTypesAware(PhpType.ExcludeCode.ONLY_PLURAL);
    }

    return PhpType.EMPTY;
  }

  /**
   * Finds the position with ArrayUtil.indexOf and returns null when the function is null or does
   * not list this parameter.
   */
  public static @Nullable String getParameterSignature(@NotNull Parameter parameter, @Nullable Function function) {
    if (function == null) return null;
    Parameter[] parameters = function.getParameters();
    int parameterIndex = ArrayUtil.indexOf(parameters, parameter);
    if (parameterIndex < 0) return null;
    return getParameterIndexSignature(function, parameterIndex);
  }

  /**
   * A method key wraps its class FQN and name, while a function key wraps its FQN; ".index" is
   * then appended, so the first parameter of foo in class \A becomes a PARAMETER key over the
   * method key for "\A.foo" plus ".0". Methods without a containing class give null.
   */
  private static @Nullable String getParameterIndexSignature(Function function, int parameterIndex) {
    String signature;
    if (function instanceof Method) {
      PhpClass containingClass = ((Method)function).getContainingClass();
      if (containingClass == null) {
        return null;
      }
      signature = PhpTypeSignatureKey.METHOD.sign(PhpTypeSignatureKey.CLASS.sign(containingClass.getFQN() + "." + function.getName()));
    }
    else {
      signature = PhpTypeSignatureKey.FUNCTION.sign(function.getFQN());
    }

    return PhpTypeSignatureKey.PARAMETER.sign(signature + "." + parameterIndex);
  }

  /**
   * Returns the first PhpParameterType child, or null when the parameter has no type declaration.
   */
  @Override
  public @Nullable PhpParameterType getTypeDeclaration() {
    return PsiTreeUtil.getChildOfType(this, PhpParameterType.class);
  }

  /**
   * The interface's default update is tried first. If it declines, a new type node is made from
   * the type string and inserted before the anchor. The method always reports success.
   */
  @Override
  public boolean updateType(@NotNull PhpType type) {
    if (Parameter.super.updateType(type)) {
      return true;
    }

    PhpParameterType parameterType = PhpPsiElementFactory.createParameterType(getProject(),
                                                                                    PhpUpdateSignatureFromPhpDocQuickFix.getTypeString(this, type, PhpType.EMPTY));
    addBefore(parameterType, findAnchorToInsertTypeBefore());
    return true;
  }

  /**
   * The anchor starts at the name and moves left over up to two `&` or `...` tokens, so for
   * `&...$x` the new type goes before the `&`.
   */
  private @Nullable PsiElement findAnchorToInsertTypeBefore() {
    PsiElement anchor = getNameIdentifier();
    PsiElement prev = PhpPsiUtil.getPrevSiblingIgnoreWhitespace(anchor, true);
    if (PhpPsiUtil.isOfType(prev, PhpTokenTypes.opBIT_AND, PhpTokenTypes.opVARIADIC)) {
      anchor = prev;
      prev = PhpPsiUtil.getPrevSiblingIgnoreWhitespace(anchor, true);
      if (PhpPsiUtil.isOfType(prev, PhpTokenTypes.opBIT_AND, PhpTokenTypes.opVARIADIC)) {
        anchor = prev;
      }
    }
    return anchor;
  }

  /**
   * Doc-comment deprecation is switched off for parameters, so only the attribute-based info from
   * getDeprecationInfo applies.
   */
  @Override
  protected @Nullable String getDeprecationVersionFromDocComment() {
    return null;
  }

  @Override
  protected @Nullable String getDeprecatedSinceVersionFromSuperCommentsSkippingInheritDoc() {
    return null;
  }

  /**
   * The check defers to the index's rule for whether this element fits the project's language
   * level under PhpStorm stubs.
   */
  public boolean isAvailableByLanguageLevel() {
    return PhpIndexImpl.suitsPhpStormStubsLanguageLevel(getProject(), this);
  }

  /**
   * Anything that is not a ParameterImpl, null included, counts as available.
   */
  public static boolean isAvailableByLanguageLevel(@Nullable PsiElement parameter) {
    return !(parameter instanceof ParameterImpl) || ((ParameterImpl)parameter).isAvailableByLanguageLevel();
  }
  /**
   * A PhpParameterStubImpl stub answers directly. Otherwise a missing default counts as
   * computable, and a present one is judged by the annotator's compile-time check.
   */
  public boolean isComputableCompileTimeDefaultValue() {
    PhpParameterStub stub = getGreenStub();
    if (stub instanceof PhpParameterStubImpl phpParameterStubImpl){
      return phpParameterStubImpl.isComputableCompileTimeDefaultValue();
    }
    PsiElement defaultValue = getDefaultValue();
    return defaultValue == null || PhpAnnotatorVisitor.isComputableCompileTimeDefaultValue(defaultValue);
  }
}
