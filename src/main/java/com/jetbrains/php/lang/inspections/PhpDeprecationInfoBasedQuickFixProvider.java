/*
 * Offers a quick fix for uses of functions or methods whose deprecation attribute gives
 * replacement text, by filling that text's placeholders from the deprecated call and swapping the
 * call for the result. createFixes checks the element and reference kinds, and
 * isReplacementSupported checks that the replacement text fits the reference. The fix composes its
 * text once when built, from the variables returned by getDeprecationTemplateVariables. applyFix
 * then parses that text and puts it in place of the reported element.
 */
package com.jetbrains.php.lang.inspections;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.util.IntentionFamilyName;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.util.ObjectUtils;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.FunctionReference;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.MethodReference;
import com.jetbrains.php.lang.psi.elements.Parameter;
import com.jetbrains.php.lang.psi.elements.ParameterList;
import com.jetbrains.php.lang.psi.elements.ParameterListOwner;
import com.jetbrains.php.lang.psi.elements.PhpCallableFunction;
import com.jetbrains.php.lang.psi.elements.PhpCallableMethod;
import com.jetbrains.php.lang.psi.elements.PhpDeprecationAttributeOwner;
import com.jetbrains.php.lang.psi.elements.PhpExpression;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import com.jetbrains.php.lang.psi.elements.PhpReference;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpDeprecationInfoBasedQuickFixProvider implements PhpDeprecationQuickFixesProvider {
  /**
   * Expands to the text of a call's argument list. For a first-class callable it expands to the
   * empty string, and for any other reference it yields null, which leaves the placeholder
   * untouched.
   */
  private static final PhpDeprecationTemplateVariable PARAMETER_LIST_TEMPLATE_VARIABLE =
    new PhpDeprecationTemplateVariable("%parametersList%", r -> {
      if (r instanceof FunctionReference) {
        ParameterList list = ((FunctionReference)r).getParameterList();
        return list != null ? list.getText() : null;
      }
      else if (r instanceof PhpCallableFunction) {
        // a callable reference has no argument list to put into the template
        return "";
      }
      return null;
    });

  /**
   * Method references give just the method name. Other references give their text up to the left
   * parenthesis, or the whole text if there is none; for `\foo\bar($x)` the parenthesis starts at
   * offset 8, giving `\foo\bar`.
   */
  private static final PhpDeprecationTemplateVariable NAME_DEPRECATION_TEMPLATE =
    new PhpDeprecationTemplateVariable("%name%", reference -> {
      if (reference instanceof MethodReference) {
        return reference.getName();
      }
      else {
        PsiElement lParen = PhpPsiUtil.getChildOfType(reference.getElement(), PhpTokenTypes.chLPAREN);
        TextRange range =
          lParen != null ? TextRange.create(0, lParen.getStartOffsetInParent()) : TextRange.create(0, reference.getTextRange().getLength());
        return range.substring(reference.getText());
      }
    });

  /**
   * Expands to the qualifier text of a method call or method callable, such as `$obj` in
   * `$obj->old()`. It yields null when there is no qualifier or the reference is neither kind.
   */
  private static final PhpDeprecationTemplateVariable CLASS_REFERENCE_DEPRECATION_TEMPLATE =
    new PhpDeprecationTemplateVariable("%class%", reference -> {
      if (reference instanceof MethodReference) {
        PhpExpression classReference = ((MethodReference)reference).getClassReference();
        return classReference != null ? classReference.getText() : null;
      }
      else if (reference instanceof PhpCallableMethod) {
        PhpExpression classReference = ((PhpCallableMethod)reference).getClassReference();
        return classReference != null ? classReference.getText() : null;
      }
      return null;
    });

  /**
   * Matches a bare name (PHP identifier characters, including bytes 0x80 to 0xff) followed by
   * parentheses that are empty or hold exactly the %parametersList% placeholder.
   * `newName(%parametersList%)` matches, while `newName($a)` does not.
   */
  private static final String SIMPLE_FUNCTION_CALL_REGEX = "[a-zA-Z_\\x80-\\xff][a-zA-Z0-9_\\x80-\\xff]*\\((" +
                                                           PARAMETER_LIST_TEMPLATE_VARIABLE.getTemplate() + ")?\\)$";

  /**
   * Returns at most one fix, and only when the element has a deprecation attribute and the usage
   * is a call or a first-class callable.
   */
  @Override
  public @NotNull Collection<? extends LocalQuickFix> createFixes(@NotNull PsiElement deprecatedReference,
                                                                  @NotNull PhpNamedElement deprecatedElement) {
    if (deprecatedElement instanceof PhpDeprecationAttributeOwner &&
        (deprecatedReference instanceof FunctionReference || deprecatedReference instanceof PhpCallableFunction)) {
      PhpDeprecationAttributeOwner.PhpDeprecationInfo info = ((PhpDeprecationAttributeOwner)deprecatedElement).getDeprecationInfo();
      String replaceWith = info != null ? info.getReplaceWith() : null;

      if (isReplacementSupported(deprecatedReference, replaceWith)) {
        return Collections.singletonList(
          new PhpReplaceWithDeprecationInfoBasedQuickFix(deprecatedReference, deprecatedElement, replaceWith));
      }
    }
    return Collections.emptyList();
  }

  /**
   * A full call accepts any replacement text. A callable has no arguments to substitute, so its
   * replacement must be a simple call, and a method callable must also start with `%class%->`.
   */
  private static boolean isReplacementSupported(@NotNull PsiElement reference, @Nullable String replaceWith) {
    if (replaceWith == null) return false;
    if (reference instanceof FunctionReference) {
      return true;
    }
    if (reference instanceof PhpCallableMethod) {
      return replaceWith.matches(CLASS_REFERENCE_DEPRECATION_TEMPLATE.getTemplate() + "->" +  SIMPLE_FUNCTION_CALL_REGEX);
    }
    if (reference instanceof PhpCallableFunction) {
      return replaceWith.matches(SIMPLE_FUNCTION_CALL_REGEX);
    }
    return false;
  }

  /**
   * Collects the placeholders a replacement may use, with one %parameterN% per declared parameter
   * counting from 0, then %parametersList% and %name%, plus %class% for methods. A function with
   * two parameters yields %parameter0%, %parameter1%, %parametersList% and %name%; elements that
   * are not functions yield none.
   */
  public static Collection<PhpDeprecationTemplateVariable> getDeprecationTemplateVariables(@Nullable PhpNamedElement element) {
    if (element == null) {
      return Collections.emptyList();
    }
    Collection<PhpDeprecationTemplateVariable> res = new ArrayList<>();
    if (element instanceof Function) {
      Function function = (Function)element;
      Parameter[] parameters = function.getParameters();
      for (int i = 0; i < parameters.length; i++) {
        res.add(createParameterDeprecationTemplate(i));
      }
      res.add(PARAMETER_LIST_TEMPLATE_VARIABLE);

      res.add(NAME_DEPRECATION_TEMPLATE);
      if (element instanceof Method) {
        res.add(CLASS_REFERENCE_DEPRECATION_TEMPLATE);
      }
    }
    return res;
  }

  /**
   * The doubled percent signs produce literal ones, so index 2 gives "%parameter2%". It expands to
   * the text of the argument at that index, or null when the reference has none there.
   */
  private static @NotNull PhpDeprecationTemplateVariable createParameterDeprecationTemplate(int i) {
    return new PhpDeprecationTemplateVariable(
      String.format("%%parameter%d%%", i), r -> {
      ParameterListOwner cast = ObjectUtils.tryCast(r, ParameterListOwner.class);
      PsiElement argument = cast != null ? cast.getParameter(i) : null;
      return argument != null ? argument.getText() : null;
    });
  }

  /**
   * The text is computed once at construction and serves both as the shown name and as the
   * replacement code.
   */
  private static class PhpReplaceWithDeprecationInfoBasedQuickFix implements LocalQuickFix {
    private final String myText;

    private PhpReplaceWithDeprecationInfoBasedQuickFix(@NotNull PsiElement reference,
                                                       @NotNull PhpNamedElement deprecatedElement,
                                                       String replaceWith) {
      myText = composeText(reference, deprecatedElement, replaceWith);
    }

    /**
     * For callables, everything from the first '(' is replaced by "(...)", turning
     * `newName(%parametersList%)` into `newName(...)`; a '(' at index 0 or none leaves the text as
     * it is. The variables are then substituted in list order, and any that yield null leave their
     * placeholder in the text.
     */
    private static String composeText(PsiElement reference, @NotNull PhpNamedElement deprecatedElement, String replaceWith) {
      if (reference instanceof FunctionReference || reference instanceof PhpCallableFunction) {

        if ((reference instanceof PhpCallableFunction)) {
          // keep only the name, followed by the first-class callable syntax "(...)"
          int lparenIndex = replaceWith.indexOf("(");
          if (lparenIndex > 0) {
            replaceWith = replaceWith.substring(0, lparenIndex) + "(...)";
          }
        }

        Collection<PhpDeprecationTemplateVariable> deprecationTemplateVariables =
          getDeprecationTemplateVariables(deprecatedElement);

        for (PhpDeprecationTemplateVariable variable : deprecationTemplateVariables) {
          // Both accepted reference kinds are cast to PhpReference here, so the variable functions
          // receive a PhpReference.
          String replacement = variable.myReplaceFunction.apply((PhpReference)reference);
          if (replacement != null) {
            replaceWith = replaceWith.replace(variable.getTemplate(), replacement);
          }
        }
      }
      return replaceWith;
    }

    @Override
    public @IntentionFamilyName @NotNull String getFamilyName() {
      return PhpBundle.message("php.replace.with", myText);
    }

    /**
     * The composed text is parsed and its first PhpReference replaces the reported element; the
     * assert expects that text to parse into a reference.
     */
    @Override
    public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
      PhpReference newElement = PhpPsiElementFactory.createFirstFromText(project, PhpReference.class, myText);
      assert newElement != null;
      descriptor.getStartElement().replace(newElement);
    }
  }

  /**
   * Pairs a placeholder string with a function that computes its expansion from a reference, where
   * null means the placeholder stays as written.
   */
  public static class PhpDeprecationTemplateVariable {
    private final @NotNull String myTemplate;
    private final java.util.function.Function<? super @NotNull PhpReference, @Nullable String> myReplaceFunction;

    public PhpDeprecationTemplateVariable(@NotNull String template,
                                          java.util.function.Function<? super @NotNull PhpReference, @Nullable String> replaceFunction) {

      myTemplate = template;
      myReplaceFunction = replaceFunction;
    }

    public @NotNull String getTemplate() {
      return myTemplate;
    }
  }
}
