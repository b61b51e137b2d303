// Stand-in for the IDE platform's ModifiableRootModel: an editable copy of a module's roots, applied by commit.
package com.intellij.openapi.roots;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.roots.libraries.LibraryTable;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;

public class ModifiableRootModel implements ModuleRootModel {
  private final ModuleRootManager myManager;
  private final List<ContentEntry> myEntries;
  private boolean myDisposed;

  ModifiableRootModel(@NotNull ModuleRootManager manager, @NotNull List<ContentEntry> entries) {
    myManager = manager;
    myEntries = new ArrayList<>(entries);
  }

  @Override public @NotNull Module getModule() { return myManager.getModule(); }

  @Override public ContentEntry @NotNull [] getContentEntries() { return myEntries.toArray(new ContentEntry[0]); }

  @Override public @NotNull LibraryTable getModuleLibraryTable() { return myManager.getModuleLibraryTable(); }

  public @NotNull ContentEntry addContentEntry(@NotNull VirtualFile file) { return addContentEntry(file.getUrl()); }

  public @NotNull ContentEntry addContentEntry(@NotNull String url) {
    ContentEntry entry = new ContentEntry(url);
    myEntries.add(entry);
    return entry;
  }

  public void removeContentEntry(@NotNull ContentEntry entry) { myEntries.remove(entry); }

  public void commit() {
    if (myDisposed) throw new IllegalStateException("The model is disposed");
    // This stub needs no write action, unlike the platform's commit.
    myManager.setContentEntries(myEntries);
    myDisposed = true;
  }

  public void dispose() { myDisposed = true; }

  public boolean isDisposed() { return myDisposed; }
}
