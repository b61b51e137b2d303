/*
 * Flags an element of a regex character class whose characters all lie within another element of
 * the same class, and offers to delete it. The visitor hands each class to
 * checkEnumeratedElements, which feeds ordered pairs of its elements to a callback. The callback
 * maps both elements to a CharRange through getRange and reports the second element when the first
 * strictly contains it. Elements that get no range are never reported and never report others.
 * getRange, checkEnumeratedElements and CharRange are shared with the range-merging inspection.
 */
package com.jetbrains.php.lang.inspections.regexp;

import com.intellij.codeInspection.LocalInspectionTool;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.php.PhpBundle;

import java.util.Collection;
import java.util.HashSet;
import java.util.function.BiFunction;

import org.intellij.lang.regexp.psi.RegExpChar;
import org.intellij.lang.regexp.psi.RegExpCharRange;
import org.intellij.lang.regexp.psi.RegExpClass;
import org.intellij.lang.regexp.psi.RegExpClassElement;
import org.intellij.lang.regexp.psi.RegExpElement;
import org.intellij.lang.regexp.psi.RegExpElementVisitor;
import org.intellij.lang.regexp.psi.RegExpSimpleClass;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpCoveredCharacterInClassInspection extends LocalInspectionTool {

  @Override
  public @NotNull PsiElementVisitor buildVisitor(@NotNull ProblemsHolder holder, boolean isOnTheFly) {
    return new RegExpElementVisitor() {
      @Override
      public void visitRegExpClass(RegExpClass regExpClass) {
        checkEnumeratedElements(regExpClass, (first, second) -> {
          // Returning true marks second as visited, so a covered element is reported once even if
          // several elements cover it.
          if (isCoveredBy(first, second)) {
            holder
              .registerProblem(second,
                               PhpBundle.message("inspection.message.element.already.covered.by", second.getText(), first.getText()),
                               new PhpDeleteCoveredElementFix(second));
            return true;
          }
          return false;
        });
      }

      private boolean isCoveredBy(RegExpClassElement first, RegExpClassElement second) {
        CharRange fRange = getRange(first);
        CharRange sRange = getRange(second);
        // Equal ranges are not reported, so duplicates like [aa] are skipped and pairing an
        // element with itself never reports. Example: first \d gives 48..57 and second 5 gives
        // 53..53, which is contained and not equal, so 5 is flagged.
        return fRange != null && sRange != null && fRange.contains(sRange) && !fRange.equals(sRange);
      }
    };
  }

  @Nullable
  public static CharRange getRange(RegExpClassElement element) {
    if (element instanceof RegExpChar) {
      int value = ((RegExpChar)element).getValue();
      if (value >= 0) {
        return new CharRange(value, value);
      }
    }
    else if (element instanceof RegExpCharRange) {
      RegExpChar from = ((RegExpCharRange)element).getFrom();
      RegExpChar to = ((RegExpCharRange)element).getTo();
      int fromVal = from.getValue();
      int toVal = to != null ? to.getValue() : -1;
      if (fromVal >= 0 && toVal >= 0) {
        return new CharRange(fromVal, toVal);
      }
    }
    else if (element instanceof RegExpSimpleClass) {
      RegExpSimpleClass.Kind kind = ((RegExpSimpleClass)element).getKind();
      if (kind == RegExpSimpleClass.Kind.DIGIT) {
        return CharRange.DIGIT;
      }
      if (kind == RegExpSimpleClass.Kind.SPACE) {
        return CharRange.SPACE;
      }
      else if (kind == RegExpSimpleClass.Kind.ANY) {
        return AnyCharRange.INSTANCE;
      }
    }

    return null;
  }


  public static void checkEnumeratedElements(RegExpClass regExpClass,
                                             BiFunction<? super RegExpClassElement, ? super RegExpClassElement, Boolean> function) {
    Collection<RegExpClassElement> visited = new HashSet<>();
    RegExpClassElement[] elements = regExpClass.getElements();
    if (elements.length > 1000) { // don't waste too much CPU on pathological cases
      return;
    }
    // Every ordered pair is tried, including an element with itself, so the callback must reject
    // that pair. Once an element is marked visited, it is skipped as first and as second for the
    // rest of the loops.
    for (RegExpClassElement first : elements) {
      if (!visited.contains(first)) {
        for (RegExpClassElement second : elements) {
          if (!visited.contains(second)) {
            if (function.apply(first, second)) {
              visited.add(second);
            }
          }
        }
      }
    }
  }

  public static class CharRange {
    /**
     * SPACE equals only itself, and its anonymous subclass fails the getClass test in
     * CharRange.equals, so it is never equal to a plain ' ' char. A literal space in [ \s]
     * therefore lies within SPACE's bounds 32..32 but is not equal to it, and is reported as
     * covered.
     */
    private static final CharRange SPACE = new CharRange(' ', ' ') {
      @Override
      public boolean equals(Object obj) {
        return obj == this;
      }
    };
    private static final CharRange DIGIT = new CharRange('0', '9');

    private final int myFrom;
    private final int myTo;

    private CharRange(int from, int to) {
      myFrom = from;
      myTo = to;

    }

    public boolean contains(CharRange charRange) {
      // Only an AnyCharRange, whose own contains always returns true, can cover an ANY element.
      if (charRange instanceof AnyCharRange) {
        return false;
      }
      // The whitespace class also matches characters other than a space, so no plain range covers it.
      if (charRange == SPACE && this != SPACE) {
        return false;
      }
      return myFrom <= charRange.myFrom && myTo >= charRange.myTo;
    }

    public int getFrom() {
      return myFrom;
    }

    public int getTo() {
      return myTo;
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;
      CharRange range = (CharRange)o;
      return myFrom == range.myFrom &&
             myTo == range.myTo;
    }
  }

  private static final class PhpDeleteCoveredElementFix implements LocalQuickFix {
    private final String myText;

    private PhpDeleteCoveredElementFix(RegExpElement predefinedCharacterClass) {
      myText = predefinedCharacterClass.getText();
    }

    @Override
    public @NotNull String getName() {
      return PhpBundle.message("quick.fix.delete", myText);
    }

    @Override
    public @NotNull String getFamilyName() {
      return PhpBundle.message("intention.family.name.delete.covered.element");
    }

    @Override
    public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
      // Deletes the element the problem was registered on, which is the covered second element.
      descriptor.getPsiElement().delete();
    }
  }


  /**
   * The 0..0 bounds are never used for containment, because contains is overridden; any two
   * instances are equal.
   */
  private static class AnyCharRange extends CharRange {
    private static final CharRange INSTANCE = new AnyCharRange();

    private AnyCharRange() {
      super(0, 0);
    }

    @Override
    public boolean contains(CharRange and) {
      return true;
    }

    @Override
    public boolean equals(Object obj) {
      return obj instanceof AnyCharRange;
    }
  }
}
