/*
 * A generic Twig statement node that can host an injected language inside its TEMPLATE_HTML_TEXT
 * child. It is a valid host only when a direct child of that type exists. Its escaper passes text
 * through unchanged and reports that child's range as the relevant text. Its name is borrowed from
 * its first child when that child is a composite element.
 */
package com.jetbrains.twig.elements;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.ElementManipulators;
import com.intellij.psi.LiteralTextEscaper;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiLanguageInjectionHost;
import com.jetbrains.twig.TwigTokenTypes;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TwigStatement extends TwigCompositeElement implements PsiLanguageInjectionHost {
    public TwigStatement(@NotNull ASTNode node) {
        super(node);
    }

    @Override
    public String getName () {
          PsiElement element = this .getFirstChild();
          // A first child that is not a composite gives an empty string rather than null.
          return element instanceof TwigCompositeElement ? ((TwigCompositeElement) element).getName() : "";
    }

    @Override
    public boolean isValidHost() {
        return getContentElement(this) != null;
    }

    @Override
    public PsiLanguageInjectionHost updateText(@NotNull String text) {
        // Text changes are delegated to the manipulator registered for this element type.
        return ElementManipulators.handleContentChange(this, text);
    }

    @NotNull
    @Override
    public LiteralTextEscaper<? extends PsiLanguageInjectionHost> createLiteralTextEscaper() {
        return new TwigTextEscaper(this);
    }

    @Nullable
    private static PsiElement getContentElement(@NotNull TwigStatement twigStatement) {

        // Only direct children are checked, and the first TEMPLATE_HTML_TEXT child wins; nested
        // ones are not found.
        for(PsiElement child = twigStatement.getFirstChild(); child != null; child = child.getNextSibling()) {
            ASTNode node = child.getNode();
            if (node == null) {
                continue;
            }
            if (node.getElementType() == TwigTokenTypes.TEMPLATE_HTML_TEXT) {
                return child;
            }
        }

        return null;
    }

    /**
     * Maps injected text one-to-one onto the host text, with no unescaping.
     */
    private static class TwigTextEscaper extends LiteralTextEscaper<TwigStatement> {
        protected TwigTextEscaper(@NotNull TwigStatement host) {
            super(host);
        }

        @Override
        public boolean decode(@NotNull TextRange rangeInsideHost, @NotNull StringBuilder outChars) {
            // The decoded text equals the host text in the range, so decoding never fails.
            outChars.append(rangeInsideHost.substring(myHost.getText()));
            return true;
        }

        @Override
        public int getOffsetInHost(int offsetInDecoded, @NotNull TextRange rangeInsideHost) {
            // Offsets shift only by the range start; for example, a range starting at 10 and a
            // decoded offset of 3 give host offset 13.
            return rangeInsideHost.getStartOffset() + offsetInDecoded;
        }

        @Override
        public boolean isOneLine() {
            // The injected content may span several lines.
            return false;
        }

        @NotNull
        @Override
        public TextRange getRelevantTextRange() {
            PsiElement content = TwigStatement.getContentElement(myHost);
            if (content != null) {
                // The offset is relative to this statement, matching the host-relative ranges the
                // escaper works with. Without a content child, the relevant range is empty.
                int contentOffset = content.getStartOffsetInParent();
                return new TextRange(contentOffset, contentOffset + content.getTextLength());
            }
            return TextRange.EMPTY_RANGE;
        }
    }
}
