package com.jetbrains.smarty;

import com.intellij.lexer.Lexer;
import com.intellij.openapi.application.impl.ApplicationImpl;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.util.Pair;
import com.jetbrains.smarty.config.SmartyConfigurable;
import com.jetbrains.smarty.lang.SmartyTokenTypes;
import com.jetbrains.smarty.lang.lexer.SmartyLexer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class SmartyConfigurableTest {
  @Test
  void appliedDelimitersAreUsedByTheLexerAndEmptyOnesAreRejected(@TempDir Path dir) throws Exception {
    ApplicationImpl.getOrCreate(true);
    Project project = ProjectManager.getInstance().loadAndOpenProject(dir);
    SmartyConfigurable configurable = new SmartyConfigurable(project);
    configurable.reset();
    assertFalse(configurable.isModified());

    // HTML-comment style delimiters replace the defaults.
    configurable.setDelimiters(Pair.create("<!--{", "}-->"));
    assertTrue(configurable.isModified());
    configurable.apply();
    assertFalse(configurable.isModified());
    Lexer lexer = SmartyLexer.createLexer(project);
    // Under the new delimiters "{x}" is plain text, so the token after it is the tag start
    // "<!--{".
    lexer.start("{x}<!--{$a}-->");
    lexer.advance();
    assertEquals(SmartyTokenTypes.START_TAG_START, lexer.getTokenType());
    assertEquals("<!--{", lexer.getTokenText());

    // An empty left delimiter is refused, and the delimiters applied before stay in effect.
    configurable.setDelimiters(Pair.create("", "}"));
    assertThrows(ConfigurationException.class, configurable::apply);
    assertEquals("<!--{", SmartyLexer.getLeftDelimiter(project));
    assertEquals("}-->", SmartyLexer.getRightDelimiter(project));
  }
}
