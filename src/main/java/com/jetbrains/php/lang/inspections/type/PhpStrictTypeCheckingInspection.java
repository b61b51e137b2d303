package com.jetbrains.php.lang.inspections.type;

import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiUtilCore;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.inspections.PhpInspection;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.elements.ArrayCreationExpression;
import com.jetbrains.php.lang.psi.elements.ArrayHashElement;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.FunctionReference;
import com.jetbrains.php.lang.psi.elements.MethodReference;
import com.jetbrains.php.lang.psi.elements.Parameter;
import com.jetbrains.php.lang.psi.elements.PhpTypedElement;
import com.jetbrains.php.lang.psi.elements.UnaryExpression;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * In files that declare strict_types=1, PHP no longer converts scalar arguments: an int passed for a string
 * parameter is an error (only int for float is still widened). Reports arguments whose scalar type the parameter
 * does not accept in that mode.
 */
public class PhpStrictTypeCheckingInspection extends PhpInspection {
  /**
   * Matches declare(strict_types=1) with any spacing and any letter case, anywhere in the file's
   * text.
   */
  private static final Pattern STRICT_TYPES = Pattern.compile("declare\\s*\\(\\s*strict_types\\s*=\\s*1\\s*\\)", Pattern.CASE_INSENSITIVE);
  /**
   * Only parameters whose declared types all come from this set are checked.
   */
  private static final Set<String> SCALARS = Set.of(PhpType._INT, PhpType._FLOAT, PhpType._STRING, PhpType._BOOL, PhpType._TRUE, PhpType._FALSE);

  @Override
  public @NotNull PsiElementVisitor buildVisitor(@NotNull ProblemsHolder holder, boolean isOnTheFly) {
    // Files without the declaration get no visitor at all.
    if (!isStrict(holder.getFile())) return PsiElementVisitor.EMPTY_VISITOR;
    return new PhpElementVisitor() {
      @Override
      public void visitPhpFunctionCall(FunctionReference reference) {
        check(reference);
      }

      @Override
      public void visitPhpMethodReference(MethodReference reference) {
        check(reference);
      }

      private void check(@NotNull FunctionReference reference) {
        Collection<Function> functions = reference.multiResolveStrict(Function.class);
        // With no target or several targets, the parameters are not known, so the call is not
        // checked.
        if (functions.size() != 1) return;
        Parameter[] parameters = functions.iterator().next().getParameters();
        // Spread arrays are unwrapped first, so f(...[1, 2]) is checked as f(1, 2) and argument i
        // lines up with parameter i.
        PsiElement[] arguments = unwrapSpreadOperator(reference.getParameters()).toArray(PsiElement.EMPTY_ARRAY);
        // Arguments beyond the last parameter, and parameters without an argument, are not
        // checked.
        for (int i = 0; i < arguments.length && i < parameters.length; i++) {
          if (parameters[i].isVariadic() || !(arguments[i] instanceof PhpTypedElement)) continue;
          PhpType declared = parameters[i].getDeclaredType();
          if (!allScalar(declared)) continue;
          PhpType argument = ((PhpTypedElement)arguments[i]).getType().global(holder.getProject());
          // An argument type that is unknown, empty or may be mixed cannot be shown to mismatch.
          if (argument.isEmpty() || argument.hasUnknown() || PhpType.intersects(argument, PhpType.MIXED)) continue;
          if (!canAccept(declared, argument)) {
            holder.registerProblem(arguments[i], PhpBundle.message("inspection.message.strict.types.argument.mismatch",
                                                                   declared.toStringResolved(), argument.toStringResolved()));
          }
        }
      }
    };
  }

  private static boolean isStrict(@NotNull PsiFile file) {
    return STRICT_TYPES.matcher(file.getText()).find();
  }

  /** Whether the type is made of scalar types only (int, float, string, bool and its true/false). */
  public static boolean allScalar(@NotNull PhpType type) {
    return !type.isEmpty() && type.getTypes().stream().allMatch(SCALARS::contains);
  }

  /**
   * true and false count as booleans alongside bool.
   */
  public static boolean hasBoolean(@NotNull PhpType type) {
    Set<String> types = type.getTypes();
    return types.contains(PhpType._BOOL) || types.contains(PhpType._TRUE) || types.contains(PhpType._FALSE);
  }

  /**
   * Whether a value of the inferred type is accepted as the declared type without conversions: each of its types
   * is declared, int may go to float, true and false to bool, and mixed accepts and is accepted.
   */
  public static boolean canAccept(@NotNull PhpType declared, @NotNull PhpType inferred) {
    Set<String> declaredTypes = declared.getTypes();
    // A mixed declaration accepts every value.
    if (declaredTypes.contains(PhpType._MIXED)) return true;
    for (String type : inferred.getTypes()) {
      if (declaredTypes.contains(type) || type.equals(PhpType._MIXED)) continue;
      // int for float is the one widening that strict mode still allows.
      if (type.equals(PhpType._INT) && declaredTypes.contains(PhpType._FLOAT)) continue;
      if ((type.equals(PhpType._TRUE) || type.equals(PhpType._FALSE)) && declaredTypes.contains(PhpType._BOOL)) continue;
      return false;
    }
    return true;
  }

  /** Whether every type of the value is one that the expected type covers (bool covering true and false). */
  public static boolean isTypeCompatible(@NotNull PhpType valueType, @NotNull PhpType expectedType) {
    Set<String> expected = expectedType.getTypes();
    if (expected.contains(PhpType._MIXED)) return true;
    for (String type : valueType.getTypes()) {
      if (expected.contains(type)) continue;
      if ((type.equals(PhpType._TRUE) || type.equals(PhpType._FALSE)) && expected.contains(PhpType._BOOL)) continue;
      // bool is covered only when both true and false are expected.
      if (type.equals(PhpType._BOOL) && expected.contains(PhpType._TRUE) && expected.contains(PhpType._FALSE)) continue;
      return false;
    }
    return true;
  }

  /** The arguments with "...[a, b]" replaced by the array's values; other spread arguments stay as they are. */
  public static @NotNull List<PsiElement> unwrapSpreadOperator(PsiElement @NotNull [] arguments) {
    List<PsiElement> result = new ArrayList<>(arguments.length);
    for (PsiElement argument : arguments) {
      // Only a literal array after "..." can be unwrapped. A spread variable stays one argument.
      if (argument instanceof UnaryExpression &&
          PsiUtilCore.getElementType(((UnaryExpression)argument).getOperation()) == PhpTokenTypes.opVARIADIC &&
          ((UnaryExpression)argument).getValue() instanceof ArrayCreationExpression) {
        for (ArrayHashElement element : ((ArrayCreationExpression)((UnaryExpression)argument).getValue()).getHashElements()) {
          if (element.getKey() != null || element.getValue() == null) {
            result.add(argument);
            return result;
          }
          result.add(element.getValue());
        }
      }
      else {
        result.add(argument);
      }
    }
    return result;
  }
}
