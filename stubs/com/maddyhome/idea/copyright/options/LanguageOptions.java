// Stand-in for the copyright plug-in's LanguageOptions: how a notice is laid out in files of a language (blank lines around it).
package com.maddyhome.idea.copyright.options;

public class LanguageOptions {
  private int myLenBefore;
  private int myLenAfter = 1;

  /** Blank lines before the notice. */
  public int getLenBefore() { return myLenBefore; }

  public void setLenBefore(int lenBefore) { myLenBefore = lenBefore; }

  /** Blank lines after the notice. */
  public int getLenAfter() { return myLenAfter; }

  public void setLenAfter(int lenAfter) { myLenAfter = lenAfter; }
}
