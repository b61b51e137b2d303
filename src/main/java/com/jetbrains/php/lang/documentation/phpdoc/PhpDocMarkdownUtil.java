package com.jetbrains.php.lang.documentation.phpdoc;

import org.commonmark.node.Node;
import org.commonmark.parser.Parser;
import org.commonmark.renderer.html.HtmlRenderer;
import org.jetbrains.annotations.NotNull;

/**
 * Turns the Markdown of PHPDoc descriptions into the HTML the documentation popup shows.
 */
public final class PhpDocMarkdownUtil {
  /**
   * Built once and shared by every call, as neither keeps state between documents.
   */
  private static final Parser PARSER = Parser.builder().build();
  private static final HtmlRenderer RENDERER = HtmlRenderer.builder().build();

  private PhpDocMarkdownUtil() {
  }

  /**
   * The description as HTML. HTML already in the text is kept as written, as PHPDoc allows inline tags such as
   * &lt;b&gt;; a single paragraph loses its &lt;p&gt; wrapper so short descriptions stay inline.
   */
  public static @NotNull String markdown2Html(@NotNull String markdown) {
    Node document = PARSER.parse(markdown);
    String html = RENDERER.render(document).trim();
    // "<p>Returns x</p>" becomes "Returns x". The search from index 3, past the first "<p>", finds
    // a second paragraph, and then the wrappers stay.
    if (html.startsWith("<p>") && html.endsWith("</p>") && html.indexOf("<p>", 3) < 0) {
      // 3 is the length of "<p>" and 4 the length of "</p>".
      html = html.substring(3, html.length() - 4);
    }
    return html;
  }
}
