/*
 * Records calls of count, isset and unset applied to class expressions as bit flags, and later
 * uses the count flag to treat the count method of a Countable class as used. accepts and getHash
 * check the PSI context and supply its flags to PhpCoreHandler.getCoreHash. acceptsClass and
 * getClassHash give the Countable interface its class hash. inferImplicitlyUsages then reads the
 * flags stored on the class.
 */
package com.jetbrains.php.lang.inspections.deadcode.coreDeclaration;

import com.jetbrains.php.lang.inspections.reference.elements.PhpRefClass;
import com.jetbrains.php.lang.inspections.reference.elements.PhpRefMethod;
import com.jetbrains.php.lang.psi.elements.FunctionReference;
import com.jetbrains.php.lang.psi.elements.PhpIsset;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.PhpUnset;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Infers implicit usages of the `count` method of `Countable` implementations from calls of the `count` function.
 */
public final class PhpCoreReferenceHashProvider implements PhpCoreHandler {
  public static final String COUNT = "count";

  private static final String COUNTABLE = "Countable";
  private static final int[] ALLOWED_REF_HASHES = new int[]{COUNTABLE_HASH};
  private static final Set<String> ROOT_INTERFACES = Set.of(COUNTABLE);

  @Override
  public boolean accepts(@NotNull PhpPsiElement psiElement, @NotNull PhpPsiElement context) {
    // An isset or unset context yields ISSET_USAGE or UNSET_USAGE whatever its name, while a call
    // to any other function yields 0 and is rejected.
    if ((context instanceof FunctionReference || context instanceof PhpIsset || context instanceof PhpUnset) && getFunctionReferenceHash(context) > 0) {
      return true;
    }

    return false;
  }

  @Override
  public int getHash(@NotNull PhpPsiElement psiElement, @NotNull PhpPsiElement context) {
    // For count($obj) the name matches, so the hash is ARRAY_COUNT_USAGE (8).
    return getFunctionReferenceHash(context);
  }

  @Override
  public boolean inferImplicitlyUsages(@NotNull PhpRefClass refClass, @NotNull String methodName) {
    return isAllowed(refClass, ALLOWED_REF_HASHES)
           && refClass.isCoreInterfacesImplemented(COUNTABLE_HASH)
           && inferCountableHashUsages(methodName, refClass.getCoreMethodsReferencedFlag());
  }

  @Override
  public boolean acceptsClass(@NotNull PhpRefClass refClass) {
    // The interface is matched by its short name only.
    return ROOT_INTERFACES.contains(refClass.getName());
  }

  @Override
  public int getClassHash(@NotNull PhpRefClass refClass) {
    return COUNTABLE.equals(refClass.getName()) ? COUNTABLE_HASH : 0;
  }

  @Override
  public boolean accepts(@NotNull PhpRefClass refClass, @NotNull PhpRefMethod refMethod) {
    return isAllowed(refClass, ALLOWED_REF_HASHES) && COUNT.equals(refMethod.getName());
  }

  public static boolean inferCountableHashUsages(@NotNull String methodName, int referencesHash) {
    // Flags of 8 give 8 & 8 = 8 > 0, so count is used; flags of 16 from isset give 16 & 8 = 0, so
    // it is not.
    return COUNT.equals(methodName)
           && PhpCoreHandler.isMethodUsed(referencesHash, ARRAY_COUNT_USAGE);
  }
}
