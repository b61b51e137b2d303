/*
 * Builds a PHPUnit test method live template from the "PHPUnit Test Method" file template. The
 * template properties give the tested class name and an empty NAME. fillVariablesSegments then
 * splits the method text at each ${CAPITALIZED_NAME}: the first occurrence becomes an editable
 * variable named name, and later ones repeat its value.
 */
package com.jetbrains.php.phpunit.codeGeneration;

import com.intellij.codeInsight.template.Expression;
import com.intellij.codeInsight.template.Template;
import com.intellij.codeInsight.template.impl.ConstantNode;
import com.intellij.openapi.util.text.StringUtil;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.phpunit.PhpUnitTestDescriptor;

import java.util.Properties;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpUniGenerateTestMethodAction extends PhpUnitGenerateMethodActionBase {
  private static final String METHOD_NAME_VARIABLE = "${CAPITALIZED_NAME}";

  @NotNull
  @Override
  protected String getTemplateName() {
    return "PHPUnit Test Method";
  }

  @NotNull
  @Override
  protected Properties getProperties(PhpClass testClass) {
    return dummyProperties(PhpUnitTestDescriptor.getTargetClassName(testClass));
  }

  @Override
  protected void fillVariablesSegments(@NotNull String methodText, @NotNull Template methodTemplate) {

    // index marks the start of the text not yet copied. Each pass copies the text before the next
    // placeholder and then skips past its 19 characters.
    int index = 0;

    for (;;) {
      int nextIndex = methodText.indexOf(METHOD_NAME_VARIABLE, index);


      if (nextIndex < 0) {
        // Add text segment to be able construct method with missing name variable
        methodTemplate.addTextSegment(methodText.substring(Math.min(index, methodText.length() - 1)));

        break;
      }

      // Example: with "function test${CAPITALIZED_NAME}()" the first pass adds the text segment
      // "function test", the placeholder found at 13 becomes the variable, and index moves to 32.
      methodTemplate.addTextSegment(methodText.substring(index, nextIndex));
      if (index == 0) {
        // Only the first pass declares the variable, with default "Name" and a stop the caret
        // always visits. Later occurrences are variable segments bound to the same name, so they
        // mirror what the user types.
        Expression methodName = new ConstantNode("Name");
        methodTemplate.addVariable("name", methodName, true);
      }
      else {
        methodTemplate.addVariableSegment("name");
      }

      index = nextIndex + METHOD_NAME_VARIABLE.length();
    }
  }

  /**
   * notNullize turns a missing target class name into an empty TESTED_NAME. NAME is set empty
   * because the method name is filled in through the template variable.
   */
  @SuppressWarnings({"MagicConstant"})
  @NotNull
  private static Properties dummyProperties(@Nullable String targetClassName) {
    Properties p = new Properties();
    p.setProperty("TESTED_NAME", StringUtil.notNullize(targetClassName));
    p.setProperty("NAME", "");
    return p;
  }
}
