package com.jetbrains.php.roots;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class PhpDirectoryByPsrProviderTest {
  @Test
  void namespaceInsideThePrefixLosesThePrefix() {
    // A leading backslash on the namespace is ignored. A namespace equal to the prefix leaves "".
    assertEquals("Model\\User", PhpDirectoryByPsrProvider.cutPrefix("\\App\\Model\\User", "App\\"));
    assertEquals("", PhpDirectoryByPsrProvider.cutPrefix("App", "App"));
  }

  @Test
  void namespacesCompareCaseInsensitivelyAndOnlyAtSegmentBoundaries() {
    // Matching ignores case, and an empty prefix matches every namespace. "App" does not match
    // "Application" because a match must end at a segment boundary, so cutPrefix returns that
    // namespace unchanged.
    assertTrue(PhpDirectoryByPsrProvider.containsPrefix("app", "\\APP\\Model"));
    assertTrue(PhpDirectoryByPsrProvider.containsPrefix("", "Anything"));
    assertFalse(PhpDirectoryByPsrProvider.containsPrefix("App", "Application\\Model"));
    assertEquals("Application\\Model", PhpDirectoryByPsrProvider.cutPrefix("Application\\Model", "App"));
  }
}
