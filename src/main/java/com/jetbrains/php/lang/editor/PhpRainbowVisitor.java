/*
 * Assigns rainbow colours to PHP variables, parameters and PHPDoc variables, so each name gets its
 * own colour within a scope. visit picks a scope context: the enclosing Function, or for a doc
 * variable the owner of its PhpDocComment. It then builds a pair made of the element to colour and
 * the element that supplies the name. getRainbowSymbolKey turns that pair into a HighlightInfo
 * keyed by the name within the context, so the same name in the same function shares one colour.
 * clone returns a fresh instance.
 */
package com.jetbrains.php.lang.editor;

import com.intellij.codeInsight.daemon.RainbowVisitor;
import com.intellij.codeInsight.daemon.impl.HighlightInfo;
import com.intellij.codeInsight.daemon.impl.HighlightVisitor;
import com.intellij.openapi.util.Pair;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiNameIdentifierOwner;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocComment;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocVariable;
import com.jetbrains.php.lang.highlighter.PhpHighlightingData;
import com.jetbrains.php.lang.psi.PhpFile;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.Parameter;
import com.jetbrains.php.lang.psi.elements.Variable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpRainbowVisitor extends RainbowVisitor {

  @Override
  public boolean suitableForFile(@NotNull PsiFile file) {
    return file instanceof PhpFile;
  }

  @Override
  public void visit(@NotNull PsiElement element) {
    if (element instanceof Variable || element instanceof Parameter || element instanceof PhpDocVariable) {
      // A doc variable searches for its PhpDocComment; a variable or parameter searches for the
      // nearest Function.
      PsiElement context = PsiTreeUtil.findFirstParent(element, element instanceof PhpDocVariable ? parent -> parent instanceof PhpDocComment :
                                                                parent -> parent instanceof Function);
      // The comment's owner becomes the context, so a @param $x in the doc falls into the same
      // scope as $x in the function it documents.
      if (context instanceof PhpDocComment) context = ((PhpDocComment)context).getOwner();
      // An element with no enclosing function, such as a top-level variable, gets no context and
      // so no rainbow colour.
      if (context != null) {
        // Pairs are formed as follows. A Variable gives (itself, itself). A PhpDocVariable gives
        // (itself, its resolve target), with null when there is no reference or it does not
        // resolve. A Parameter gives (its name identifier, itself), so only the name is coloured
        // while the name string comes from the parameter.
        HighlightInfo attrs = getRainbowSymbolKey(context,
                                                  element instanceof Variable ? Pair.create(element, element) :
                                                  element instanceof PhpDocVariable ? Pair.create(element,
                                                                                                  element.getReference() == null ?
                                                                                                  null :
                                                                                                  element.getReference().resolve())
                                                                                    : Pair
                                                    .create(((PsiNameIdentifierOwner)element).getNameIdentifier(),
                                                            element));
        addInfo(attrs);
      }
    }
  }

  @Nullable
  private HighlightInfo getRainbowSymbolKey(@NotNull PsiElement context, @NotNull Pair<PsiElement, PsiElement> rainbow) {
    // A null on either side, for example an unresolved doc variable, produces no highlight.
    if (rainbow.first == null || rainbow.second == null) return null;
    // Only Variable or Parameter targets supply a name; a doc variable that resolves to anything
    // else is dropped.
    if ((rainbow.second instanceof Variable || rainbow.second instanceof Parameter)) {
      String id = ((PsiNameIdentifierOwner)rainbow.second).getName();
      // Unnamed elements and $this are not coloured.
      if (id == null || "this".equals(id)) return null;
      return getInfo(context,
                     rainbow.first,
                     id,
                     rainbow.second instanceof Parameter ? PhpHighlightingData.PARAMETER :
                     rainbow.first instanceof PhpDocVariable ? PhpHighlightingData.DOC_COMMENT : PhpHighlightingData.VAR);
    }
    return null;
  }

  @Override
  @NotNull
  public HighlightVisitor clone() {
    return new PhpRainbowVisitor();
  }
}
