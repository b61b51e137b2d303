// Stand-in for the database plug-in's Dbms: the database kinds, found from a name that a configuration gives.
package com.intellij.database;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Locale;

public enum Dbms {
  MYSQL("MySQL", "mysql", "mysql"), POSTGRES("PostgreSQL", "postgresql", "postgres", "pgsql"), SQLITE("SQLite", "sqlite", "sqlite"),
  MSSQL("Microsoft SQL Server", "sqlserver", "mssql", "sqlsrv"), ORACLE("Oracle", "oracle:thin", "oracle", "oci"), UNKNOWN("Unknown", "");

  private final String myDisplayName;
  private final String myUrlScheme;
  private final String[] myNames;

  Dbms(String displayName, String urlScheme, String... names) {
    myDisplayName = displayName;
    myUrlScheme = urlScheme;
    myNames = names;
  }

  public @NotNull String getDisplayName() { return myDisplayName; }

  /** The sub-protocol of the kind's JDBC URLs. */
  public @NotNull String getUrlScheme() { return myUrlScheme; }

  /** The kind whose name the text starts with (mysqli is MySQL, pgsql PostgreSQL), or UNKNOWN. */
  public static @NotNull Dbms fromString(@Nullable String name) {
    if (name == null) return UNKNOWN;
    String lower = name.toLowerCase(Locale.ROOT);
    for (Dbms dbms : values()) {
      for (String prefix : dbms.myNames) if (lower.startsWith(prefix)) return dbms;
    }
    return UNKNOWN;
  }
}
