package com.jetbrains.php.phar;

import com.intellij.ide.projectView.impl.nodes.ExternalLibrariesNode;
import com.intellij.ide.projectView.impl.nodes.NamedLibraryElement;
import com.intellij.ide.projectView.impl.nodes.NamedLibraryElementNode;
import com.intellij.ide.projectView.impl.nodes.PsiDirectoryNode;
import com.intellij.ide.projectView.impl.nodes.PsiFileNode;
import com.intellij.ide.projectView.impl.nodes.SyntheticLibraryElementNode;
import com.intellij.ide.util.treeView.AbstractTreeNode;
import com.intellij.navigation.ItemPresentation;
import com.intellij.openapi.application.impl.ApplicationImpl;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.roots.SyntheticLibrary;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiManager;
import com.intellij.usages.UsageView;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import javax.swing.Icon;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/** The project view's library nodes: the PHARS library is merged into the PHP library node; other nodes pass through. */
class PharLibraryContentsTreeStructureProviderTest {
  /**
   * Closed after each test; it is still null if the test failed before opening it.
   */
  private Project project;

  @AfterEach
  void close() {
    if (project != null) ProjectManager.getInstance().closeAndDispose(project);
  }

  /**
   * A synthetic library that presents itself as "PHARS", equal to another by its roots.
   */
  private static final class Phars extends SyntheticLibrary implements ItemPresentation {
    private final List<VirtualFile> myRoots;

    Phars(List<VirtualFile> roots) { myRoots = roots; }

    @Override
    public Collection<VirtualFile> getSourceRoots() { return myRoots; }

    @Override
    public boolean equals(Object o) { return o instanceof Phars && ((Phars)o).myRoots.equals(myRoots); }

    @Override
    public int hashCode() { return myRoots.hashCode(); }

    @Override
    public String getPresentableText() { return "PHARS"; }

    @Override
    public Icon getIcon(boolean unused) { return null; }
  }

  @Test
  void pharLibraryIsMergedIntoThePhpLibrary(@TempDir Path dir) throws Exception {
    Path project = Files.createDirectories(dir.resolve("project"));
    Files.writeString(project.resolve("index.php"), "<?php\n");
    Files.createDirectories(dir.resolve("stubs"));
    Files.writeString(dir.resolve("stubs/core.php"), "<?php\n");
    Files.createDirectories(dir.resolve("phars"));
    Files.writeString(dir.resolve("phars/tool.txt"), "tool\n");
    Files.createDirectories(dir.resolve("other"));
    ApplicationImpl.getOrCreate(false);
    this.project = ProjectManager.getInstance().loadAndOpenProject(project);
    LocalFileSystem lfs = LocalFileSystem.getInstance();
    VirtualFile stubs = lfs.findFileByPath(dir.resolve("stubs").toString());
    VirtualFile phars = lfs.findFileByPath(dir.resolve("phars").toString());

    NamedLibraryElementNode php = new NamedLibraryElementNode(this.project, new NamedLibraryElement("PHP", List.of(stubs)), null);
    NamedLibraryElementNode other = new NamedLibraryElementNode(this.project, new NamedLibraryElement("other", List.of(lfs.findFileByPath(dir.resolve("other").toString()))), null);
    SyntheticLibraryElementNode pharLibrary = new SyntheticLibraryElementNode(this.project, new Phars(List.of(phars)), null);

    PharLibraryContentsTreeStructureProvider provider = new PharLibraryContentsTreeStructureProvider();
    // The node being modified is the external libraries node, with the PHP library, the PHARS
    // library and one other library as children.
    List<AbstractTreeNode<?>> children =
      new ArrayList<>(provider.modify(new ExternalLibrariesNode(this.project, null), List.of(php, pharLibrary, other), null));
    // The PHARS node is gone, and a new PHP node replaces the original and covers the roots of
    // both libraries.
    assertEquals(2, children.size(), children.toString());
    NamedLibraryElementNode merged = (NamedLibraryElementNode)children.get(0);
    assertNotSame(php, merged);
    assertEquals("PHP", merged.getName());
    // The other library keeps both its place and its identity.
    assertSame(other, children.get(1));
    assertTrue(merged.contains(lfs.findFileByPath(dir.resolve("stubs/core.php").toString())));
    assertTrue(merged.contains(lfs.findFileByPath(dir.resolve("phars/tool.txt").toString())));
    // Project files are not part of the merged library.
    assertFalse(merged.contains(lfs.findFileByPath(project.resolve("index.php").toString())));

    // without a PHARS library the children are returned as they are
    List<AbstractTreeNode<?>> plain = List.of(php, other);
    // The very same list instance comes back.
    assertSame(plain, provider.modify(new ExternalLibrariesNode(this.project, null), plain, null));
  }

  @Test
  void otherNodesPassThroughAndGetNoUsageTargets(@TempDir Path dir) throws Exception {
    Files.writeString(dir.resolve("notes.txt"), "notes");
    ApplicationImpl.getOrCreate(false);
    project = ProjectManager.getInstance().loadAndOpenProject(dir);
    PsiManager psiManager = PsiManager.getInstance(project);
    LocalFileSystem lfs = LocalFileSystem.getInstance();
    PsiFileNode notes = new PsiFileNode(project, psiManager.findFile(lfs.findFileByPath(dir.resolve("notes.txt").toString())), null);
    PsiDirectoryNode parent = new PsiDirectoryNode(project, psiManager.findDirectory(lfs.findFileByPath(dir.toString())), null);
    PharLibraryContentsTreeStructureProvider provider = new PharLibraryContentsTreeStructureProvider();
    // Under any other parent node, the children pass through unchanged.
    assertEquals(List.of(notes), new ArrayList<>(provider.modify(parent, List.of(notes), null)));
    // These nodes give no usage targets.
    assertNull(provider.getData(List.of(notes), UsageView.USAGE_TARGETS_KEY.getName()));
  }
}
