package com.jetbrains.php.lang.inspections.deadcode.coreDeclaration;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.psi.PsiElement;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.codeInsight.PhpScopeHolder;
import com.jetbrains.php.lang.inspections.reference.elements.PhpRefClass;
import com.jetbrains.php.lang.inspections.reference.elements.PhpRefMethod;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.ArrayAccessExpression;
import com.jetbrains.php.lang.psi.elements.ArrayIndex;
import com.jetbrains.php.lang.psi.elements.AssignmentExpression;
import com.jetbrains.php.lang.psi.elements.ForeachStatement;
import com.jetbrains.php.lang.psi.elements.PhpEmpty;
import com.jetbrains.php.lang.psi.elements.PhpExpression;
import com.jetbrains.php.lang.psi.elements.PhpIsset;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.PhpUnset;

import one.util.streamex.IntStreamEx;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Interface is the extension point declaration for identifying marked declarations in a project using entry points as anchors.
 * <p>
 * In addition there are helper methods for finding entry points and marked declarations.
 * <p>
 * Some methods use 'hash' mechanism. It is used to store the found information at the element (like ClassReference) level.
 * <p>
 * In addition to the ClassReference level 'hash' class information is also stored using method-related delegates families.
 */
@ApiStatus.Internal
public interface PhpCoreHandler {

  ExtensionPointName<PhpCoreHandler> EP_NAME = ExtensionPointName.create("com.jetbrains.php.coreMethodProvider");

  /**
   * Matched against the referenced function's name by getCountableHash; the comparison is
   * case-sensitive, so "COUNT" yields no flag.
   */
  String COUNT_FUNCTION_REFERENCE = "count";

  /**
   * Usage flags describe how an expression is used; each occupies its own bit so several can be
   * OR-ed into one int and tested with isMethodUsed.
   */
  int ARRAY_ACCESS_SET = 0b00000001;
  int ARRAY_ACCESS_GET = 0b00000010;
  int ARRAY_FOREACH_USAGE = 0b00000100;
  int ARRAY_COUNT_USAGE = 0b00001000;
  int ISSET_USAGE = 0b00010000;
  int UNSET_USAGE = 0b00100000;
  int ARRAY_EXISTS_HASH = 0b01000000;
  int ARRAY_UNSET_HASH = 0b10000000;
  /**
   * Bit 9; bit 8 is unused, so this flag does not collide with ARRAY_UNSET_HASH (bit 7).
   */
  int FIELDS_IMPLICITLY_USAGE_HASH = 0b1000000000;

  /**
   * Core interface hashes form a separate bit space from the usage flags above, so
   * ARRAY_ACCESS_HASH and ARRAY_ACCESS_SET share the value 1 and must never be mixed in one int.
   */
  int ARRAY_ACCESS_HASH = 0b00000000000000000000000000000001;
  int ARRAY_OBJECT_HASH = 0b00000000000000000000000000000010;
  int ARRAY_ITERATOR_HASH = 0b00000000000000000000000000000100;
  int ITERATOR_HASH = 0b00000000000000000000000000001000;
  int COUNTABLE_HASH = 0b00000000000000000000000000010000;
  int ITERATOR_AGGREGATE_HASH = 0b00000000000000000000000000100000;

  /**
   * An access with an index but no value inside it, as in $a[] = x, is a pure write; an indexed
   * access inside an assignment is both read and written; any other indexed access is a read; no
   * index gives 0.
   */
  default int getArrayAccessHash(@NotNull ArrayAccessExpression accessExpression) {
    final ArrayIndex index = accessExpression.getIndex();
    final PhpPsiElement psiElement = accessExpression.getValue();

    if (index != null) {
      final PsiElement valueElement = index.getValue();
      if (valueElement == null) {
        return ARRAY_ACCESS_SET;
      }

      // The search stops at a scope holder, so an assignment in an enclosing function or closure
      // does not count as the context.
      final PhpPsiElement arrayAccessContext =
          (PhpPsiElement)PhpPsiUtil.getParentByCondition(psiElement, true, AssignmentExpression.INSTANCEOF,
                                                         PhpScopeHolder.INSTANCE_OF);
      if (arrayAccessContext != null) {
        return ARRAY_ACCESS_SET | ARRAY_ACCESS_GET;
      }
      return ARRAY_ACCESS_GET;
    }

    return 0;
  }

  default boolean isArrayExistsContext(@NotNull PhpPsiElement context, @NotNull PhpPsiElement psiElement) {
    final PsiElement elementParent = psiElement.getParent();
    // Only an access with an index counts; an empty() context qualifies whatever the parent is.
    final boolean isArrayAccess = elementParent instanceof ArrayAccessExpression && ((ArrayAccessExpression)elementParent).getIndex() != null;

    return isArrayAccess || context instanceof PhpEmpty;
  }

  /**
   * isset and empty map to the exists flag and unset to the unset flag; any other context returns
   * 0, even when isArrayExistsContext holds.
   */
  default int getArrayExistsHash(final @NotNull PhpPsiElement context, final @NotNull PhpPsiElement element) {
    if (isArrayExistsContext(context, element)) {
      if (context instanceof PhpIsset || context instanceof PhpEmpty) {
        return ARRAY_EXISTS_HASH;
      }
      else if (context instanceof PhpUnset) {
        return ARRAY_UNSET_HASH;
      }
    }
    return 0;
  }

  default int getArrayForHash(@NotNull PhpPsiElement element, @NotNull PhpPsiElement forStmt) {
    if (forStmt instanceof ForeachStatement) {
      // Identity comparison: only the exact element being iterated counts, not one used in the
      // loop body or as the key or value variable.
      return ((ForeachStatement)forStmt).getArray() == element ? ARRAY_FOREACH_USAGE : 0;
    }

    return 0;
  }

  /**
   * The filter which allows check the allowed hashes and is used for optimization purposes.
   *
   * @param refHashes interface hashes of which at least one must be implemented by the class
   */
  default boolean isAllowed(@NotNull PhpRefClass refClass, int... refHashes) {
    // An empty refHashes array never matches, so the class is rejected.
    return IntStreamEx.of(refHashes).anyMatch(refClass::isCoreInterfacesImplemented);
  }

  /**
   * The isset and unset checks replace the running value instead of OR-ing it, so the result
   * carries at most one flag; the later check wins.
   */
  default int getFunctionReferenceHash(@NotNull PhpPsiElement reference) {
    int referenceHash = getCountableHash(reference);
    referenceHash = getIssetHash(reference, referenceHash);
    referenceHash = getUnsetHash(reference, referenceHash);

    return referenceHash;
  }

  default int getCountableHash(@NotNull PhpPsiElement element) {
    return COUNT_FUNCTION_REFERENCE.equals(element.getName()) ? ARRAY_COUNT_USAGE : 0;
  }

  default int getIssetHash(@NotNull PhpPsiElement element, int referenceHash) {
    return element instanceof PhpIsset ? ISSET_USAGE : referenceHash;
  }

  default int getUnsetHash(@NotNull PhpPsiElement element, int referenceHash) {
    return element instanceof PhpUnset ? UNSET_USAGE : referenceHash;
  }

  /**
   * @param psiElement is used as context for the element for which the check implementation is applied
   * @return true, if the declaration and its magic context corresponds to the current provider
   */
  boolean accepts(@NotNull PhpPsiElement psiElement, @NotNull PhpPsiElement context);

  /**
   * @param refMethod is used as reference to the found method, due to the fact, that the hash should be mapped to method reference
   */
  boolean accepts(@NotNull PhpRefClass refClass, @NotNull PhpRefMethod refMethod);

  boolean acceptsClass(@NotNull PhpRefClass refClass);

  /**
   * @return specific hash required by the matched 'magic' factor expression inside the project. Note that hash may not match the current
   * provider, if based on it, anything else required to switch on this provider
   */
  int getHash(@NotNull PhpPsiElement psiElement, @NotNull PhpPsiElement context);

  /**
   * @return specific hash which is required by the current provider to write down the current class which corresponds to the provider
   */
  int getClassHash(@NotNull PhpRefClass refClass);

  /**
   * @return whether 'magic' is implemented to the method of the given class
   */
  boolean inferImplicitlyUsages(@NotNull PhpRefClass refClass, @NotNull String methodName);

  /**
   * Only the sign bit could make a non-zero AND fail this test; the flags here stay well below it.
   */
  static boolean isMethodUsed(int methodHash, int usedHash) {
    return (methodHash & usedHash) > 0;
  }

  /**
   * @param classExpression -- can be FQN in a raw view from `PhpElementTypes.CLASS_REFERENCE` or
   *                           instantiation, which contains the `PhpElementTypes.CLASS_REFERENCE` inside
   * @param magicContext    -- is a context before the classExpression which can additionally describe the concrete element reference
   * @return computed hash based on the php expression and the optional magic element (e.g. `count` function)
   */
  static int getCoreHash(@NotNull PhpExpression classExpression, @NotNull PhpPsiElement magicContext) {
    int hash = 0;

    // Every accepting handler contributes, so the result is the union of their flags.
    for (var handler : EP_NAME.getExtensions()) {
      if (handler.accepts(classExpression, magicContext)) {
        hash |= handler.getHash(classExpression, magicContext);
      }
    }

    return hash;
  }

  static int getCoreDeclarationHash(@NotNull PhpRefClass refClass) {
    // Unlike getCoreHash, the first accepting handler decides, so extension order matters when
    // several accept one class.
    for (var handler : EP_NAME.getExtensions()) {
      if (handler.acceptsClass(refClass)) {
        return handler.getClassHash(refClass);
      }
    }

    return 0;
  }

  @Nullable
  static PhpCoreHandler getCoreDeclarationProvider(@NotNull PhpRefClass refClass, @NotNull PhpRefMethod refMethod) {
    return ContainerUtil.find(EP_NAME.getExtensions(), handler -> handler.accepts(refClass, refMethod));
  }
}
