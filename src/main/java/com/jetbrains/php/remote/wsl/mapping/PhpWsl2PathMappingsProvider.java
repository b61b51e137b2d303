/*
 * Supplies path mappings for SDKs that connect through WSL. Mappings from the superclass are used
 * when it returns any; only when it returns none does the provider build its own. In that case it
 * gathers the project base directory and every module content root, keeps those that are WSL2
 * share paths, and maps each one to the Linux path inside the share, one mapping per root.
 */
package com.jetbrains.php.remote.wsl.mapping;

import com.intellij.icons.AllIcons;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.remote.RemoteSdkAdditionalData;
import com.intellij.remote.ext.PathMappingType;
import com.intellij.util.PathMappingSettings;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.wsl.remoteSdk.WSLCredentialsType;
import com.intellij.wsl.remoteSdk.WSLPathMappingsProvider;
import com.jetbrains.php.PhpBundle;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

//performs automatic mapping: takes the content roots from the project and maps them to the corresponding points in WSL2 filesystem

public final class PhpWsl2PathMappingsProvider extends WSLPathMappingsProvider {

  /**
   * One shared mapping type, shown with the read-only icon and a bundled tooltip.
   */
  private final static PathMappingType MAPPING_TYPE = new PathMappingType(AllIcons.Ide.Readonly, PhpBundle.messagePointer("tooltip.wsl2.mappings"));

  @NotNull
  @Override
  public String getProviderPresentableName(@NotNull RemoteSdkAdditionalData data) {
    return "WSL2 Path Mappings provider";
  }

  @Override
  public boolean accepts(@Nullable RemoteSdkAdditionalData data) {
    // Accepts only non-null SDK data whose connection type is the WSL credentials type.
    return data != null && data.getRemoteConnectionType() == WSLCredentialsType.getInstance();
  }

  @NotNull
  @Override
  public PathMappingType getMappingType() {
    return MAPPING_TYPE;
  }

  @Override
  public @NotNull PathMappingSettings getPathMappingSettings(@NotNull Project project, @NotNull RemoteSdkAdditionalData data) {
    PathMappingSettings settings = super.getPathMappingSettings(project, data);
    // Existing mappings take priority; automatic ones are built only when this is empty.
    if (!settings.isEmpty()) {
      return settings;
    }

    PathMappingSettings wsl2Settings = new PathMappingSettings();
    // we add mapping for all project content roots to their WSL2 counterparts in a one-to-one manner
    List<String> localRoots = ContainerUtil.filter(getLocalRoots(project), PhpWslPathHelpers::isWsl2Path);
    for (String local : localRoots) {
      // E.g. "//wsl$/Ubuntu/home/u/app" is mapped to "/home/u/app".
      wsl2Settings.addMapping(local, PhpWslPathHelpers.toRemoteWsl2PathWithoutPrefix(local));
    }

    return wsl2Settings;
  }

  /**
   * A set, so a base directory that is also a content root is mapped once; paths are the canonical
   * forms of the virtual files.
   */
  public Set<String> getLocalRoots(@NotNull Project project) {
    Set<String> localPathsToMap = new HashSet<>();
    if (project.getBaseDir() != null) {
      localPathsToMap.add(project.getBaseDir().getCanonicalPath());
    }
    for (com.intellij.openapi.module.Module module : ModuleManager.getInstance(project).getModules()) {
      for (VirtualFile contentRoot : ModuleRootManager.getInstance(module).getContentRoots()) {
        localPathsToMap.add(contentRoot.getCanonicalPath());
      }
    }
    return localPathsToMap;
  }
}
