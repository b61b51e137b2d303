// Stand-in for the IDE platform's RegExpLanguageHost: a string that holds a regular expression tells which syntax its dialect supports.
package org.intellij.lang.regexp;

import org.intellij.lang.regexp.psi.RegExpBoundary;
import org.intellij.lang.regexp.psi.RegExpChar;
import org.intellij.lang.regexp.psi.RegExpGroup;
import org.intellij.lang.regexp.psi.RegExpNamedGroupRef;
import org.intellij.lang.regexp.psi.RegExpNumber;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface RegExpLanguageHost {
  boolean characterNeedsEscaping(char c);

  boolean supportsPerl5EmbeddedComments();

  boolean supportsPossessiveQuantifiers();

  boolean supportsPythonConditionalRefs();

  boolean supportsNamedGroupSyntax(RegExpGroup group);

  boolean supportsNamedGroupRefSyntax(RegExpNamedGroupRef ref);

  boolean supportsExtendedHexCharacter(RegExpChar regExpChar);

  default boolean isDuplicateGroupNamesAllowed(@NotNull RegExpGroup group) { return false; }

  boolean isValidCategory(@NotNull String category);

  default boolean supportsBoundary(RegExpBoundary boundary) { return true; }

  String @NotNull [] @NotNull [] getAllKnownProperties();

  @Nullable String getPropertyDescription(@Nullable String name);

  String @NotNull [] @NotNull [] getKnownCharacterClasses();

  default @Nullable Number getQuantifierValue(@NotNull RegExpNumber number) { return null; }
}
