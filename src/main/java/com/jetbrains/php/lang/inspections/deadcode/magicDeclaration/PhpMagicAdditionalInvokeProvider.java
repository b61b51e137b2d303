/*
 * Decides which PHP usages count as calls of __invoke, __clone, __set_state and __debugInfo, and
 * which flag bit each usage and each declaration maps to. The context-based accept recognises a
 * function call whose callee expression has a non-primitive type, or a clone expression. The
 * four-argument getReferencedHash turns such a usage into a flag. The name-based overloads turn a
 * method declaration into the flag it is matched against. Both sides use the bit constants of
 * PhpMagicContext, so a usage flag and a declaration flag can be compared with a bitwise AND.
 */
package com.jetbrains.php.lang.inspections.deadcode.magicDeclaration;

import com.intellij.openapi.project.Project;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.inspections.reference.elements.PhpRefMethod;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.FunctionReference;
import com.jetbrains.php.lang.psi.elements.PhpExpression;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.UnaryExpression;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;

import java.util.Collection;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpMagicAdditionalInvokeProvider implements PhpMagicHandler {
  @NotNull public static final String INVOKE = "__invoke";
  @NotNull public static final String CLONE_DECL = "__clone";
  @NotNull public static final String SET_STATE = "__set_state";
  @NotNull public static final String DEBUG_INFO = "__debugInfo";

  @NotNull public static final String VAR_DUMP = "var_dump";
  @NotNull public static final String CLONE = "clone";
  @NotNull public static final String VAR_EXPORT = "var_export";

  /**
   * Declaration names this provider answers for in accept(String); name-based lookups for any
   * other name return 0 here.
   */
  @NotNull public static final Set<String> HANDLERS = ContainerUtil.newHashSet(INVOKE, SET_STATE, CLONE_DECL, DEBUG_INFO);

  /**
   * Call names that count as magic usage; clone is also recognised through the unary
   * clone-expression branch, not only by name.
   */
  @NotNull public static final Set<String> INVOCATORS = ContainerUtil.newHashSet(VAR_DUMP, CLONE, VAR_EXPORT);

  @Override
  public boolean accept(@NotNull String magicMethodName) {
    return HANDLERS.contains(magicMethodName);
  }

  @Override
  public boolean accept(@Nullable PhpPsiElement magicMethodContext, @Nullable PhpExpression phpExpression,
                        @Nullable Collection<PhpRefMethod> functionDeclarations) {
    // Only the type of the called expression matters; a null expression or any context other than
    // a function call or unary expression falls through to false.
    if (magicMethodContext instanceof FunctionReference && phpExpression != null) {
      Project project = magicMethodContext.getProject();
      for (String typeName : phpExpression.getType().getTypes()) {
        // Special primitive names, as judged by PhpLangUtil for this project, are not treated as
        // primitive, so a call whose type is one of them can still count as an object usage.
        boolean isPrimitiveType = PhpType.isPrimitiveType(typeName) && !PhpLangUtil.isSpecialPrimitiveType(typeName, project);
        String functionReferenceName = magicMethodContext.getName();

        // The first type that passes returns at once; the call name does not depend on the type,
        // so the result is really "some non-primitive type exists". For example, var_dump($x) with
        // $x typed int|\Foo skips int, stops at \Foo and returns true.
        if (!isPrimitiveType &&
            functionReferenceName != null) {
          // An empty call name marks a call on a value such as $obj(), which is what reaches
          // __invoke.
          boolean accepted = functionReferenceName.isEmpty();
          if (!accepted) {
            accepted = INVOCATORS.contains(functionReferenceName);
          }
          return accepted;
        }
      }
    }
    else if (magicMethodContext instanceof UnaryExpression) {
      // A clone expression is accepted without checking the operand's type.
      return PhpPsiUtil.isOfType(magicMethodContext, PhpElementTypes.CLONE_EXPRESSION);
    }
    // Also reached when every type of the expression is primitive or the call name is null.
    return false;
  }

  @Override
  public int getReferencedHash(@Nullable PhpExpression classReference, @Nullable PhpPsiElement referenceContext,
                               boolean isForWrite, boolean isForRead) {
    if (referenceContext != null) {
      String referenceName = referenceContext.getName();
      if (referenceName != null) {
        if (referenceName.isEmpty()) { //an invoke reference has an empty name
          return PhpMagicContext.IS_MAGIC_INVOKE_REFERENCED;
        }

        // Names other than var_dump and var_export, including clone, fall out of the switch and
        // give 0.
        switch (referenceName) {
          case VAR_DUMP:
            return PhpMagicContext.IS_MAGIC_DEBUG_REFERENCED;
          case VAR_EXPORT:
            return PhpMagicContext.IS_MAGIC_SET_STATE_REFERENCED;
        }
      }
      else if (referenceContext instanceof UnaryExpression) {
        // Clone is only detected when the context has no name; a named context never reaches this
        // check.
        if (PhpPsiUtil.isOfType(referenceContext, PhpElementTypes.CLONE_EXPRESSION)) {
          return PhpMagicContext.IS_MAGIC_CLONE_REFERENCED;
        }
      }
    }
    // 0 means this usage sets no flag bit.
    return 0;
  }

  @Override
  public int getReferencedHash(@NotNull PhpRefMethod methodDeclaration) {
    return getReferencedHash(methodDeclaration.getName());
  }

  @Override
  public int getReferencedHash(@NotNull String name) {
    // Maps a declaration name to the bit that usages of it set; IS_MAGIC_SET_STATE_REFERENCED has
    // the same value as the invoke bit, so __invoke and __set_state match the same usages.
    switch (name) {
      case INVOKE -> {
        return PhpMagicContext.IS_MAGIC_INVOKE_REFERENCED;
      }
      case CLONE_DECL -> {
        return PhpMagicContext.IS_MAGIC_CLONE_REFERENCED;
      }
      case SET_STATE -> {
        return PhpMagicContext.IS_MAGIC_SET_STATE_REFERENCED;
      }
      case DEBUG_INFO -> {
        return PhpMagicContext.IS_MAGIC_DEBUG_REFERENCED;
      }
    }
    // Unhandled names give 0, and ANDing 0 with any usage mask can never report the method as
    // referenced.
    return 0;
  }
}
