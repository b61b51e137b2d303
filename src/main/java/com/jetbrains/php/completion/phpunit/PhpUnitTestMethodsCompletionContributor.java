/*
 * Offers to create a test method for each public method of the classes under test, from inside a
 * test class's body. The provider checks the position, finds the enclosing test class and asks
 * PhpUnitTestDescriptor for its target classes. It then adds one lookup element per public own
 * method that has no matching "test" method yet. Accepting an element fills the "PHPUnit Test
 * Method" code template and inserts the result as a method.
 */
package com.jetbrains.php.completion.phpunit;

import com.intellij.codeInsight.completion.CompletionContributor;
import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionProvider;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.codeInsight.completion.CompletionType;
import com.intellij.codeInsight.completion.InsertionContext;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.patterns.PlatformPatterns;
import com.intellij.psi.PsiElement;
import com.intellij.util.ProcessingContext;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpIcons;
import com.jetbrains.php.completion.accessors.PhpAccessorsCompletionProvider;
import com.jetbrains.php.lang.PhpCodeUtil;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.phpunit.PhpUnitTestDescriptor;
import com.jetbrains.php.phpunit.PhpUnitUtil;

import java.util.Collection;
import java.util.Properties;
import java.util.Set;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;

/**
 * Completion contributor that completes PHPUnit test methods inside test classes.
 * <p>
 * PHPUnit test method is a method with <code>test</code> prefix
 * and first letter capitalized target method name
 * (for example, test method for method <code>foo</code> is <code>testFoo</code>).
 */
public class PhpUnitTestMethodsCompletionContributor extends CompletionContributor implements DumbAware {

  public PhpUnitTestMethodsCompletionContributor() {
    // Matches elements whose direct parent is a PhpClass, so completion runs at member level in a
    // class body.
    extend(CompletionType.BASIC, PlatformPatterns.psiElement().withParent(PhpClass.class), new PhpUnitTestMethodsCompletionProvider());
  }

  private static class PhpUnitTestMethodsCompletionProvider extends CompletionProvider<CompletionParameters> {
    @Override
    protected void addCompletions(@NotNull CompletionParameters parameters,
                                  @NotNull ProcessingContext context,
                                  @NotNull CompletionResultSet result) {
      PsiElement position = parameters.getPosition().getOriginalElement();
      // Reuses the accessor completion's position check, so the same spots where getters and
      // setters are offered qualify here.
      if (!PhpAccessorsCompletionProvider.isValidPosition(position)) {
        return;
      }

      PhpClass testClass = PhpPsiUtil.getParentByCondition(position, PhpClass.INSTANCEOF);
      if (testClass == null || !PhpUnitUtil.isTestClass(testClass)) {
        return;
      }

      // Targets are looked up from the test class's name; with no match nothing is offered.
      Collection<PhpClass> targetClasses = PhpUnitTestDescriptor.INSTANCE.findClasses(testClass, testClass.getName());
      if (targetClasses.isEmpty()) {
        return;
      }

      // Holds every own method name of the test class, including helpers, so any method already
      // named like a test suppresses its variant.
      Set<String> existingTestMethodsNames = ContainerUtil.map2Set(testClass.getOwnMethods(), m -> m.getName());
      addTestMethods(result, targetClasses, existingTestMethodsNames);
    }

    private static void addTestMethods(@NotNull CompletionResultSet result,
                                       @NotNull Collection<PhpClass> targetClasses,
                                       @NotNull Set<String> existingTestMethodsNames) {
      // Each target class contributes separately, and its own project is used later to fetch the
      // code template.
      for (PhpClass targetClass : targetClasses) {
        Project project = targetClass.getProject();
        String targetClassName = targetClass.getName();
        // Only public methods declared in the target class itself are offered, not inherited ones.
        // A method is skipped when "test" plus its capitalized name already exists; for example,
        // getX maps to testGetX, so an existing testGetX hides getX.
        StreamEx.of(targetClass.getOwnMethods())
          .filter(targetMethod -> targetMethod.getAccess().isPublic())
          .map(Method::getName)
          .filter(targetMethodName -> !existingTestMethodsNames.contains("test" + StringUtil.capitalize(targetMethodName)))
          .map(targetMethodName -> createTestMethodLookupElement(project, targetClassName, targetMethodName))
          .forEach(result::addElement);
      }
    }

    @NotNull
    private static Properties dummyProperties(@NotNull String targetClassName, @NotNull String targetMethodName) {
      // These properties feed the code template. For target class Calc and method add, they hold
      // TESTED_NAME=Calc, NAME=add and CAPITALIZED_NAME=Add.
      Properties properties = new Properties();
      properties.setProperty("TESTED_NAME", targetClassName);
      properties.setProperty("NAME", targetMethodName);
      properties.setProperty("CAPITALIZED_NAME", StringUtil.capitalize(targetMethodName));
      return properties;
    }

    private static LookupElement createTestMethodLookupElement(@NotNull Project project,
                                                               @NotNull String targetClassName,
                                                               @NotNull String targetMethodName) {
      // The lookup string is the target method's name, so typing "add" matches the variant that
      // creates its test. The type text and test icon are shown right-aligned.
      return LookupElementBuilder.create(targetMethodName)
        .withTypeText("create PHPUnit test", PhpIcons.PHP_TEST_METHOD, true)
        .withTypeIconRightAligned(true)
        .withInsertHandler((context, item) -> insertTestMethod(project, targetClassName, targetMethodName, context));
    }

    private static void insertTestMethod(@NotNull Project project,
                                         @NotNull String targetClassName,
                                         @NotNull String targetMethodName,
                                         InsertionContext context) {
      // The template is rendered anew on each insertion with that method's properties, so each
      // element produces its own method text.
      String methodText = PhpCodeUtil.getCodeTemplate("PHPUnit Test Method",
                                                      dummyProperties(targetClassName, targetMethodName),
                                                      project);
      // Insertion of the rendered text is delegated to the accessor completion's method inserter,
      // the same one its getter and setter variants use.
      PhpAccessorsCompletionProvider.AccessorLookupElement.insertMethod(context, methodText);
    }
  }
}
