/*
 * Offers a database data source built from the project's PHP configuration file. isRelevantFile
 * accepts a file only if it is named configuration.php and is the same file the configuration
 * manager reports for its project. collectDataSources reads the connection properties host, user,
 * password, db and dbtype through that manager and passes them to the platform's builder. It adds
 * nothing while indexing is running, when the service is disabled, when the configuration file is
 * absent, or when dbtype maps to Dbms.UNKNOWN.
 */
package com.jetbrains.php.joomla.database;

import com.intellij.database.Dbms;
import com.intellij.database.autoconfig.DataSourceConfigUtil;
import com.intellij.database.autoconfig.DataSourceConfiguration;
import com.intellij.database.autoconfig.DataSourceDetector;
import com.intellij.database.util.DbUtil;
import com.intellij.openapi.project.DumbService;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.jetbrains.php.joomla.init.JoomlaContentConfigurationManager;
import com.jetbrains.php.joomla.settings.JoomlaDataService;
import com.jetbrains.php.lang.psi.PhpFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpDataSourceDetector extends DataSourceDetector {

  @Override
  public boolean isRelevantFile(@NotNull PsiFile file) {
    // The cheap name check runs before the manager lookup, so most files are rejected without
    // resolving the project's configuration file.
    if (!file.getName().equals("configuration.php")) {
      return false;
    }
    if (!file.equals(JoomlaContentConfigurationManager.getInstance().getConfigurationFile(file.getProject()))) {
      return false;
    }
    return true;
  }

  @Override
  public void collectDataSources(@NotNull Project project, @NotNull Builder builder) {
    // Returns without adding anything while the project is in dumb mode.
    if (DumbService.isDumb(project)) return;
    JoomlaContentConfigurationManager instance = JoomlaContentConfigurationManager.getInstance();

    PhpFile configurationFile = instance.getConfigurationFile(project);
    JoomlaDataService joomlaDataService = JoomlaDataService.getInstance(project);
    if (!joomlaDataService.isEnabled() || configurationFile == null) {
      return;
    }

    String host = instance.getProperty(project, "host");
    String user = instance.getProperty(project, "user");
    String password = instance.getProperty(project, "password");
    String dbName = instance.getProperty(project, "db");
    String dbType = instance.getProperty(project, "dbtype");

    // The value "sqlsrv" is mapped to MSSQL explicitly, and every other value goes through
    // Dbms.fromString; an UNKNOWN result stops the method.
    Dbms dbms = "sqlsrv".equals(dbType) ? Dbms.MSSQL : Dbms.fromString(dbType);
    if (dbms == Dbms.UNKNOWN) {
      return;
    }
    // The anonymous configuration captures the locals read above and returns them unchanged; the
    // application root is the project base directory.
    DataSourceConfiguration config = new DataSourceConfiguration() {
      @Nullable
      @Override
      public String getDatabase() {
        return dbName;
      }

      @Nullable
      @Override
      public String getHost() {
        return host;
      }

      @Nullable
      @Override
      public String getUserName() {
        return user;
      }

      @Nullable
      @Override
      public String getPassword() {
        return password;
      }

      @Nullable
      @Override
      public VirtualFile getApplicationRoot() {
        return project.getBaseDir();
      }
    };
    String datasourceName = "joomla.datasource";
    // The base name is made unique within the project, while the fixed "joomla.datasource" string
    // is still passed separately as the third argument.
    datasourceName = DbUtil.generateUniqueDataSourceName(project, datasourceName);
    DataSourceConfigUtil.buildDataSource(dbms, datasourceName, "joomla.datasource", configurationFile, config, builder);
  }
}
