// Stand-in for the IDE platform's IElementType: a token or node type, registered with an index.
package com.intellij.psi.tree;

import com.intellij.lang.Language;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

public class IElementType {
  private static final List<IElementType> ourRegistry = new ArrayList<>();

  private final String myDebugName;
  private final Language myLanguage;
  private final short myIndex;

  public IElementType(@NonNls @NotNull String debugName, Language language) {
    this(debugName, language, true);
  }

  protected IElementType(@NonNls @NotNull String debugName, Language language, boolean register) {
    myDebugName = debugName;
    myLanguage = language == null ? Language.ANY : language;
    if (register) {
      synchronized (ourRegistry) {
        // Unlike the platform, no limit is checked here: past 32767 registered types the short
        // cast wraps the index negative.
        myIndex = (short)ourRegistry.size();
        ourRegistry.add(this);
      }
    }
    else {
      myIndex = -1;
    }
  }

  public @NotNull Language getLanguage() {
    return myLanguage;
  }

  public @NotNull String getDebugName() {
    return myDebugName;
  }

  public final short getIndex() {
    return myIndex;
  }

  public boolean isLeftBound() {
    return false;
  }

  @Override
  public String toString() {
    return myDebugName;
  }

  public static IElementType find(short idx) {
    synchronized (ourRegistry) {
      return idx >= 0 && idx < ourRegistry.size() ? ourRegistry.get(idx) : null;
    }
  }

  public static IElementType @NotNull [] enumerate(@NotNull Predicate<? super IElementType> p) {
    synchronized (ourRegistry) {
      return ourRegistry.stream().filter(p).toArray(IElementType[]::new);
    }
  }
}
