// Stand-in for the IDE platform's CharsetToolkit: charset look-up by name.
package com.intellij.openapi.vfs;

import java.nio.charset.Charset;

public final class CharsetToolkit {
  public static final String UTF8 = "UTF-8";

  private CharsetToolkit() { }

  /** Returns null when the name is not a known or supported charset. */
  public static Charset forName(String name) {
    try {
      return name == null ? null : Charset.forName(name);
    }
    catch (IllegalArgumentException e) {
      return null;
    }
  }
}
