// Stand-in for the IDE platform's LanguageCommenters: the commenter registered for each language.
package com.intellij.lang;

public final class LanguageCommenters extends LanguageExtension<Commenter> {
  public static final LanguageCommenters INSTANCE = new LanguageCommenters();

  private LanguageCommenters() { super("com.intellij.lang.commenter"); }
}
