/*
 * Treats __construct and __destruct as used whenever a class is instantiated with new. It accepts
 * only a new expression whose class part is a class reference. Every hash overload, for usages and
 * declarations alike, returns the same creation bit, so either magic method matches any recorded
 * instantiation.
 */
package com.jetbrains.php.lang.inspections.deadcode.magicDeclaration;

import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.lang.inspections.reference.elements.PhpRefMethod;
import com.jetbrains.php.lang.psi.elements.ClassReference;
import com.jetbrains.php.lang.psi.elements.NewExpression;
import com.jetbrains.php.lang.psi.elements.PhpExpression;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;

import java.util.Collection;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpMagicCreationProvider implements PhpMagicHandler {

  @NotNull public static final Set<String> HANDLERS = ContainerUtil.newHashSet("__construct", "__destruct");

  @Override
  public boolean accept(@NotNull String magicMethodName) {
    return HANDLERS.contains(magicMethodName);
  }

  @Override
  public int getReferencedHash(@Nullable PhpExpression classReference, @Nullable PhpPsiElement referenceContext,
                               boolean isForWrite, boolean isForRead) {
    // The usage arguments are ignored; the accept check has already limited calls to new
    // expressions.
    return getReferencedHash();
  }

  @Override
  public int getReferencedHash(@NotNull PhpRefMethod methodDeclaration) {
    return getReferencedHash();
  }

  @Override
  public int getReferencedHash(@NotNull String name) {
    // The name is not inspected, so the result is the creation bit even for names outside
    // HANDLERS.
    return getReferencedHash();
  }

  public static int getReferencedHash() {
    return PhpMagicContext.IS_MAGIC_CREATION_REFERENCED;
  }

  @Override
  public boolean accept(@Nullable PhpPsiElement magicMethodContext, @Nullable PhpExpression phpExpression,
                        @Nullable Collection<PhpRefMethod> functionDeclarations) {
    // A new expression whose class part is a class reference; the declarations argument is
    // ignored.
    return magicMethodContext instanceof NewExpression && phpExpression instanceof ClassReference;
  }
}
