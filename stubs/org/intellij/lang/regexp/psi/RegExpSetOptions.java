// Stand-in for the IDE platform regexp plug-in's RegExpSetOptions: an inline option group like (?i-m).
package org.intellij.lang.regexp.psi;

import org.jetbrains.annotations.Nullable;

public interface RegExpSetOptions extends RegExpElement {
  @Nullable RegExpOptions getOnOptions();

  @Nullable RegExpOptions getOffOptions();
}
