// Stand-in for the IDE platform's ModuleRootManager: the root model of a module; it starts with the project's base folder as its content entry.
package com.intellij.openapi.roots;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.roots.libraries.LibraryTable;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;

public class ModuleRootManager implements ModuleRootModel {
  private static final Key<ModuleRootManager> KEY = new Key<>("ModuleRootManager");
  private final Module myModule;
  private final List<ContentEntry> myEntries = new ArrayList<>();
  private final LibraryTable myLibraryTable = new LibraryTable();

  protected ModuleRootManager(@NotNull Module module) {
    myModule = module;
    for (VirtualFile root : ProjectRootManager.getInstance(module.getProject()).getContentRoots()) {
      myEntries.add(new ContentEntry(root.getUrl()));
    }
  }

  public static @NotNull ModuleRootManager getInstance(@NotNull Module module) {
    synchronized (ModuleRootManager.class) {
      ModuleRootManager manager = module.getUserData(KEY);
      if (manager == null) {
        manager = new ModuleRootManager(module);
        module.putUserData(KEY, manager);
      }
      return manager;
    }
  }

  @Override public @NotNull Module getModule() { return myModule; }

  @Override public ContentEntry @NotNull [] getContentEntries() {
    synchronized (myEntries) {
      return myEntries.toArray(new ContentEntry[0]);
    }
  }

  @Override public @NotNull LibraryTable getModuleLibraryTable() { return myLibraryTable; }

  /** A copy of the model; its changes take effect on commit. */
  public @NotNull ModifiableRootModel getModifiableModel() {
    List<ContentEntry> copies = new ArrayList<>();
    for (ContentEntry entry : getContentEntries()) copies.add(entry.copy());
    return new ModifiableRootModel(this, copies);
  }

  void setContentEntries(@NotNull List<ContentEntry> entries) {
    synchronized (myEntries) {
      myEntries.clear();
      myEntries.addAll(entries);
    }
  }
}
