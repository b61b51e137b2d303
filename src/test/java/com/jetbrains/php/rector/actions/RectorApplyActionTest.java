package com.jetbrains.php.rector.actions;

import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.execution.process.ProcessOutput;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.vcs.changes.patch.AbstractFilePatchInProgress;
import com.jetbrains.php.rector.RectorChangesListener;
import com.jetbrains.php.rector.RectorDataKeys;
import com.jetbrains.php.rector.run.RectorRunConfiguration;
import host.HostExample;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.*;

/** Rector's dry-run output read into changes, which the registered Rector.Apply action applies (the included ones) and republishes (the rest). */
class RectorApplyActionTest {
  // What `rector process --dry-run --output-format=json` prints for two changed files.
  private static final String RECTOR_OUTPUT =
    "{\"totals\": {\"changed_files\": 2}, \"file_diffs\": [" +
    "{\"file\": \"src/A.php\", \"diff\": \"--- Original\\n+++ New\\n@@ -1,3 +1,3 @@\\n <?php\\n-$x = array(1);\\n+$x = [1];\\n echo $x;\\n\", \"applied_rectors\": []}," +
    "{\"file\": \"src/B.php\", \"diff\": \"--- Original\\n+++ New\\n@@ -1,2 +1,2 @@\\n <?php\\n-$y = array();\\n+$y = [];\\n\"}]}";

  private static List<AbstractFilePatchInProgress.PatchChange> changes(Project project) throws Exception {
    // Changes are parsed from the JSON on stdout; exit code 1 does not stop parsing.
    return RectorRunConfiguration.parseChanges(project, new ProcessOutput(RECTOR_OUTPUT, "", 1, false, false));
  }

  /**
   * Writes the files the diffs refer to, with their unchanged contents, then loads them through
   * the host. That load must exit with 0, and its output is shown if it does not.
   */
  private static Project open(Path dir) throws Exception {
    Files.createDirectories(dir.resolve("src"));
    Files.writeString(dir.resolve("src/A.php"), "<?php\n$x = array(1);\necho $x;\n");
    Files.writeString(dir.resolve("src/B.php"), "<?php\n$y = array();\n");
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    assertEquals(0, HostExample.run(new String[]{"--project", dir.toString(), "load"}, new PrintStream(bytes, true, StandardCharsets.UTF_8)), bytes.toString());
    return ProjectManager.getInstance().loadAndOpenProject(dir);
  }

  private static AnActionEvent event(AnAction action, Map<String, Object> data) {
    // Data is looked up by key name, so the maps below are keyed by DataKey names.
    DataContext context = id -> data.get(id);
    return AnActionEvent.createFromAnAction(action, null, "test", context);
  }

  @Test
  void appliesIncludedChangesAndRepublishesTheRest(@TempDir Path dir) throws Exception {
    Project project = open(dir);
    List<AbstractFilePatchInProgress.PatchChange> all = changes(project);
    // One change per entry of file_diffs.
    assertEquals(2, all.size());
    List<List<AbstractFilePatchInProgress.PatchChange>> published = new ArrayList<>();
    // Collects every list published on the topic, to see what the action hands back.
    project.getMessageBus().connect().subscribe(RectorChangesListener.TOPIC, published::add);

    AnAction action = ActionManager.getInstance().getAction("Rector.Apply");
    assertNotNull(action);
    // Both changes are offered, but only the one for A.php is included.
    AnActionEvent e = event(action, Map.of(CommonDataKeys.PROJECT.getName(), project,
                                           RectorDataKeys.RECTOR_CHANGES.getName(), all,
                                           RectorDataKeys.RECTOR_INCLUDED_CHANGES.getName(), List.of(all.get(0))));
    action.update(e);
    // A project, the changes and a non-empty inclusion make the action visible and enabled.
    assertTrue(e.getPresentation().isVisible() && e.getPresentation().isEnabled());
    action.actionPerformed(e);

    // A.php is patched with its diff, and B.php is left untouched.
    assertEquals("<?php\n$x = [1];\necho $x;\n", Files.readString(dir.resolve("src/A.php")));
    assertEquals("<?php\n$y = array();\n", Files.readString(dir.resolve("src/B.php")));
    // The changes not applied are published once, as a single list.
    assertEquals(List.of(List.of(all.get(1))), published);
  }

  @Test
  void outputWithoutDiffsHasNoChangesAndBrokenDiffIsAnError(@TempDir Path dir) throws Exception {
    Project project = open(dir);
    // Output without file_diffs gives an empty list, not an error.
    assertEquals(List.of(), RectorRunConfiguration.parseChanges(project, new ProcessOutput("{\"totals\": {}}", "", 0, false, false)));
    // The hunk declares 3 lines on each side but holds only one, so parsing the patch fails.
    String broken = "{\"file_diffs\": [{\"file\": \"src/A.php\", \"diff\": \"--- Original\\n+++ New\\n@@ -1,3 +1,3 @@\\n <?php\\n\"}]}";
    assertThrows(com.intellij.openapi.diff.impl.patch.PatchSyntaxException.class,
                 () -> RectorRunConfiguration.parseChanges(project, new ProcessOutput(broken, "", 1, false, false)));
  }

  @Test
  void changesTabShowsPublishedChangesAndTogglesInclusion(@TempDir Path dir) throws Exception {
    Project project = open(dir);
    List<AbstractFilePatchInProgress.PatchChange> all = changes(project);
    // Counts the calls of the callback given to the component.
    int[] shown = {0};
    com.intellij.openapi.Disposable tab = com.intellij.openapi.util.Disposer.newDisposable();
    com.jetbrains.php.rector.ui.RectorChangesTree tree =
      new com.jetbrains.php.rector.ui.RectorChangesTreeComponent(project, new javax.swing.JPanel(), tab, () -> shown[0]++).getChangesTree();
    // Synchronous publishing delivers the changes to the tree before the next line runs.
    project.getMessageBus().syncPublisher(RectorChangesListener.TOPIC).setRectorChanges(all);
    DataContext context = com.intellij.ide.DataManager.getInstance().getDataContext(tree);
    assertEquals(1, shown[0]);
    // Every published change starts out included.
    assertEquals(all, context.getData(RectorDataKeys.RECTOR_INCLUDED_CHANGES));
    // Toggling excludes A.php's change, while the full list under RECTOR_CHANGES stays the same.
    tree.toggleInclusion(all.get(0));
    assertEquals(List.of(all.get(1)), context.getData(RectorDataKeys.RECTOR_INCLUDED_CHANGES));
    assertEquals(all, context.getData(RectorDataKeys.RECTOR_CHANGES));
    project.getMessageBus().syncPublisher(RectorChangesListener.TOPIC).setRectorChanges(List.of());
    // An empty list clears the tree without calling the callback again.
    assertEquals(1, shown[0]);
    assertEquals(List.of(), tree.getChanges());
    com.intellij.openapi.util.Disposer.dispose(tab);
  }

  @Test
  void disabledWithoutIncludedChanges(@TempDir Path dir) throws Exception {
    Project project = open(dir);
    AnAction action = ActionManager.getInstance().getAction("Rector.Apply");
    AnActionEvent e = event(action, Map.of(CommonDataKeys.PROJECT.getName(), project,
                                           RectorDataKeys.RECTOR_CHANGES.getName(), changes(project),
                                           RectorDataKeys.RECTOR_INCLUDED_CHANGES.getName(), List.of()));
    action.update(e);
    // The action stays visible but is disabled, because no change is included.
    assertTrue(e.getPresentation().isVisible());
    assertFalse(e.getPresentation().isEnabled());
  }
}
