package com.jetbrains.php.profiler.ui.xmodel;

import com.intellij.openapi.application.impl.ApplicationImpl;
import com.intellij.openapi.progress.EmptyProgressIndicator;
import com.intellij.openapi.project.Project;
import com.intellij.testFramework.LightVirtualFile;
import com.jetbrains.php.profiler.xdebug.XdebugAnalyzeProfilerSnapshotAction;
import com.jetbrains.php.profiler.xdebug.model2.XModel;
import com.jetbrains.php.profiler.xdebug.model2.XModelBuilder;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

/** The statistics tab of an Xdebug snapshot lists the callables by own time. */
class XProfilerViewTest {
  /**
   * Costs are in 10 ns units. leaf is called twice, outer once. {main} has own cost 200 and, with
   * its call to outer, 1000 in total; these appear as 2 and 10 in the model.
   */
  private static final String SNAPSHOT = "version: 1\ncreator: xdebug 3.2.0 (PHP 8.2)\ncmd: /t/a.php\npart: 1\npositions: line\n\n" +
                                         "events: Time_(10ns)\n\n" +
                                         "fl=(1) /t/a.php\nfn=(1) leaf\n3 500\n\n" +
                                         "fl=(1)\nfn=(2) outer\n5 300\ncfl=(1)\ncfn=(1)\ncalls=2 0 0\n6 500\n\n" +
                                         "fl=(1)\nfn=(3) {main}\n1 200\ncfl=(1)\ncfn=(2)\ncalls=1 0 0\n8 800\n\nsummary: 1000\n";

  @BeforeAll
  static void application() {
    ApplicationImpl.getOrCreate(false);
  }

  @Test
  void callablesAreListedByOwnTime() throws Exception {
    XModelBuilder builder = new XModelBuilder();
    LightVirtualFile file = new LightVirtualFile("cachegrind.out.t", SNAPSHOT);
    XdebugAnalyzeProfilerSnapshotAction.parse(file, builder, new EmptyProgressIndicator(), new HashMap<>(), new HashMap<>());
    // The model is complete only after onFinished.
    builder.onFinished();
    XModel model = builder.getModel();
    // A Project whose methods all return null; the view is built without a real project.
    Project project = (Project)Proxy.newProxyInstance(Project.class.getClassLoader(), new Class<?>[]{Project.class}, (p, m, a) -> null);

    XProfilerView view = new XProfilerView(project, file, model);
    // Rows are ordered by own time, largest first: leaf 500, outer 300, {main} 200.
    List<Object[]> rows = view.getStatisticsRows();
    assertEquals(3, rows.size());
    assertEquals("leaf", rows.get(0)[0]);
    assertEquals("outer", rows.get(1)[0]);
    assertEquals("{main}", rows.get(2)[0]);
    // A row holds name, call count, own time and cumulative time, with the times passed through
    // toUnit.
    assertArrayEquals(new Object[]{"{main}", 1L, view.toUnit(2), view.toUnit(10)}, rows.get(2));
  }
}
