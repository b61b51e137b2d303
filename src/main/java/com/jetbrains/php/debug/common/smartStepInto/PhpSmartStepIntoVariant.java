/*
 * Describes one call a PHP debugger can offer for smart step into: its source line range, display
 * text with whitespace collapsed, icon and a variant name. The base class builds the text,
 * subclasses decide the name, and the method variant extends the function variant by prefixing a
 * class reference and a stack trace, joined with "->", to the function name.
 */
package com.jetbrains.php.debug.common.smartStepInto;

import com.intellij.openapi.util.text.StringUtil;
import com.intellij.xdebugger.stepping.XSmartStepIntoVariant;
import com.jetbrains.php.PhpIcons;

import java.util.List;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class PhpSmartStepIntoVariant extends XSmartStepIntoVariant {
  private final int myLineStart;
  /**
   * Starts equal to the start line and changes only through setLineEnd, so a one-line call needs
   * no extra step.
   */
  private int myLineEnd;
  private final String myPresentationText;

  public PhpSmartStepIntoVariant(int line, @NotNull String presentation) {
    myLineStart = line;
    myLineEnd = line;
    StringBuilder result = new StringBuilder(presentation.length());
    // Starting as true drops leading whitespace, and each later run of whitespace becomes one
    // space, for example "  foo(\n  $a)" becomes "foo( $a)"; trailing whitespace leaves a single
    // trailing space.
    boolean prevIsWhitespace = true;
    for (int i = 0; i < presentation.length(); i++) {
      char ch = presentation.charAt(i);
      boolean isWhitespace = Character.isWhitespace(ch);
      if (!isWhitespace) {
        result.append(ch);
      } else if (!prevIsWhitespace) {
        result.append(' ');
      }
      prevIsWhitespace = isWhitespace;
    }
    myPresentationText = result.toString();
  }

  /**
   * The base class has no naming rule; functions use the bare name and methods add their prefixes.
   */
  public abstract String getVariantName();

  public int getLineStart() {
    return myLineStart;
  }

  public int getLineEnd() {
    return myLineEnd;
  }

  public void setLineEnd(int lineEnd) {
    myLineEnd = lineEnd;
  }

  @Nullable
  @Override
  public Icon getIcon() {
    return PhpIcons.FUNCTION;
  }

  @Override
  public String getText() {
    return myPresentationText;
  }

  /**
   * Function with unknown class context
   */
  public static class PhpFunctionSmartStepIntoVariant extends PhpSmartStepIntoVariant {
    /**
     * Protected and not final so the method subclass can replace it through setFunctionName.
     */
    protected String myFunctionName;

    public PhpFunctionSmartStepIntoVariant(int line, @NotNull String functionName, @NotNull String presentation) {
      super(line, presentation);
      myFunctionName = functionName;
    }

    @NotNull
    public String getFunctionName() {
      return myFunctionName;
    }

    @Override
    public String getVariantName() {
      return getFunctionName();
    }
  }

  /**
   * Method with knowing class context
   */
  public static class PhpMethodSmartStepIntoVariant extends PhpSmartStepIntoVariant.PhpFunctionSmartStepIntoVariant {
    private static final String SEPARATOR = "->";
    private final String myClassReference;
    private final List<String> myStackTrace;

    public PhpMethodSmartStepIntoVariant(int line, @NotNull String functionName, @NotNull String presentation,
                                         @Nullable String classReference, @Nullable List<String> stackTrace) {
      super(line, functionName, presentation);
      myClassReference = classReference;
      myStackTrace = stackTrace;
    }

    @Nullable
    public String getClassReference() {
      return myClassReference;
    }

    @Nullable
    public List<String> getStackTrace() {
      return myStackTrace;
    }

    /**
     * The class reference comes first, then the stack trace entries, then the function name, each
     * joined by "->". For example, reference "$obj", trace ["a","b"] and function "run" give
     * "$obj->a->b->run", and with both null the result is just "run".
     */
    @Override
    public String getVariantName() {
      StringBuilder variantName = new StringBuilder();
      if (myClassReference != null) {
        variantName.append(myClassReference);
        variantName.append(SEPARATOR);
      }
      if (myStackTrace != null) {
        variantName.append(StringUtil.join(myStackTrace, SEPARATOR));
        variantName.append(SEPARATOR);
      }
      variantName.append(super.getVariantName());
      return variantName.toString();
    }

    @Nullable
    @Override
    public Icon getIcon() {
      return PhpIcons.METHOD;
    }

    /**
     * Renames the variant after construction; getVariantName reads the new name on its next call.
     */
    public void setFunctionName(@NotNull String functionName) {
      myFunctionName = functionName;
    }
  }
}
