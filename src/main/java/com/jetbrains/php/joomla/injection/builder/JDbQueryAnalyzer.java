package com.jetbrains.php.joomla.injection.builder;

import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.php.joomla.injection.JoomlaSQLCaches;
import com.jetbrains.php.lang.psi.elements.ArrayCreationExpression;
import com.jetbrains.php.lang.psi.elements.ArrayHashElement;
import com.jetbrains.php.lang.psi.elements.ConcatenationExpression;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.MethodReference;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression;
import com.jetbrains.php.lang.psi.elements.Variable;
import com.jetbrains.php.lang.psi.elements.impl.ArrayCreationExpressionImpl;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Reads the query a Joomla query-builder call belongs to: every builder call on the same query
 * object, chained with it or made on the same variable in the same function, in text order.
 */
public final class JDbQueryAnalyzer {
  public static final JDbQueryAnalyzer INSTANCE = new JDbQueryAnalyzer();

  private JDbQueryAnalyzer() {
  }

  /**
   * The analysed query is kept in the project's cache until the next PSI change.
   */
  @NotNull
  public JDatabaseQuery doQuery(@NotNull MethodReference methodReference) {
    // Each call is its own cache key, so different calls on the same query are analysed
    // separately.
    return JoomlaSQLCaches.getInstance(methodReference.getProject()).SQL_CACHE.computeIfAbsent(methodReference, this::analyze);
  }

  private JDatabaseQuery analyze(@NotNull PsiElement element) {
    final MethodReference methodReference = (MethodReference)element;
    final PsiElement root = getChainRoot(methodReference);
    final List<MethodReference> calls = new ArrayList<>();
    // A query held in a variable: every call in the scope whose chain starts at a variable of that
    // name counts, wherever it stands, including after a reassignment.
    if (root instanceof Variable && ((Variable)root).getName() != null) {
      final String name = ((Variable)root).getName();
      // The search covers the whole subtree of the scope, so calls inside nested closures count
      // too.
      PsiElement scope = PsiTreeUtil.getParentOfType(methodReference, Function.class);
      if (scope == null) scope = methodReference.getContainingFile();
      for (MethodReference call : PsiTreeUtil.findChildrenOfType(scope, MethodReference.class)) {
        final PsiElement callRoot = getChainRoot(call);
        if (callRoot instanceof Variable && name.equals(((Variable)callRoot).getName())) calls.add(call);
      }
    }
    else {
      MethodReference outer = methodReference;
      // Comparing with the class reference checks that the current call is the receiver of its
      // parent, not one of its arguments.
      while (outer.getParent() instanceof MethodReference && ((MethodReference)outer.getParent()).getClassReference() == outer) {
        outer = (MethodReference)outer.getParent();
      }
      // Collects the chain from the outermost call down to the root, including calls made before
      // the given one.
      for (PsiElement call = outer; call instanceof MethodReference; call = ((MethodReference)call).getClassReference()) {
        calls.add((MethodReference)call);
      }
    }
    // Sorting by end offset applies the calls in text order. In $q->select()->from(), select ends
    // first because it lies inside from.
    calls.sort(Comparator.comparingInt(call -> call.getTextRange().getEndOffset()));

    final JDatabaseQuery query = new JDatabaseQuery();
    for (MethodReference call : calls) {
      final String name = call.getName();
      // A call without a name cannot be matched to a clause and is skipped.
      if (name == null) continue;
      final List<String> arguments = new ArrayList<>();
      for (PsiElement parameter : call.getParameters()) {
        arguments.add(getArgumentText(parameter));
      }
      // The ROOT locale keeps lowercasing independent of the user's locale, so names such as
      // "leftJoin" always match.
      query.add(name.toLowerCase(Locale.ROOT), arguments);
    }
    return query;
  }

  /**
   * The expression the chain of calls starts from, e.g. $query in $query->select()->from().
   */
  @Nullable
  private static PsiElement getChainRoot(@NotNull MethodReference reference) {
    PsiElement current = reference;
    while (current instanceof MethodReference) {
      current = ((MethodReference)current).getClassReference();
    }
    return current;
  }

  /**
   * The SQL text an argument stands for: the content of a string, the elements of an array, the
   * quoted text of quote() and the name of quoteName(); anything else is an unknown value, "?".
   */
  @NotNull
  private static String getArgumentText(@Nullable PsiElement argument) {
    if (argument instanceof StringLiteralExpression) {
      return ((StringLiteralExpression)argument).getContents();
    }
    if (argument instanceof ArrayCreationExpression) {
      final List<String> values = new ArrayList<>();
      for (PhpPsiElement element : ArrayCreationExpressionImpl.children((ArrayCreationExpression)argument)) {
        // ['a', 'b'] gives "a, b". A keyed element gives only its value, so ['k' => 'a'] gives
        // "a".
        values.add(getArgumentText(element instanceof ArrayHashElement ? ((ArrayHashElement)element).getValue() : element.getFirstPsiChild()));
      }
      return String.join(", ", values);
    }
    if (argument instanceof ConcatenationExpression) {
      // 'id = ' . $id gives "id = ?".
      return getArgumentText(((ConcatenationExpression)argument).getLeftOperand()) +
             getArgumentText(((ConcatenationExpression)argument).getRightOperand());
    }
    if (argument instanceof MethodReference) {
      final String name = ((MethodReference)argument).getName();
      final PsiElement[] parameters = ((MethodReference)argument).getParameters();
      if (name != null && parameters.length > 0) {
        // $db->quote('x') gives "'x'", and quoteName('#__users') gives "#__users" with no quotes.
        // Either call with no arguments gives "?".
        if (name.equalsIgnoreCase("quote") || name.equalsIgnoreCase("q")) return "'" + getArgumentText(parameters[0]) + "'";
        if (name.equalsIgnoreCase("quoteName") || name.equalsIgnoreCase("qn")) return getArgumentText(parameters[0]);
      }
    }
    return "?";
  }
}
