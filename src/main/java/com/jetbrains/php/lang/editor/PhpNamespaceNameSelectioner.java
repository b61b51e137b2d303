/*
 * Extends word selection on identifiers and namespace separators so that, inside a namespace
 * declaration, Extend Selection also offers each prefix of the qualified name and then the whole
 * name. The extra ranges are appended to the list built by the inherited word selection.
 */
package com.jetbrains.php.lang.editor;

import com.intellij.codeInsight.editorActions.wordSelection.WordSelectioner;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.PhpNamespace;
import com.jetbrains.php.lang.psi.elements.PhpNamespaceReference;
import com.jetbrains.php.lang.psi.elements.Statement;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class PhpNamespaceNameSelectioner extends WordSelectioner {
  @Override
  public boolean canSelect(@NotNull PsiElement e) {
    return PhpPsiUtil.isOfType(e, PhpTokenTypes.IDENTIFIER) ||
           PhpPsiUtil.isOfType(e, PhpTokenTypes.NAMESPACE_RESOLUTION);
  }

  @Override
  public List<TextRange> select(@NotNull PsiElement e,
                                @NotNull CharSequence editorText,
                                int cursorOffset,
                                @NotNull Editor editor) {
    List<TextRange> textRanges = super.select(e, editorText, cursorOffset, editor);
    // Only an enclosing PhpNamespace yields extra ranges; for any other element the inherited
    // ranges are returned unchanged.
    PhpNamespace ns = PhpPsiUtil.getParentByCondition(e, true, PhpNamespace.INSTANCEOF, Statement.INSTANCEOF);
    if (ns != null) {
      PsiElement identifier = ns.getNameIdentifier();
      if (identifier != null) {
        // The qualifier sits just before the name identifier, so for `namespace A\B\C;` the
        // identifier is C and this sibling is the A\B\ reference.
        PsiElement sibling = identifier.getPrevSibling();
        if (sibling instanceof PhpNamespaceReference) {
          int startOffset = sibling.getTextOffset();
          for (PsiReference ref : sibling.getReferences()) {
            TextRange range = ref.getRangeInElement();
            // Each reference's end offset inside the qualifier gives a prefix range that starts at
            // the qualifier, such as A and then A\B.
            textRanges.add(new TextRange(startOffset, startOffset + range.getEndOffset()));
          }
          // The final range runs from the qualifier to the end of the identifier and covers the
          // whole name, A\B\C.
          textRanges.add(new TextRange(startOffset, identifier.getTextOffset() + identifier.getTextLength()));
        }
      }
    }
    return textRanges;
  }
}
