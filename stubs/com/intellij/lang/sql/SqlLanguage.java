// Stand-in for the platform's SQL plug-in: a plain language with the id "SQL" that injectors ask for (SQL is not parsed here).
package com.intellij.lang.sql;

import com.intellij.lang.Language;

public final class SqlLanguage extends Language {
  public static final SqlLanguage INSTANCE = new SqlLanguage();

  private SqlLanguage() { super("SQL"); }
}
