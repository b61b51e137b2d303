/*
 * Derives parametrized types from PHPDoc tags. Doc method tags are read through references inside
 * their method type node. Other typed elements are read through their own doc tags, and each
 * result is signed with KEY. Both paths use templatesParts to split a tag into a base type and its
 * parameters. getBySignature resolves the first extracted signature through PhpIndex, and complete
 * adds no completion step of its own.
 */
package com.jetbrains.php.lang.psi.resolve.types.generics;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ArrayUtil;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpIndex;
import com.jetbrains.php.lang.documentation.phpdoc.parser.PhpDocElementTypes;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocComment;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocMethodTag;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocType;
import com.jetbrains.php.lang.documentation.phpdoc.psi.tags.PhpDocTag;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import com.jetbrains.php.lang.psi.elements.PhpReference;
import com.jetbrains.php.lang.psi.elements.PhpTypedElement;
import com.jetbrains.php.lang.psi.resolve.types.PhpCharBasedTypeKey;
import com.jetbrains.php.lang.psi.resolve.types.PhpCharTypeKey;
import com.jetbrains.php.lang.psi.resolve.types.PhpParameterBasedTypeProvider;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.lang.psi.resolve.types.PhpTypeProvider4;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.jetbrains.annotations.Nullable;

public class PhpGenericTypeProvider implements PhpTypeProvider4 {
  /**
   * Key char identifying this provider's signatures, used by getKey and when signing types in
   * getType.
   */
  public static final PhpCharBasedTypeKey KEY = new PhpCharTypeKey('q');

  @Override
  public char getKey() {
    return KEY.getKey();
  }

  @Nullable
  @Override
  public PhpType getType(PsiElement element) {
    // Results from doc method tags are returned as built, without the KEY signing applied to typed
    // elements below.
    if (element instanceof PhpDocMethodTag) {
      return getGenericTypeFromDocMethod(element);
    } else if (element instanceof PhpTypedElement) {
      Collection<PhpDocTag> tags = ((PhpTypedElement)element).getDocTags();
      // Gives up when hasTemplates reports true, that is when there are no tags or the owning doc
      // comment declares no templates.
      if (hasTemplates(tags)) {
        return null;
      }
      // The first tag that yields a parametrized type wins; later tags are not consulted.
      for (PhpDocTag tag : tags) {
        PhpType type = getGenericType(tag, e -> ObjectUtils.tryCast(e, PhpDocType.class));
        if (type != null) {
          return type.map(KEY::sign);
        }
      }
    }
    return null;
  }

  /**
   * Only the first tag's parent comment is inspected; tryCast passes null on when that parent is
   * not a PhpDocComment.
   */
  private static boolean hasTemplates(Collection<PhpDocTag> tags) {
    PhpDocTag firstTag = ContainerUtil.getFirstItem(tags);
    return firstTag == null || PhpGenericsTemplatesCustomDocTagValueStubProvider.getTemplates(
      ObjectUtils.tryCast(firstTag.getParent(), PhpDocComment.class)).isEmpty();
  }

  @Nullable
  public static PhpType getGenericTypeFromDocMethod(PsiElement element) {
    return getGenericType((PhpDocMethodTag)element, PhpGenericTypeProvider::getReferenceFromDocMethodType);
  }

  @Nullable
  public static PhpReference getReferenceFromDocMethodType(PsiElement e) {
    // Only elements of the doc method type node are searched for a child reference; anything else
    // yields null, so those parts contribute nothing.
    return PhpPsiUtil.isOfType(e, PhpDocElementTypes.phpDocMethodType) ? PsiTreeUtil.getChildOfType(e, PhpReference.class) : null;
  }

  @Nullable
  private static PhpType getGenericType(PhpDocTag tag, Function<PsiElement, PhpReference> referenceExtractor) {
    List<String> parts = PhpGenericsTemplatesCustomDocTagValueStubProvider
      .templatesParts(tag, referenceExtractor)
      .collect(Collectors.toList());

    // A base type plus at least one parameter is required; for example the parts [\Collection,
    // \User] give \Collection parametrized by \User, while a single part gives null.
    if (parts.size() > 1) {
      return PhpType.createParametrized(parts.get(0), ArrayUtil.toStringArray(parts.subList(1, parts.size())));
    }
    return null;
  }

  @Nullable
  @Override
  public PhpType complete(String expression, Project project) {
    return null;
  }

  @Override
  public Collection<? extends PhpNamedElement> getBySignature(String expression, Set<String> visited, int depth, Project project) {
    // An expression with no extractable signature leaves getFirstItem returning null, and the
    // empty list is returned.
    String signature = ContainerUtil.getFirstItem(PhpParameterBasedTypeProvider.extractSignatures(expression, 0));
    return signature != null ? PhpIndex.getInstance(project).getBySignature(signature, visited, depth) : Collections.emptyList();
  }
}
