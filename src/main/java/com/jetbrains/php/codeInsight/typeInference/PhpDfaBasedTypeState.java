package com.jetbrains.php.codeInsight.typeInference;

import com.intellij.openapi.project.Project;
import com.intellij.util.containers.MultiMap;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import org.jetbrains.annotations.NotNull;

/**
 * A fact about a value that a condition establishes on a branch of the control flow (for example "not null"
 * after {@code $x !== null}), and how it narrows the value's type. Two facts compare by coverage (this fact
 * holds whenever the other one does) and exclusion (this fact cannot hold when the other one does). A plain
 * state is a named fact that covers only itself.
 */
public class PhpDfaBasedTypeState {
  /**
   * A shared empty array, for converting collections to arrays without a new allocation.
   */
  public static final PhpDfaBasedTypeState[] EMPTY_ARRAY = new PhpDfaBasedTypeState[0];

  /** Nothing is known of the value. */
  public static final PhpDfaBasedTypeState UNKNOWN = new PhpDfaBasedTypeState("UNKNOWN");
  /** The value differs between the ways that lead here. */
  public static final PhpDfaBasedTypeState AMBIGUOUS = new PhpDfaBasedTypeState("AMBIGUOUS");
  /** The value is null. */
  public static final PhpDfaBasedTypeState NULL = new PhpDfaBasedTypeState("NULL") {
    @Override
    public PhpType applyType(PhpType type) {
      // A value known to be null has the type null, whatever type came in.
      return PhpType.NULL;
    }
  };
  /** The value is not null. */
  public static final PhpDfaBasedTypeState NOT_NULL = new PhpDfaBasedTypeState("NOT_NULL") {
    @Override
    public PhpType applyType(PhpType type) {
      return type.filterNull();
    }
  };
  /** The value is true in a condition (so neither null nor false). */
  public static final PhpDfaBasedTypeState NOT_FALSE = new PhpDfaBasedTypeState("NOT_FALSE") {
    @Override
    public PhpType applyType(PhpType type) {
      // Null and false are both falsy, so a truthy value is neither.
      return type.filterNull().filterFalse();
    }
  };
  /** The value is false in a condition. */
  public static final PhpDfaBasedTypeState ALWAYS_FALSE = new PhpDfaBasedTypeState("ALWAYS_FALSE");

  private final String myName;

  public PhpDfaBasedTypeState(@NotNull String name) {
    myName = name;
  }

  public @NotNull String getName() {
    return myName;
  }

  /**
   * True when this fact holds wherever {@code state} holds.
   *
   * @param checkTypes   whether the types behind the facts are compared as well
   * @param skippedStates states left out of the comparison, with the states that made them be left out
   */
  public boolean coveredBy(Project project, @NotNull PhpDfaBasedTypeState state, boolean checkTypes,
                           MultiMap<PhpDfaBasedTypeState, PhpDfaBasedTypeState> skippedStates) {
    // a truthy value is not null
    return is(state) || this == NOT_NULL && state == NOT_FALSE;
  }

  /**
   * True when this fact cannot hold where {@code state} holds.
   */
  public boolean excludedBy(Project project, @NotNull PhpDfaBasedTypeState state, boolean checkTypes,
                            MultiMap<PhpDfaBasedTypeState, PhpDfaBasedTypeState> skippedStates) {
    // Here only the fixed table of basic facts counts, and project, checkTypes and skippedStates
    // are unused. Subclasses may use them.
    return isRegisteredAsExcluded(state);
  }

  /**
   * True when the basic facts exclude each other: null and not null, a truthy and a falsy value.
   */
  public boolean isRegisteredAsExcluded(@NotNull PhpDfaBasedTypeState state) {
    // Each pair is listed both ways, so a.isRegisteredAsExcluded(b) equals
    // b.isRegisteredAsExcluded(a). NULL and ALWAYS_FALSE do not exclude each other, since null is
    // falsy. NOT_NULL and ALWAYS_FALSE do not either, since false is not null.
    if (this == NULL) return state == NOT_NULL || state == NOT_FALSE;
    if (this == NOT_NULL) return state == NULL;
    if (this == NOT_FALSE) return state == NULL || state == ALWAYS_FALSE;
    if (this == ALWAYS_FALSE) return state == NOT_FALSE;
    return false;
  }

  public boolean coveredBy(Project project, @NotNull PhpDfaBasedTypeState state, boolean checkTypes) {
    // Each top-level call starts with a fresh map of skipped states.
    return coveredBy(project, state, checkTypes, MultiMap.create());
  }

  public boolean excludedBy(Project project, @NotNull PhpDfaBasedTypeState state, boolean checkTypes) {
    return excludedBy(project, state, checkTypes, MultiMap.create());
  }

  /**
   * The type of a value of the given type once this fact is known; unchanged by default.
   */
  public PhpType applyType(PhpType type) {
    return type;
  }

  /**
   * True when the state is the same fact as this one.
   */
  public boolean is(PhpDfaBasedTypeState state) {
    // Facts match by class and name, so a separate instance of the same class with the same name
    // is the same fact. NULL, NOT_NULL and NOT_FALSE are anonymous subclasses, so a plain state
    // named "NULL" is not NULL.
    return this == state || state != null && getClass() == state.getClass() && myName.equals(state.myName);
  }

  /**
   * True for the fact that holds on the branch where its condition is false.
   */
  public boolean isNegated() {
    return false;
  }

  @Override
  public String toString() {
    return myName;
  }
}
