package com.jetbrains.php.framework.parsing;

import java.util.List;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.Nullable;

/**
 * A positional parameter of a command, with its zero-based number among the parameters.
 */
public class ParamPart extends UserInputPart {
  private final int number;

  public ParamPart(String text, int number) {
    super(text);
    this.number = number;
  }

  public int getNumber() {
    return number;
  }

  @Override
  public boolean equals(Object o) {
    // super.equals is true only for objects of the same class, so the cast cannot fail.
    return super.equals(o) && number == ((ParamPart)o).number;
  }

  @Override
  public int hashCode() {
    // Text hash h and number 2 give 31*h + 2.
    return 31 * super.hashCode() + number;
  }

  @NonNls
  @Override
  public String toString() {
    return "ParamPart{text='" + getText() + "', number=" + number + '}';
  }

  /**
   * Takes the first of parts off the list as the parameter of the given number; null when no part
   * is left.
   */
  @Nullable
  public static ParamPart cutParam(List<String> parts, int paramIndex) {
    if (parts.isEmpty()) return null;
    // This removes the token from the caller's list, which must be mutable. Repeated calls consume
    // the tokens in order.
    return new ParamPart(parts.remove(0), paramIndex);
  }
}
