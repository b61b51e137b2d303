/*
 * Wraps selected statements in a try statement with one catch clause per exception the selection
 * can throw. The template lists the exception types that PhpThrownExceptionsAnalyzer finds in the
 * selected range, ordered by sortByHierarchy, and falls back to \Exception when none are found.
 * After insertion, postProcess rewrites each catch type, adding a use statement when auto-import
 * applies and otherwise qualifying the name. The caret ends at the start of the first catch type.
 */
package com.jetbrains.php.surroundWith;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.util.SmartList;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpIndex;
import com.jetbrains.php.codeInsight.PhpCodeInsightUtil;
import com.jetbrains.php.codeInsight.PhpScopeHolder;
import com.jetbrains.php.completion.autoImport.PhpAutoImportConfiguration;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.inspections.PhpThrownExceptionsAnalyzer;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.Catch;
import com.jetbrains.php.lang.psi.elements.ClassReference;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.Statement;
import com.jetbrains.php.lang.psi.elements.Try;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.refactoring.PhpAliasImporter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpTryCatchSurrounder extends PhpStatementSurrounder<Try> {
  @NlsSafe private static final String TRY_CATCH = "try / catch";

  @Override
  protected String getStatementTemplate(Project project, PsiElement[] elements) {
    List<String> exceptions = new SmartList<>();
    PsiElement firstElement = elements[0];
    PhpScopeHolder scopeHolder = PhpPsiUtil.getScopeHolder(firstElement);
    if (scopeHolder != null) {
      PsiElement lastElement = elements[elements.length - 1];
      // The range runs from the first element's text offset to the end of the last element's text.
      final TextRange range = TextRange.create(firstElement.getTextOffset(), lastElement.getTextOffset() + lastElement.getTextLength());
      final Set<PhpType> exceptionClasses = PhpThrownExceptionsAnalyzer.getExceptionClasses(scopeHolder, range);
      for (PhpType exceptionClass : sortByHierarchy(new ArrayList<>(exceptionClasses), project)) {
        // Only the first type name of each PhpType is written into the template.
        exceptions.add(ContainerUtil.getFirstItem(exceptionClass.getTypes()));
      }
    }
    if (exceptions.isEmpty()) {
      // With no detected exceptions, a single catch of the global \Exception class is still
      // emitted.
      exceptions.add("\\Exception");
    }

    // For exceptions A and B this builds "try{}catch(A $e){}catch(B $e){}".
    StringBuilder template = new StringBuilder("try{}");
    for (String exception : exceptions) {
      template.append("catch(").append(exception).append(" $e){}");
    }
    return template.toString();
  }

  /**
   * Sorts list of exception class names by their class hierarchy in order from low to upper, first children, last Exception.
   *
   * @param exceptionClasses list of exception class names
   * @param project          current project
   * @return sorted list
   */
  public static @NotNull List<PhpType> sortByHierarchy(@NotNull List<PhpType> exceptionClasses, @NotNull Project project) {
    return sortByHierarchy(exceptionClasses, Function.identity(), project);
  }

  /**
   * Sorts the given list in place and returns that same list; keyExtractor maps each item to the
   * PhpType that is compared.
   */
  public static @NotNull <T> List<T> sortByHierarchy(@NotNull List<T> exceptionClasses, @NotNull Function<? super T, ? extends PhpType> keyExtractor, @NotNull Project project) {
    PhpIndex index = PhpIndex.getInstance(project);

    // 1. sort by name
    exceptionClasses.sort(Comparator.comparing((exceptionClass) -> ContainerUtil.getFirstItem(keyExtractor.apply(exceptionClass).getTypes())));

    // 2. find ancestor
    for (int i = 1; i < exceptionClasses.size(); i++) {
      for (int j = 0; j < i; j++) {
        final PhpType superExceptionFQN = keyExtractor.apply(exceptionClasses.get(i));
        PhpType subExceptionFQN = keyExtractor.apply(exceptionClasses.get(j));
        if (ContainerUtil.exists(subExceptionFQN.getTypes(), subName -> ContainerUtil.exists(superExceptionFQN.getTypes(), superName -> PhpType.findSuper(subName, superName, index)))) {
          // Removing at i and inserting at j < i only shifts positions j..i, so items after i are
          // still visited in order; break stops comparing the moved item.
          exceptionClasses.add(j, exceptionClasses.remove(i));
          break;
        }
      }
    }
    return exceptionClasses;
  }

  /**
   * Returns fqn unchanged when either argument is null; otherwise the name is qualified for the
   * given use scope.
   */
  public static String createQualifiedName(@Nullable PhpPsiElement scopeForUse, @Nullable String fqn) {
    if (scopeForUse == null || fqn == null) {
      return fqn;
    }
    return PhpCodeInsightUtil.createQualifiedName(scopeForUse, fqn);
  }

  @Override
  protected PsiElement getInsertInto(Try tryStatement) {
    // The try body is the container the selected statements are moved into.
    return tryStatement.getStatement();
  }

  @Override
  protected void postProcess(Try tryStatement) {
    importClassReferences(tryStatement, Arrays.asList(tryStatement.getCatchClauses()));
  }

  public static void importClassReferences(final @NotNull Try tryStatement, final @NotNull Collection<? extends Catch> catchClauses) {
    // This is the scope where a use statement would be added, and it is also the scope used to
    // resolve each reference's name.
    PhpPsiElement scopeForUse = PhpCodeInsightUtil.findScopeForUseOperator(tryStatement);
    boolean autoImportEnabled = PhpCodeInsightUtil.isAutoImportEnabled(scopeForUse);
    PhpAutoImportConfiguration config = PhpAutoImportConfiguration.getInstance();
    PhpAutoImportConfiguration.State state = config.getState();

    for (final Catch catchClause : catchClauses) {
      for (ClassReference classReference : catchClause.getExceptionTypes()) {
        String referenceText = classReference.getText();
        String resolvedName = createQualifiedName(scopeForUse, referenceText);
        // The reference is left unimported when auto-import is off, the resolved name is not fully
        // qualified, it is a global-namespace class and the setting is not PREFER_IMPORT, or the
        // short name would conflict in the scope.
        if (!autoImportEnabled ||
            !PhpLangUtil.isFqn(resolvedName) ||
            (PhpLangUtil.isGlobalNamespaceFQN(PhpLangUtil.getParentNamespaceFQN(referenceText)) &&
             state.getGlobalClassBehavior() != PhpAutoImportConfiguration.GlobalSymbolBehavior.PREFER_IMPORT) ||
            PhpCodeInsightUtil.hasNameConflicts(scopeForUse, referenceText, PhpCodeInsightUtil.ImportElementType.CLASS)) {
          // Among those cases, only references whose resolved name is not fully qualified are
          // replaced with that resolved name.
          if (!PhpLangUtil.isFqn(resolvedName)) {
            classReference.replace(PhpPsiElementFactory.createClassReference(tryStatement.getProject(), resolvedName));
          }
          continue;
        }
        // After the use statement is added, the reference's first child is deleted.
        PhpAliasImporter.insertUseStatement(referenceText, scopeForUse);

        PsiElement referenceNamespace = classReference.getFirstChild();
        referenceNamespace.delete();
      }
    }
  }

  @Override
  protected TextRange getSurroundSelectionRange(Try tryStatement) {
    Statement body = tryStatement.getStatement();
    assert body != null;
    // The body's next sibling is taken as the first catch clause, since the template always emits
    // at least one.
    Catch catchStatement = (Catch) body.getNextPsiSibling();
    assert catchStatement != null;
    PhpPsiElement exType = ContainerUtil.getFirstItem(catchStatement.getExceptionTypes());
    assert exType != null;
    // A zero-length range places the caret at the first exception type without selecting text.
    return TextRange.from(exType.getTextOffset(), 0);
  }

  @Override
  public String getTemplateDescription() {
    return TRY_CATCH;
  }
}
