/*
 * Presents an application-level cache and, for a real project, a project-level cache as one
 * PhpInterpretersPhpInfoCache. Both nested caches reuse the base storage. They differ only in
 * which interpreters they may refresh: the application cache takes interpreters that are not
 * project-level, and the project cache takes project-level ones. Reads and updates go to the
 * application cache first and fall back to the project cache on null. Writes are routed by the
 * interpreter's project-level flag. Without a project cache, every call reaches only the
 * application cache.
 */
package com.jetbrains.php.config.interpreters;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.RoamingType;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.jetbrains.php.config.phpInfo.PhpInfo;
import com.jetbrains.php.config.phpInfo.PhpNonPersistedInfo;

import java.util.HashMap;
import java.util.Map;

import javax.swing.JComponent;

import kotlin.Pair;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PhpInterpretersPhpInfoCacheImpl implements PhpInterpretersPhpInfoCache{

  public static PhpInterpretersPhpInfoCacheImpl getInstance(@Nullable Project project) {
    if (project == null) {
      // A null project is mapped to the default project, so the service is always looked up on
      // some project.
      project = ProjectManager.getInstance().getDefaultProject();
    }
    return project.getService(PhpInterpretersPhpInfoCacheImpl.class);
  }

  private final Project myProject;
  private final PhpApplicationInterpretersPhpInfoCache myApplicationManager;
  private final PhpProjectInterpretersPhpInfoCache myProjectManager;

  public PhpInterpretersPhpInfoCacheImpl(@Nullable Project project) {
    myProject = project;
    myApplicationManager = ApplicationManager.getApplication().getService(PhpApplicationInterpretersPhpInfoCache.class);
    // Null and default projects get no project cache, and every later null check on
    // myProjectManager depends on this.
    if (project == null || project.isDefault()) {
      myProjectManager = null;
    }
    else {
      myProjectManager = project.getService(PhpProjectInterpretersPhpInfoCache.class);
    }
  }

  /**
   * Renames cached entries in the project cache from each old interpreter name to its new one, and
   * skips names that have no entry. This requires a project cache, that is, a non-default project.
   */
  public void resolveConflicts(@NotNull Map<String, String> oldProjectInterpretersNameToNew) {
    for (Map.Entry<String, String> entry : oldProjectInterpretersNameToNew.entrySet()) {
      String oldName = entry.getKey();
      // Example: with the mapping "PHP 8" to "PHP 8 (1)" and info cached under "PHP 8", the info
      // ends up stored only under "PHP 8 (1)".
      PhpInfo phpInfo = myProjectManager.getPhpInfo(oldName);
      if (phpInfo != null) {
        myProjectManager.removePhpInfo(oldName);
        myProjectManager.setPhpInfo(entry.getValue(), phpInfo);
      }
    }
  }

  @Override
  @NotNull
  public Map<String, PhpInfo> getPhpInfoCache() {
    // Without a project cache this returns the application cache's live map, so changes to it
    // affect the cache itself.
    if (myProjectManager == null) {
      return myApplicationManager.getPhpInfoCache();
    }

    // Builds a fresh merged copy, so edits to it reach neither cache. Project entries are put
    // last, so the project value wins when both caches hold the same name.
    final Map<String, PhpInfo> result = new HashMap<>();
    result.putAll(myApplicationManager.getPhpInfoCache());
    result.putAll(myProjectManager.getPhpInfoCache());
    return result;
  }

  @Override
  public void setPhpInfo(@NotNull String interpreterName, @Nullable PhpInfo phpInfo) {
    if (myProjectManager != null) {
      // Only a project-level interpreter known to this project goes to the project cache. Unknown
      // names and application interpreters fall through to the application cache, so a null info
      // for an unknown name clears only the application entry.
      PhpInterpreter interpreter = PhpInterpretersManagerImpl.getInstance(myProject).findInterpreter(interpreterName);
      if (interpreter != null && interpreter.isProjectLevel()) {
        myProjectManager.setPhpInfo(interpreterName, phpInfo);
        return;
      }
    }

    myApplicationManager.setPhpInfo(interpreterName, phpInfo);
  }

  @Override
  @Nullable
  public PhpInfo getPhpInfo(@Nullable String interpreterName) {
    // The application cache is checked first here, so on a duplicate name the application value
    // wins, unlike the merge order in getPhpInfoCache.
    PhpInfo phpInfo = myApplicationManager.getPhpInfo(interpreterName);
    if (phpInfo == null && myProjectManager != null) {
      phpInfo = myProjectManager.getPhpInfo(interpreterName);
    }
    return phpInfo;
  }

  @Override
  @Nullable
  public PhpInfo updateAnGet(@NotNull Project project, @Nullable String interpreterName, @Nullable JComponent parentComponent) {
    // The application cache returns null for project-level interpreters, because its canUpdateInfo
    // refuses them, and that null lets the project cache handle them. For an unknown name, both
    // caches drop their entry.
    PhpInfo phpInfo = myApplicationManager.updateAnGet(project, interpreterName, parentComponent);
    if (phpInfo == null && myProjectManager != null) {
      phpInfo = myProjectManager.updateAnGet(project, interpreterName, parentComponent);
    }
    return phpInfo;
  }

  @Nullable
  @Override
  public Pair<PhpInfo, PhpNonPersistedInfo> updateAnGetWholeInfo(@NotNull Project project,
                                                                 @Nullable String interpreterName,
                                                                 @Nullable JComponent parentComponent) {
    Pair<PhpInfo, PhpNonPersistedInfo> phpInfo = myApplicationManager.updateAnGetWholeInfo(project, interpreterName, parentComponent);
    if (phpInfo == null && myProjectManager != null) {
      phpInfo = myProjectManager.updateAnGetWholeInfo(project, interpreterName, parentComponent);
    }
    return phpInfo;
  }

  @Override
  public void clear() {
    myApplicationManager.clear();
    if (myProjectManager != null) {
      myProjectManager.clear();
    }
  }

  /**
   * Holds info for interpreters that are not project-level, stored in php.xml with roaming
   * disabled under the same state name as the project cache.
   */
  @State(name = "PhpInterpretersPhpInfoCache", storages = @Storage(value = "php.xml", roamingType = RoamingType.DISABLED))
  public static class PhpApplicationInterpretersPhpInfoCache extends PhpInterpretersPhpInfoCacheBase {

    public static PhpApplicationInterpretersPhpInfoCache getInstance() {
      return ApplicationManager.getApplication().getService(PhpApplicationInterpretersPhpInfoCache.class);
    }

    @Override
    protected boolean canUpdateInfo(@NotNull PhpInterpreter interpreter) {
      return !interpreter.isProjectLevel();
    }
  }

  /**
   * Holds info for project-level interpreters, stored in the project's php.xml.
   */
  @State(name = "PhpInterpretersPhpInfoCache", storages = @Storage(value = "php.xml"))
  public static class PhpProjectInterpretersPhpInfoCache extends PhpInterpretersPhpInfoCacheBase {

    public static PhpProjectInterpretersPhpInfoCache getInstance(@NotNull Project project) {
      return project.getService(PhpProjectInterpretersPhpInfoCache.class);
    }

    @Override
    protected boolean canUpdateInfo(@NotNull PhpInterpreter interpreter) {
      return interpreter.isProjectLevel();
    }

  }
}
