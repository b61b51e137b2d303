// Stand-in for the IDE platform's LookupElementBuilder: a completion item built from a lookup string, with its look and insert handler; every with-method returns a changed copy.
package com.intellij.codeInsight.lookup;

import com.intellij.codeInsight.completion.InsertHandler;
import com.intellij.codeInsight.completion.InsertionContext;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiNamedElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;
import java.awt.Color;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public final class LookupElementBuilder extends LookupElement implements Cloneable {
  private final String myLookupString;
  private Object myObject;
  private Set<String> myAllLookupStrings;
  private String myPresentableText;
  private String myTailText;
  private boolean myTailGrayed;
  private String myTypeText;
  private boolean myTypeGrayed;
  private Icon myTypeIcon;
  private boolean myTypeIconRightAligned;
  private Icon myIcon;
  private boolean myBold;
  private boolean myStrikeout;
  private Color myItemTextForeground;
  private boolean myCaseSensitive = true;
  private InsertHandler<LookupElement> myInsertHandler;
  private LookupElementRenderer<LookupElement> myRenderer;

  private LookupElementBuilder(@NotNull String lookupString) {
    this(lookupString, lookupString);
  }

  private LookupElementBuilder(@NotNull String lookupString, @NotNull Object object) {
    myLookupString = lookupString;
    myObject = object;
    myAllLookupStrings = Collections.singleton(lookupString);
  }

  public static @NotNull LookupElementBuilder create(@NotNull String lookupString) {
    return new LookupElementBuilder(lookupString);
  }

  public static @NotNull LookupElementBuilder create(@NotNull Object object) {
    return new LookupElementBuilder(object.toString(), object);
  }

  public static @NotNull LookupElementBuilder create(@NotNull Object object, @NotNull String lookupString) {
    return new LookupElementBuilder(lookupString, object);
  }

  /** An item for a named element: its name is the lookup string. */
  public static @NotNull LookupElementBuilder create(@NotNull PsiNamedElement element) {
    String name = element.getName();
    return new LookupElementBuilder(name == null ? "" : name, element);
  }

  public static @NotNull LookupElementBuilder createWithIcon(@NotNull PsiNamedElement element) {
    return create(element).withIcon(element.getIcon(0));
  }

  private @NotNull LookupElementBuilder copy() {
    try {
      return (LookupElementBuilder)clone();
    }
    catch (CloneNotSupportedException e) {
      throw new IllegalStateException(e);
    }
  }

  @Override
  public @NotNull String getLookupString() { return myLookupString; }

  @Override
  public @NotNull Set<String> getAllLookupStrings() { return myAllLookupStrings; }

  @Override
  public @NotNull Object getObject() {
    return myObject;
  }

  @Override
  public boolean isCaseSensitive() { return myCaseSensitive; }

  public @Nullable InsertHandler<LookupElement> getInsertHandler() { return myInsertHandler; }

  @Override
  public void handleInsert(@NotNull InsertionContext context) {
    if (myInsertHandler != null) myInsertHandler.handleInsert(context, this);
  }

  @Override
  public void renderElement(@NotNull LookupElementPresentation presentation) {
    presentation.setItemText(myPresentableText != null ? myPresentableText : myLookupString);
    presentation.setIcon(myIcon);
    presentation.setItemTextBold(myBold);
    presentation.setStrikeout(myStrikeout);
    presentation.setItemTextForeground(myItemTextForeground);
    presentation.setTailText(myTailText, myTailGrayed);
    presentation.setTypeText(myTypeText, myTypeIcon);
    presentation.setTypeGrayed(myTypeGrayed);
    presentation.setTypeIconRightAligned(myTypeIconRightAligned);
    if (myRenderer != null) myRenderer.renderElement(this, presentation);
  }

  @SuppressWarnings("unchecked")
  public @NotNull LookupElementBuilder withInsertHandler(@Nullable InsertHandler<? super LookupElementBuilder> insertHandler) {
    LookupElementBuilder copy = copy();
    copy.myInsertHandler = (InsertHandler<LookupElement>)insertHandler;
    return copy;
  }

  @SuppressWarnings("unchecked")
  public @NotNull LookupElementBuilder withRenderer(@Nullable LookupElementRenderer<? super LookupElementBuilder> renderer) {
    LookupElementBuilder copy = copy();
    copy.myRenderer = (LookupElementRenderer<LookupElement>)renderer;
    return copy;
  }

  /** Shows the text (a type, for example) at the right of the item; grayed text is drawn dimmed. */
  public @NotNull LookupElementBuilder withTypeText(@Nullable String typeText, boolean grayed) {
    return withTypeText(typeText, null, grayed);
  }

  public @NotNull LookupElementBuilder withTypeText(@Nullable String typeText) {
    return withTypeText(typeText, false);
  }

  public @NotNull LookupElementBuilder withTypeText(@Nullable String typeText, @Nullable Icon typeIcon, boolean grayed) {
    LookupElementBuilder copy = copy();
    copy.myTypeText = typeText;
    copy.myTypeIcon = typeIcon;
    copy.myTypeGrayed = grayed;
    return copy;
  }

  public @NotNull LookupElementBuilder withTypeIconRightAligned(boolean typeIconRightAligned) {
    LookupElementBuilder copy = copy();
    copy.myTypeIconRightAligned = typeIconRightAligned;
    return copy;
  }

  public @Nullable String getTypeText() { return myTypeText; }

  public boolean isTypeGrayed() { return myTypeGrayed; }

  public @NotNull LookupElementBuilder withTailText(@Nullable String tailText) {
    return withTailText(tailText, false);
  }

  public @NotNull LookupElementBuilder withTailText(@Nullable String tailText, boolean grayed) {
    LookupElementBuilder copy = copy();
    copy.myTailText = tailText;
    copy.myTailGrayed = grayed;
    return copy;
  }

  public @NotNull LookupElementBuilder appendTailText(@NotNull String tailText, boolean grayed) {
    return withTailText(myTailText == null ? tailText : myTailText + tailText, grayed);
  }

  public @Nullable String getTailText() { return myTailText; }

  public @NotNull LookupElementBuilder withPresentableText(@NotNull String presentableText) {
    LookupElementBuilder copy = copy();
    copy.myPresentableText = presentableText;
    return copy;
  }

  public @NotNull LookupElementBuilder withIcon(@Nullable Icon icon) {
    LookupElementBuilder copy = copy();
    copy.myIcon = icon;
    return copy;
  }

  public @NotNull LookupElementBuilder withBoldness(boolean bold) {
    LookupElementBuilder copy = copy();
    copy.myBold = bold;
    return copy;
  }

  public @NotNull LookupElementBuilder bold() {
    return withBoldness(true);
  }

  public @NotNull LookupElementBuilder withStrikeoutness(boolean strikeout) {
    LookupElementBuilder copy = copy();
    copy.myStrikeout = strikeout;
    return copy;
  }

  public @NotNull LookupElementBuilder strikeout() {
    return withStrikeoutness(true);
  }

  public @NotNull LookupElementBuilder withItemTextForeground(@Nullable Color color) {
    LookupElementBuilder copy = copy();
    copy.myItemTextForeground = color;
    return copy;
  }

  public @NotNull LookupElementBuilder withCaseSensitivity(boolean caseSensitive) {
    LookupElementBuilder copy = copy();
    copy.myCaseSensitive = caseSensitive;
    return copy;
  }

  public @NotNull LookupElementBuilder withLookupString(@NotNull String another) {
    LookupElementBuilder copy = copy();
    Set<String> strings = new LinkedHashSet<>(myAllLookupStrings);
    strings.add(another);
    copy.myAllLookupStrings = Collections.unmodifiableSet(strings);
    return copy;
  }

  public @NotNull LookupElementBuilder withLookupStrings(@NotNull Collection<String> another) {
    LookupElementBuilder copy = copy();
    Set<String> strings = new LinkedHashSet<>(myAllLookupStrings);
    strings.addAll(another);
    copy.myAllLookupStrings = Collections.unmodifiableSet(strings);
    return copy;
  }

  /** The item wrapped so that it reports the policy. */
  public @NotNull LookupElement withAutoCompletionPolicy(@NotNull AutoCompletionPolicy policy) {
    return policy.applyPolicy(this);
  }

  public @NotNull LookupElementBuilder withPsiElement(@Nullable PsiElement element) {
    LookupElementBuilder copy = copy();
    copy.myObject = element == null ? myLookupString : element;
    return copy;
  }

  @Override
  public String toString() { return myLookupString; }
}
