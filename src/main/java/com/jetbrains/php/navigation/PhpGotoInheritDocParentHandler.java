/*
 * Lets go-to-declaration on an @inheritDoc tag in a PHP doc comment jump to the elements that the
 * documented element inherits from. getGotoDeclarationTargets checks the tag and climbs to the
 * enclosing doc comment. It then passes the comment's owner to findParents, which collects super
 * classes for a class and, through a member processor, super fields and methods for a field or
 * method. Of these, only parents that carry their own doc comment are returned.
 */
package com.jetbrains.php.navigation;

import com.intellij.codeInsight.navigation.actions.GotoDeclarationHandler;
import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiElement;
import com.intellij.util.CommonProcessors;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpClassHierarchyUtils;
import com.jetbrains.php.lang.documentation.phpdoc.lexer.PhpDocTokenTypes;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocComment;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.Field;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpClassMember;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpGotoInheritDocParentHandler implements GotoDeclarationHandler {

  @Override
  public PsiElement @Nullable [] getGotoDeclarationTargets(@Nullable PsiElement sourceElement, int offset, Editor editor) {
    // Any element other than the tag name falls through to null.
    if (isInheritDoc(sourceElement)) {
      // The tag token sits inside the comment, so its nearest PhpDocComment ancestor leads through
      // getOwner to the commented class, field or method.
      PhpDocComment docComment = (PhpDocComment) PhpPsiUtil.getParentByCondition(sourceElement, PhpDocComment.INSTANCEOF);
      if (docComment != null) {
        // Parents without a doc comment are dropped, so the result can be an empty array rather
        // than null when none remain.
        return ContainerUtil
          .filter(findParents(docComment.getOwner()), parent -> parent.getDocComment() != null)
          .toArray(PsiElement.EMPTY_ARRAY);
      }
    }
    return null;
  }

  private static boolean isInheritDoc(@Nullable PsiElement element) {
    if (PhpPsiUtil.isOfType(element, PhpDocTokenTypes.DOC_TAG_NAME)) {
      String tagText = element.getText();
      // Only these two exact spellings match, so '@InheritDoc' is not treated as the tag.
      return "@inheritDoc".equals(tagText) || "@inheritdoc".equals(tagText);
    }
    return false;
  }

  /**
   * A class goes to findSupers, and a field or method is walked by processSuperMembers with the
   * processor collecting accepted members. An owner of any other kind, or a null owner, gives an
   * empty list.
   */
  private static @NotNull Collection<? extends PhpNamedElement> findParents(@Nullable PsiElement childElement) {
    if (childElement instanceof PhpClass) {
      return findSupers((PhpClass)childElement);
    }
    if (childElement instanceof Field || childElement instanceof Method) {
      MyHierarchySuperMembersProcessor superMembersProcessor = new MyHierarchySuperMembersProcessor();
      PhpClassHierarchyUtils.processSuperMembers((PhpClassMember)childElement, superMembersProcessor);
      return superMembersProcessor.myMembers;
    }
    return ContainerUtil.emptyList();
  }

  private static @NotNull Collection<PhpClass> findSupers(@NotNull PhpClass clazz) {
    List<PhpClass> supers = new ArrayList<>();
    // CollectProcessor appends each super class the walk reports into the list that is returned.
    PhpClassHierarchyUtils.processSupers(clazz, false, false, new CommonProcessors.CollectProcessor<>(supers));
    return supers;
  }

  /**
   * Gathers members from the hierarchy walk. Each accepted member is added and answered with true,
   * and every rejected case answers false.
   */
  private static class MyHierarchySuperMembersProcessor implements PhpClassHierarchyUtils.HierarchyClassMemberProcessor {
    private final List<PhpClassMember> myMembers = new ArrayList<>();

    @Override
    public boolean process(PhpClassMember member, PhpClass subClass, PhpClass baseClass) {
      if (member instanceof Field) {
        // Fields are never collected when either class in the pair is an interface.
        if (subClass.isInterface() || baseClass.isInterface()) {
          return false;
        }
        // The lookup passes the member's constant flag, so a constant is only compared with a
        // same-named constant of the base class.
        Field superField = baseClass.findOwnFieldByName(member.getName(), ((Field)member).isConstant());
        // The member is kept when the base class has no such own field, or when neither field is
        // private. A private field on either side is rejected.
        if (superField == null || !isAnyPrivate(member, superField)) {
          myMembers.add(member);
          return true;
        }
      }
      else if (member instanceof Method) {
        // Methods are matched by name only, and unlike fields they have no interface check.
        Method superMethod = baseClass.findOwnMethodByName(member.getName());
        if (superMethod == null || !isAnyPrivate(member, superMethod)) {
          myMembers.add(member);
          return true;
        }
      }
      return false;
    }

    private static boolean isAnyPrivate(PhpClassMember member, PhpClassMember superMember) {
      // True when either of the two members has private access.
      return superMember.getModifier().getAccess().isPrivate() || member.getModifier().getAccess().isPrivate();
    }
  }
}
