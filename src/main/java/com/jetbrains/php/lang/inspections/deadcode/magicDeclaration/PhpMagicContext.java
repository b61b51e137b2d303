/*
 * Holds the shared flag bits and static helpers that link usages of magic methods to their
 * declarations. Usages are found through getMagicMethodContext and the context-based
 * getMagicProvider. Their bits are then stored on the reference graph's class nodes by
 * markMagicDeclarations. Later, a declaration's name picks a provider through
 * getMagicProvider(String). That provider's bit is tested against the stored bits, either directly
 * by mask or through the owner class and its subclasses. Because providers come from an extension
 * point and the first match wins, registration order decides which handler serves a name or
 * context.
 */
package com.jetbrains.php.lang.inspections.deadcode.magicDeclaration;

import com.intellij.codeInspection.reference.RefManager;
import com.intellij.codeInspection.reference.RefManagerImpl;
import com.intellij.openapi.project.Project;
import com.intellij.psi.tree.TokenSet;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpIndex;
import com.jetbrains.php.codeInsight.PhpScopeHolder;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.inspections.reference.elements.PhpRefClass;
import com.jetbrains.php.lang.inspections.reference.elements.PhpRefMethod;
import com.jetbrains.php.lang.inspections.reference.elements.PhpRefUtil;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpExpression;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;

import java.util.Collection;
import java.util.Set;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PhpMagicContext {

  /**
   * The only magic methods that canHaveExternalReferences can still treat as externally
   * referenced.
   */
  @NotNull private static final Set<String> MAGIC_SEARCHABLE_METHODS = Set.of("__invoke", "__construct");

  /**
   * Element types that end the upward search in getMagicMethodContext; the nearest such ancestor
   * is the construct in which a class-typed expression is used.
   */
  @NotNull public static final TokenSet classExpressionContextToken = TokenSet.orSet(
    PhpElementTypes.UNARY_EXPRESSIONS,
    TokenSet.create(
      PhpElementTypes.NEW_EXPRESSION,
      PhpElementTypes.FUNCTION_CALL,
      PhpElementTypes.ASSIGNMENT_EXPRESSION, PhpElementTypes.SELF_ASSIGNMENT_EXPRESSION,
      PhpElementTypes.PRINT_EXPRESSION,
      PhpElementTypes.ECHO,
      PhpElementTypes.CAST_EXPRESSION,
      PhpElementTypes.USE_LIST,

      PhpElementTypes.UNSET,
      PhpElementTypes.ISSET_EXPRESSION,
      PhpElementTypes.IF, PhpElementTypes.ELSE_IF, PhpElementTypes.FOREACH,
      PhpElementTypes.FOR, PhpElementTypes.SWITCH, PhpElementTypes.WHILE, PhpElementTypes.TRY, PhpElementTypes.CATCH,
      PhpElementTypes.RETURN, PhpElementTypes.YIELD
    )
  );

  /**
   * Each flag is a distinct power of two, except the set-state alias, so several usages can be
   * ORed into one int. For example, read plus write gives 0x08 | 0x10 = 0x18.
   */
  public static final int IS_MAGIC_CREATION_REFERENCED = 0x01;
  public static final int IS_MAGIC_CALL_REFERENCED = 0x02;
  public static final int IS_MAGIC_STATIC_CALL_REFERENCED = 0x04;
  public static final int IS_MAGIC_GET_REFERENCED = 0x08;
  public static final int IS_MAGIC_SET_REFERENCED = 0x10;
  public static final int IS_MAGIC_ISSET_REFERENCED = 0x20;
  public static final int IS_MAGIC_UNSET_REFERENCED = 0x40;
  public static final int IS_MAGIC_SERIALIZATION_REFERENCED = 0x80;
  public static final int IS_MAGIC_OUTPUT_REFERENCED = 0x100;
  public static final int IS_MAGIC_INVOKE_REFERENCED = 0x200;
  /**
   * Same bit as invoke (0x200): setting or testing either one also affects the other.
   */
  public static final int IS_MAGIC_SET_STATE_REFERENCED = IS_MAGIC_INVOKE_REFERENCED;
  public static final int IS_MAGIC_CLONE_REFERENCED = 0x400;
  public static final int IS_MAGIC_DEBUG_REFERENCED = 0x800;
  public static final int IS_MAGIC_UNSERIALIZE_REFERENCED = 0x1000;


  /**
   * Records the flag bits on every class that the expression's global type can resolve to. A type
   * may name several classes through getAnyByFQN, and each one is marked.
   */
  public static void markMagicDeclarations(int magicMethodHash, @NotNull PhpExpression phpExpression, @NotNull RefManager refManager) {
    Project project = phpExpression.getProject();
    PhpIndex phpIndex = PhpIndex.getInstance(project);

    // The cast assumes the given RefManager is a RefManagerImpl; results that are not PhpRefClass
    // are dropped by select.
    StreamEx.of(phpExpression.getGlobalType().getTypes())
      .flatMap(fqn -> StreamEx.of(phpIndex.getAnyByFQN(fqn)))
      .map(phpClass -> PhpRefUtil.getReferenceEx(phpClass, (RefManagerImpl)refManager))
      .select(PhpRefClass.class)
      .forEach((refElement) -> {
        refElement.setMagicMethodReferenced(magicMethodHash);
      });
  }

  /**
   * Tests the name's own bit against a stored mask. For example, __get gives 0x08 and mask 0x18
   * gives 0x08 & 0x18 = 0x08 > 0, so it is referenced; all flags are positive, so "> 0" means "any
   * bit in common".
   */
  public static boolean isMagicDeclarationReferenced(@NotNull String refMethod, int magicMethodsHash) {
    PhpMagicHandler provider = getMagicProvider(refMethod);
    if (provider != null) {
      return (provider.getReferencedHash(refMethod) & magicMethodsHash) > 0;
    }

    return false;
  }

  /**
   * Returns 0 for names that are not magic or that no provider claims.
   */
  public static int getMagicDeclarationHash(@NotNull String refMethod) {
    PhpMagicHandler provider = getMagicProvider(refMethod);
    if (provider != null) {
      return provider.getReferencedHash(refMethod);
    }

    return 0;
  }

  @Nullable
  public static PhpMagicHandler getMagicProvider(@NotNull String magicName) {
    // Ordinary method names are rejected before any extension is consulted.
    if (!PhpLangUtil.isMagicMethod(magicName)) {
      return null;
    }
    // The first extension whose accept(String) matches wins, so two providers claiming one name
    // depend on extension order.
    return ContainerUtil.find(PhpMagicHandler.EP_NAME.getExtensions(), e -> e.accept(magicName));
  }

  @Nullable
  public static PhpMagicHandler getMagicProvider(@NotNull PhpExpression classExpression,
                                                 PhpPsiElement magicContext,
                                                 @Nullable Collection<PhpRefMethod> functionDeclarations) {
    // Same first-match rule, driven by the usage context instead of a name; the context may be
    // null and each provider decides what to do with that.
    return ContainerUtil.find(PhpMagicHandler.EP_NAME.getExtensions(),
                              e -> e.accept(magicContext, classExpression, functionDeclarations)
    );
  }

  @Nullable
  public static PhpPsiElement getMagicMethodContext(@NotNull PhpPsiElement classExpression) {
    return getMagicMethodContext(classExpression, classExpressionContextToken);
  }

  @Nullable
  public static PhpPsiElement getMagicMethodContext(@NotNull PhpPsiElement classExpression, @NotNull TokenSet tokenSet) {
    // Walks up the strict ancestors looking for a node of one of the given types, and stops the
    // search at an enclosing class or scope holder.
    return PhpPsiUtil.getParentByCondition(classExpression, true, (psiElement) -> PhpPsiUtil.isOfType(psiElement, tokenSet),
                                           (psiElement) -> psiElement instanceof PhpClass ||
                                                           psiElement instanceof PhpScopeHolder
    );
  }

  /**
   * Uses the method's own declaration bit and asks the handler whether the owner class or one of
   * its subclasses recorded a usage with that bit.
   */
  public static boolean isMagicMethodReferenced(@NotNull PhpRefMethod refMethod, @NotNull String methodName) {
    PhpMagicHandler magicHandler = getMagicProvider(methodName);
    if (magicHandler != null) {
      return magicHandler.isReferencedByMagic(refMethod, magicHandler.getReferencedHash(refMethod));
    }

    return false;
  }

  public static boolean canHaveExternalReferences(@NotNull PhpRefMethod refMethod) {
    String name = refMethod.getName();
    // Non-magic methods are always searchable. __invoke and __construct are searchable only while
    // no magic usage has been recorded for them, and every other magic method gives false.
    return !PhpLangUtil.isMagicMethod(name) ||
           (MAGIC_SEARCHABLE_METHODS.contains(name) &&
            !isMagicMethodReferenced(refMethod, name));
  }
}
