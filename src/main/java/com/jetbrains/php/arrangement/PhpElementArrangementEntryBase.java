/*
 * Arrangement entry for PHP code that carries one type token and links entries into dependency
 * chains. When an entry depends on another, addDependency points it at the dependency's last
 * dependent instead, and registerDependent walks back along the chain so each earlier entry
 * records the newest dependent.
 */
package com.jetbrains.php.arrangement;

import com.intellij.psi.codeStyle.arrangement.ArrangementEntry;
import com.intellij.psi.codeStyle.arrangement.DefaultArrangementEntry;
import com.intellij.psi.codeStyle.arrangement.TypeAwareArrangementEntry;
import com.intellij.psi.codeStyle.arrangement.std.ArrangementSettingsToken;

import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Represents obj that holds information about element's type, text range and dependencies from other elements.
 */
public class PhpElementArrangementEntryBase extends DefaultArrangementEntry implements TypeAwareArrangementEntry {
  private final Set<ArrangementSettingsToken> myType;
  /**
   * Newest entry registered as depending on this one or on an entry this one depends on; null
   * until one is registered.
   */
  private PhpElementArrangementEntryBase myLastDependent;

  public PhpElementArrangementEntryBase(@Nullable final ArrangementEntry parent,
                                        @NotNull final ArrangementSettingsToken type,
                                        int startOffset,
                                        int endOffset,
                                        boolean canBeMatched) {
    super(parent, startOffset, endOffset, canBeMatched);
    myType = Collections.singleton(type);
  }

  public boolean canUpdateDependence(@Nullable final PhpElementArrangementEntryBase dependency) {
    // True only for a non-null candidate while this entry has no dependencies yet.
    return dependency != null && getDependencies() == null;
  }

  @Override
  public void addDependency(@NotNull final ArrangementEntry dependency) {
    assert dependency instanceof PhpElementArrangementEntry;

    PhpElementArrangementEntryBase lastDependent = ((PhpElementArrangementEntry)dependency).getLastDependent();
    // Example: if B already depends on A, a new C depending on A is attached to B, chaining C
    // after B.
    ArrangementEntry depende = (lastDependent == null) ? dependency : lastDependent;

    super.addDependency(depende);
    ((PhpElementArrangementEntry)depende).registerDependent(this);
  }

  // in case if dependent must be dependent on the whole dependency chain, not the first element
  public void registerDependent(@NotNull final PhpElementArrangementEntryBase dependent) {
    // Ends the recursion early when this entry already records the dependent.
    if (myLastDependent == dependent) {
      return;
    }
    myLastDependent = dependent;

    final List<? extends ArrangementEntry> dependencies = getDependencies();
    if (dependencies == null) {
      return;
    }
    // Propagates back so the chain's first entry also points at the newest dependent.
    for (ArrangementEntry dependency : dependencies) {
      assert dependency instanceof PhpElementArrangementEntry;
      ((PhpElementArrangementEntry)dependency).registerDependent(dependent);
    }
  }

  public PhpElementArrangementEntryBase getLastDependent() {
    return myLastDependent;
  }

  @NotNull
  @Override
  public Set<ArrangementSettingsToken> getTypes() {
    return myType;
  }

  public ArrangementSettingsToken getType() {
    // The set is a singleton, so this is the token given to the constructor.
    return myType.iterator().next();
  }
}
