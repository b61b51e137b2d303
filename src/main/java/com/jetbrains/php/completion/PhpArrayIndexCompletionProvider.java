/*
 * Offers array keys when the caret is inside a string literal used as an array access index. The
 * accessed reference is resolved and references to its declaration are searched in the current
 * file, then in the declaring file, and, on a repeated completion call, in the whole project
 * scope. Key sources are the string indexes of other accesses, the string keys of assigned array
 * literals, and the first argument of two-argument array_key_exists calls; a field's default value
 * and the own fields of ArrayObject-typed variables also add keys. Each key is re-quoted to match
 * the quote style of the literal being completed.
 */
package com.jetbrains.php.completion;

import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionProvider;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.search.LocalSearchScope;
import com.intellij.psi.search.SearchScope;
import com.intellij.psi.search.searches.ReferencesSearch;
import com.intellij.util.ProcessingContext;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.PhpIndex;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.inspections.controlFlow.constantCondition.function.PhpPreviousFunctionDfaAnalyzerProcessor;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.ArrayAccessExpression;
import com.jetbrains.php.lang.psi.elements.ArrayHashElement;
import com.jetbrains.php.lang.psi.elements.ArrayIndex;
import com.jetbrains.php.lang.psi.elements.AssignmentExpression;
import com.jetbrains.php.lang.psi.elements.Field;
import com.jetbrains.php.lang.psi.elements.FunctionReference;
import com.jetbrains.php.lang.psi.elements.ParameterList;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.PhpReference;
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression;
import com.jetbrains.php.lang.psi.elements.Variable;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.util.PhpStringUtil;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * For string literal indexes of array accesses offers completion items from the keys-suggesting language constructs such as
 * other array accesses, array literals and {@code array_key_exists} calls.
 */
class PhpArrayIndexCompletionProvider extends CompletionProvider<CompletionParameters> {

  /**
   * Checked against a variable's global type; when the type is convertible to ArrayObject, the own
   * fields of every class named in that type become completion items.
   */
  private static final PhpType ARRAY_OBJECT = new PhpType().add("\\ArrayObject");

  @Override
  protected void addCompletions(@NotNull CompletionParameters parameters, @NotNull ProcessingContext context, @NotNull CompletionResultSet result) {
    // The element in the original file is preferred; when it is missing, the original element of
    // the completion copy's position is used instead.
    PsiElement position = parameters.getOriginalPosition();
    if (position == null) {
      position = parameters.getPosition().getOriginalElement();
    }

    // Completion only applies when the caret is inside a string literal that is itself inside an
    // array access; otherwise nothing is added.
    StringLiteralExpression literal = PhpPsiUtil.getParentByCondition(position, true, StringLiteralExpression.INSTANCEOF);
    if (literal == null) return;
    ArrayAccessExpression array = PhpPsiUtil.getParentByCondition(position, true, ArrayAccessExpression.INSTANCEOF);
    if (array == null) return;

    Project project = array.getProject();
    PhpIndex phpIndex = PhpIndex.getInstance(project);
    PsiElement arrayValue = array.getValue();
    // This runs before the reference check below, so ArrayObject fields are offered even when
    // resolving the accessed value yields nothing.
    addArrayObjectFields(result, arrayValue, phpIndex);
    if (!(arrayValue instanceof PhpReference)) return;
    PsiElement decl = ((PhpReference)arrayValue).resolve();
    if (decl == null) return;

    //local scope search
    boolean singleQuote = literal.isSingleQuote();
    // One visited set is shared by all three searches, so a reference found both in the current
    // file and in the project scope is processed only once.
    Set<PhpPsiElement> visited = new HashSet<>();
    final PsiFile currentFile = position.getContainingFile();
    if (currentFile != null) {
      searchAndProcessReferences(decl.getOriginalElement(), new LocalSearchScope(currentFile), result, array, singleQuote, visited);
    }
    // in case when reference to array is declared in other file but completion is in the current file
    PsiFile declFile = decl.getContainingFile();
    // The declaring file is searched separately only when it differs from the current file, which
    // was already searched above.
    if (declFile != null && declFile != currentFile) {
      searchAndProcessReferences(decl.getOriginalElement(), new LocalSearchScope(declFile), result, array, singleQuote, visited);
    }

    // On the first invocation only a hint about pressing again is shown; an invocation count of 2
    // or more also searches the whole index scope.
    if (parameters.getInvocationCount() <= 1) {
      result.addLookupAdvertisement(PhpBundle.message("completion.press.again.to.see.global.variants",
                                                      PhpCompletionContributor.getCompletionActionShortcut()));
    }
    else {
      //global scope search
      searchAndProcessReferences(decl.getOriginalElement(), phpIndex.getSearchScope(), result, array, singleQuote, visited);
    }

    // For a field, the keys of its default array value are offered too, so a field initialised to
    // ['a' => 1] yields a.
    if (decl instanceof Field) {
      PsiElement aeValue = ((Field)decl).getDefaultValue();
      addArrayHashVariants(result, aeValue, singleQuote);
    }
  }

  /**
   * Derives keys from the parent of each reference to the declaration within the given scope,
   * skipping references already in the visited set.
   */
  private static void searchAndProcessReferences(
    @NotNull PsiElement element,
    @NotNull SearchScope scope,
    @NotNull CompletionResultSet result,
    @NotNull ArrayAccessExpression array,
    boolean singleQuote,
    @NotNull Set<PhpPsiElement> visited
  ) {
    // The visited::add filter drops duplicates because add returns false for an element that is
    // already present.
    ReferencesSearch.search(element, scope, true).findAll().stream()
      .filter(PhpPsiElement.class::isInstance)
      .map(PhpPsiElement.class::cast)
      .filter(visited::add)
      .forEach(reference -> {
      PsiElement parent = reference.getParent();
      // The access being completed is excluded, so its own partly typed literal is never offered
      // back.
      if (parent != array && parent instanceof ArrayAccessExpression) {
        ArrayIndex index = ((ArrayAccessExpression)parent).getIndex();
        if (index != null && index.getValue() instanceof StringLiteralExpression) {
          addIndex(result, (StringLiteralExpression)index.getValue(), singleQuote);
        }
      }
      else if (parent instanceof AssignmentExpression) {
        // The assigned value is unwrapped into hash elements, so $a = ['x' => 1, 'y' => 2] yields
        // x and y.
        PsiElement aeValue = ((AssignmentExpression)parent).getValue();
        addArrayHashVariants(result, aeValue, singleQuote);
      }
      else if (parent instanceof ParameterList && parent.getParent() instanceof FunctionReference) {
        // A reference used as a call argument contributes only when the call is array_key_exists.
        addArrayKeyExistsVariants(result, (FunctionReference)parent.getParent(), (ParameterList)parent, singleQuote);
      }
    });
  }

  /**
   * Adds the names of the own fields of each class in the variable's type; the input is returned
   * unchanged, and the one caller ignores the result.
   */
  private static PsiElement addArrayObjectFields(CompletionResultSet result, PsiElement arrayValue, PhpIndex phpIndex) {
    if (arrayValue instanceof Variable) {
      Variable value = (Variable)arrayValue;
      PhpType type = value.getGlobalType();
      if (ARRAY_OBJECT.isConvertibleFrom(type, phpIndex)) {
        for (String fqn : type.getTypes()) {
          Collection<PhpClass> classes = phpIndex.getClassesByFQN(fqn);
          for (PhpClass phpClass : classes) {
            if (phpClass != null) {
              for (Field field : phpClass.getOwnFields()) {
                String name = field.getName();
                result.addElement(LookupElementBuilder.create(name));
              }
            }
          }
        }
      }
    }
    return arrayValue;
  }

  private static void addArrayHashVariants(CompletionResultSet result, PsiElement aeValue, boolean singleQuote) {
    // Only keys written as string literals are used; entries with other keys, or with no key, are
    // skipped.
    for (ArrayHashElement element : PhpPreviousFunctionDfaAnalyzerProcessor.unwrapMergedArrays(aeValue, true)) {
      PhpPsiElement key = element.getKey();
      if (key instanceof StringLiteralExpression) {
        addIndex(result, (StringLiteralExpression)key, singleQuote);
      }
    }
  }

  /**
   * For {@code array_key_exists} function calls with 2 arguments provides the first argument value as completion item.
   */
  private static void addArrayKeyExistsVariants(
    @NotNull CompletionResultSet result,
    @NotNull FunctionReference functionReference,
    @NotNull ParameterList parameterList,
    boolean singleQuote
  ) {
    String functionName = functionReference.getName();
    if (PhpLangUtil.equalsFunctionNames(functionName, "array_key_exists")) {
      PsiElement[] parameters = parameterList.getParameters();
      if (parameters.length != 2) return;
      // The key must be a literal string; a variable or other expression as the first argument
      // gives no item.
      if (!(parameters[0] instanceof StringLiteralExpression)) return;
      addIndex(result, (StringLiteralExpression)parameters[0], singleQuote);
    }
  }

  private static void addIndex(
    @NotNull CompletionResultSet result,
    @NotNull StringLiteralExpression key,
    boolean singleQuote
  ) {
    // Empty key contents produce no item.
    String index = key.getContents();
    if (StringUtil.isNotEmpty(index)) {
      boolean keySingleQuote = key.isSingleQuote();
      // When the quote styles differ, the text is unescaped under the key's style and escaped
      // again under the target style; text that cannot be unescaped is dropped rather than offered
      // with the wrong escaping.
      if (keySingleQuote != singleQuote) {
        // Change quotes type to match the requested one
        if (!PhpStringUtil.isUnescapableText(index, keySingleQuote)) return;
        index = PhpStringUtil.unescapeText(index, keySingleQuote);
        index = PhpStringUtil.escapeText(index, singleQuote);
      }
      result.addElement(LookupElementBuilder.create(index));
    }
  }
}
