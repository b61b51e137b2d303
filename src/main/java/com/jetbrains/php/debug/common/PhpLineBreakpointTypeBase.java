/*
 * Shared base for PHP line breakpoint types. It holds the expression editors provider, creates no
 * properties object for new breakpoints, and offers static PSI helpers that decide whether a line
 * is acceptable. findPhpPsiElementByCondition walks the PSI elements on one document line with two
 * predicates: one records a candidate and the other vetoes the whole line. The remaining helpers
 * build such vetoes by recognising function name tokens and methods of anonymous classes,
 * interfaces and traits.
 */
package com.jetbrains.php.debug.common;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.xdebugger.XDebuggerUtil;
import com.intellij.xdebugger.breakpoints.XBreakpointProperties;
import com.intellij.xdebugger.breakpoints.XLineBreakpoint;
import com.intellij.xdebugger.breakpoints.XLineBreakpointType;
import com.intellij.xdebugger.evaluation.XDebuggerEditorsProvider;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpClassMember;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;

import java.util.function.Predicate;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class PhpLineBreakpointTypeBase<P extends XBreakpointProperties> extends XLineBreakpointType<P> {
  private final XDebuggerEditorsProvider myEditorsProvider;

  protected PhpLineBreakpointTypeBase(@NotNull String id, @NotNull @Nls String title, @Nullable XDebuggerEditorsProvider editorsProvider) {
    super(id, title);
    myEditorsProvider = editorsProvider;
  }

  @Override
  public @Nullable XDebuggerEditorsProvider getEditorsProvider(@NotNull XLineBreakpoint<P> breakpoint, @NotNull Project project) {
    return myEditorsProvider;
  }

  @Override
  public @Nullable P createBreakpointProperties(@NotNull VirtualFile file, int line) {
    // Returning null gives breakpoints of these types no custom properties.
    return null;
  }

  public static @Nullable PsiElement findPhpPsiElementByCondition(@NotNull VirtualFile file,
                                                                  int line,
                                                                  @NotNull Project project,
                                                                  @NotNull Predicate<PsiElement> accepts,
                                                                  @NotNull Predicate<PsiElement> prohibits) {
    // The document is needed to find the line; a file without one yields null, which callers treat
    // as a rejected line.
    final Document document = FileDocumentManager.getInstance().getDocument(file);

    if (document == null) {
      return null;
    }

    final Ref<PsiElement> targetElement = new Ref<>(null);

    // iterateLine stops early as soon as the processor returns false.
    XDebuggerUtil.getInstance().iterateLine(project, document, line, element -> {
      // Whitespace and anything inside a comment are neither candidates nor vetoes.
      if (element instanceof PsiWhiteSpace || PsiTreeUtil.getParentOfType(element, PsiComment.class, false) != null) {
        return true;
      }

      final PhpPsiElement phpElement = PsiTreeUtil.getParentOfType(element, PhpPsiElement.class, false);

      // Tokens with no enclosing PHP element are skipped the same way.
      if (phpElement == null) {
        return true;
      }

      // Each accepted element overwrites the previous one, so the last accepted element before any
      // veto is returned.
      if (accepts.test(element)) {
        targetElement.set(element);
      }

      // A veto clears any candidate, even one just recorded by this same element, and ends the
      // walk. For example, with accept-all and a veto on the third token, the result is null even
      // though two tokens were accepted.
      if (prohibits.test(element)) {
        targetElement.set(null);

        return false;
      }

      return true;
    });

    return targetElement.get();
  }

  static boolean isFunctionDeclaration(PsiElement element) {
    // True only for the identifier token whose direct parent is a Function, that is, the
    // function's own name, not tokens in its parameters or body.
    return element.getParent() instanceof Function && PhpPsiUtil.isOfType(element.getNode(), PhpTokenTypes.IDENTIFIER);
  }

  private static boolean isFunctionFromSpecialClass(Function func, Predicate<PhpClass> isSpecialClass) {
    // Plain functions are not class members, so they never count as special; a member with no
    // containing class also returns false.
    if (func instanceof PhpClassMember) {
      PhpClass containingClass = ((PhpClassMember)func).getContainingClass();
      if (containingClass == null) return false;

      if (isSpecialClass.test(containingClass)) {
        return true;
      }
    }
    return false;
  }

  static boolean isMethodOfAnonymousClass(Function func) {
    return isFunctionFromSpecialClass(func, cl -> cl.isAnonymous());
  }

  static boolean isMethodInInterface(Function func) {
    return isFunctionFromSpecialClass(func, cl -> cl.isInterface());
  }

  static boolean isMethodInTrait(Function func) {
    return isFunctionFromSpecialClass(func, cl -> cl.isTrait());
  }
}
