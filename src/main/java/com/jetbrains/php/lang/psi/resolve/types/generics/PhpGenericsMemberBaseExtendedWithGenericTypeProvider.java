/*
 * Shares the member-reference logic of the field and method generics providers, which differ only
 * in the signature key they supply. getType decides whether a locally resolved class member could
 * involve templates and, if so, keeps only the reference's signature parts signed with that key.
 * Template info for a member comes from the base class. When that is empty and the lookup is
 * global, it is taken from the overridden super member if the member's doc leaves its type to
 * inheritance. Declared types drop a polymorphic-class prefix before parametrised parts are
 * collected.
 */
package com.jetbrains.php.lang.psi.resolve.types.generics;

import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpClassHierarchyUtils;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocComment;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocType;
import com.jetbrains.php.lang.psi.elements.MemberReference;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpClassMember;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import com.jetbrains.php.lang.psi.resolve.types.PhpCharBasedTypeKey;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.lang.psi.resolve.types.PhpTypeSignatureKey;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Provides signature types for references to class members that involve generic templates.
 */
public abstract class PhpGenericsMemberBaseExtendedWithGenericTypeProvider
  extends PhpGenericsBaseExtendedWithGenericTypeProvider<PhpClassMember> {

  @Override
  public @Nullable PhpType getType(final PsiElement element) {
    if (element instanceof MemberReference) {
      for (PhpNamedElement member : ((MemberReference)element).resolveLocal()) {
        // A member qualifies when its class may pass templates to supertypes, when it has
        // non-global template info, or when one of its doc tags names one of its templates. The
        // first qualifying resolved member decides.
        if (member instanceof PhpClassMember &&
            (mayExtendSuperTemplates(((PhpClassMember)member).getContainingClass()) ||
             !getSubstitutedTemplateInfo((PhpClassMember)member, false).isEmpty() ||
             containsTemplatesInDocTag((PhpClassMember)member))) {
          // The result holds only signature parts signed with this provider's key, and may be
          // empty.
          return getSignatureType((MemberReference)element);
        }
      }
    }
    return null;
  }

  /**
   * True when some doc type inside the member's doc tags has text equal to one of the member's
   * template names; a member with no templates is rejected early.
   */
  private static boolean containsTemplatesInDocTag(final PhpClassMember member) {
    final Collection<String> templates = getTemplates(member);
    if (templates.isEmpty()) return false;
    return member.getDocTags()
      .stream()
      .flatMap(t -> PsiTreeUtil.findChildrenOfType(t, PhpDocType.class).stream())
      .anyMatch(t -> ContainerUtil.exists(templates, template -> t.textMatches(template)));
  }

  /**
   * Each subclass supplies the key, and getKey and getSignatureType both read it, so the provider
   * key and the signature filter stay the same.
   */
  protected abstract @NotNull PhpCharBasedTypeKey getSignatureKey();

  @Override
  public char getKey() {
    return getSignatureKey().getKey();
  }

  /**
   * A class with a parent or interfaces and a doc comment qualifies only if that comment declares
   * templates or contains any tag named by getExtendedNames. A class with no parents or no comment
   * falls back to usedClassesTags, and a null class never qualifies.
   */
  private static boolean mayExtendSuperTemplates(final PhpClass aClass) {
    if (aClass == null) return false;
    if (aClass.getSuperFQN() != null || aClass.getInterfaceNames().length > 0) {
      final PhpDocComment comment = aClass.getDocComment();
      if (comment != null) {
        return !getTemplates(comment).isEmpty() ||
               ContainerUtil.exists(PhpGenericsTemplatesCustomDocTagValueStubProvider.getExtendedNames(),
                                    name -> comment.getTagElementsByName(name).length > 0);
      }
    }
    return usedClassesTags(aClass).findAny().isPresent();
  }

  private @NotNull PhpType getSignatureType(final MemberReference element) {
    final PhpType type = new PhpType();
    for (final String part : element.getSignatureParts()) {
      if (getSignatureKey().signed(part)) {
        type.add(part);
      }
    }
    return type;
  }

  @Override
  protected Class<PhpClassMember> getElementClass() {
    return PhpClassMember.class;
  }

  @Override
  protected PhpClass getContainingClass(final PhpClassMember element) {
    return element.getContainingClass();
  }

  @Override
  protected @Nullable Collection<TemplateInfo> getSubstitutedTemplateInfo(final PhpClassMember m,
                                                                          final Collection<PhpClassMember> visited,
                                                                          final boolean global) {
    // A null from the base becomes an empty list, and a non-empty result is used directly without
    // looking at super members.
    final Collection<TemplateInfo> infos = super.getSubstitutedTemplateInfo(m, visited, global);

    if (infos == null) {
      return Collections.emptyList();
    }
    else if (!infos.isEmpty()) {
      return infos;
    }

    final Collection<TemplateInfo> res = new ArrayList<>();
    if (global) {
      final PhpDocComment comment = m.getDocComment();

      // && binds first: inheritance is consulted when there is no doc comment, or when the comment
      // has an inheritdoc tag but no return tag.
      if (comment == null || comment.hasInheritDocTag() && comment.getReturnTag() == null) {
        PhpClassHierarchyUtils.processSuperMembers(m, (classMember, subClass, baseClass) -> {
          // Passes the same visited collection down, so members already seen stay tracked across
          // the hierarchy walk.
          final Collection<TemplateInfo> info = getSubstitutedTemplateInfo(classMember, visited, true);
          if (info != null) {
            res.addAll(info);
          }
          else {
            // A null from a super member is kept as a marker so that the whole result turns null
            // below.
            res.add(null);
          }
          // Returning false asks processSuperMembers to stop after the first super member it
          // reports.
          return false;
        });
      }
    }
    return res.contains(null) ? null : res;
  }

  @Override
  protected Collection<String> getDeclaredTypes(final PhpClassMember m) {
    // Types signed with the polymorphic-class key have their two-character prefix removed before
    // parametrised parts are collected.
    return m.getDocType()
      .map(t -> PhpTypeSignatureKey.POLYMORPHIC_CLASS.isSigned(t) ? t.substring(2) : t)
      .getTypesWithParametrisedParts();
  }
}
