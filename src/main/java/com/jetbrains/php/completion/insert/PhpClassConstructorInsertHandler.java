/*
 * Insert handler for class names in object creation: it resolves the completed element to a class,
 * picks that class's constructor, and hands it to the function insert handler, which places the
 * parentheses. A PhpUse element is followed through its target reference to a class. After the
 * parent's insertion, alias replacement is run here explicitly, and the after-insertion alias hook
 * returns false.
 */
package com.jetbrains.php.completion.insert;

import com.intellij.application.options.CodeStyle;
import com.intellij.codeInsight.completion.InsertionContext;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiFile;
import com.intellij.util.ArrayUtil;
import com.jetbrains.php.lang.formatter.PhpCodeStyleSettings;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import com.jetbrains.php.lang.psi.elements.PhpReference;
import com.jetbrains.php.lang.psi.elements.PhpUse;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpClassConstructorInsertHandler extends PhpFunctionInsertHandler {

  private final static PhpClassConstructorInsertHandler instance = new PhpClassConstructorInsertHandler();

  public static PhpClassConstructorInsertHandler getInstance() {
    return instance;
  }

  @Override
  @Nullable
  protected Function getFunction(Editor editor, PhpNamedElement namedElement) {
    PhpClass aClass = null;

    if (namedElement instanceof PhpClass) {
      aClass = (PhpClass) namedElement;
    }
    else if (namedElement instanceof PhpUse) {
      PhpReference targetReference = ((PhpUse)namedElement).getTargetReference();
      if (targetReference != null) {
        // resolveGlobal may return several targets. Non-class results are skipped, any PhpClass
        // among them is taken, and none leaves the class null.
        aClass = StreamEx.of(targetReference.resolveGlobal(false)).select(PhpClass.class).findAny().orElse(null);
      }
    }

    if (aClass != null) {
      // A constructor declared in the class itself is preferred; otherwise getConstructor is
      // asked, and null is returned when the element isn't a class.
      Method constructor = aClass.getOwnConstructor();
      return constructor != null ? constructor : aClass.getConstructor();
    }
    return null;
  }

  @Override
  protected boolean shouldInsertParens(@NotNull final PsiFile file, @Nullable Function function) {
    PhpCodeStyleSettings settings = CodeStyle.getCustomSettings(file, PhpCodeStyleSettings.class);
    // With the setting at 2, parentheses are added only when a constructor with at least one
    // parameter was found. Any other setting value returns true whatever the constructor is.
    return settings.PLACE_PARENS_FOR_CONSTRUCTOR != 2 || function != null && !ArrayUtil.isEmpty(function.getParameters());
  }

  @Override
  public void handleInsert(@NotNull InsertionContext context, @NotNull LookupElement lookupElement) {
    super.handleInsert(context, lookupElement);
    // Runs only after the parent's insertion, so the alias replacement sees the final inserted
    // reference.
    tryToReplaceReferenceWithAlias(context, lookupElement, false);
  }

  @Override
  protected boolean shouldTryToReplaceReferenceWithAliasAfterInsertion() {
    return false;
  }
}
