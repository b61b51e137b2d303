// Stand-in for the IDE platform's CommonCodeStyleSettings: the code style options every language shares.
package com.intellij.psi.codeStyle;

import com.intellij.lang.Language;
import org.jetbrains.annotations.Nullable;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CommonCodeStyleSettings {
  public static final int END_OF_LINE = 1;
  public static final int NEXT_LINE = 2;
  public static final int NEXT_LINE_SHIFTED = 3;
  public static final int NEXT_LINE_SHIFTED2 = 4;
  public static final int NEXT_LINE_IF_WRAPPED = 5;

  public static final int DO_NOT_WRAP = 0x00;
  public static final int WRAP_AS_NEEDED = 0x01;
  public static final int WRAP_ALWAYS = 0x02;
  public static final int WRAP_ON_EVERY_ITEM = 0x04;

  @Retention(RetentionPolicy.RUNTIME)
  public @interface BraceStyleConstant {
  }

  @Retention(RetentionPolicy.RUNTIME)
  public @interface WrapConstant {
  }

  private final Language myLanguage;

  public CommonCodeStyleSettings(@Nullable Language language) {
    myLanguage = language;
  }

  public @Nullable Language getLanguage() { return myLanguage; }

  public int BRACE_STYLE = END_OF_LINE;
  public int CLASS_BRACE_STYLE = END_OF_LINE;
  public int METHOD_BRACE_STYLE = END_OF_LINE;
  public int BLANK_LINES_AROUND_FIELD = 0;
  public int BLANK_LINES_AROUND_METHOD = 1;
  public int KEEP_BLANK_LINES_IN_CODE = 2;
}
