/*
 * Turns a PHP array_filter call into an explicit loop. applyFix resolves the callback argument and
 * picks loop key and value names from its parameters. It then builds a foreach over the first
 * argument that stores each entry passing the condition under its original key.
 * replaceCallWithStatement swaps the call for a fresh result variable and inserts "$name = [];"
 * and the loop before the enclosing statement. The third argument's text chooses whether the
 * condition receives the key, the value, or both.
 */
package com.jetbrains.php.lang.inspections.quickfix;

import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Conditions;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.util.ArrayUtil;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.inspections.codeStyle.PhpLoopCanBeConvertedToArrayMapInspection;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.ControlStatement;
import com.jetbrains.php.lang.psi.elements.Else;
import com.jetbrains.php.lang.psi.elements.ForeachStatement;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.FunctionReference;
import com.jetbrains.php.lang.psi.elements.GroupStatement;
import com.jetbrains.php.lang.psi.elements.Parameter;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import com.jetbrains.php.lang.psi.elements.PhpReturn;
import com.jetbrains.php.lang.psi.elements.Statement;
import com.jetbrains.php.lang.psi.elements.impl.VariableImpl;
import com.jetbrains.php.refactoring.PhpNameStyle;
import com.jetbrains.php.refactoring.PhpNameSuggestionUtil;
import com.jetbrains.php.refactoring.PhpNameUtil;
import com.jetbrains.php.refactoring.PhpRefactoringUtil;

import java.util.List;
import java.util.Set;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpConvertArrayFilterToLoopQuickFix extends PhpQuickFixBase {
  public static final PhpConvertArrayFilterToLoopQuickFix INSTANCE = new PhpConvertArrayFilterToLoopQuickFix();

  @Override
  public @Nls
  @NotNull
  String getFamilyName() {
    return getNameText();
  }

  @Override
  public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
    FunctionReference arrayFilterCall = PhpPsiUtil.getParentByCondition(descriptor.getStartElement(), false, FunctionReference.INSTANCEOF);
    if (arrayFilterCall == null) {
      return;
    }

    final PsiElement[] arguments = arrayFilterCall.getParameters();
    // Both the input array and the callback are required; with fewer arguments nothing is changed.
    if (arguments.length < 2) {
      return;
    }

    // closure may be null, for example when the callback is only a function name; closureBody is
    // then null and getForeachBody treats the body as empty.
    final Function closure = PhpConvertArrayMapToLoopQuickFix.resolveFunction(arguments[1]);
    final GroupStatement closureBody = PhpPsiUtil.getChildByCondition(closure, GroupStatement.INSTANCEOF);
    String resultArrayName = getResultArrayName(arrayFilterCall);
    // The flag is compared by its exact source text in keyFlagUsed and bothFlagUsed, so any other
    // text takes the value-only path.
    String flagArgument = arguments.length > 2 ? arguments[2].getText() : null;
    Pair<String, String> keyAndValueNames = getKeyAndValueNames(flagArgument, closure);
    String foreachBody = getForeachBody(closureBody,
                                        resultArrayName,
                                        keyAndValueNames.getFirst(),
                                        keyAndValueNames.getSecond(),
                                        PhpConvertArrayMapToLoopQuickFix.getFunctionName(arguments[1]),
                                        flagArgument);
    // This is null when no condition could be derived, such as an inline callback whose last
    // statement is not a return with a value.
    if (foreachBody == null) {
      return;
    }
    // For example, with argument $xs and names key and item, the loop reads "foreach($xs as $key
    // => $item){...}".
    String foreachStatementText = String.format("foreach(%s as $%s => $%s){%s}",
                                                arguments[0].getText(),
                                                keyAndValueNames.getFirst(),
                                                keyAndValueNames.getSecond(), foreachBody);
    ForeachStatement foreach = PhpPsiElementFactory.createFromText(project, ForeachStatement.class, foreachStatementText);
    replaceCallWithStatement(project, arrayFilterCall, resultArrayName, foreach);
  }

  public static void replaceCallWithStatement(@NotNull Project project,
                                              @NotNull FunctionReference functionCall,
                                              @NotNull String resultArrayName,
                                              @Nullable PsiElement statement, PsiElement... additionalStatements) {
    if (statement == null) {
      return;
    }
    Statement parentStatement = PhpPsiUtil.getParentByCondition(functionCall, Statement.INSTANCEOF);
    // Edits happen only when the call sits inside a statement; otherwise the PSI is left
    // untouched.
    if (parentStatement != null) {
      PhpLangUtil.addCopiedCommentsBeforeElement(parentStatement);
      // The call is replaced first, so the original statement afterwards reads the filled result
      // variable.
      functionCall.replace(PhpPsiElementFactory.createVariable(project, resultArrayName, true));
      // This looks for an enclosing control statement or else, with GroupStatement as the stop
      // condition. A hit means the statement is a braceless body, so it is wrapped in braces to
      // make room for the inserted statements.
      PsiElement grandParent =
        PhpPsiUtil.getParentByCondition(parentStatement, true, Conditions.or(ControlStatement.INSTANCEOF, Else.INSTANCEOF),
                                        GroupStatement.INSTANCEOF);
      if (grandParent != null) {
        parentStatement = PhpRefactoringUtil.wrapWithBraces(project, parentStatement);
      }
      PsiElement parent = parentStatement.getParent();
      // prev tracks the last inserted element. The final order is the initializer, then
      // additionalStatements in the given order, then the loop, all placed before the original
      // statement.
      PsiElement prev = parent.addBefore(PhpPsiElementFactory.createStatement(project, "$" + resultArrayName + " = [];"),
                                         parentStatement);
      for (PsiElement additionalStatement : additionalStatements) {
        prev = parent.addAfter(additionalStatement, prev);
      }
      parent.addAfter(statement, prev);
    }
  }

  public static @NotNull String getResultArrayName(@NotNull FunctionReference functionReference) {
    // Names from VariableImpl.collectDeclarations around the call count as taken. The suggestion
    // derived from the call, or "x" when there is none, is kept if free and otherwise made unique
    // by generateName.
    Set<String> allNames = StreamEx.of(VariableImpl.collectDeclarations(functionReference, false, null))
      .map(PhpNamedElement::getName)
      .toSet();
    String name = ContainerUtil.getFirstItem(PhpNameSuggestionUtil.nameByReference(functionReference, PhpNameStyle.DECAPITALIZE), "x");
    return generateName(name, allNames);
  }

  private static @Nullable String getForeachBody(@Nullable GroupStatement closureBody,
                                                 @NotNull String declaredArrayName,
                                                 @NotNull String keyName,
                                                 @NotNull String valueName,
                                                 @Nullable String functionName,
                                                 @Nullable String flagArgument) {
    List<PsiElement> statements = closureBody != null ?
                                  ContainerUtil.filter(closureBody.getStatements(), Statement.INSTANCEOF) :
                                  ContainerUtil.emptyList();

    String beforeIf = "";
    String condition = null;
    if (functionName == null) {
      // For an inline callback, every statement except the last is copied before the if. Math.max
      // keeps the limit at 0 for an empty body, where size minus one would be -1.
      beforeIf = StreamEx.of(statements).limit(Math.max(0, statements.size() - 1)).map(PsiElement::getText).joining("\n");
      // The last statement must be a return, and its expression becomes the condition. For
      // example, "$n = strlen($s); return $n > 3;" gives beforeIf "$n = strlen($s);" and condition
      // "$n > 3".
      PsiElement argument = ObjectUtils.tryCast(ContainerUtil.getLastItem(statements), PhpReturn.class);
      PsiElement returnedValue = argument != null ? ((PhpReturn)argument).getArgument() : null;
      condition = returnedValue != null ? returnedValue.getText() : null;
    }
    else if(keyFlagUsed(flagArgument)){
      condition = functionName + "( $" + keyName + ")";
    }
    else if(bothFlagUsed(flagArgument)){
      condition = functionName + "( $" + valueName + ", $" + keyName + ")";
    }
    else {
      condition = functionName + "( $" + valueName + ")";
    }

    // For example, the result array "result", key "key", value "item" and condition
    // "is_int($item)" give "if(is_int($item)){$result[$key] = $item;}", which keeps the original
    // keys.
    return condition != null ? String.format("%s\nif(%s){$%s[$%s] = $%s;}", beforeIf, condition, declaredArrayName, keyName, valueName) : null;
  }

  private static @NotNull Pair<String, String> getKeyAndValueNames(@Nullable String flagArgument, @Nullable Function closure) {
    Parameter[] parameters = closure != null ? closure.getParameters() : Parameter.EMPTY_ARRAY;
    String firstParameterName = parameters.length > 0 ? parameters[0].getName() : null;
    String secondParameterName = parameters.length > 1 ? parameters[1].getName() : null;
    Set<String> usedVariableNames = PhpLoopCanBeConvertedToArrayMapInspection.collectUsedVariables(closure, ContainerUtil.newHashSet(firstParameterName, secondParameterName));

    // With ARRAY_FILTER_USE_KEY the callback's first parameter receives the key, so it names the
    // key; otherwise it names the value. Each chosen name is added to the set so the second name
    // cannot collide with it. For example, fn($v) without a flag gives value "v" if free, and key
    // "key", or "index" when "key" is taken.
    if (keyFlagUsed(flagArgument)) {
      String keyName = generateName(firstParameterName, usedVariableNames, "key", "index");
      usedVariableNames.add(keyName);
      String valueName = generateName(secondParameterName, usedVariableNames, "item", "value");
      return Pair.create(keyName, valueName);
    }
    else {
      String valueName = generateName(firstParameterName, usedVariableNames, "item", "value");
      usedVariableNames.add(valueName);
      String keyName = generateName(secondParameterName, usedVariableNames, "key", "index");
      return Pair.create(keyName, valueName);
    }
  }

  private static boolean keyFlagUsed(@Nullable String flagArgument) {
    return StringUtil.equals(flagArgument, "ARRAY_FILTER_USE_KEY");
  }

  private static boolean bothFlagUsed(@Nullable String flagArgument) {
    return StringUtil.equals(flagArgument, "ARRAY_FILTER_USE_BOTH");
  }

  public static @NotNull String generateName(@Nullable String name, @NotNull Set<String> occupiedNames, String... preferedNames) {
    // A non-null free name is returned unchanged. Otherwise the first free preferred name wins, so
    // if "item" is taken but "value" is free, the result is "value".
    if (name == null || occupiedNames.contains(name)) {
      String predefinedName = StreamEx.of(preferedNames).filter(n -> !occupiedNames.contains(n)).findFirst().orElse(null);
      if (predefinedName == null) {
        // When every preferred name is taken, the base is the first non-null of the given name,
        // the first preferred name, or a member of occupiedNames, with "x" as the final default.
        // PhpNameUtil.unique then derives a name not in occupiedNames from that base.
        name = StreamEx.of(name, ArrayUtil.getFirstElement(preferedNames), occupiedNames.iterator().next())
                       .nonNull()
                       .findFirst()
                       .orElse("x");
        return PhpNameUtil.unique(name, "", "", occupiedNames::contains);
      } else {
        return predefinedName;
      }
    }
    return name;
  }

  public static @Nls String getNameText() {
    return PhpBundle.message("quickfix.convert.arrayfilter.to.loop");
  }
}
