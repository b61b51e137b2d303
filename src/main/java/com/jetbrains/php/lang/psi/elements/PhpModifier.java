package com.jetbrains.php.lang.psi.elements;

import org.jetbrains.annotations.NotNull;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The modifiers of a class member or class: its access, whether it is abstract, final or
 * implemented, and whether it is static. One shared instance exists for each combination.
 */
public final class PhpModifier {

  /**
   * The declaration order is the access level, because getLevel returns the ordinal. Reordering
   * these constants changes isWeakerThan and isEqualOrWeakerThan.
   */
  public enum Access {
    PRIVATE, PROTECTED, PUBLIC;

    /**
     * 0 for private, 1 for protected, 2 for public: the higher, the more code may reach the member.
     */
    public int getLevel() {
      return ordinal();
    }

    public boolean isPublic() {
      return this == PUBLIC;
    }

    public boolean isProtected() {
      return this == PROTECTED;
    }

    public boolean isPrivate() {
      return this == PRIVATE;
    }

    /**
     * Whether this access restricts less than the other, as public does compared with private.
     */
    public boolean isWeakerThan(@NotNull Access other) {
      // PUBLIC (2) is weaker than PROTECTED (1). An access is never weaker than itself.
      return getLevel() > other.getLevel();
    }

    public boolean isEqualOrWeakerThan(@NotNull Access other) {
      return getLevel() >= other.getLevel();
    }

    @Override
    public String toString() {
      // Gives "public", "protected" or "private", which both the modifier's text and its instance
      // key use.
      return name().toLowerCase();
    }
  }

  public enum Abstractness {
    IMPLEMENTED, ABSTRACT, FINAL
  }

  public enum State {
    /**
     * PARENT counts as neither static nor dynamic in isStatic and isDynamic.
     */
    DYNAMIC, STATIC, PARENT;

    /** An instance access ("->"). */
    public boolean isDynamic() {
      return this == DYNAMIC;
    }

    /** A static access through a class name ("Foo::"); "parent::" is PARENT, not STATIC. */
    public boolean isStatic() {
      return this == STATIC;
    }
  }

  /**
   * Keyed by the three parts joined with spaces, as "public IMPLEMENTED DYNAMIC". The access
   * prints in lower case, and each combination gets one key.
   */
  private static final Map<String, PhpModifier> ourInstances = new ConcurrentHashMap<>();

  /**
   * These must come after ourInstances, since static fields are set in text order and instance
   * would otherwise find the map still null.
   */
  public static final PhpModifier PUBLIC_IMPLEMENTED_DYNAMIC = instance(Access.PUBLIC, Abstractness.IMPLEMENTED, State.DYNAMIC);
  public static final PhpModifier PUBLIC_IMPLEMENTED_STATIC = instance(Access.PUBLIC, Abstractness.IMPLEMENTED, State.STATIC);
  public static final PhpModifier PUBLIC_FINAL_DYNAMIC = instance(Access.PUBLIC, Abstractness.FINAL, State.DYNAMIC);
  public static final PhpModifier PUBLIC_ABSTRACT_DYNAMIC = instance(Access.PUBLIC, Abstractness.ABSTRACT, State.DYNAMIC);

  private final Access myAccess;
  private final Abstractness myAbstractness;
  private final State myState;

  /**
   * Private, so instance is the only way in and each combination stays a single object.
   */
  private PhpModifier(@NotNull Access access, @NotNull Abstractness abstractness, @NotNull State state) {
    myAccess = access;
    myAbstractness = abstractness;
    myState = state;
  }

  public static @NotNull PhpModifier instance(@NotNull Access access, @NotNull Abstractness abstractness, @NotNull State state) {
    // computeIfAbsent on the concurrent map returns the same object to every caller with the same
    // parts. With no equals override, identity is what makes two modifiers equal.
    return ourInstances.computeIfAbsent(access + " " + abstractness + " " + state, key -> new PhpModifier(access, abstractness, state));
  }

  /** The same modifiers with another access. */
  public @NotNull PhpModifier copy(@NotNull Access access) { return instance(access, myAbstractness, myState); }

  /** The same modifiers with another abstractness. */
  public @NotNull PhpModifier copy(@NotNull Abstractness abstractness) { return instance(myAccess, abstractness, myState); }

  /** The same modifiers with another state. */
  public @NotNull PhpModifier copy(@NotNull State state) { return instance(myAccess, myAbstractness, state); }

  public @NotNull Access getAccess() {
    return myAccess;
  }

  public @NotNull Abstractness getAbstractness() {
    return myAbstractness;
  }

  public @NotNull State getState() {
    return myState;
  }

  public boolean isPublic() {
    return myAccess.isPublic();
  }

  public boolean isProtected() {
    return myAccess.isProtected();
  }

  public boolean isPrivate() {
    return myAccess.isPrivate();
  }

  public boolean isAbstract() {
    return myAbstractness == Abstractness.ABSTRACT;
  }

  public boolean isFinal() {
    return myAbstractness == Abstractness.FINAL;
  }

  public boolean isStatic() {
    return myState == State.STATIC;
  }

  public boolean isDynamic() {
    return myState == State.DYNAMIC;
  }

  /**
   * The modifiers as written in code, as in "public abstract static".
   */
  @Override
  public String toString() {
    StringBuilder text = new StringBuilder(myAccess.toString());
    // IMPLEMENTED and the DYNAMIC and PARENT states print nothing. PRIVATE, FINAL, DYNAMIC gives
    // "private final".
    if (myAbstractness != Abstractness.IMPLEMENTED) text.append(' ').append(myAbstractness.name().toLowerCase());
    if (myState == State.STATIC) text.append(" static");
    return text.toString();
  }
}
