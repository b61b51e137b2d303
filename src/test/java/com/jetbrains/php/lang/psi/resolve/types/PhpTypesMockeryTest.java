package com.jetbrains.php.lang.psi.resolve.types;

import com.jetbrains.php.mockery.PhpMockeryTypeInferenceUtil;
import host.HostExample;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.*;

/** Mockery knowledge used by type inference: namespace test and the mock/expectation types. */
class PhpTypesMockeryTest {
  @Test
  void mockeryNamespaceAndTypes() {
    assertTrue(PhpMockeryTypeInferenceUtil.isMockeryNamespace("\\Mockery\\MockInterface"));
    assertTrue(PhpMockeryTypeInferenceUtil.isMockeryNamespace("\\Mockery.mock"));
    assertTrue(PhpMockeryTypeInferenceUtil.isMockeryNamespace("\\mockery\\Expectation"));
    assertFalse(PhpMockeryTypeInferenceUtil.isMockeryNamespace("\\MockeryExtra\\Foo"));
    assertFalse(PhpMockeryTypeInferenceUtil.isMockeryNamespace("\\App\\Mockery"));
    assertFalse(PhpMockeryTypeInferenceUtil.isMockeryNamespace(null));

    PhpType created = PhpType.from("\\Mockery\\MockInterface", "\\App\\User");
    assertTrue(PhpType.intersects(created, PhpMockeryTypeInferenceUtil.MOCKERY_MOCK));
    assertFalse(PhpType.intersects(PhpType.from("\\App\\User"), PhpMockeryTypeInferenceUtil.MOCKERY_MOCK));
    assertTrue(PhpMockeryTypeInferenceUtil.MOCKERY_EXPECTATION_INTERFACE.getTypes().contains("\\Mockery\\ExpectationInterface"));
  }

  @Test
  void methodNamedByArrayKeyOfAllowsLeadsToTheMockedMethod(@TempDir Path dir) throws Exception {
    String text = "<?php\nnamespace Mockery { interface MockInterface { public function allows($x = null); } }\nnamespace App {\n" +
                  "class User { public function save() {} }\nfunction t() {\n  /** @var \\Mockery\\MockInterface|User $mock */\n" +
                  "  $mock = null;\n  $mock->allows(['save' => true]);\n}\n}\n";
    Path file = Files.writeString(dir.resolve("mock.php"), text);
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    String[] args = {"--project", dir.toString(), "goto", file.toString(), String.valueOf(text.indexOf("'save'") + 2)};
    int code = HostExample.run(args, new PrintStream(bytes, true, StandardCharsets.UTF_8));
    String output = bytes.toString(StandardCharsets.UTF_8);
    assertEquals(0, code, output);
    assertTrue(output.contains("mock.php:4:14: public function save() {}"), output);
  }
}
