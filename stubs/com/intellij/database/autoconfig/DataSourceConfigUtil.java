// Stand-in for the database plug-in's DataSourceConfigUtil: builds a data source of a kind from the connection properties a detector read.
package com.intellij.database.autoconfig;

import com.intellij.database.Dbms;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class DataSourceConfigUtil {
  private DataSourceConfigUtil() { }

  /** Adds the data source to the builder, with the JDBC URL of the kind for the host and database (localhost when no host is given). */
  public static void buildDataSource(@NotNull Dbms dbms, @NotNull String name, @NotNull String comment, @Nullable PsiFile source,
                                     @NotNull DataSourceConfiguration config, @NotNull DataSourceDetector.Builder builder) {
    String host = config.getHost() == null || config.getHost().isEmpty() ? "localhost" : config.getHost();
    String database = config.getDatabase() == null ? "" : config.getDatabase();
    String url = switch (dbms) {
      case SQLITE -> "jdbc:sqlite:" + database;
      case MSSQL -> "jdbc:sqlserver://" + host + (database.isEmpty() ? "" : ";databaseName=" + database);
      case ORACLE -> "jdbc:oracle:thin:@" + host + (database.isEmpty() ? "" : ":" + database);
      default -> "jdbc:" + dbms.getUrlScheme() + "://" + host + "/" + database;
    };
    builder.add(new DataSourceDetector.DataSource(name, dbms, url, config.getUserName(), config.getPassword(), comment, source));
  }
}
