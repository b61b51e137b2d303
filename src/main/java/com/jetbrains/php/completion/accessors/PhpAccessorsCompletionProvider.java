/*
 * Offers getter and setter stubs as completion items when the caret sits directly in a PHP class
 * body. addCompletions checks the spot with isValidPosition and filters the class's fields with
 * isApplicableToField. For each remaining field it adds one AccessorLookupElement per generated
 * getter, but only if no getter exists yet, and does the same for setters. When an item is chosen,
 * its element regenerates that field's accessors, writes the matching doc comments and method
 * bodies into the document, and insertMethod reformats them.
 */
package com.jetbrains.php.completion.accessors;

import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionProvider;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.codeInsight.completion.InsertionContext;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupElementPresentation;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiErrorElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.codeStyle.CodeStyleManager;
import com.intellij.util.ProcessingContext;
import com.jetbrains.php.PhpIcons;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocComment;
import com.jetbrains.php.lang.intentions.generators.PhpAccessorMethodData;
import com.jetbrains.php.lang.intentions.generators.PhpAccessorsGenerator;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.Field;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpModifierList;

import org.jetbrains.annotations.NotNull;

public class PhpAccessorsCompletionProvider extends CompletionProvider<CompletionParameters> {
  private static final Logger LOG = Logger.getInstance(PhpAccessorsCompletionProvider.class);

  @Override
  protected void addCompletions(@NotNull CompletionParameters parameters,
                                @NotNull ProcessingContext context,
                                @NotNull CompletionResultSet result) {
    PsiElement position = parameters.getPosition().getOriginalElement();
    PsiElement parent = position.getParent();

    if (isValidPosition(position)) {
      // The cast holds because isValidPosition returns true only when the parent is a PhpClass.
      PhpClass phpClass = (PhpClass)parent;
      for (Field field : phpClass.getFields()) {
        if (!isApplicableToField(phpClass, field)) {
          continue;
        }
        PhpAccessorsGenerator accessorsGenerator = new PhpAccessorsGenerator(phpClass, field);
        // A field that already has a getter gets no getter suggestion, so nothing is offered
        // twice; setters below follow the same rule.
        if (accessorsGenerator.findGetters().length == 0) {
          for (PhpAccessorMethodData data : accessorsGenerator.createGetters(true)) {
            result.addElement(new AccessorLookupElement(data));
          }
        }
        if (accessorsGenerator.findSetters().length == 0) {
          for (PhpAccessorMethodData data : accessorsGenerator.createSetters(false, true)) {
            result.addElement(new AccessorLookupElement(data));
          }
        }
      }
    }
  }

  /**
   * Accepts only positions directly inside a class that is not an interface. Rejects a position
   * with nothing before it, or one that follows a keyword token or a modifier list, judged on the
   * previous sibling found with the whitespace and error-element filter.
   */
  public static boolean isValidPosition(@NotNull PsiElement position) {
    PsiElement parent = position.getParent();
    if (!(parent instanceof PhpClass) || ((PhpClass)parent).isInterface()) {
      return false;
    }

    PsiElement prevSibling = PhpPsiUtil.getPrevSibling(position, element ->
      element instanceof PsiWhiteSpace ||
      element instanceof PsiErrorElement
    );
    if (prevSibling == null || PhpTokenTypes.tsKEYWORDS.contains(prevSibling.getNode().getElementType())) {
      return false;
    }
    if (prevSibling instanceof PhpModifierList) {
      return false;
    }

    return true;
  }

  /**
   * Constants are never offered. A field declared in this class qualifies at any visibility; a
   * field whose containing class is another one, such as a parent, qualifies only when protected
   * or public, since a private one would not be reachable here.
   */
  private static boolean isApplicableToField(@NotNull PhpClass currClass, @NotNull Field field) {
    if (field.isConstant()) {
      return false;
    }
    PhpClass fieldClass = field.getContainingClass();
    return fieldClass == currClass
           || field.getModifier().isProtected()
           || field.getModifier().isPublic();
  }

  /**
   * Completion item for one generated accessor; the lookup string comes from the stored method
   * data, while the inserted text is rebuilt at insert time.
   */
  public final static class AccessorLookupElement extends LookupElement {

    PhpAccessorMethodData myData;

    private AccessorLookupElement(@NotNull PhpAccessorMethodData data) {
      myData = data;
    }

    @Override
    public @NotNull String getLookupString() {
      return myData.getCompletionLookupString();
    }

    @Override
    public void handleInsert(@NotNull InsertionContext context) {
      insertMethod(context, getTextToInsert());
    }

    /**
     * Inserts given text to the place of primary offset of insertion context and then formats the inserted code.
     */
    public static void insertMethod(@NotNull InsertionContext context, @NotNull String methodText) {
      Editor editor = context.getEditor();
      int startOffset = context.getStartOffset();
      int tailOffset = context.getTailOffset();
      // The end is measured from the new text rather than tailOffset, so start..end covers exactly
      // the inserted method, e.g. start 40 with 60 characters gives 40..100.
      int endOffset = startOffset + methodText.length();

      editor.getDocument().replaceString(startOffset, tailOffset, methodText);

      // Committing brings the PSI in line with the edited document; reformatText works on the PSI
      // file, which would otherwise not contain the new method.
      PsiDocumentManager.getInstance(context.getProject()).commitDocument(editor.getDocument());

      PsiFile psiFile = PsiDocumentManager.getInstance(context.getProject()).getPsiFile(editor.getDocument());
      if (psiFile != null) {
        CodeStyleManager.getInstance(context.getProject()).reformatText(psiFile, startOffset, endOffset);
      } else {
        // The method then stays inserted but unformatted.
        PhpAccessorsCompletionProvider.LOG.warn("Formatting failed, no PsiFile");
      }
    }

    /**
     * Keeps every regenerated accessor whose type matches this item's, each as its doc comment
     * text (if any) followed by its method text; returns an empty string when none match.
     */
    private @NotNull String getTextToInsert() {
      StringBuilder sb = new StringBuilder();
      PhpAccessorsGenerator generator = new PhpAccessorsGenerator(myData.getTargetClass(), myData.getClassField());
      PhpAccessorMethodData[] accessors = generator.createAccessors(false, false);
      for (PhpAccessorMethodData methodData : accessors) {
        if (methodData.getAccessorType() == myData.getAccessorType()) {
          PhpDocComment phpDoc = methodData.getDocComment();
          if (phpDoc != null) {
            sb.append(phpDoc.getText());
          }
          sb.append(methodData.getMethod().getText());
        }
      }
      return sb.toString();
    }

    @Override
    public void renderElement(LookupElementPresentation presentation) {
      super.renderElement(presentation);
      presentation.setIcon(PhpIcons.METHOD);
      // A grayed "{...}" after the name marks the item as a method body.
      presentation.setTailText("{...}", true);
    }
  }
}
