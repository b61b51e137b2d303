/*
 * Builds element patterns for injection rules: any literal tag, a literal tag whose direct parent
 * tag has a given name, or a tag with a given name. Each pattern wraps an InitialPatternCondition
 * that checks the element's class and then its tag name.
 */
package com.jetbrains.smarty.lang.injection;

import com.intellij.patterns.InitialPatternCondition;
import com.intellij.patterns.PlatformPatterns;
import com.intellij.psi.PsiElement;
import com.intellij.util.ProcessingContext;
import com.jetbrains.smarty.lang.psi.SmartyLiteralTag;
import com.jetbrains.smarty.lang.psi.SmartyTag;

import org.jetbrains.annotations.Nullable;

public class SmartyPatterns extends PlatformPatterns {
  public static SmartyElementPattern smartyLiteralTag() {
    return new SmartyElementPattern.Capture<SmartyLiteralTag>(SmartyLiteralTag.class);
  }

  public static SmartyElementPattern smartyLiteralTagWithParent(final String expectedTagName) {
    return new SmartyElementPattern.Capture<SmartyLiteralTag>(new InitialPatternCondition<SmartyLiteralTag>(SmartyLiteralTag.class) {
      @Override
      public boolean accepts(@Nullable Object o, ProcessingContext context) {
        // Only the direct parent is checked. A literal tag nested one level deeper inside the
        // named tag, or one whose parent is not a SmartyTag, does not match.
        if (o instanceof SmartyLiteralTag) {
          PsiElement parent = ((SmartyLiteralTag) o).getParent();
          if (parent instanceof SmartyTag) {
            String parentName = ((SmartyTag)parent).getTagName();
            // A null expected name never matches, even when the parent tag also has no name.
            return expectedTagName != null && expectedTagName.equals(parentName);
          }
        }
        return false;
      }
    });
  }

  public static SmartyElementPattern smartyTag(final String pattern) {
    return new SmartyElementPattern.Capture<SmartyTag>(new InitialPatternCondition<SmartyTag>(SmartyTag.class) {
      @Override
      public boolean accepts(@Nullable Object o, ProcessingContext context) {
        // The match is exact and case-sensitive, so "Foreach" does not match a foreach tag.
        return o instanceof SmartyTag && pattern.equals(((SmartyTag)o).getTagName());
      }
    });
  }
}
