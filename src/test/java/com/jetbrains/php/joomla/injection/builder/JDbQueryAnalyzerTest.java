package com.jetbrains.php.joomla.injection.builder;

import com.intellij.openapi.application.impl.ApplicationImpl;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.php.lang.psi.elements.MethodReference;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class JDbQueryAnalyzerTest {
  /**
   * Writes the code to query.php, opens the directory as a project and returns the first method
   * call named name, in tree order. The application is created before ProjectManager is used. With
   * no such call it throws AssertionError, so a test fails at setup rather than on a null.
   */
  private static MethodReference call(Path dir, String code, String name) throws Exception {
    Files.writeString(dir.resolve("query.php"), code);
    ApplicationImpl.getOrCreate(false);
    Project project = ProjectManager.getInstance().loadAndOpenProject(dir);
    PsiFile file = PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByPath(dir.resolve("query.php").toString()));
    for (MethodReference reference : PsiTreeUtil.findChildrenOfType(file, MethodReference.class)) {
      if (name.equals(reference.getName())) return reference;
    }
    throw new AssertionError("no call of " + name);
  }

  @Test
  void clausesOfOneChainAreCollected(@TempDir Path dir) throws Exception {
    MethodReference from = call(dir, "<?php\nfunction f($db) {\n  $db->getQuery(true)->select(array('id', 'name'))->from('#__users')" +
                                     "->where('id = ' . $db->quote('7'))->order('name');\n}\n", "from");

    // The analysis starts from the from call, yet the clauses before it (select) and after it
    // (where, order) are expected as well, so the whole chain is collected.
    JDatabaseQuery query = JDbQueryAnalyzer.INSTANCE.doQuery(from);

    assertEquals("SELECT id, name", String.valueOf(query.getSelect()));
    assertEquals(" FROM #__users", String.valueOf(query.getFrom()));
    // $db->quote('7') is expected to appear as the quoted literal '7' inside the WHERE text.
    assertEquals(" WHERE id = '7'", String.valueOf(query.getWhere()));
    assertEquals(" ORDER BY name", String.valueOf(query.getOrder()));
    assertNull(query.getInsert());
    assertTrue(query.getJoins().isEmpty());
  }

  @Test
  void callsOnTheSameVariableBelongToOneQueryAndJoinsKeepTheirType(@TempDir Path dir) throws Exception {
    MethodReference where = call(dir, "<?php\nfunction f($db) {\n  $query = $db->getQuery(true);\n  $query->update('#__users');\n" +
                                      "  $query->set('name = 1');\n  $query->leftJoin('#__groups AS g');\n  $query->where('id = 2');\n}\n", "where");

    // The analysis starts from the last call. The earlier update, set and leftJoin on $query must
    // be found through the shared variable.
    JDatabaseQuery query = JDbQueryAnalyzer.INSTANCE.doQuery(where);

    assertEquals("UPDATE #__users", String.valueOf(query.getUpdate()));
    assertEquals(" SET name = 1", String.valueOf(query.getSet()));
    assertEquals(1, query.getJoins().size());
    // The join keeps its LEFT keyword instead of becoming a plain JOIN.
    assertEquals(" LEFT JOIN #__groups AS g", query.getJoins().get(0).toString());
    assertNull(query.getSelect());
  }
}
