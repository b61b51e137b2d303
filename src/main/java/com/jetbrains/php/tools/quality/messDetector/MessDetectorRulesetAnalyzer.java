/*
 * Reads a Mess Detector ruleset XML file and returns the name of its ruleset element together with
 * the path the caller supplied. readRulesetFile sets up a non-validating SAX parser that loads no
 * external entities or DTDs. It parses the file from disk, and the private ContentReader handler
 * writes the name into the descriptor as elements stream past. A failed parse or read, or a file
 * with no named ruleset element, gives null.
 */
package com.jetbrains.php.tools.quality.messDetector;

import com.intellij.openapi.vfs.VirtualFile;

import java.io.File;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class MessDetectorRulesetAnalyzer {
  /**
   * Analyzes the passed file
   *
   * @param virtualFile file to analyze
   * @return instance of RulesetDescriptor if xml is well-formed and its ruleset has a name
   */
  @Nullable
  public static RulesetDescriptor readRulesetFile(@NotNull VirtualFile virtualFile) {
    return readRulesetFile(virtualFile.getPath(), virtualFile);
  }

  @Nullable
  public static RulesetDescriptor readRulesetFile(@NotNull String originalPath, @NotNull VirtualFile virtualFile) {
    // Keeps the caller's path, which may differ from the path of the file actually parsed.
    final RulesetDescriptor rulesetDescriptor = new RulesetDescriptor(originalPath);
    // newDefaultInstance uses the JDK's built-in parser implementation instead of looking one up
    // on the classpath.
    SAXParserFactory factory = SAXParserFactory.newDefaultInstance();
    factory.setValidating(false);

    try {
      // do not resolve external entities or DTDs
      factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      SAXParser parser = factory.newSAXParser();
      // Parses the file through the local filesystem path, not through the virtual file's content.
      parser.parse(new File(virtualFile.getPath()), new ContentReader(rulesetDescriptor));
    }
    catch (Exception e) {
      return null;
    }
    // A missing ruleset element or a missing name attribute leaves the name null, so such files
    // are rejected like malformed ones.
    return rulesetDescriptor.getName() == null ? null : rulesetDescriptor;
  }

  /**
   * Simple SAX-handler
   */
  private static final class ContentReader extends DefaultHandler {
    private final RulesetDescriptor rulesetDescriptor;

    private ContentReader(@NotNull RulesetDescriptor rulesetDescriptor) {
      this.rulesetDescriptor = rulesetDescriptor;
    }

    @Override
    public void startElement(String uri,
                             String localName,
                             String qName,
                             Attributes attributes) {
      // Matches on the qualified name. If several ruleset elements appear, the last one's name
      // wins.
      if ("ruleset".equals(qName)) {
        rulesetDescriptor.setName(attributes.getValue("name"));
      }
    }
  }
}
