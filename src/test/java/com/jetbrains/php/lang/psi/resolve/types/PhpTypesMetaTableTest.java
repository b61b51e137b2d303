package com.jetbrains.php.lang.psi.resolve.types;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.impl.ApplicationImpl;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.util.Disposer;
import com.intellij.util.indexing.DataIndexer;
import com.intellij.util.indexing.FileBasedIndex;
import com.intellij.util.indexing.FileBasedIndexExtension;
import com.intellij.util.indexing.FileContent;
import com.intellij.util.indexing.ID;
import com.intellij.util.io.DataExternalizer;
import com.intellij.util.io.EnumeratorStringDescriptor;
import com.intellij.util.io.KeyDescriptor;
import com.jetbrains.php.lang.psi.stubs.indexes.PhpMetaTableProviderImpl;
import com.jetbrains.php.lang.psi.stubs.indexes.StringSetDataExternalizer;
import org.jetbrains.annotations.NotNull;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The type mapping tables of the meta files and the signature keys, as the index over the project's files
 * gives them.
 */
class PhpTypesMetaTableTest {
  /**
   * The id of a test-only index; the extension registered below answers to it.
   */
  private static final ID<String, PhpMetaTypeMappingsTable> KEY = ID.create("php.types.test.meta.tables");
  /**
   * Disposed after each test, which removes the index extension registered with it.
   */
  private final Disposable myDisposable = Disposer.newDisposable();

  @AfterEach
  void tearDown() {
    Disposer.dispose(myDisposable);
  }

  /** Reads lines "signature key type [index]" of *.meta files into tables, as a meta index does. */
  private static final class LineMetaIndex extends FileBasedIndexExtension<String, PhpMetaTypeMappingsTable> {
    @Override
    public @NotNull ID<String, PhpMetaTypeMappingsTable> getName() { return KEY; }

    @Override
    public @NotNull DataIndexer<String, PhpMetaTypeMappingsTable, FileContent> getIndexer() {
      return input -> {
        Map<String, PhpMetaTypeMappingsTable> map = new HashMap<>();
        // Each line reads "signature key type [index]"; a line of fewer than three words, such as
        // a blank one, is skipped.
        for (String line : input.getContentAsText().toString().split("\n")) {
          String[] parts = line.trim().split(" ");
          if (parts.length < 3) continue;
          PhpMetaTypeMappingsTable table = map.computeIfAbsent(parts[0], s -> new PhpMetaTypeMappingsTable());
          // A fourth word puts the type under that numeric index; without one the type is put with
          // no index, and get(key, 0) does not find it.
          if (parts.length > 3) table.put(parts[1], parts[2], Integer.parseInt(parts[3]));
          else table.put(parts[1], parts[2]);
        }
        return map;
      };
    }

    @Override
    public @NotNull KeyDescriptor<String> getKeyDescriptor() { return EnumeratorStringDescriptor.INSTANCE; }

    @Override
    public @NotNull DataExternalizer<PhpMetaTypeMappingsTable> getValueExternalizer() { return PhpMetaTypeMappingsTable.EXTERNALIZER; }

    @Override
    public int getVersion() { return 1; }

    /**
     * Only *.meta files are indexed, so ignored.txt adds no \Ignored.
     */
    @Override
    public @NotNull FileBasedIndex.InputFilter getInputFilter() { return file -> file.getName().endsWith(".meta"); }

    @Override
    public boolean dependsOnFileContent() { return true; }
  }

  @Test
  void metaTablesOfAllProjectFilesAreMergedBySignature(@TempDir Path folder) throws IOException {
    Files.writeString(folder.resolve("a.meta"), "#F\\make key \\Foo 0\n#F\\other k \\Bar\n");
    Files.createDirectories(folder.resolve("sub"));
    Files.writeString(folder.resolve("sub/b.meta"), "#F\\make key \\Baz 0\n");
    Files.writeString(folder.resolve("ignored.txt"), "#F\\make key \\Ignored 0\n");
    ApplicationImpl.getOrCreate(true);
    FileBasedIndexExtension.EXTENSION_POINT_NAME.getPoint().registerExtension(new LineMetaIndex(), myDisposable);

    Map<String, PhpMetaTypeMappingsTable> tables =
      PhpMetaTableProviderImpl.getMetaTable(ProjectManager.getInstance().loadAndOpenProject(folder), KEY);

    // Tables of all files are merged by signature: a.meta and sub/b.meta both give #F\make, so key
    // 0 holds \Foo and \Baz.
    assertEquals(Set.of("#F\\make", "#F\\other"), tables.keySet());
    assertEquals(Set.of("\\Foo", "\\Baz"), Set.copyOf(tables.get("#F\\make").get("key", 0)));
    assertTrue(tables.get("#F\\other").get("k", 0).isEmpty(), "a type put without an index is not found by index");
    assertEquals(Set.of("\\Bar"), Set.copyOf(tables.get("#F\\other").get("k")));
  }

  @Test
  void tableSurvivesItsExternalizer() throws IOException {
    PhpMetaTypeMappingsTable table = new PhpMetaTypeMappingsTable();
    table.put("", "\\Foo", 1);
    table.put("name", "\\Bar");
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    PhpMetaTypeMappingsTable.EXTERNALIZER.save(new DataOutputStream(bytes), table);
    PhpMetaTypeMappingsTable read = PhpMetaTypeMappingsTable.EXTERNALIZER.read(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
    // Both the indexed and the unindexed entry survive; index 1 and index 0 stay apart.
    assertEquals(table, read);
    assertEquals(Set.of("\\Foo"), Set.copyOf(read.get("", 1)));
    assertTrue(read.get("", 0).isEmpty());
  }

  @Test
  void stringSetSurvivesItsExternalizer() throws IOException {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    // The 70001-char string is over the 65535-byte limit of DataOutput.writeUTF, and "ü" takes two
    // bytes in that encoding.
    Set<String> strings = Set.of("a", "\\Foo\\Bar", "ü" + "x".repeat(70000));
    StringSetDataExternalizer.INSTANCE.save(new DataOutputStream(bytes), strings);
    assertEquals(strings, StringSetDataExternalizer.INSTANCE.read(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()))));
  }

  @Test
  void charTypeKeySignsAndRecognisesItsSignatures() {
    PhpCharTypeKey key = new PhpCharTypeKey('E');
    assertEquals("#E#C\\Foo", key.sign("#C\\Foo"));
    assertTrue(key.signed("#E#C\\Foo"));
    assertFalse(key.signed("#E"), "a bare key with no reference is not a signature");
    assertFalse(key.signed("#F\\foo"));
    assertFalse(key.signed("E\\foo"));
    assertTrue(key.is('E'));
    // Signing null gives the key followed by "null".
    assertEquals("#Enull", key.sign(null));
  }
}
