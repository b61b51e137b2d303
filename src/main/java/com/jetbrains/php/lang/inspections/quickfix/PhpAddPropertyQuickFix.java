/*
 * Adds a "@property" tag for an undefined field to the doc comment of the class that the member
 * reference resolves to. applyFix finds the reference and its class, then hands off to doFix,
 * which other code can also call directly. The tag type comes from the reference's type, rendered
 * relative to the scope used for use imports. If the class has no doc comment, a complete comment
 * is parsed and inserted. Otherwise the tag and its leading asterisk are placed after the last
 * existing "@property" tag, or else ahead of the first tag or the comment end. The file is then
 * opened and the change is reformatted.
 */
package com.jetbrains.php.lang.inspections.quickfix;

import com.intellij.codeInsight.intention.LowPriorityAction;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.lang.ASTNode;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.php.codeInsight.PhpCodeInsightUtil;
import com.jetbrains.php.lang.PhpCodeUtil;
import com.jetbrains.php.lang.documentation.phpdoc.PhpDocUtil;
import com.jetbrains.php.lang.documentation.phpdoc.parser.PhpDocElementTypes;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocComment;
import com.jetbrains.php.lang.documentation.phpdoc.psi.tags.PhpDocPropertyTag;
import com.jetbrains.php.lang.documentation.phpdoc.psi.tags.PhpDocTag;
import com.jetbrains.php.lang.inspections.PhpUndefinedFieldInspection;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.elements.MemberReference;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpAddPropertyQuickFix extends PhpQuickFixBase implements LowPriorityAction {

  @Override
  @NotNull public String getName() {
    return PhpUndefinedFieldInspection.ADD_PROPERTY_FIX_NAME;
  }

  @Override
  @NotNull
  public String getFamilyName() {
    return getName();
  }

  @Override
  public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
    final PsiElement element = descriptor.getPsiElement();
    // Passing false lets the problem element itself count as the reference.
    final MemberReference memberReference = PsiTreeUtil.getParentOfType(element, MemberReference.class, false);
    if (memberReference == null) {
      return;
    }
    final PhpClass klass = resolveClass(memberReference, true);
    // A null class makes doFix return without changes.
    doFix(project, memberReference, klass);
  }

  public static void doFix(Project project, @NotNull MemberReference memberReference, PhpClass klass){
    if (klass == null) {
      return;
    }

    final PhpDocComment phpDocComment = klass.getDocComment();
    PsiElement parent = null;
    PsiElement formatElement = null;
    String typeName = getRefType(project, memberReference);
    // A trailing space is added only when a type exists, so "int" gives "int $name" while an empty
    // type gives just "$name".
    typeName = typeName.isEmpty() ? typeName : typeName + " ";
    String property = "$" + memberReference.getName();
    if (phpDocComment == null) {
      // The dummy "class c { }" gives the parser a class to attach the comment to, and the factory
      // then picks out the PhpDocComment.
      PhpDocComment doc = PhpPsiElementFactory
        .createFromText(klass.getProject(), PhpDocComment.class, "/**\n* @property " + typeName + property + "\n*/ class c { }");
      if (doc != null) {
        // The comment is added as the class's first child, inside the class element's own tree.
        parent = klass.addBefore(doc, klass.getFirstChild());
        formatElement = parent;
      }
    }
    else {
      List<PhpDocPropertyTag> propertyTags = phpDocComment.getPropertyTags();
      //insert property tag and its leading asterisk
      PhpDocTag tag = PhpPsiElementFactory
        .createFromText(klass.getProject(), PhpDocTag.class, "/**\n*@property " + typeName + property + "\n*/ class c { }");
      assert tag != null;
      PsiElement asterisk = tag.getPrevSibling();
      assert asterisk != null;
      if (propertyTags.isEmpty()) {
        // With no property tags, the anchor steps back from the first tag past its preceding
        // sibling and any whitespace. The new tag therefore lands before that line. Without any
        // tags, it goes before the comment's last child.
        PsiElement anchor = findFirstDocTag(phpDocComment);
        if (anchor != null) {
          anchor = anchor.getPrevSibling();
          if (anchor instanceof PsiWhiteSpace) {
            anchor = anchor.getPrevSibling();
          }
        }
        else {
          anchor = phpDocComment.getLastChild();
        }
        parent = phpDocComment.addBefore(tag, anchor);
        phpDocComment.addBefore(asterisk, parent);
      }
      else {
        PsiElement lastTag = propertyTags.get(propertyTags.size() - 1);
        // After the last property tag, the asterisk goes first and the tag follows it.
        PsiElement addedAsterisk = phpDocComment.addAfter(asterisk, lastTag);
        parent = phpDocComment.addAfter(tag, addedAsterisk);
      }
      // The whole comment is reformatted because the inserted nodes carry no indentation of their
      // own.
      formatElement = phpDocComment;
    }
    // parent stays null only when the factory returned no comment; nothing is then opened or
    // reformatted.
    if (parent != null) {
      PhpCodeUtil.openRelatedFile(project, parent);
      reformat(formatElement);
    }
  }

  @NotNull private static String getRefType(@NotNull Project project, @NotNull MemberReference ref) {
    PhpPsiElement scope = PhpCodeInsightUtil.findScopeForUseOperator(ref);
    String typeRef = PhpDocUtil.getTypePresentation(project, ref.getType(), scope);
    assert typeRef != null;
    return typeRef;
  }

  @Nullable
  private static PsiElement findFirstDocTag(PhpDocComment comment) {
    PsiElement firstChild = comment.getFirstChild();
    if (firstChild == null) return null;
    ASTNode node = firstChild.getNode();
    while (node != null) {
      if (node.getElementType() == PhpDocElementTypes.phpDocTag) {
        return node.getPsi();
      }
      node = node.getTreeNext();
    }
    return null;
  }
}
