/*
 * Immutable key naming a PHP target in one of three forms: a class alone, a class method, or a
 * class with an access string and an inverse flag. The static factories fill the unused parts with
 * empty strings, so equality and hashing can always compare all four fields the same way.
 */
package com.jetbrains.php.lang.psi.stubs.indexes;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public final class PhpPathInfo {
  @NotNull
  private final String myClassFQN;
  @NotNull
  private final String myMethodName;
  @NotNull
  private final String myAccess;
  private final boolean myInverseAccess;

  /**
   * Private, so instances come only from the factories. An empty methodName or access means that
   * part is absent.
   */
  private PhpPathInfo(@NotNull String classFQN, @NotNull String methodName, @NotNull String access, boolean inverseAccess) {
    myClassFQN = classFQN;
    myMethodName = methodName;
    myAccess = access;
    myInverseAccess = inverseAccess;
  }

  @NotNull
  public String getClassFQN() {
    return myClassFQN;
  }

  @NotNull
  public String getMethodName() {
    return myMethodName;
  }

  public boolean isInverseAccess() {
    return myInverseAccess;
  }

  @NotNull
  public String getAccess() {
    return myAccess;
  }

  @NotNull
  public static PhpPathInfo byAccess(@NotNull String classFqn, @NotNull String access, boolean inverse) {
    return new PhpPathInfo(classFqn, "", access, inverse);
  }

  @NotNull
  public static PhpPathInfo byMethod(@NotNull String classFqn, @NotNull String methodName) {
    return new PhpPathInfo(classFqn, methodName, "", false);
  }

  @NotNull
  public static PhpPathInfo byClass(@NotNull String classFQN) {
    // A class-only path is a method path with an empty name, so byClass("A") equals byMethod("A",
    // "").
    return byMethod(classFQN, "");
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    PhpPathInfo info = (PhpPathInfo)o;

    if (myInverseAccess != info.myInverseAccess) return false;
    if (!Objects.equals(myClassFQN, info.myClassFQN)) return false;
    if (!Objects.equals(myMethodName, info.myMethodName)) return false;
    return Objects.equals(myAccess, info.myAccess);
  }

  @Override
  public int hashCode() {
    return Objects.hash(myClassFQN, myMethodName, myAccess, myInverseAccess);
  }
}
