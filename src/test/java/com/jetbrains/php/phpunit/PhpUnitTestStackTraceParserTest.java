package com.jetbrains.php.phpunit;

import com.intellij.execution.testframework.sm.runner.ui.TestStackTraceParser;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class PhpUnitTestStackTraceParserTest {
  /**
   * The test file and method come from this URL, and the data-set suffix is not part of the method
   * name.
   */
  private static final String URL = "php_qn:///p/tests/FooTest.php::\\App\\FooTest::testBar with data set #1";

  @Test
  void failedLineIsTheFirstLineOfTheTestsOwnFile() {
    String trace = "/p/src/Foo.php:12\n/p/tests/FooTest.php:23\n/p/tests/FooTest.php:40\n";
    TestStackTraceParser parser = PhpUnitTestStackTraceParser.parse(URL, trace, "Failed asserting that false is true.", null, null);
    assertEquals(23, parser.getFailedLine());
    assertEquals("testBar", parser.getFailedMethodName());
  }

  @Test
  void aTraceWithoutTheTestFileHasNoFailedLine() {
    TestStackTraceParser parser = PhpUnitTestStackTraceParser.parse(URL, "/p/src/Foo.php:12\n", null, null, null);
    // -1 means no failed line, and a null trace gives the same.
    assertEquals(-1, parser.getFailedLine());
    assertEquals(-1, PhpUnitTestStackTraceParser.parse(URL, null, null, null, null).getFailedLine());
  }
}
