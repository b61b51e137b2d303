/*
 * Keeps a case-insensitive map from package name to installed version. The map is rebuilt from the
 * current Composer config whenever the tracker reports initialization or a lock-file change, and
 * config edits alone leave it untouched. Readers query single versions through
 * getCurrentPackageVersion, and a private lock guards both the rebuild and the reads.
 */
package com.jetbrains.php.composer.actions.update;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.containers.CollectionFactory;
import com.jetbrains.php.composer.ComposerConfigUtils;
import com.jetbrains.php.composer.ComposerDataService;
import com.jetbrains.php.composer.InstalledPackageData;

import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ComposerInstalledPackagesService implements ComposerConfigFileListener {
  private final Map<String, @Nullable String> myPackageToCurrentVersion;
  private final Object myLock;
  private final Project myProject;


  ComposerInstalledPackagesService(@NotNull Project project) {
    // Lookups ignore case, so "Vendor/Pkg" and "vendor/pkg" reach the same entry, and values may
    // be null.
    myPackageToCurrentVersion = CollectionFactory.createCaseInsensitiveStringMap();
    myLock = new Object();
    myProject = project;
  }


  @Override
  public void composerConfigInitialized() {
    updateInstalledPackagesVersions();
  }

  /**
   * Nothing is refreshed on config edits; versions change only on lock or initialization events.
   */
  @Override
  public void composerJsonChanged() {
  }

  @Override
  public void composerLockChanged() {
    updateInstalledPackagesVersions();
  }

  private void updateInstalledPackagesVersions() {
    VirtualFile file = ComposerDataService.getInstance(myProject).getCurrentConfigFile();
    // Without a current config, the previous map is kept unchanged.
    if (file == null) {
      return;
    }
    List<InstalledPackageData> installedPackages = ComposerConfigUtils.getInstalledPackagesFromConfig(file);
    updateCurrentPackageVersions(installedPackages);
  }

  void updateCurrentPackageVersions(@NotNull List<InstalledPackageData> installedPackages) {
    synchronized (myLock) {
      // Clearing and refilling under the lock means readers never see a half-built map, and a
      // duplicate name keeps the last version.
      myPackageToCurrentVersion.clear();
      for (InstalledPackageData installedPackage : installedPackages) {
        myPackageToCurrentVersion.put(installedPackage.getName(), installedPackage.getVersion());
      }
    }
  }



  @Nullable
  public String getCurrentPackageVersion(@NotNull String packageName) {
    synchronized (myLock) {
      // Returns null both for unknown packages and for packages stored without a version.
      return myPackageToCurrentVersion.get(packageName);
    }
  }

  public static ComposerInstalledPackagesService getInstance(@NotNull Project project) {
    return project.getService(ComposerInstalledPackagesService.class);
  }
}
