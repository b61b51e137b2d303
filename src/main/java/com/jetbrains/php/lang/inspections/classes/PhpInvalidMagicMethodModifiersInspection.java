/*
 * Reports visibility and static modifiers on magic methods, matching names case-insensitively.
 * __callStatic must be both public and static, and each other listed method must be public and not
 * static. Each violation is registered separately on the method name. The quick fix sets the
 * modifiers to public static for __callStatic and to public for the others.
 */
package com.jetbrains.php.lang.inspections.classes;

import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.inspections.PhpInspection;
import com.jetbrains.php.lang.inspections.quickfix.PhpChangeMethodModifiersQuickFix;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.PhpModifier;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;

import org.jetbrains.annotations.NotNull;

public class PhpInvalidMagicMethodModifiersInspection extends PhpInspection {
  /**
   * The case-insensitive comparator makes "__GET" match "__get"; this list includes __invoke,
   * unlike the signature inspection's set.
   */
  private static final Set<String> PUBLIC_MAGIC_METHODS = new TreeSet<>(String::compareToIgnoreCase) {{
    addAll(Arrays.asList("__callStatic", "__set", "__call", "__get", "__isset", "__unset",
                         "__toString", "__debugInfo", "__invoke",
                         "__serialize", "__unserialize"
    ));
  }};

  @Override
  @NotNull
  public PsiElementVisitor buildVisitor(@NotNull final ProblemsHolder holder, final boolean isOnTheFly) {
    return new PhpElementVisitor() {
      @Override
      public void visitPhpMethod(Method method) {
        String name = method.getName();
        if (PUBLIC_MAGIC_METHODS.contains(name)) {
          PsiElement node = method.getNameIdentifier();
          // A method without a name identifier has nothing to highlight, so it is skipped.
          if (node != null) {
            PhpModifier modifier = method.getModifier();
            // Both checks can fire for one method; a private non-static __callStatic gets two
            // problems with the same fix.
            if ("__callStatic".equalsIgnoreCase(name)) {
              if (!modifier.isPublic()) {
                holder.registerProblem(node, PhpBundle.message("inspection.magic.method.visibility.must.be.public", name),
                                       PhpChangeMethodModifiersQuickFix.CHANGE_TO_PUBLIC_STATIC);
              }
              if (!modifier.isStatic()) {
                holder.registerProblem(node, PhpBundle.message("inspection.magic.method.visibility.must.be.static", name),
                                       PhpChangeMethodModifiersQuickFix.CHANGE_TO_PUBLIC_STATIC);
              }
            }
            else {
              if (!modifier.isPublic()) {
                holder.registerProblem(node, PhpBundle.message("inspection.magic.method.visibility.must.be.public", name),
                                       PhpChangeMethodModifiersQuickFix.CHANGE_TO_PUBLIC);
              }
              // A "public static function __get" gets only the "cannot be static" problem.
              if (modifier.isStatic()) {
                holder.registerProblem(node, PhpBundle.message("inspection.magic.method.visibility.cannot.be.static", name),
                                       PhpChangeMethodModifiersQuickFix.CHANGE_TO_PUBLIC);
              }
            }
          }
        }
      }
    };
  }
}
