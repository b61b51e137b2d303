// Stand-in for the IDE platform regexp plug-in's RegExpSetOptionsImpl: an option group "(?i-m)" or the options that start "(?i:...)".
package org.intellij.lang.regexp.psi.impl;

import com.intellij.lang.ASTNode;
import org.intellij.lang.regexp.psi.RegExpAtom;
import org.intellij.lang.regexp.psi.RegExpOptions;
import org.intellij.lang.regexp.psi.RegExpSetOptions;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RegExpSetOptionsImpl extends RegExpElementImpl implements RegExpSetOptions, RegExpAtom {
  public RegExpSetOptionsImpl(@NotNull ASTNode node) { super(node); }

  @Override
  public @Nullable RegExpOptions getOnOptions() {
    for (RegExpOptions options : children(RegExpOptions.class)) if (!options.getText().startsWith("-")) return options;
    return null;
  }

  @Override
  public @Nullable RegExpOptions getOffOptions() {
    for (RegExpOptions options : children(RegExpOptions.class)) if (options.getText().startsWith("-")) return options;
    return null;
  }
}
