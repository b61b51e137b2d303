// Stand-in for the IDE platform's CompositeArrangementSettingsToken: a token offered in the settings with the tokens below it.
package com.intellij.psi.codeStyle.arrangement.std;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class CompositeArrangementSettingsToken {
  private final ArrangementSettingsToken myToken;
  private final List<CompositeArrangementSettingsToken> myChildren = new ArrayList<>();

  public CompositeArrangementSettingsToken(@NotNull ArrangementSettingsToken token, ArrangementSettingsToken @NotNull ... children) {
    this(token, Arrays.asList(children));
  }

  public CompositeArrangementSettingsToken(@NotNull ArrangementSettingsToken token, @NotNull Collection<? extends ArrangementSettingsToken> children) {
    myToken = token;
    for (ArrangementSettingsToken child : children) {
      myChildren.add(new CompositeArrangementSettingsToken(child));
    }
  }

  public @NotNull ArrangementSettingsToken getToken() { return myToken; }

  public @NotNull List<CompositeArrangementSettingsToken> getChildren() { return myChildren; }
}
