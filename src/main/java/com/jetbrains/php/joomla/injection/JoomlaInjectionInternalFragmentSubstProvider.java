/*
 * Rewrites one SQL-injected fragment so the SQL parser sees a fuller statement. The fragment is
 * split at every "#__" placeholder, and the configured database prefix is appended to each chunk
 * before a placeholder. The prefix and suffix from the handler of the enclosing query method wrap
 * the whole text, and the handler computes them from a JDatabaseQuery analysed from the call. Null
 * is returned when support is disabled, the language is not SQL, or there is nothing to change;
 * the caller then keeps the original fragment.
 */
package com.jetbrains.php.joomla.injection;

import com.intellij.lang.Language;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.util.SmartList;
import com.jetbrains.php.injection.PhpInjectionUtil.PhpInjectionInfo;
import com.jetbrains.php.joomla.injection.builder.JDatabaseQuery;
import com.jetbrains.php.joomla.injection.builder.JDbQueryAnalyzer;
import com.jetbrains.php.joomla.injection.builder.methodHandler.ColumnsMethodHandler;
import com.jetbrains.php.joomla.injection.builder.methodHandler.DeleteMethodHandler;
import com.jetbrains.php.joomla.injection.builder.methodHandler.FromMethodHandler;
import com.jetbrains.php.joomla.injection.builder.methodHandler.GroupMethodHandler;
import com.jetbrains.php.joomla.injection.builder.methodHandler.InsertMethodHandler;
import com.jetbrains.php.joomla.injection.builder.methodHandler.MethodHandler;
import com.jetbrains.php.joomla.injection.builder.methodHandler.OrderMethodHandler;
import com.jetbrains.php.joomla.injection.builder.methodHandler.SelectMethodHandler;
import com.jetbrains.php.joomla.injection.builder.methodHandler.SetMethodHandler;
import com.jetbrains.php.joomla.injection.builder.methodHandler.UpdateMethodHandler;
import com.jetbrains.php.joomla.injection.builder.methodHandler.ValuesMethodHandler;
import com.jetbrains.php.joomla.injection.builder.methodHandler.WhereColumnHandler;
import com.jetbrains.php.joomla.settings.JoomlaDataService;
import com.jetbrains.php.lang.psi.elements.MemberReference;
import com.jetbrains.php.lang.psi.elements.MethodReference;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JoomlaInjectionInternalFragmentSubstProvider {

  /**
   * A handler is chosen by comparing getMethodName with the call name ignoring case; the first
   * match in this order is used.
   */
  private static final Collection<MethodHandler> databaseMethodHandlers = Arrays.asList(
    new ColumnsMethodHandler(),
    new DeleteMethodHandler(),
    new FromMethodHandler(),
    new GroupMethodHandler(),
    new InsertMethodHandler(),
    new OrderMethodHandler(),
    new SelectMethodHandler(),
    new SetMethodHandler(),
    new UpdateMethodHandler(),
    new ValuesMethodHandler(),
    new WhereColumnHandler()
  );

  @Nullable
  public static Collection<PhpInjectionInfo> getInternalFragmentsSubstitutions(
    @NotNull PhpInjectionInfo injectionInfo,
    @NotNull Language language) {

    final Project project = injectionInfo.getHost().getProject();
    JoomlaDataService service = JoomlaDataService.getInstance(project);
    if (!service.isEnabled()) {
      return null;
    }

    // Fragment ranges are in host-text coordinates; new ranges are built relative to the fragment
    // text and shifted back by this offset.
    final int originalStartOffset = injectionInfo.getRange().getStartOffset();


    final String languageName = language.getDisplayName();
    // The display name only has to contain "SQL", so any language whose name includes it
    // qualifies.
    if (languageName.contains("SQL")) {
      final String text = injectionInfo.getRange().substring(injectionInfo.getHost().getText());

      final boolean replaceDbPrefix = text.contains("#__");
      final MethodReference methodReference = getQueryBuilderReference(injectionInfo.getHost());

      // avoid offering substitution if there are no changes to make
      if (!replaceDbPrefix && methodReference == null) {
        return null;
      }

      String queryBuilderPrefix = "";
      String queryBuilderSuffix = "";

      if (methodReference != null) {
        // The call chain is analysed only when there is a builder call whose handler could add
        // text.
        final JDatabaseQuery query = JDbQueryAnalyzer.INSTANCE.doQuery(methodReference);

        // Both strings stay empty when the call has no name or no handler matches it.
        queryBuilderPrefix = generateWrappingString(methodReference, handler -> handler.getPrefix(query));
        queryBuilderSuffix = generateWrappingString(methodReference, handler -> handler.getSuffix(query));
      }

      List<PhpInjectionInfo> toReturn = new SmartList<>();

      // Trace for fragment text "a #__b": the placeholder is at 2, giving chunk [0,2) "a " with
      // the database prefix as its suffix; the search then resumes at 5, and the last chunk is
      // "b". The parser sees prefix + "a " + dbprefix + "b" + suffix.
      int chunkStartOffset = 0;
      int prefixIndex = text.indexOf("#__");
      String externalPrefix = injectionInfo.getPrefix();
      while (prefixIndex >= 0) {
        // The database prefix rides as the suffix of the chunk before each placeholder, so the
        // three placeholder characters fall in no range.
        final PhpInjectionInfo substitute = new PhpInjectionInfo(
          queryBuilderPrefix + externalPrefix,
          JoomlaDataService.getDbPrefix(project),
          injectionInfo.getHost(),
          new TextRange(chunkStartOffset, prefixIndex).shiftRight(originalStartOffset)
        );

        toReturn.add(substitute);

        // Cleared so the builder prefix and the outer prefix appear once, on the first chunk only.
        queryBuilderPrefix = "";
        externalPrefix = "";
        chunkStartOffset = prefixIndex + "#__".length();

        prefixIndex = text.indexOf("#__", chunkStartOffset);
      }

      // The outer suffix and the builder suffix go only on the final chunk. Its prefix is still
      // the builder prefix and the outer prefix when no placeholder was found.
      final String concatenatedSuffix = injectionInfo.getSuffix() + queryBuilderSuffix;
      // The end offset is already in host coordinates; if the text ends with "#__", this last
      // range is empty but still carries the suffixes.
      final PhpInjectionInfo lastSubstitution = new PhpInjectionInfo(
        queryBuilderPrefix + externalPrefix,
        concatenatedSuffix,
        injectionInfo.getHost(),
        TextRange.create(chunkStartOffset + originalStartOffset,
                         injectionInfo.getRange().getEndOffset()
        ));
      toReturn.add(lastSubstitution);

      return toReturn;
    }
    return null;
  }

  /**
   * Same lookup as in the injector, except that the quote method names are matched ignoring case
   * here.
   */
  private static MethodReference getQueryBuilderReference(PsiElement psi) {
    MethodReference methodReference = JDatabaseQueryInjector.getJDatabaseQueryUsage(psi);
    if (methodReference == null) {
      // check for dbDriver->quote() or dbDriver->quoteName() usage
      final MemberReference memberReference = JDatabaseQueryInjector.getJDatabaseDriverUsage(psi);
      if (memberReference != null) {
        final String name = memberReference.getName();
        if (name != null && StringUtil.findIgnoreCase(name, "quote", "quoteName", "qn")) {
          methodReference = JDatabaseQueryInjector.getJDatabaseQueryUsage(memberReference);
        }
      }
    }
    return methodReference;
  }

  /**
   * Returns what the function yields for the first handler named like the call, or an empty
   * string.
   */
  private static String generateWrappingString(@NotNull MethodReference methodReference,
                                               Function<MethodHandler, String> handlerConsumer) {
    final String methodName = methodReference.getName();
    if (methodName == null) {
      return "";
    }
    for (MethodHandler databaseMethodHandler : databaseMethodHandlers) {
      if (databaseMethodHandler.getMethodName().equalsIgnoreCase(methodName)) {
        return handlerConsumer.apply(databaseMethodHandler);
      }
    }

    return "";
  }

}
