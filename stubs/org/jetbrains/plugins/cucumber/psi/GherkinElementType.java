// Stand-in for the platform's Cucumber plug-in: a token or node type of Gherkin.
package org.jetbrains.plugins.cucumber.psi;

import com.intellij.psi.tree.IElementType;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public class GherkinElementType extends IElementType {
  public GherkinElementType(@NonNls @NotNull String debugName) { super(debugName, GherkinLanguage.INSTANCE); }
}
