/*
 * Arrangement entry for a named PHP element that carries a name and a growing set of modifier
 * tokens, so arrangement rules can match on name and modifiers; parent, type, offsets and
 * matchability are handed to PhpElementArrangementEntryBase.
 */
package com.jetbrains.php.arrangement;

import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.codeStyle.arrangement.ArrangementEntry;
import com.intellij.psi.codeStyle.arrangement.ModifierAwareArrangementEntry;
import com.intellij.psi.codeStyle.arrangement.NameAwareArrangementEntry;
import com.intellij.psi.codeStyle.arrangement.std.ArrangementSettingsToken;

import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpElementArrangementEntry extends PhpElementArrangementEntryBase implements NameAwareArrangementEntry,
                                                                                         ModifierAwareArrangementEntry {
  /**
   * Being a set, duplicate modifiers added by separate calls are stored once.
   */
  private final Set<ArrangementSettingsToken> myModifiers = new HashSet<>();
  private final String myName;

  public PhpElementArrangementEntry(@Nullable final ArrangementEntry parent,
                                    @NotNull final ArrangementSettingsToken type,
                                    @NotNull final String name,
                                    final int startOffset,
                                    final int endOffset,
                                    final boolean canBeMatched) {
    super(parent, type, startOffset, endOffset, canBeMatched);
    myName = name;
  }

  /**
   * Merges into the existing modifiers rather than replacing them.
   */
  public void addModifiers(@NotNull Set<ArrangementSettingsToken> modifiers) {
    myModifiers.addAll(modifiers);
  }

  @NotNull
  @Override
  public Set<ArrangementSettingsToken> getModifiers() {
    // Returns the live set, so later addModifiers calls show up in results already handed out.
    return myModifiers;
  }

  @Override
  public String getName() {
    return myName;
  }

  @Override
  public String toString() {
    // Debug form: half-open offsets, the modifiers in lowercase joined by spaces in set iteration
    // order, the lowercased type, then the name; an entry at 10–30 gives text that starts with
    // "[10; 30): ".
    return String.format("[%d; %d): %s %s %s", getStartOffset(), getEndOffset(), StringUtil.toLowerCase(StringUtil.join(myModifiers, " ")),
                         StringUtil.toLowerCase(getType().toString()), myName);
  }
}
