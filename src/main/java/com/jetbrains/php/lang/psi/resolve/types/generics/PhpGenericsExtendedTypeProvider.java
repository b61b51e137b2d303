/*
 * Gives PHPDoc type references a signature under this provider's own key when they name a custom
 * type declared in the surrounding comment scope, and gathers custom and imported type names from
 * doc tags. getType checks a doc type's name against the templates the stub provider reports for
 * the enclosing comment and, on a match, signs the name. complete later turns any such signature
 * into array or mixed. The static helpers build name sets from each registered prefix provider's
 * "type" and "import-type" tags, scoped through the stub provider to the current comment or class.
 */
package com.jetbrains.php.lang.psi.resolve.types.generics;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.jetbrains.php.lang.documentation.phpdoc.PhpDocUtil;
import com.jetbrains.php.lang.documentation.phpdoc.lexer.PhpDocTokenTypes;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocComment;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocType;
import com.jetbrains.php.lang.documentation.phpdoc.psi.tags.PhpDocTag;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import com.jetbrains.php.lang.psi.resolve.types.PhpCharBasedTypeKey;
import com.jetbrains.php.lang.psi.resolve.types.PhpCharTypeKey;
import com.jetbrains.php.lang.psi.resolve.types.PhpDocPrefixProvider;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.lang.psi.resolve.types.PhpTypeProvider4;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpGenericsExtendedTypeProvider implements PhpTypeProvider4 {

  /**
   * Signs names with this provider's char key and appends a dot, so every signed value ends in
   * '.'; unsign relies on that trailing character.
   */
  public static final PhpCharBasedTypeKey KEY = new PhpCharTypeKey('\u1890') {
    @Override
    @NotNull
    public String sign(@Nullable CharSequence name) {
      return super.sign(name) + ".";
    }
  };

  @Override
  public char getKey() {
    return KEY.getKey();
  }

  @Override
  public @Nullable PhpType getType(final PsiElement element) {
    // Only doc types are handled; any other element, or a doc type whose name is not a declared
    // custom type, yields null.
    if (element instanceof PhpDocType) {
      final PhpDocComment docComment = PhpPsiUtil.getParentByCondition(element, PhpDocComment.INSTANCEOF);
      final String name = ((PhpDocType)element).getName();
      // docComment is null when the type has no enclosing doc comment, and it is passed on as is
      // to the stub provider.
      if (declaredInCustomTypeDocTag(docComment, name)) { // check stub for custom docTag
        return new PhpType().add(KEY.sign(name));
      }
    }
    return null;
  }

  protected static boolean declaredInCustomTypeDocTag(final @Nullable PhpDocComment docComment, final String name) {
    return PhpGenericsTemplatesCustomDocTagValueStubProvider.getTemplates(docComment).contains(name);
  }

  /**
   * Signatures are not resolved any further: a plural signature completes to array and anything
   * else to mixed, whatever the project contains.
   */
  @Override
  public @Nullable PhpType complete(final String expression, final Project project) {
    return PhpType.isPluralType(expression) ? PhpType.ARRAY : PhpType.MIXED;
  }

  @Override
  public Collection<? extends PhpNamedElement> getBySignature(final String expression,
                                                              final Set<String> visited,
                                                              final int depth,
                                                              final Project project) {
    // No named elements stand behind these signatures, so lookup by signature returns null.
    return null;
  }

  public static Collection<String> getCustomTypes(final PhpDocComment docComment) {
    // Merges names from each prefix's "<prefix>type" tags in the current scope with all imported
    // aliases into one set. A name declared by several prefixes, or both declared and imported,
    // appears once.
    return StreamEx.of(PhpDocPrefixProvider.EP_NAME.extensions())
      .map(p -> p.getPrefix() + "type")
      .flatMap(name -> customTypeInCurrentScope(docComment, name).stream()) // impose scope
      .append(getImportedTypeNames(docComment))
      .toSet();
  }

  public static Collection<String> customTypeInCurrentScope(final @Nullable PhpDocComment docComment, final String name) {
    return PhpGenericsTemplatesCustomDocTagValueStubProvider.getNamesInCurrentCommentOrClass(docComment,
                                                                                             c -> List.copyOf(getCustomTypes(c, name).keySet()));
  }

  /**
   * Maps the identifier text of each tagName tag in the comment to the union of the doc types
   * inside that tag. Tags without an identifier are skipped, and for a repeated identifier the
   * last tag processed wins, since put overwrites.
   */
  public static Map<String, PhpType> getCustomTypes(@Nullable PhpDocComment comment, final String tagName) {
    if (comment == null) return Collections.emptyMap();
    final Map<String, PhpType> res = new HashMap<>();

    PhpDocUtil.processTagElementsByNames(comment, tagElement -> {
      PhpDocTag tag = tagElement;
      final PsiElement identifier = PhpPsiUtil.getChildOfType(tag, PhpDocTokenTypes.DOC_IDENTIFIER);
      if (identifier != null) {
        res.put(identifier.getText(), PhpType.from(PhpPsiUtil.getChildren(tag, PhpDocType.class::isInstance)));
      }
      // Returning true keeps the walk going over all matching tags.
      return true;
    }, tagName);

    return res;
  }

  private static Collection<String> getImportedTypeNames(final @Nullable PhpDocComment docComment) {
    return PhpDocPrefixProvider.EP_NAME
      .extensions()
      .flatMap(p -> doGetImportedTypeNames(docComment, p.getPrefix()).stream())
      .collect(Collectors.toSet());
  }

  /**
   * Collects imported aliases from one prefix's "<prefix>import-type" tags, scoped to the current
   * comment or its class in the same way as custom types.
   */
  private static List<String> doGetImportedTypeNames(final @Nullable PhpDocComment docComment, final String prefix) {
    return PhpGenericsTemplatesCustomDocTagValueStubProvider.getNamesInCurrentCommentOrClass(
      docComment,
      c -> List.copyOf(doGetImportedTypeNamesFromComment(c, prefix).keySet())
    );
  }

  /**
   * Keys each import-type tag by its alias identifier text and gives it the union of the tag's doc
   * types. Tags with no identifier are dropped, and unlike the custom-type map, the first tag for
   * a repeated alias wins through distinctKeys.
   */
  public static @NotNull Map<String, PhpType> doGetImportedTypeNamesFromComment(@Nullable PhpDocComment c, final String prefix) {
    if (c == null) return Collections.emptyMap();

    return StreamEx
      .of(c.getTagElementsByName(prefix + "import-type"))
      .mapToEntry(PhpGenericsExtendedTypeProvider::getAliasIdentifierFromImportedType,
                  tag -> PhpType.from(PhpPsiUtil.getChildren(tag, PhpDocType.class::isInstance)))
      .filterKeys(Objects::nonNull)
      .mapKeys(PsiElement::getText)
      .distinctKeys()
      .toMap();
  }

  /**
   * Returns the element after an 'as' identifier that directly follows the tag's first doc type,
   * which is the local alias. Without 'as' it falls back to the tag's first DOC_IDENTIFIER child,
   * which may be null.
   */
  public static PsiElement getAliasIdentifierFromImportedType(PhpDocTag tag) {
    final PsiElement docType = PhpPsiUtil.getChildByCondition(tag, PhpDocType.class::isInstance);
    final PsiElement possibleAsModifier = PhpPsiUtil.getNextSiblingIgnoreWhitespace(docType, true);
    if (PhpPsiUtil.isOfType(possibleAsModifier, PhpDocTokenTypes.DOC_IDENTIFIER)) {
      if (possibleAsModifier.textMatches("as")) {
        return PhpPsiUtil.getNextSiblingIgnoreWhitespace(possibleAsModifier, true);
      }
    }
    return PhpPsiUtil.getChildOfType(tag, PhpDocTokenTypes.DOC_IDENTIFIER);
  }

  public static String unsign(final String s) {
    // Reverses KEY.sign by dropping the two leading characters and the trailing dot; a string not
    // signed with KEY is returned unchanged.
    return KEY.signed(s) ? s.substring(2, s.length() - 1) : s;
  }
}
