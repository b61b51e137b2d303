// Stand-in for the IDE platform's ArrangementSettingsToken: a named token of the arrangement rules (entry type, modifier, order, ...), equal by id.
package com.intellij.psi.codeStyle.arrangement.std;

import org.jetbrains.annotations.NotNull;

public class ArrangementSettingsToken {
  private final String myId;
  private final String myRepresentationName;

  public ArrangementSettingsToken(@NotNull String id, @NotNull String name) {
    myId = id;
    myRepresentationName = name;
  }

  public @NotNull String getId() { return myId; }

  public @NotNull String getRepresentationValue() { return myRepresentationName; }

  @Override
  public boolean equals(Object o) {
    return o instanceof ArrangementSettingsToken && myId.equals(((ArrangementSettingsToken)o).myId);
  }

  @Override
  public int hashCode() { return myId.hashCode(); }

  @Override
  public String toString() { return myId; }
}
