/*
 * Caches test framework version strings per configuration and persists them as XML through the
 * platform's state mechanism. Static helpers choose the project-level service when a project is
 * given and the configuration is project level, and the application-level service otherwise.
 * Inside the chosen service, CacheState indexes versions first by framework type ID and then by
 * configuration ID. Storing a null version removes the entry, and a framework bucket that becomes
 * empty is dropped.
 */
package com.jetbrains.php.testFramework;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.RoamingType;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Version;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.xmlb.annotations.MapAnnotation;
import com.intellij.util.xmlb.annotations.Tag;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class PhpTestFrameworkVersionCache implements PersistentStateComponent<PhpTestFrameworkVersionCache.CacheState> {
  private CacheState myState = new CacheState();

  @Nullable
  public static Version getCachedVersion(@Nullable Project project, @NotNull PhpTestFrameworkConfiguration key) {
    String cache = getCache(project, key);
    // An empty or missing cached string yields null without parsing, so for example "" gives null
    // while "9.5.10" is handed to Version.parseVersion.
    return StringUtil.isNotEmpty(cache) ? Version.parseVersion(cache) : null;
  }

  public static String getCache(@Nullable Project project, @NotNull PhpTestFrameworkConfiguration key) {
    PhpTestFrameworkVersionCache cache = getInstance(project, key);
    if (cache != null) {
      PhpTestFrameworkType type = key.getFrameworkType();
      // The configuration's framework type supplies the outer key, and this assertion only checks
      // it when assertions are enabled.
      assert type != null;
      return cache.getCachedVersion(type, key.getId());
    }
    return null;
  }

  public static void setCache(@Nullable Project project, @NotNull PhpTestFrameworkConfiguration key, @Nullable String version) {
    PhpTestFrameworkVersionCache cache = getInstance(project, key);
    if (cache != null) {
      PhpTestFrameworkType type = key.getFrameworkType();
      assert type != null;
      cache.setCachedVersion(type, key.getId(), version);
    }
  }

  /**
   * Always clears the application cache but clears the project cache only when a project is given,
   * because a framework's versions may be stored in either service.
   */
  public static void clearCache(@Nullable Project project, @NotNull PhpTestFrameworkType frameworkType) {
    ApplicationManager.getApplication().getService(PhpFrameworkVersionApplicationCache.class).clear(frameworkType);
    if (project != null) {
      project.getService(PhpFrameworkVersionProjectCache.class).clear(frameworkType);
    }
  }

  private static PhpTestFrameworkVersionCache getInstance(@Nullable Project project, @NotNull PhpTestFrameworkConfiguration key) {
    // A null project falls back to the application service even for a project-level configuration.
    if (project != null && key.isProjectLevel()) {
      return project.getService(PhpFrameworkVersionProjectCache.class);
    }
    else {
      return ApplicationManager.getApplication().getService(PhpFrameworkVersionApplicationCache.class);
    }
  }

  @Override
  public CacheState getState() {
    return this.myState;
  }

  @Override
  public void loadState(@NotNull CacheState state) {
    this.myState = state;
  }

  public void setCachedVersion(@NotNull PhpTestFrameworkType frameworkType, @NotNull String id, @Nullable String version) {
    // A null version means removal, so absent versions never appear as entries in the serialized
    // map.
    if (version == null) {
      this.myState.removeVersion(frameworkType.getID(), id);
    }
    else {
      this.myState.setVersion(frameworkType.getID(), id, version);
    }
  }

  @Nullable
  public String getCachedVersion(@NotNull PhpTestFrameworkType frameworkType, @Nullable String id) {
    // A null configuration ID returns null without consulting the state.
    return id != null ? this.myState.getVersion(frameworkType.getID(), id) : null;
  }

  public void clear(@NotNull PhpTestFrameworkType frameworkType) {
    String id = frameworkType.getID();
    // Removes the framework's whole bucket, which drops every configuration's version for that
    // type at once.
    this.myState.getVersionCache().remove(id);
  }

  /**
   * Both subclasses use the same state name and file name; this application-level one disables
   * roaming, so its versions are not synced to other machines.
   */
  @State(
    name = "PhpTestFrameworkVersionCache",
    storages = @Storage(
      value = "php-test-framework.xml",
      roamingType = RoamingType.DISABLED
    )
  )
  private static class PhpFrameworkVersionApplicationCache extends PhpTestFrameworkVersionCache {
  }

  @State(
    name = "PhpTestFrameworkVersionCache",
    storages = @Storage(
      value = "php-test-framework.xml"
    )
  )
  private static class PhpFrameworkVersionProjectCache extends PhpTestFrameworkVersionCache {
  }

  /**
   * Outer map keyed by framework type ID, serialized under tools_cache as tool entries that carry
   * a tool_name attribute.
   */
  public static class CacheState {
    private Map<String, PhpTestFrameworkVersionCache.PhpTestFrameworkVersions> myVersionCache = new HashMap<>();

    @Tag("tools_cache")
    @MapAnnotation(
      surroundWithTag = false,
      entryTagName = "tool",
      keyAttributeName = "tool_name",
      surroundKeyWithTag = false,
      surroundValueWithTag = false
    )
    @NotNull
    public Map<String, PhpTestFrameworkVersionCache.PhpTestFrameworkVersions> getVersionCache() {
      return this.myVersionCache;
    }

    public void setVersionCache(@NotNull Map<String, PhpTestFrameworkVersionCache.PhpTestFrameworkVersions> versionCache) {
      this.myVersionCache = versionCache;
    }

    public @Nullable String getVersion(@NotNull String frameworkId, @NotNull String id) {
      // A framework ID with no bucket returns null instead of dereferencing a missing map value.
      return this.myVersionCache.containsKey(frameworkId) ? this.myVersionCache.get(frameworkId).getCachedVersion(id) : null;
    }

    public void setVersion(@NotNull String frameworkId, @NotNull String id, @NotNull String version) {
      // Creates the bucket lazily on the first write for a given framework ID.
      if (!this.myVersionCache.containsKey(frameworkId)) {
        this.myVersionCache.put(frameworkId, new PhpTestFrameworkVersionCache.PhpTestFrameworkVersions());
      }

      this.myVersionCache.get(frameworkId).setCachedVersion(id, version);
    }

    public void removeVersion(@NotNull String frameworkId, @NotNull String id) {
      if (this.myVersionCache.containsKey(frameworkId)) {
        PhpTestFrameworkVersionCache.PhpTestFrameworkVersions versions = this.myVersionCache.get(frameworkId);
        versions.setCachedVersion(id, null);
        // Removing the last configuration entry also removes its framework bucket, so removing the
        // only PHPUnit entry leaves no empty tool element behind.
        if (versions.getVersionCache().isEmpty()) {
          this.myVersionCache.remove(frameworkId);
        }
      }
    }
  }

  @Tag("cache")
  private static class PhpTestFrameworkVersions {
    private Map<String, String> myVersionCache = new HashMap<>();

    @Tag("versions")
    @MapAnnotation(
      surroundWithTag = false,
      entryTagName = "info",
      keyAttributeName = "id",
      valueAttributeName = "version",
      surroundKeyWithTag = false,
      surroundValueWithTag = false
    )
    public Map<String, String> getVersionCache() {
      return this.myVersionCache;
    }

    public void setVersionCache(Map<String, String> versionCache) {
      this.myVersionCache = versionCache;
    }

    public void setCachedVersion(@NotNull String id, @Nullable String version) {
      if (version == null) {
        this.myVersionCache.remove(id);
      }
      else {
        this.myVersionCache.put(id, version);
      }
    }

    public @Nullable String getCachedVersion(@Nullable String id) {
      return id == null ? null : this.myVersionCache.get(id);
    }
  }
}
