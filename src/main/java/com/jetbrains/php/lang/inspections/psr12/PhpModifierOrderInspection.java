/*
 * Flags PHP modifier lists whose keywords are out of order and offers a fix that rewrites them in
 * a fixed order. The visitor collects the list's modifier tokens and finds the first visibility
 * token and the first static token. It marks the list wrong when abstract or final comes after
 * either of them, or when static comes before visibility. The quick fix builds the canonical text
 * abstract, final, visibility, static from the list's has* flags. It parses that text as a method
 * declaration and replaces the original list with the parsed method's first child.
 */
package com.jetbrains.php.lang.inspections.psr12;

import com.intellij.codeInspection.CleanupLocalInspectionTool;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.lang.ASTNode;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiFile;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.intellij.util.ArrayUtil;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.inspections.PhpInspection;
import com.jetbrains.php.lang.inspections.quickfix.PhpLocalQuickFixOnPsiElement;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.elements.PhpModifierList;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public class PhpModifierOrderInspection extends PhpInspection implements CleanupLocalInspectionTool {
  /**
   * Keywords that must come before both the visibility keyword and static; any of them found later
   * in the list makes the order wrong.
   */
  TokenSet beforeSet = TokenSet.create(PhpTokenTypes.kwABSTRACT, PhpTokenTypes.kwFINAL);

  @NotNull
  @Override
  public PsiElementVisitor buildVisitor(@NotNull final ProblemsHolder holder, boolean isOnTheFly) {
    return new PhpElementVisitor() {
      @Override
      public void visitPhpModifierList(PhpModifierList modifierList) {
        // Only modifier tokens among the list's direct child nodes are gathered; a list with none
        // is skipped at once.
        ASTNode[] children = modifierList.getNode().getChildren(PhpTokenTypes.tsMODIFIERS);
        if (ArrayUtil.isEmpty(children)) return;

        // find returns the first match or null, so when several visibility or static tokens exist
        // only the first one's position is compared.
        ASTNode visibilityNode = ContainerUtil.find(children, value -> PhpTokenTypes.tsVISIBILITY_MODIFIERS.contains(value.getElementType()));
        ASTNode staticNode = ContainerUtil.find(children, value -> PhpTokenTypes.kwSTATIC.equals(value.getElementType()));

        boolean wrongOrder = false;
        // Example: for "static public", children are [static, public], the visibility index is 1
        // and static sits at i=0 < 1, so the order is wrong. For "public final", final sits at i=1
        // > 0, which is also wrong.
        for (int i = 0; i < children.length; i++) {
          IElementType elementType = children[i].getElementType();

          // Abstract or final before visibility or static
          if (beforeSet.contains(elementType) && ((visibilityNode != null && i > ArrayUtil.indexOf(children, visibilityNode)) ||
                                                  (staticNode != null && i > ArrayUtil.indexOf(children, staticNode)))) {
            wrongOrder = true;
          }

          // Static after visibility
          if (elementType == PhpTokenTypes.kwSTATIC && (visibilityNode != null && i < ArrayUtil.indexOf(children, visibilityNode))) {
            wrongOrder = true;
          }
        }

        // One problem is registered per list however many violations the loop found, and the fix
        // rewrites the whole list.
        if (wrongOrder) {
          holder.registerProblem(modifierList, PhpBundle.message("inspection.message.psr.order.modifiers.incorrect"),
                                 new PhpFixModifierOrderQuickFix(modifierList));
        }
      }
    };
  }


  /**
   * Holds the modifier list through the superclass, which passes it back as element to doInvoke.
   */
  private static final class PhpFixModifierOrderQuickFix extends PhpLocalQuickFixOnPsiElement<PhpModifierList, PsiElement> {
    PhpFixModifierOrderQuickFix(@NotNull PhpModifierList list) {
      super(list);
    }

    @Nls(capitalization = Nls.Capitalization.Sentence)
    @NotNull
    @Override
    public String getFamilyName() {
      return PhpBundle.message("psr.12.fix.modifiers.order");
    }

    @Override
    protected void doInvoke(Project project, PsiFile file, @NotNull PhpModifierList element, @NotNull PsiElement endElement) {
      // Each has* check appends its keyword at most once and in canonical order, so the rebuilt
      // text lists abstract and final first and static last.
      StringBuilder builder = new StringBuilder();
      if (element.hasAbstract()) {
        builder.append("abstract ");
      }
      if (element.hasFinal()) {
        builder.append("final ");
      }
      if (element.hasPublic()) {
        builder.append("public ");
      }
      if (element.hasPrivate()) {
        builder.append("private ");
      }
      if (element.hasProtected()) {
        builder.append("protected ");
      }
      if (element.hasStatic()) {
        builder.append("static ");
      }
      // The rebuilt keywords are parsed as part of a method declaration, and the first child of
      // the created method is taken as the replacement modifier list.
      PsiElement newModifierList = PhpPsiElementFactory.createMethod(project, builder.toString() + " function foo();").getFirstChild();

      element.replace(newModifierList);
    }
  }
}
