/*
 * Wraps a PHP named element as an item in the member chooser, labelled with the element's name and
 * icon. getParentNodeDelegate places the item under its nearest enclosing named element. For
 * @property and @method doc tags, which sit inside a doc comment rather than a class body, it uses
 * the class that follows that comment.
 */
package com.jetbrains.php.lang.actions;

import com.intellij.codeInsight.generation.ClassMember;
import com.intellij.codeInsight.generation.MemberChooserObject;
import com.intellij.codeInsight.generation.PsiElementMemberChooserObject;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.psi.PsiElement;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocComment;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocMethod;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocProperty;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;

public class PhpNamedElementNode extends PsiElementMemberChooserObject implements ClassMember {
  private static final Logger LOG = Logger.getInstance(PhpNamedElementNode.class);

  public PhpNamedElementNode(PhpNamedElement namedElement) {
    super(namedElement, namedElement.getName(), namedElement.getIcon());
  }

  @Override
  public MemberChooserObject getParentNodeDelegate() {
    final PsiElement element = getPsiElement();
    PsiElement parent = element.getParent();

    while (parent != null && !(parent instanceof PhpNamedElement)) {
      if (parent instanceof PhpDocComment && (element instanceof PhpDocProperty || element instanceof PhpDocMethod)) {
        // The doc comment precedes its class as a sibling, so the search runs forward. If no class
        // follows, the node serves as its own parent.
        PhpClass klass = (PhpClass)PhpPsiUtil.getNextSiblingByCondition(parent, PhpClass.INSTANCEOF);

        return klass == null ? this : new PhpNamedElementNode(klass);
      }
      parent = parent.getParent();
    }

    // Reaching the tree root without a named ancestor is logged as an error, and null is returned.
    if (parent == null) {
      LOG.error("Named element parent not found for: " + element.toString());
      return null;
    }

    return new PhpNamedElementNode((PhpNamedElement)parent);
  }
}
