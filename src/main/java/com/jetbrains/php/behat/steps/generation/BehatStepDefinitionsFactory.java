/*
 * Single shared entry point that turns a Gherkin step into PHP step-definition text. It maps the
 * step keyword to its English base form, falling back to When. It builds a multiline argument from
 * an attached doc string or table, then passes everything to the shared snippet provider. Any
 * Throwable from the provider is logged as a warning and replaced by a minimal definition that
 * takes no parameters and throws PendingException.
 */
package com.jetbrains.php.behat.steps.generation;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.util.text.StringUtil;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.cucumber.psi.GherkinKeywordProvider;
import org.jetbrains.plugins.cucumber.psi.GherkinPystring;
import org.jetbrains.plugins.cucumber.psi.GherkinStep;
import org.jetbrains.plugins.cucumber.psi.GherkinTable;
import org.jetbrains.plugins.cucumber.psi.GherkinTableCell;
import org.jetbrains.plugins.cucumber.psi.GherkinTableRow;
import org.jetbrains.plugins.cucumber.psi.i18n.JsonGherkinKeywordProvider;

public final class BehatStepDefinitionsFactory {
  private static final BehatStepDefinitionsSnippetProvider myProvider = new BehatForceStepDefinitionsSnippetProvider();
  private static final Logger LOG = Logger.getInstance(BehatStepDefinitionsFactory.class);

  private static final BehatStepDefinitionsFactory myInstance = new BehatStepDefinitionsFactory();
  private static final String TO_STRING_CELL_DELIMITER = ", ";
  private static final String TABLE_TO_STRING_PREFIX = "table.hashes.keys # => [";

  private BehatStepDefinitionsFactory() {
  }

  public static BehatStepDefinitionsFactory getInstance() {
    return myInstance;
  }

  public String makeSnippet(@NotNull GherkinStep step, @NotNull Set<String> occupiedMethodNames) {
    final GherkinKeywordProvider keywordProvider = JsonGherkinKeywordProvider.getKeywordProvider(step);
    // Localized keywords are mapped to their English form; a null result falls back to When.
    final String s = keywordProvider.getBaseKeyword("en", step.getKeyword().getText());
    final String keyword = s == null ? "When" : s;
    String stepName = step.getName();
    BehatMultilineArgument multilineArgClass = getMultiLineArgClass(step);
    String result;
    try {
      result = myProvider.makeSnippet(step, keyword, stepName, multilineArgClass, occupiedMethodNames);
    }
    catch (Throwable e) {
      LOG.warn("Snippet provider wasn't able to process keyword=[" + keyword + "], stepName=[" + stepName + "], " +
               "multilineArg=[" + multilineArgClass + "]. " + "Exception message: " + e.getMessage() +
               "(" + e.getClass().getName() + ")." + "Default dummy implementation will be used", e);
      result = generateStupidDefinition(keyword, stepName);
    }
    return result;
  }

  @Nullable
  private static BehatMultilineArgument getMultiLineArgClass(@NotNull GherkinStep step) {
    // A doc string is checked before a table, so a step with both gets only the PyStringNode
    // parameter.
    final GherkinPystring pystring = step.getPystring();
    if (pystring != null) {
      return new BehatMultilineArgument(BehatMultilineArgument.Type.PY_STRING_NODE, pystring.getText());
    }

    final GherkinTable table = step.getTable();
    if (table != null) {
      GherkinTableRow headerRowElement = table.getHeaderRow();
      // This text only feeds toString; header cells name and age give table.hashes.keys # =>
      // [:name, :age].
      final StringBuilder sb = new StringBuilder(TABLE_TO_STRING_PREFIX);
      if (headerRowElement != null && headerRowElement.getPsiCells().size() > 0) {
        boolean smthAdded = false;
        for (GherkinTableCell cell : headerRowElement.getPsiCells()) {
          String cellName = cell.getName();
          if (cellName != null && cellName.length() > 0) {
            smthAdded = true;
            sb.append(':').append(cellName).append(TO_STRING_CELL_DELIMITER);
          }
        }
        // The trailing delimiter is cut only when a cell was added, so an empty or nameless header
        // gives table.hashes.keys # => [].
        if (smthAdded) {
          sb.delete(sb.length() - TO_STRING_CELL_DELIMITER.length(), sb.length());
        }
      }
      sb.append("]");
      return new BehatMultilineArgument(BehatMultilineArgument.Type.TABLE_NODE, sb.toString());
    }
    return null;
  }

  private static String generateStupidDefinition(@NotNull String keyword, @NotNull String stepName) {
    // The fallback pattern escapes the whole step name, so it has no capture groups and matches
    // only that exact text.
    String regexpText = "/^" + StringUtil.escapeToRegexp(stepName) + "$/";
    return "/**\n" +
      "* @" + keyword + " " + regexpText + "\n" +
      " */\n" +
      "public function stepDefinition() {\n" +
      "throw new PendingException();\n" +
      "}";
  }
}
