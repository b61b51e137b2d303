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
    Set<IElementType> set = new LinkedHashSet<>();
    for (TokenSet s : sets) {
      if (s.myAny) return ANY;
      set.addAll(s.myTypes);
    }
    return new TokenSet(set, false);
  }

  public static @NotNull TokenSet andSet(@NotNull TokenSet a, @NotNull TokenSet b) {
    if (a.myAny) return b;
    if (b.myAny) return a;
    Set<IElementType> set = new LinkedHashSet<>(a.myTypes);
    set.retainAll(b.myTypes);
    return new TokenSet(set, false);
  }

  public static @NotNull TokenSet andNot(@NotNull TokenSet a, @NotNull TokenSet b) {
    Set<IElementType> set = new LinkedHashSet<>(a.myTypes);
    set.removeAll(b.myTypes);
    return new TokenSet(set, false);
  }

  public boolean contains(IElementType type) {
    if (type == null) return false;
    return myAny || myTypes.contains(type);
  }

  public IElementType @NotNull [] getTypes() {
    return myTypes.toArray(new IElementType[0]);
  }

  @Override
  public String toString() {
    return myAny ? "ANY" : Arrays.toString(getTypes());
  }
}
