// Stand-in for the platform's SQL plug-in: the file type that brings the SQL language in.
package com.intellij.lang.sql;

import com.intellij.openapi.fileTypes.LanguageFileType;
import org.jetbrains.annotations.NotNull;

import javax.swing.Icon;

public final class SqlFileType extends LanguageFileType {
  public static final SqlFileType INSTANCE = new SqlFileType();

  private SqlFileType() { super(SqlLanguage.INSTANCE); }

  @Override
  public @NotNull String getName() { return "SQL"; }

  @Override
  public @NotNull String getDescription() { return "SQL"; }

  @Override
  public @NotNull String getDefaultExtension() { return "sql"; }

  @Override
  public Icon getIcon() { return null; }
}
