// Stand-in for the IDE platform's bundled JDOM: checks of what XML allows.
package org.jdom;

public final class Verifier {
  private Verifier() { }

  public static boolean isXMLCharacter(int c) {
    return c == 0x9 || c == 0xA || c == 0xD || c >= 0x20 && c <= 0xD7FF || c >= 0xE000 && c <= 0xFFFD || c >= 0x10000 && c <= 0x10FFFF;
  }
}
