package com.jetbrains.php.lang.documentation.phpdoc;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class PhpDocMarkdownUtilTest {
  @Test
  void singleParagraphStaysInline() {
    // A single paragraph comes back without a <p> wrapper.
    assertEquals("Returns <strong>all</strong> rows as <code>array</code>", PhpDocMarkdownUtil.markdown2Html("Returns **all** rows as `array`"));
  }

  @Test
  void severalParagraphsAndListsKeepTheirBlocks() {
    // A blank line makes block output: each block is tagged and joined by newlines, with no
    // trailing newline.
    assertEquals("<p>First</p>\n<ul>\n<li>a</li>\n<li>b</li>\n</ul>", PhpDocMarkdownUtil.markdown2Html("First\n\n- a\n- b\n"));
  }
}
