package com.jetbrains.php.lang.documentation;

import com.intellij.openapi.util.NlsSafe;
import org.jetbrains.annotations.NotNull;

/**
 * A named section of quick documentation, such as "Overrides" with a link to the overridden member.
 */
public class PhpDocSection {
  private final @NlsSafe String myName;
  private final @NlsSafe String myContent;

  /**
   * Both are required non-null and are kept as given for the life of the section.
   */
  public PhpDocSection(@NotNull @NlsSafe String name, @NotNull @NlsSafe String content) {
    myName = name;
    myContent = content;
  }

  public @NotNull String getName() {
    return myName;
  }

  public @NotNull String getContent() {
    return myContent;
  }
}
