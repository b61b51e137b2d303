/*
 * Base PSI implementation for named PHP elements, reading most facts from the green stub when one
 * is loaded and otherwise from the AST. The name comes from the stub or from the IDENTIFIER child,
 * and the namespace is prefixed to it to form a backslash-delimited FQN. Deprecation is resolved
 * in a fixed order: a deprecation attribute, then the stub, then the doc comment, then comments
 * reached through processDocs, and finally a check by the registered providers. Helpers also read
 * @internal, collect attributes from the stub or the AST, and pull "from"/"to" arguments out of an
 * availability-range attribute.
 */
package com.jetbrains.php.lang.psi.elements.impl;

import com.intellij.extapi.psi.StubBasedPsiElementBase;
import com.intellij.lang.ASTNode;
import com.intellij.navigation.ItemPresentation;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.stubs.NamedStub;
import com.intellij.psi.stubs.StubElement;
import com.intellij.util.ArrayUtil;
import com.intellij.util.ObjectUtils;
import com.intellij.util.Processor;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpPresentationUtil;
import com.jetbrains.php.config.PhpLanguageLevel;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocComment;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocPsiElement;
import com.jetbrains.php.lang.documentation.phpdoc.psi.tags.PhpDocTag;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.parser.PhpStubElementTypes;
import com.jetbrains.php.lang.psi.PhpDeprecationProvider;
import com.jetbrains.php.lang.psi.PhpFile;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.PhpAttribute;
import com.jetbrains.php.lang.psi.elements.PhpAttributesList;
import com.jetbrains.php.lang.psi.elements.PhpAttributesOwner;
import com.jetbrains.php.lang.psi.elements.PhpDeprecationAttributeOwner;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import com.jetbrains.php.lang.psi.elements.PhpNamespace;
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression;
import com.jetbrains.php.lang.psi.stubs.PhpNamedStub;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Subclasses fix the stub type T; each stub-aware getter below tries getGreenStub() first so it
 * can answer without parsing, and falls back to the AST.
 */
public abstract class PhpNamedElementImpl<T extends PhpNamedStub> extends PhpTypedElementImpl<T> implements PhpNamedElement {

  public PhpNamedElementImpl(ASTNode astNode) {
    super(astNode);
  }

  protected PhpNamedElementImpl(T stub, @NotNull IStubElementType nodeType) {
    super(stub, nodeType);
  }

  @Override
  public ItemPresentation getPresentation() {
    return PhpPresentationUtil.getPresentation(this);
  }

  // PsiNameIdentifierOwner

  @Override
  public PsiElement getNameIdentifier() {
    ASTNode nameNode = getNameNode();
    return nameNode != null ? nameNode.getPsi() : null;
  }

  // PhpNamedElement

  @Override
  public @Nullable ASTNode getNameNode() {
    // Only a direct IDENTIFIER child counts, so an element whose name uses another token type has
    // no name node and getName returns "".
    return getNode().findChildByType(PhpTokenTypes.IDENTIFIER);
  }

  @Override
  public @NotNull @NlsSafe String getName() {
    // A stub name is returned as stored; the prefix stripping below applies only on the AST path.
    NamedStub stub = (NamedStub)getGreenStub();
    if (stub != null) {
      String name = stub.getName();
      return name != null ? name : "";
    }

    ASTNode nameNode = getNameNode();
    if (nameNode != null) {
      String name = nameNode.getText();
      // An identifier text "PS_UNRESERVE_PREFIX_foo" becomes "foo"; text without that prefix comes
      // back unchanged.
      name = StringUtil.trimStart(name, "PS_UNRESERVE_PREFIX_");

      return name;
    }

    return "";
  }

  @Override
  public @NotNull CharSequence getNameCS() {
    // Same lookup as getName, but the AST path returns the node's chars directly and only takes a
    // subsequence when the prefix is present.
    NamedStub stub = (NamedStub)getGreenStub();
    if (stub != null) {
      String name = stub.getName();
      return name != null ? name : "";
    }

    ASTNode nameNode = getNameNode();
    if (nameNode != null) {
      CharSequence name = nameNode.getChars();
      if (StringUtil.startsWith(name, "PS_UNRESERVE_PREFIX_")) {
        name = name.subSequence("PS_UNRESERVE_PREFIX_".length(), name.length());
      }

      return name;
    }

    return "";
  }

  @Override
  public int getTextOffset() {
    // Pointing the offset at the identifier makes navigation land on the name rather than on the
    // start of the element, such as a modifier or doc comment.
    ASTNode nameNode = getNameNode();
    if (nameNode != null) {
      return nameNode.getStartOffset();
    }

    return super.getTextOffset();
  }

  @Override
  public @Nullable PhpDocComment getDocComment() {
    return PhpPsiUtil.getDocCommentFor(this);
  }

  @Override
  public void processDocs(Processor<PhpDocComment> processor) {
    // The base version hands only the element's own doc comment, possibly null, to the processor;
    // the inherited-deprecation lookup gets further comments only from overrides.
    processor.process(getDocComment());
  }

  @Override
  public @NotNull @NlsSafe String getFQN() {
    // getNamespaceName always starts and ends with a backslash, so namespace "A\B" with name "foo"
    // gives "\A\B\foo", and the global namespace gives "\foo".
    return getNamespaceName() + getName();
  }

  @Override
  public @NotNull @NlsSafe String getNamespaceName() {
    return getNamespace(this);
  }

  public static @NotNull String getNamespace(@NotNull PsiElement psiElement) {
    // The cast requires the element to sit in a PhpFile; the file's main namespace name, when set,
    // wins over any enclosing namespace block.
    String namespaceName = ((PhpFile)psiElement.getContainingFile()).getMainNamespaceName();

    if (namespaceName == null) {
      PhpNamespace namespace = PhpPsiUtil.getParentByCondition(psiElement, false, PhpNamespace.INSTANCEOF);
      namespaceName = namespace != null ? namespace.getFQN() : "";
    }

    // Normalization example: "A\B" becomes "A\B\" and then "\A\B\"; an empty name becomes "\" and
    // stays so, because it already starts with a backslash.
    if (!namespaceName.endsWith("\\")) {
      namespaceName += "\\";
    }
    if (!StringUtil.startsWithChar(namespaceName, '\\')) {
      namespaceName = "\\" + namespaceName;
    }

    return namespaceName;
  }

  @Override
  public boolean isDeprecated() {

    // The element's own sources are checked first, in the order of the static
    // getDeprecatedSinceVersion: attribute, stub, doc comment.
    String deprecatedSinceVersion = getDeprecatedSinceVersion(this);

    if (deprecatedSinceVersion == null) {
      // inherit deprecation from super's element
      deprecatedSinceVersion = getDeprecatedSinceVersionFromSuperCommentsSkippingInheritDoc();
    }

    if (deprecatedSinceVersion == null) {
      return false;
    }

    // A found version still counts only if the providers agree; see isDeprecated(element, since).
    return isDeprecated(this, deprecatedSinceVersion);
  }

  protected @Nullable String getDeprecatedSinceVersionFromSuperCommentsSkippingInheritDoc() {
    Ref<String> deprecatedSinceVersionRef = new Ref<>(null);
    // Returning false stops processing. A null comment stops it; a comment without @deprecated
    // lets it continue only if it has an inheritDoc tag; a comment with @deprecated records its
    // version and stops.
    processDocs(docComment -> {
      if (docComment == null) {
        return false;
      }

      String deprecatedSinceVersion = getDeprecatedSinceVersion(docComment);
      if (deprecatedSinceVersion == null) {
        return docComment.hasInheritDocTag();
      }

      // Comparing parsed language levels keeps the lowest version among the recorded ones; a
      // version that fails to parse compares as the default level.
      if (deprecatedSinceVersionRef.isNull() ||
          parseVersion(deprecatedSinceVersionRef.get()).compareTo(parseVersion(deprecatedSinceVersion)) > 0) {
        deprecatedSinceVersionRef.set(deprecatedSinceVersion);
      }
      return false;
    });

    return deprecatedSinceVersionRef.get();
  }

  private static @NotNull PhpLanguageLevel parseVersion(String version) {
    // A null parse result is replaced by PhpLanguageLevel.DEFAULT, so comparisons never see null.
    return ObjectUtils.notNull(PhpLanguageLevel.parse(version), PhpLanguageLevel.DEFAULT);
  }

  private static boolean isDeprecated(@NotNull PhpNamedElement element, @NotNull String since) {

    final List<PhpDeprecationProvider> providers = PhpDeprecationProvider.getProvidersForElement(element);
    // With no providers for the element, the version alone decides; otherwise every provider must
    // report the element as deprecated.
    return providers.isEmpty() || providers.stream().allMatch(provider -> provider.isDeprecated(element, since));
  }

  protected @Nullable String getDeprecationVersionFromDocComment() {
    final PhpDocComment docComment = getDocComment();
    if (docComment != null) {
      final String found = getDeprecatedSinceVersion(docComment);
      if (found != null) {
        return found;
      }
    }
    return null;
  }

  private @Nullable String getDeprecatedSinceVersion(PhpDocComment docComment) {
    // Only the first @deprecated tag is read; any later ones are ignored.
    PsiElement[] deprecatedTags = docComment.getTagElementsByName("@deprecated");
    PhpDocTag tag = (PhpDocTag)ArrayUtil.getFirstElement(deprecatedTags);
    if (tag != null) {
      return getVersionString(tag);
    }
    return null;
  }

  public static String getDeprecatedSinceVersion(@NotNull PhpNamedElement element) {
    // Doc PSI elements and elements outside this class hierarchy yield null. An attribute without
    // a version maps to the default version string instead of null, so the attribute alone marks
    // the element.
    if (!(element instanceof PhpDocPsiElement) && element instanceof PhpNamedElementImpl) {
      if (element instanceof PhpDeprecationAttributeOwner) {
        PhpDeprecationAttributeOwner.PhpDeprecationInfo deprecationInfo = ((PhpDeprecationAttributeOwner)element).getDeprecationInfo();
        if (deprecationInfo != null) {
          return getOrDefaultVersion(deprecationInfo.getVersion());
        }
      }
      final PhpNamedStub<?> stub = ObjectUtils.tryCast(((PhpNamedElementImpl<?>)element).getGreenStub(), PhpNamedStub.class);
      if (stub != null) {
        return stub.getDeprecatedSinceVersion();
      }

      return ((PhpNamedElementImpl<?>)element).getDeprecationVersionFromDocComment();
    }
    return null;
  }

  public static @NotNull String getVersionString(PhpDocTag tag) {
    final String result = tag.getTagValue();
    // A tag value "7.4 use bar()" yields "7.4"; a value with no leading digits yields "", which
    // becomes the default version string.
    return getOrDefaultVersion(getVersionString(result));
  }

  private static @NotNull String getOrDefaultVersion(String deprecatedVersionFromTag) {
    // nullize turns "" into null so that an empty version falls through to the default.
    return ObjectUtils.notNull(StringUtil.nullize(deprecatedVersionFromTag), PhpLanguageLevel.DEFAULT.getVersionString());
  }

  private static String getVersionString(String trimmedString) {
    trimmedString = trimmedString.trim();
    int i;
    // Takes the leading run of digits and dots after trimming, e.g. " 8.1.0-beta" gives "8.1.0"; a
    // leading letter gives "".
    for (i = 0; i < trimmedString.length(); i++) {
      if (!Character.isDigit(trimmedString.charAt(i)) && trimmedString.charAt(i) != '.') {
        break;
      }
    }
    return trimmedString.substring(0, i);
  }

  @Override
  public boolean isInternal() {
    final PhpNamedStub stub = (PhpNamedStub)getGreenStub();
    // The stub stores a precomputed flag; the AST path scans the doc comment instead.
    if (stub != null) {
      return stub.isInternal();
    }
    else {
      final PhpDocComment phpDoc = getDocComment();
      if (phpDoc != null) {
        for (final PsiElement docElement : phpDoc.getTagElementsByName("@internal")) {
          // Only a bare @internal tag counts; "@internal some text", which has a non-empty value,
          // does not mark the element.
          if (docElement instanceof PhpDocTag && StringUtil.isEmpty(((PhpDocTag)docElement).getTagValue())) {
            return true;
          }
        }
      }
    }
    return false;
  }

  @Override
  public String toString() {
    return toStringWithValue(this, getName());
  }

  protected static Collection<PhpAttribute> getAttributesStubAware(StubBasedPsiElementBase<?> element) {
    StubElement<?> stub = element.getGreenStub();
    if (stub != null) {
      // The array factory reuses the shared empty array for zero children, and an empty result
      // becomes Collections.emptyList().
      final PhpAttribute[] attributes = stub.getChildrenByType(PhpStubElementTypes.ATTRIBUTE, length -> length == 0 ? PhpAttribute.EMPTY_ARRAY : new PhpAttribute[length]);
      return attributes.length > 0 ? Arrays.asList(attributes) : Collections.emptyList();
    }

    final var nameIdentifier = element instanceof PhpNamedElement ? ((PhpNamedElement)element).getNameIdentifier() : null;

    // The extra predicate matches only the name identifier child and never matches when there is
    // none; the lists found are flattened in order into one attribute list.
    return PhpPsiUtil.<PhpAttributesList>getChildren(element, PhpAttributesList.class::isInstance, c -> nameIdentifier != null && nameIdentifier == c).stream()
      .flatMap(attributesList -> attributesList.getAttributes().stream())
      .collect(Collectors.toList());
  }

  protected @Nullable String getAvailableInLanguageLevelFromAstBased() {
    // The range start is the argument named "from", or else the first positional argument.
    return findParameterByNameOrIndex(getAvailableInLanguageLevelRangeParameter(), "from", 0);
  }

  protected @Nullable String getAvailableInLanguageLevelToAstBased() {
    // The range end is the argument named "to", or else the second positional argument.
    return findParameterByNameOrIndex(getAvailableInLanguageLevelRangeParameter(), "to", 1);
  }

  private final static String ATTRIBUTE_FQN = "\\JetBrains\\PhpStorm\\Internal\\PhpStormStubsElementAvailable";

  private PsiElement[] getAvailableInLanguageLevelRangeParameter() {
    if (this instanceof PhpAttributesOwner) {
      // Only the first matching attribute is used; with no attribute, or an element that cannot
      // own attributes, the empty array makes both range lookups return null.
      PhpAttribute stabsAttribute = ContainerUtil.getFirstItem(((PhpAttributesOwner)this).getAttributes(ATTRIBUTE_FQN));
      if (stabsAttribute == null) return PsiElement.EMPTY_ARRAY;
      return stabsAttribute.getParameters();
    }
    return PsiElement.EMPTY_ARRAY;
  }

  protected static String findParameterByNameOrIndex(PsiElement[] parameters, String name, int index) {
    final PsiElement psiElement = getElement(parameters, name, index);
    // Only string literals give a value, returned as their contents; any other expression yields
    // null.
    if (psiElement instanceof final StringLiteralExpression stringLiteral) {
      return stringLiteral.getContents();
    }
    return null;
  }

  static @Nullable PsiElement getElement(PsiElement[] parameters, String name, int index) {
    // A named argument wins over position. For arguments (to: '8.0') and a lookup of "from" at
    // index 0, no name matches and parameters[0] is itself named, so the result is null rather
    // than the "to" value.
    final PsiElement parameter = ContainerUtil.find(parameters, p -> {
      final var nameIdentifier = ParameterListImpl.getNameIdentifier(p);
      return nameIdentifier != null && nameIdentifier.getText().equals(name);
    });
    if (parameter != null) return parameter;
    if (index >= parameters.length) return null;
    if (ParameterListImpl.getNameIdentifier(parameters[index]) != null) return null;
    return parameters[index];
  }
}
