/*
 * Holds one parsed tag's element type, its name and whether it had nothing past the name and one
 * identifier; these are stacked while matching block openers to closers.
 */
package com.jetbrains.twig.parser;

import com.intellij.psi.tree.IElementType;

public class TwigTagParsingData {
  private final IElementType tagType;
  private final boolean isShort;
  private String name;

  public TwigTagParsingData(IElementType tagType, boolean aShort, String name) {
    this.tagType = tagType;
    isShort = aShort;
    this.name = name;
  }

  public IElementType getTagType() {
    return tagType;
  }

  public boolean isShort() {
    return isShort;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }
}
