// Stand-in for the IDE platform's TokenSet: an immutable set of element types.
package com.intellij.psi.tree;

import com.intellij.psi.TokenType;
import org.jetbrains.annotations.NotNull;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

public class TokenSet {
  public static final TokenSet EMPTY = new TokenSet(new LinkedHashSet<>(), false);
  public static final TokenSet ANY = new TokenSet(new LinkedHashSet<>(), true);
  public static final TokenSet WHITE_SPACE = create(TokenType.WHITE_SPACE);

  /** The types in the set; in a set of any type, the types left out of it (as ANY minus some types). */
  private final Set<IElementType> myTypes;
  private final boolean myAny;

  private TokenSet(Set<IElementType> types, boolean any) {
    myTypes = types;
    myAny = any;
  }

  public static @NotNull TokenSet create(IElementType @NotNull ... types) {
    Set<IElementType> set = new LinkedHashSet<>();
    for (IElementType type : types) {
      if (type != null) set.add(type);
    }
    return new TokenSet(set, false);
  }

  public static @NotNull TokenSet orSet(TokenSet @NotNull ... sets) {
    TokenSet result = EMPTY;
    for (TokenSet s : sets) result = or(result, s);
    return result;
  }

  private static @NotNull TokenSet or(@NotNull TokenSet a, @NotNull TokenSet b) {
    if (!a.myAny && !b.myAny) {
      Set<IElementType> set = new LinkedHashSet<>(a.myTypes);
      set.addAll(b.myTypes);
      return new TokenSet(set, false);
    }
    // a set of any type but some: of the types left out, those the other set holds come in
    Set<IElementType> excluded = new LinkedHashSet<>(a.myAny ? a.myTypes : b.myTypes);
    if (a.myAny && b.myAny) excluded.retainAll(b.myTypes);
    else excluded.removeAll(a.myAny ? b.myTypes : a.myTypes);
    return new TokenSet(excluded, true);
  }

  public static @NotNull TokenSet andSet(@NotNull TokenSet a, @NotNull TokenSet b) {
    if (a.myAny) return andNot(b, create(a.getExcluded()));
    if (b.myAny) return andNot(a, create(b.getExcluded()));
    Set<IElementType> set = new LinkedHashSet<>(a.myTypes);
    set.retainAll(b.myTypes);
    return new TokenSet(set, false);
  }

  public static @NotNull TokenSet andNot(@NotNull TokenSet a, @NotNull TokenSet b) {
    Set<IElementType> set = new LinkedHashSet<>(a.myTypes);
    if (a.myAny && b.myAny) {
      // ANY minus x, minus (ANY minus y): the types in y and not in x
      set = new LinkedHashSet<>(b.myTypes);
      set.removeAll(a.myTypes);
      return new TokenSet(set, false);
    }
    if (a.myAny) set.addAll(b.myTypes);
    else if (b.myAny) set.retainAll(b.myTypes);
    else set.removeAll(b.myTypes);
    return new TokenSet(set, a.myAny);
  }

  private IElementType[] getExcluded() {
    return myAny ? myTypes.toArray(new IElementType[0]) : new IElementType[0];
  }

  public boolean contains(IElementType type) {
    if (type == null) return false;
    return myAny != myTypes.contains(type);
  }

  /** The types of the set; none for a set of any type (its types cannot be listed). */
  public IElementType @NotNull [] getTypes() {
    return myAny ? new IElementType[0] : myTypes.toArray(new IElementType[0]);
  }

  @Override
  public String toString() {
    return myAny ? "ANY" : Arrays.toString(getTypes());
  }
}
