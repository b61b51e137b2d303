package com.jetbrains.php.profiler.xdebug;

import com.intellij.openapi.progress.EmptyProgressIndicator;
import com.intellij.testFramework.LightVirtualFile;
import com.jetbrains.php.profiler.PhpSnapshotFormatException;
import com.jetbrains.php.profiler.xdebug.model2.XCall;
import com.jetbrains.php.profiler.xdebug.model2.XCallable;
import com.jetbrains.php.profiler.xdebug.model2.XModel;
import com.jetbrains.php.profiler.xdebug.model2.XModelBuilder;
import host.HostExample;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class XdebugProfilerSnapshotTest {
  private static final String HEADER = "version: 1\ncreator: xdebug 3.2.0 (PHP 8.2)\ncmd: /t/a.php\npart: 1\npositions: line\n\nevents: Time_(10ns)\n\n";

  /** The real PHP with Xdebug writes a snapshot; the host's profile command opens it and prints the call tree and the hot spots. */
  @Test
  void profileCommandReadsSnapshotOfRealXdebug(@TempDir Path dir) throws Exception {
    Files.writeString(dir.resolve("work.php"), "<?php function fib($n) { return $n < 2 ? $n : fib($n - 1) + fib($n - 2); }\necho fib(4);\n");
    Process php = new ProcessBuilder("php", "-d", "xdebug.mode=profile", "-d", "xdebug.start_with_request=yes",
                                     "-d", "xdebug.output_dir=" + dir, "-d", "xdebug.profiler_output_name=cachegrind.out.test",
                                     dir.resolve("work.php").toString()).redirectErrorStream(true).start();
    String phpOutput = new String(php.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    assertEquals(0, php.waitFor(), phpOutput);

    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    int code = HostExample.run(new String[]{"profile", dir.resolve("cachegrind.out.test").toString()}, new PrintStream(bytes, true, StandardCharsets.UTF_8));
    String output = bytes.toString(StandardCharsets.UTF_8);
    assertEquals(0, code, output);
    assertTrue(output.contains("  {main} "), output);
    assertTrue(output.contains("    fib "), output);
    assertTrue(output.matches("(?s).*hot spots.*\n  fib \\d+ \\d+ x9\n.*"), output);
  }

  @Test
  void timesOfXdebug3AreScaledAndSubCallsMakeTheTree() throws Exception {
    XModel model = parse(HEADER +
                         "fl=(1) /t/a.php\nfn=(1) leaf\n3 500\n\n" +
                         "fl=(1)\nfn=(2) outer\n5 300\ncfl=(1)\ncfn=(1)\ncalls=1 0 0\n6 500\n\n" +
                         "fl=(1)\nfn=(3) {main}\n1 200\ncfl=(1)\ncfn=(2)\ncalls=1 0 0\n8 800\n\nsummary: 1000\n");
    XCall main = model.myXModelStorage.myTreeRoots.iterator().next();
    assertEquals("{main}", main.getCallable().myFunctionName);
    assertEquals(10, main.getCumulativeTime());
    assertEquals(2, main.getOwnTime());
    XCall outer = main.getChildren(model).get(0);
    assertEquals("outer", outer.getCallable().myFunctionName);
    assertEquals("/t/a.php", outer.getCallable().mySourcePosition.getFilePath());
    assertEquals(8, outer.getCumulativeTime());
    List<XCall> leaves = outer.getChildren(model);
    assertEquals("leaf", leaves.get(0).getCallable().myFunctionName);
    assertEquals(5, leaves.get(0).getOwnTime());
  }

  @Test
  void recursiveCallsCountTheirTimeOnce() throws Exception {
    XModel model = parse(HEADER +
                         "fl=(1) /t/r.php\nfn=(1) f\n2 100\n\n" +
                         "fl=(1)\nfn=(1)\n2 100\ncfl=(1)\ncfn=(1)\ncalls=1 0 0\n3 100\n\n" +
                         "fl=(1)\nfn=(2) {main}\n1 100\ncfl=(1)\ncfn=(1)\ncalls=1 0 0\n5 200\n\nsummary: 400\n");
    XCallable f = model.myXModelStorage.myCallables.getValues().stream().filter(c -> c.myFunctionName.equals("f")).findFirst().orElseThrow();
    assertEquals(2, model.getInvocationCount(f));
    assertEquals(2, model.getCumulativeTime(f));
    assertEquals(2, model.getOwnTime(f));
  }

  @Test
  void negativeSubCallTimeIsLeftOutAndUnknownNameIdIsUndefined() throws Exception {
    XModel model = parse(HEADER +
                         "fl=(1) /t/a.php\nfn=(1) g\n3 400\n\n" +
                         "fl=(9)\nfn=(2) h\n4 100\ncfl=(1)\ncfn=(1)\ncalls=1 0 0\n5 -1\n\n");
    XCall h = model.myXModelStorage.myTreeRoots.stream().filter(c -> c.getCallable().myFunctionName.equals("h")).findFirst().orElseThrow();
    assertEquals(1, h.getCumulativeTime());
    assertEquals(XdebugAnalyzeProfilerSnapshotAction.UNDEFINED_NAME, h.getCallable().mySourcePosition.getFilePath());
  }

  @Test
  void repeatedLeafCallsKeepTheSumOfTheirMemory() throws Exception {
    XModel model = parse(HEADER.replace("Time_(10ns)", "Time_(10ns) Memory_(bytes)") +
                         "fl=(1) /t/a.php\nfn=(1) leaf\n3 500 40\n\nfl=(1)\nfn=(1)\n3 500 60\n\n" +
                         "fl=(1)\nfn=(2) outer\n5 300 10\ncfl=(1)\ncfn=(1)\ncalls=1 0 0\n6 500 40\ncfl=(1)\ncfn=(1)\ncalls=1 0 0\n6 500 60\n\n");
    XCall leaf = model.myXModelStorage.myTreeRoots.iterator().next().getChildren(model).get(0);
    assertEquals(2, leaf.getInvocationCount());
    assertEquals(100, leaf.getCumulativeMemory());
  }

  @Test
  void brokenLinesAreFormatErrors() {
    PhpSnapshotFormatException e = assertThrows(PhpSnapshotFormatException.class, () -> parse(HEADER + "fl=(1) /t/a.php\nxx=wrong\n3 500\n\n"));
    assertEquals("incorrect function name(xx=wrong)", e.getMessage());
    assertThrows(PhpSnapshotFormatException.class, () -> parse(HEADER + "fl=(1) /t/a.php\nfn=(1) g\nnot-a-number\n\n"));
  }

  /** The profiler view's tree table model shows a snapshot's calls: the tree column gives the node's object, sorting by an aspect comparator. */
  @Test
  void treeTableModelShowsTheCallTree() throws Exception {
    XModel model = parse(HEADER +
                         "fl=(1) /t/a.php\nfn=(1) leaf\n3 500\n\n" +
                         "fl=(1)\nfn=(2) outer\n5 300\ncfl=(1)\ncfn=(1)\ncalls=1 0 0\n6 500\n\n" +
                         "fl=(1)\nfn=(3) {main}\n1 200\ncfl=(1)\ncfn=(2)\ncalls=1 0 0\n8 800\n\nsummary: 1000\n");
    XCall main = model.myXModelStorage.myTreeRoots.iterator().next();
    com.jetbrains.php.profiler.ui.ProfilerTreeNode<XCall> root = node(main, model);
    com.jetbrains.php.profiler.ui.TreeTableColumnInfo<XCall> name = new com.jetbrains.php.profiler.ui.TreeTableColumnInfo<>("Callable") {
      @Override
      public java.util.Comparator<XCall> getAspectComparator() { return java.util.Comparator.comparingLong(XCall::getCumulativeTime); }
    };
    com.jetbrains.php.profiler.ui.ProfilerTreeTableModel table =
      new com.jetbrains.php.profiler.ui.ProfilerTreeTableModel(root, new com.intellij.util.ui.ColumnInfo[]{name, new com.jetbrains.php.profiler.ui.ProfilerTreeNodeColumnInfo<XCall>("Node")});
    assertEquals(2, table.getColumnCount());
    assertEquals(com.intellij.ui.treeStructure.treetable.TreeTableModel.class, table.getColumnClass(0));
    assertSame(main, table.getValueAt(root, 0));
    Object outer = table.getChild(root, 0);
    assertEquals("outer", ((XCall)table.getValueAt(outer, 0)).getCallable().myFunctionName);
    assertSame(outer, table.getValueAt(outer, 1));
    assertEquals(1, table.getChildCount(outer));
    assertFalse(table.isSortable());
    assertTrue(name.getComparator().compare(root, (com.jetbrains.php.profiler.ui.ProfilerTreeNode<XCall>)outer) > 0);
    assertNull(new com.jetbrains.php.profiler.ui.TreeTableColumnInfo<XCall>("Plain").getComparator());
  }

  private static com.jetbrains.php.profiler.ui.ProfilerTreeNode<XCall> node(XCall call, XModel model) {
    com.jetbrains.php.profiler.ui.ProfilerTreeNode<XCall> node = new com.jetbrains.php.profiler.ui.ProfilerTreeNode<>(call) { };
    for (XCall child : call.getChildren(model)) node.add(node(child, model));
    return node;
  }

  private static XModel parse(String text) throws Exception {
    XModelBuilder builder = new XModelBuilder();
    XdebugAnalyzeProfilerSnapshotAction.parse(new LightVirtualFile("cachegrind.out.t", text), builder, new EmptyProgressIndicator(), new HashMap<>(), new HashMap<>());
    builder.onFinished();
    return builder.getModel();
  }
}
