/*
 * Flags PHPUnit test classes that have no class under test, and test methods that have no matching
 * method in any class under test. The visitor keeps only classes that pass both the name check and
 * the test-class check. It looks up their target classes once and reports the class name when that
 * lookup comes back empty. It then checks each real method whose name starts with "test" against
 * those same target classes. Each report carries a create-class or create-method quick fix chosen
 * by on-the-fly or batch mode.
 */
package com.jetbrains.php.lang.inspections;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocMethod;
import com.jetbrains.php.lang.inspections.quickfix.PhpUnitCreateTargetClassQuickFix;
import com.jetbrains.php.lang.inspections.quickfix.PhpUnitCreateTargetMethodQuickFix;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;
import com.jetbrains.php.phpunit.PhpUnitTestDescriptor;
import com.jetbrains.php.phpunit.PhpUnitUtil;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;

public class PhpUnitMissingTargetForTestInspection extends PhpInspection {

  /**
   * Used both to pick test methods and to strip from their names to derive the target method name.
   */
  private static final String TEST_PREFIX = "test";

  @Override
  @NotNull
  public PsiElementVisitor buildVisitor(@NotNull final ProblemsHolder holder, boolean isOnTheFly) {
    return new PhpElementVisitor() {
      @Override
      public void visitPhpClass(PhpClass testClass) {
        String clazzName = testClass.getName();
        if (!PhpUnitTestDescriptor.INSTANCE.isTestClassName(clazzName) || !PhpUnitUtil.isTestClass(testClass)) {
          return;
        }
        Collection<PhpClass> targetClasses = findTargetClasses(testClass);
        // Names of four characters or fewer are never reported. When the lookup is empty, every
        // test method below is also reported, because noneMatch on an empty collection is true.
        if (clazzName.length() > TEST_PREFIX.length() && targetClasses.isEmpty()) {
          ASTNode nameNode = testClass.getNameNode();
          if (nameNode != null) {
            holder.registerProblem(nameNode.getPsi(),
                                   PhpBundle.message("inspection.phpunit.missing.target.element.ref"),
                                   isOnTheFly
                                   ? PhpUnitCreateTargetClassQuickFix.ON_THE_FLY
                                   : PhpUnitCreateTargetClassQuickFix.BATCH_MODE);
          }
        }

        for (Method method : testClass.getOwnMethods()) {
          CharSequence methodName = method.getNameCS();
          // Methods of type PhpDocMethod are skipped. The prefix match is case-sensitive, so
          // "testFoo" and "tests" qualify but "TestFoo" does not.
          if (method instanceof PhpDocMethod || !StringUtil.startsWith(methodName, TEST_PREFIX)) {
            continue;
          }
          check(method, targetClasses);
        }
      }

      private void check(@NotNull Method testMethod, @NotNull Collection<PhpClass> targetClasses) {
        String targetMethodName = getTargetMethodName(testMethod);
        // A method named exactly "test" trims to an empty target name and is not checked.
        if (!StringUtil.isNotEmpty(targetMethodName)) {
          return;
        }
        // Only methods declared directly in each target class count; findOwnMethodByName is used,
        // not a lookup that would include inherited methods.
        boolean noTargetMethodExists = targetClasses.stream().noneMatch(clazz -> clazz.findOwnMethodByName(targetMethodName) != null);
        ASTNode testMethodNameNode = testMethod.getNameNode();
        if (testMethodNameNode != null && noTargetMethodExists) {
          holder.registerProblem(testMethodNameNode.getPsi(),
                                 PhpBundle.message("inspection.phpunit.missing.target.element.ref"),
                                 isOnTheFly
                                 ? PhpUnitCreateTargetMethodQuickFix.ON_THE_FLY
                                 : PhpUnitCreateTargetMethodQuickFix.BATCH_MODE);
        }
      }
    };
  }

  @NotNull
  public static Collection<PhpClass> findTargetClasses(@NotNull PhpClass testClass) {
    return PhpUnitTestDescriptor.INSTANCE.findClasses(testClass, testClass.getName());
  }

  /*
   * The tested method name is the test method name without the "test" prefix, decapitalized.
   */
  @NotNull
  public static String getTargetMethodName(@NotNull Method testMethod) {
    // For example, "testGetName" trims to "GetName" and then decapitalizes to "getName"; a name
    // without the prefix is only decapitalized.
    return StringUtil.decapitalize(StringUtil.trimStart(testMethod.getName(), TEST_PREFIX));
  }
}
