// Stand-in for the IDE platform's LibraryTable: the libraries of a module, edited through a modifiable model.
package com.intellij.openapi.roots.libraries;

import com.intellij.openapi.roots.OrderRootType;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LibraryTable {
  private final List<Library> myLibraries = new ArrayList<>();

  public synchronized Library @NotNull [] getLibraries() { return myLibraries.toArray(Library.EMPTY_ARRAY); }

  public synchronized @Nullable Library getLibraryByName(@NotNull String name) {
    for (Library library : myLibraries) {
      if (name.equals(library.getName())) return library;
    }
    return null;
  }

  public @NotNull ModifiableModel getModifiableModel() { return new ModifiableModel(this); }

  private synchronized void setLibraries(List<Library> libraries) {
    myLibraries.clear();
    myLibraries.addAll(libraries);
  }

  /** An editable copy of the table's list of libraries, applied by commit. */
  public static class ModifiableModel {
    private final LibraryTable myTable;
    private final List<Library> myLibraries;

    ModifiableModel(LibraryTable table) {
      myTable = table;
      myLibraries = new ArrayList<>(List.of(table.getLibraries()));
    }

    public Library @NotNull [] getLibraries() { return myLibraries.toArray(Library.EMPTY_ARRAY); }

    public @NotNull Library createLibrary(@Nullable String name) {
      Library library = new SimpleLibrary(name, myTable);
      myLibraries.add(library);
      return library;
    }

    public void removeLibrary(@NotNull Library library) { myLibraries.remove(library); }

    public void commit() { myTable.setLibraries(myLibraries); }
  }

  /** A library holding root urls by kind. */
  public static class SimpleLibrary implements Library {
    private final String myName;
    private final LibraryTable myTable;
    private final Map<OrderRootType, List<String>> myRoots = new HashMap<>();

    SimpleLibrary(String name, LibraryTable table) {
      myName = name;
      myTable = table;
    }

    @Override public @Nullable String getName() { return myName; }

    @Override public @Nullable LibraryTable getTable() { return myTable; }

    /**
     * Adds the root at once, unlike the platform, where roots are added through the library's
     * modifiable model and apply on commit.
     */
    public void addRoot(@NotNull String url, @NotNull OrderRootType rootType) {
      myRoots.computeIfAbsent(rootType, k -> new ArrayList<>()).add(url);
    }

    @Override public String @NotNull [] getUrls(@NotNull OrderRootType rootType) {
      return myRoots.getOrDefault(rootType, List.of()).toArray(new String[0]);
    }

    @Override public VirtualFile @NotNull [] getFiles(@NotNull OrderRootType rootType) {
      List<VirtualFile> files = new ArrayList<>();
      for (String url : getUrls(rootType)) {
        VirtualFile file = VirtualFileManager.getInstance().findFileByUrl(url);
        if (file != null) files.add(file);
      }
      return files.toArray(VirtualFile.EMPTY_ARRAY);
    }
  }
}
