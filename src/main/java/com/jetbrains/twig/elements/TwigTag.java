package com.jetbrains.twig.elements;

import com.jetbrains.twig.TwigElementType;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

/**
 * Element type of a tag that Twig knows by name, such as "if" or "endfor"; the parser maps tag
 * names to these types.
 */
public class TwigTag extends TwigElementType {
  private final String myTagName;

  public TwigTag(@NotNull @NonNls String debugName, @NotNull @NonNls String tagName) {
    super(debugName);
    myTagName = tagName;
  }

  /**
   * This is the tag name as written in templates, such as "endfor". It is kept apart from the
   * debug name.
   */
  public @NotNull String getTagName() {
    return myTagName;
  }
}
