/*
 * Builds find-usages handlers for PHP elements and widens the search for methods and fields before
 * the handler is made. Outside highlight mode, a method goes through checkSuperMethods, which
 * collects its super methods. A stored setting or a yes/no/cancel dialog then picks either those
 * bases or the method itself. A field goes through findAccessors, which keeps only trivial getters
 * and setters, and the user is asked whether to search them as well. In highlight mode both steps
 * are skipped and a plain handler is returned.
 */
package com.jetbrains.php.lang.findUsages;

import com.intellij.find.FindBundle;
import com.intellij.find.findUsages.FindUsagesHandler;
import com.intellij.find.findUsages.FindUsagesHandlerFactory;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.ui.MessageDialogBuilder;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiUtilCore;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.PhpClassHierarchyUtils;
import com.jetbrains.php.completion.smartEnter.PhpSmartKeysConfiguration;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.intentions.generators.PhpAccessorsGenerator;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.AssignmentExpression;
import com.jetbrains.php.lang.psi.elements.Field;
import com.jetbrains.php.lang.psi.elements.FieldReference;
import com.jetbrains.php.lang.psi.elements.GroupStatement;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.Parameter;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpClassMember;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.PhpReturn;
import com.jetbrains.php.lang.psi.elements.Statement;
import com.jetbrains.php.lang.psi.elements.Variable;

import gnu.trove.THashSet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpFindUsagesHandlerFactory extends FindUsagesHandlerFactory {
  /**
   * Created once per factory from the project and handed out unchanged by getFindMethodOptions.
   */
  private final PhpFindUsagesOptions myFindMethodOptions;

  public PhpFindUsagesHandlerFactory(Project project) {
    myFindMethodOptions = new PhpFindUsagesOptions(project);
  }

  public boolean canFindUsages(@NotNull PsiElement element) {
    // A stale element is rejected before the provider is asked, and a new provider is built on
    // each call.
    return element.isValid() && (new PhpFindUsagesProvider()).canFindUsagesFor(element);
  }

  public FindUsagesHandler createFindUsagesHandler(@NotNull PsiElement element, @NotNull OperationMode operationMode) {
    // The super-method prompt is skipped while highlighting so that caret highlighting never opens
    // a dialog.
    if (element instanceof Method && operationMode != OperationMode.HIGHLIGHT_USAGES) {
      final Method[] superMethods = checkSuperMethods((Method)element, FindBundle.message("find.usages.dialog.title"));
      // For example, a method that implements two interface methods, with the user choosing the
      // base, yields two methods here and gets a multi-element handler with the original element
      // as primary.
      if (superMethods.length > 1) {
        return new PhpFindUsagesHandler(element, superMethods, this);
      }
      else if (superMethods.length == 1){
        // A single result is either the method itself or its one base, and that method becomes the
        // handler's only target.
        return new PhpFindUsagesHandler(superMethods[0], this);
      } else {
        return FindUsagesHandler.NULL_HANDLER;
      }
    }

    if (element instanceof Field && operationMode != OperationMode.HIGHLIGHT_USAGES) {
      PsiElement[] accessors = findAccessors((Field)element);
      // Accessors are looked up first, and && short-circuits, so the dialog only appears when
      // there is something to add.
      if (accessors.length > 0 && shouldSearchAccessors(((Field)element).getName())) {
        // The accessors go in as extra search targets next to the field, with an empty array for
        // the other element group.
        return new PhpFindUsagesHandler(element, PsiElement.EMPTY_ARRAY, accessors, this);
      }
    }

    return new PhpFindUsagesHandler(element, this);
  }

  @Override
  public FindUsagesHandler createFindUsagesHandler(@NotNull PsiElement element, boolean forHighlightUsages) {
    // Maps the boolean overload onto the operation-mode overload so both share one code path.
    return createFindUsagesHandler(element, forHighlightUsages ? OperationMode.HIGHLIGHT_USAGES : OperationMode.DEFAULT);
  }

  /**
   * The generator proposes candidate getters and setters by field, and the two predicates below
   * keep only those whose bodies do nothing but read or write this field.
   */
  private static PsiElement[] findAccessors(@NotNull final Field field) {
    PhpAccessorsGenerator generator = new PhpAccessorsGenerator(field);
    List<Method> getters = ContainerUtil.filter(generator.findGetters(), m -> onlyReturnsField(m, field));
    List<Method> setters = ContainerUtil.filter(generator.findSetters(), m -> onlyAssignsFieldOptionallyFluent(m, field));
    return PsiUtilCore.toPsiElementArray(ContainerUtil.concat(getters, setters));
  }

  /**
   * Accepts a body like "$this->name = $n; return $this;": exactly one parameter, one or two
   * statements, the first assigning that parameter to this field, and the optional second
   * returning $this.
   */
  private static boolean onlyAssignsFieldOptionallyFluent(@NotNull Method method, @NotNull Field field) {
    Parameter[] methodParameters = method.getParameters();
    if (methodParameters.length != 1) return false;
    PsiElement[] statements = getStatements(method);
    if (statements.length == 0 || statements.length > 2) return false;
    if (!fieldToParameterAssignment(statements[0], field, methodParameters[0])) return false;
    // One statement means a plain setter with no fluent return.
    if (statements.length < 2) return true;
    PhpReturn fluentReturn = ObjectUtils.tryCast(statements[1], PhpReturn.class);
    return fluentReturn != null && PhpLangUtil.isThisReference(fluentReturn.getArgument());
  }

  private static boolean fieldToParameterAssignment(@NotNull PsiElement statement, @NotNull Field field, @NotNull Parameter parameter) {
    // Takes the first assignment inside the statement, and both sides must resolve to the very
    // same PSI objects, compared by identity.
    AssignmentExpression assignment = (AssignmentExpression)PhpPsiUtil.getChildByCondition(ObjectUtils.tryCast(statement, Statement.class),
                                                                                           AssignmentExpression.INSTANCEOF);
    return assignment != null && resolveParameter(assignment.getValue()) == parameter && resolveField(assignment.getVariable()) == field;
  }

  @Nullable
  private static PsiElement resolveParameter(@Nullable PhpPsiElement value) {
    // Only a bare variable is resolved, so any other expression as the assigned value yields null
    // and fails the match.
    return value instanceof Variable ? ((Variable)value).resolve() : null;
  }

  /**
   * A getter must take no parameters and have exactly one statement, a return whose argument
   * resolves to this field.
   */
  private static boolean onlyReturnsField(@NotNull Method method, Field field) {
    if (method.getParameters().length > 0) return false;
    PsiElement[] statements = getStatements(method);
    PhpReturn fieldReturn = statements.length == 1 ? ObjectUtils.tryCast(statements[0], PhpReturn.class) : null;
    return fieldReturn != null && resolveField(fieldReturn.getArgument()) == field;
  }

  private static PsiElement @NotNull [] getStatements(@NotNull Method method) {
    // A method without a body, such as an abstract or interface method, gives an empty array and
    // so passes neither predicate.
    GroupStatement body = (GroupStatement)PhpPsiUtil.getChildByCondition(method, GroupStatement.INSTANCEOF);
    return body != null ? body.getStatements() : PsiElement.EMPTY_ARRAY;
  }

  @Nullable
  private static Field resolveField(@Nullable PsiElement argument) {
    FieldReference reference = ObjectUtils.tryCast(argument, FieldReference.class);
    // A reference that resolves to anything other than a Field gives null, so it never matches.
    return reference != null ? ObjectUtils.tryCast(reference.resolve(), Field.class) : null;
  }

  protected boolean shouldSearchAccessors(@NotNull String fieldName) {
    // Under unit tests the accessors are never searched and no dialog is shown.
    if (ApplicationManager.getApplication().isUnitTestMode()) return false;
    int status = MessageDialogBuilder.yesNo(PhpBundle.message("find.field.accessors.title"),
                                            PhpBundle.message("find.field.accessors.text", fieldName)).show();
    return status == Messages.YES;
  }

  private Method @NotNull [] checkSuperMethods(Method method, @Nls String actionString) {
    final PhpClass containingClass = method.getContainingClass();
    // A method with no containing class is searched alone.
    if (containingClass == null) return new Method[] {method};

    Collection<Method> superMethods = new ArrayList<>();
    // Each reported super method is collected, and returning false ends the walk when the second
    // callback argument is an object class.
    PhpClassHierarchyUtils.processSuperMethods(method, (phpClass, phpClass1, phpClass2) -> {
      if (phpClass1 != null && PhpLangUtil.isObject(phpClass1)) {
        return false;
      }
      superMethods.add(phpClass);
      return true;
    });
    Collection<Method> allMethods = new ArrayList<>(superMethods);
    // With no super methods there is nothing to ask, so the method is searched alone.
    if (allMethods.isEmpty()) return new Method[] {method};

    String messageBuilder = createWindowMessage(method, containingClass, superMethods);
    if (isFindUsagesOfBaseMethod(method.getProject(), messageBuilder, actionString)) {
      // Choosing the base returns only the super methods, without the original method.
      return allMethods.toArray(Method.EMPTY);
    }
    return new Method[] {method};
  }

  protected boolean isFindUsagesOfBaseMethod(@NotNull final Project project, @NotNull @Nls final String message, @NotNull @Nls final String
    title) {
    // Once the user has ticked "do not ask", the remembered choice is used and no dialog appears.
    final PhpSmartKeysConfiguration configuration = PhpSmartKeysConfiguration.getInstance();

    if (!configuration.isPromptFindUsagesOfBaseMethod()) {
      return configuration.isFindUsagesOfBaseMethod();
    }

    // Yes means the base methods and No means the current method. Cancel also returns false here,
    // so it too leads to a search of the current method alone.
    int result = Messages.showYesNoCancelDialog(message, title, PhpBundle.message("find.usages.button.base.method"), PhpBundle.message(
      "find.usages.button.current.method"), Messages.getCancelButton(), Messages.getQuestionIcon(),
                                                new DialogWrapper.DoNotAskOption.Adapter() {
                                                  public void rememberChoice(final boolean isSelected, final int exitCode) {
                                                    // The choice is remembered only when the checkbox is
                                                    // ticked and the dialog was not cancelled. It is
                                                    // logged, and prompting is turned off for later
                                                    // calls.
                                                    if (isSelected && exitCode != Messages.CANCEL) {

                                                      boolean baseMethodAction = exitCode == Messages.YES;

                                                      PhpFindUsageCollector.logEventIntoStatistic(project, baseMethodAction);

                                                      configuration.setPromptFindUsagesOfBaseMethod(false);
                                                      configuration.setFindUsagesOfBaseMethod(baseMethodAction);
                                                    }
                                                  }
                                                });
    return result == Messages.YES;
  }

  public PhpFindUsagesOptions getFindMethodOptions() {
    return myFindMethodOptions;
  }

  @Nls
  private static String createWindowMessage(@NotNull Method method, @NotNull PhpClass containingClass, Collection<Method> superMethods) {
    Set<String> superClasses = getSuperClassesNames(superMethods);
    // Classes that come back null are dropped. If none remain, allMatch is true and the
    // "implements" wording is used.
    final boolean allInterfaces = StreamEx.of(superMethods).map(PhpClassMember::getContainingClass).nonNull().allMatch(PhpClass::isInterface);
    String superClassesString = StringUtil.join(superClasses, ",");
    String key = allInterfaces ? "find.usages.prompt.dialog.implements" : "find.usages.prompt.dialog.overrides";
    // The last argument is 1 when there is more than one distinct super class name and 0
    // otherwise.
    return PhpBundle.message(key, method.getName(), containingClass.getName(), superClassesString, superClasses.size() > 1 ? 1 : 0);
  }

  private static @NotNull Set<String> getSuperClassesNames(@NotNull Collection<Method> superMethods) {
    // A set removes duplicate names, so two super methods in the same class give one name.
    final Set<String> superClasses = new THashSet<>();
    for (Method superMethod : superMethods) {
      PhpClass containingSuperClass = superMethod.getContainingClass();
      assert containingSuperClass != null;
      superClasses.add(containingSuperClass.getName());
    }
    return superClasses;
  }
}
