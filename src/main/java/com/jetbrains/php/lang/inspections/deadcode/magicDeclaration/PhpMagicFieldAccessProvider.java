/*
 * Links property access to the __get and __set magic methods. A usage is accepted when the
 * expression sits inside a field reference, with the search stopping at the enclosing scope.
 * Whether the access reads, writes or does both decides which bits the usage sets. The name-based
 * overloads give each declaration the one bit it is compared against.
 */
package com.jetbrains.php.lang.inspections.deadcode.magicDeclaration;

import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.codeInsight.PhpScopeHolder;
import com.jetbrains.php.lang.inspections.reference.elements.PhpRefMethod;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.FieldReference;
import com.jetbrains.php.lang.psi.elements.PhpExpression;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;

import java.util.Collection;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpMagicFieldAccessProvider implements PhpMagicHandler {
  @NotNull public static final Set<String> HANDLERS = ContainerUtil.newHashSet("__get", "__set");

  @Override
  public boolean accept(@NotNull String magicMethodName) {
    return HANDLERS.contains(magicMethodName);
  }

  @Override
  public boolean accept(@Nullable PhpPsiElement magicMethodContext, @Nullable PhpExpression phpExpression,
                        @Nullable Collection<PhpRefMethod> functionDeclarations) {
    // Only the expression's ancestors are checked, and the given context and declarations are not
    // used; a null expression is passed straight through to the parent search.
    return PhpPsiUtil.getParentByCondition(phpExpression, true, FieldReference.INSTANCEOF, PhpScopeHolder.INSTANCE_OF) != null;
  }

  @Override
  public int getReferencedHash(@NotNull PhpRefMethod methodDeclaration) {
    return getReferencedHash(methodDeclaration.getName());
  }

  @Override
  public int getReferencedHash(@NotNull String name) {
    // __get pairs with reads (0x08) and __set with writes (0x10), which matches the flags set in
    // the four-argument overload below.
    if ("__get".equals(name)) {
      return PhpMagicContext.IS_MAGIC_GET_REFERENCED;
    }

    if ("__set".equals(name)) {
      return PhpMagicContext.IS_MAGIC_SET_REFERENCED;
    }

    // Other names, including magic ones such as __isset, give 0 here.
    return 0;
  }

  @Override
  public int getReferencedHash(@Nullable PhpExpression classReference, @Nullable PhpPsiElement referenceContext,
                               boolean isForWrite, boolean isForRead) {
    int hashFlag = 0;
    // An access that is both written and read sets both the __set and __get bits, and
    // an access that is neither returns 0.
    if (isForWrite) {
      hashFlag |= PhpMagicContext.IS_MAGIC_SET_REFERENCED;
    }
    if (isForRead) {
      hashFlag |= PhpMagicContext.IS_MAGIC_GET_REFERENCED;
    }
    // A write-only access gives 0x10, which ANDed with the __set declaration bit is non-zero,
    // while the __get bit stays unset.
    return hashFlag;
  }
}
