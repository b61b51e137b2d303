/*
 * A completion item for a PHP class. Its lookup string is the class name, and it renders that
 * name, an optional grey namespace tail and the class icon. Insertion is delegated to an optional
 * handler. The lookup string, the lookup-string set and the tail text are computed on first use
 * and cached in mutable fields. equals and hashCode cover the class, the flag, the handler and
 * those cached fields.
 */
package com.jetbrains.php.completion;

import com.intellij.codeInsight.completion.InsertHandler;
import com.intellij.codeInsight.completion.InsertionContext;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupElementPresentation;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.ui.JBColor;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.psi.elements.PhpClass;

import java.util.Collections;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpClassLookupElement extends LookupElement {
  private final @NotNull PhpClass myClass;
  private final boolean myShowNamespace;
  private final @Nullable InsertHandler<LookupElement> myInsertHandler;
  /**
   * The three cache fields stay null until their getter first runs.
   */
  private @Nullable String myLookupString;
  private @Nullable Set<String> myAllLookupStrings;
  private @Nullable String myTailText;

  public PhpClassLookupElement(@NotNull PhpClass phpClass, boolean showNamespace, @Nullable InsertHandler<LookupElement> insertHandler) {
    myClass = phpClass;
    myShowNamespace = showNamespace;
    myInsertHandler = insertHandler;
  }

  @Override
  public @NotNull String getLookupString() {
    if (myLookupString == null) {
      myLookupString = myClass.getName();
    }

    return myLookupString;
  }

  @Override
  public @NotNull Set<String> getAllLookupStrings() {
    if (myAllLookupStrings == null) {
      // The set's only member is the class name, so the item matches on nothing else.
      myAllLookupStrings = Collections.singleton(getLookupString());
    }

    return myAllLookupStrings;
  }

  @Override
  public @NotNull PhpClass getObject() {
    return myClass;
  }

  @Override
  public void renderElement(@NotNull LookupElementPresentation presentation) {
    presentation.setItemText(getLookupString());

    String tailText = getTailText();
    if (!StringUtil.isEmpty(tailText)) {
      presentation.setTailText(tailText, JBColor.GRAY);
    }

    presentation.setIcon(myClass.getIcon());
  }

  /**
   * With myShowNamespace set and a non-empty namespace, the tail is the name wrapped as " (name)".
   * Otherwise, including the global namespace, it is empty and renderElement skips it.
   */
  private @NotNull String getTailText() {
    if (myTailText == null) {
      if (myShowNamespace) {
        String namespaceName = PhpLangUtil.toName(myClass.getNamespaceName());
        if (!StringUtil.isEmpty(namespaceName)) {
          myTailText = " (" + namespaceName + ")";
        }
        else {
          myTailText = "";
        }
      }
      else {
        myTailText = "";
      }
    }

    return myTailText;
  }

  @Override
  public void handleInsert(@NotNull InsertionContext context) {
    // Without a handler, accepting the item adds no behaviour beyond the default insertion.
    if (myInsertHandler != null) {
      myInsertHandler.handleInsert(context, this);
    }
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    PhpClassLookupElement element = (PhpClassLookupElement)o;

    if (myShowNamespace != element.myShowNamespace) return false;
    // Cached fields are compared as they currently stand, where null means not yet computed.
    if (myAllLookupStrings != null ? !myAllLookupStrings.equals(element.myAllLookupStrings) : element.myAllLookupStrings != null) {
      return false;
    }
    if (!myClass.equals(element.myClass)) return false;
    if (myInsertHandler != null ? !myInsertHandler.equals(element.myInsertHandler) : element.myInsertHandler != null) return false;
    if (myLookupString != null ? !myLookupString.equals(element.myLookupString) : element.myLookupString != null) return false;
    if (myTailText != null ? !myTailText.equals(element.myTailText) : element.myTailText != null) return false;

    return true;
  }

  @Override
  public int hashCode() {
    // Combines the same fields as equals with the usual 31 multiplier, treating null as 0.
    int result = myClass.hashCode();
    result = 31 * result + (myShowNamespace ? 1 : 0);
    result = 31 * result + (myInsertHandler != null ? myInsertHandler.hashCode() : 0);
    result = 31 * result + (myLookupString != null ? myLookupString.hashCode() : 0);
    result = 31 * result + (myAllLookupStrings != null ? myAllLookupStrings.hashCode() : 0);
    result = 31 * result + (myTailText != null ? myTailText.hashCode() : 0);
    return result;
  }
}
