package com.jetbrains.php.lang.psi.resolve.types;

import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The keys of the signatures that the PSI itself writes into types: "#" + key + reference, for example
 * "#C\Foo" for a class, "#M#C\Foo.bar" for the method bar of \Foo, "#F\foo" for a function. The index
 * resolves them (see {@link com.jetbrains.php.PhpIndex#completeType}); the keys shared with a type
 * provider (array element, variable, super member) are resolved by that provider.
 */
public enum PhpTypeSignatureKey implements PhpTypeKey {
  CLASS('C'),
  METHOD('M'),
  FUNCTION('F'),
  FIELD('P'),
  CONSTANT('D'),
  CLASS_CONSTANT('K'),
  VARIABLE('V'),
  PARAMETER('R'),
  ARRAY_ELEMENT('E'),
  POLYMORPHIC_CLASS('S'),
  SELF_CLASS('s'),
  SELF_CLASS_IN_TRAIT('t'),
  SUPER_MEMBER('\u042d'),
  DOC_OF_SUPER_MEMBER('\u0401');

  private final char myKey;

  PhpTypeSignatureKey(char key) {
    myKey = key;
  }

  public char getKey() {
    return myKey;
  }

  @Override
  public boolean is(char key) {
    return key == myKey;
  }

  @Override
  public @NotNull String sign(@Nullable CharSequence id) {
    return "#" + myKey + id;
  }

  /**
   * Signs the reference unless it is a signature already.
   */
  public @NotNull String signIfUnsigned(@NotNull String reference) {
    // Any leading "#" counts as signed, whatever key follows, so CLASS passes "#F\foo" through
    // unchanged.
    return reference.startsWith("#") ? reference : sign(reference);
  }

  public boolean isSigned(@Nullable String signature) {
    // The length check needs a reference after "#" and the key, so a bare "#C" is not signed. Only
    // this constant's key at index 1 counts.
    return signature != null && signature.length() > 2 && signature.charAt(0) == '#' && is(signature.charAt(1));
  }

  /**
   * The signature of a function or method: "#F\ns\foo" or "#M#C\ns\Foo.bar".
   */
  public static @NotNull String getSignature(@NotNull Function function) {
    if (function instanceof Method) {
      PhpClass containingClass = ((Method)function).getContainingClass();
      if (containingClass != null) {
        // The class signature nests inside the method one: bar of \ns\Foo gives "#M#C\ns\Foo.bar".
        // A method with no containing class gets a function signature instead.
        return METHOD.sign(CLASS.sign(containingClass.getFQN()) + "." + function.getName());
      }
    }
    return FUNCTION.sign(function.getFQN());
  }
}
