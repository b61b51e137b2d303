// Stand-in for the IDE platform's ASTFactory: creates the syntax tree's nodes, letting a language's registered factory make its own leaves.
package com.intellij.lang;

import com.intellij.psi.TokenType;
import com.intellij.psi.impl.source.tree.CompositeElement;
import com.intellij.psi.impl.source.tree.LazyParseableElement;
import com.intellij.psi.impl.source.tree.LeafElement;
import com.intellij.psi.impl.source.tree.LeafPsiElement;
import com.intellij.psi.impl.source.tree.PsiCommentImpl;
import com.intellij.psi.impl.source.tree.PsiWhiteSpaceImpl;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.ILazyParseableElementType;
import com.intellij.psi.tree.ILazyParseableElementTypeBase;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ASTFactory {
  private static final ASTFactory DEFAULT = new ASTFactory();
  private static final LanguageExtension<ASTFactory> FACTORIES = new LanguageExtension<>("com.intellij.lang.ast.factory");

  public @Nullable LazyParseableElement createLazy(@NotNull ILazyParseableElementType type, @Nullable CharSequence text) {
    ASTNode node = type.createNode(text);
    return node instanceof LazyParseableElement ? (LazyParseableElement)node : new LazyParseableElement(type, text);
  }

  public @Nullable CompositeElement createComposite(@NotNull IElementType type) { return new CompositeElement(type); }

  public @Nullable LeafElement createLeaf(@NotNull IElementType type, @NotNull CharSequence text) {
    if (type == TokenType.WHITE_SPACE || isWhitespace(type)) return new PsiWhiteSpaceImpl(text);
    if (isComment(type)) return new PsiCommentImpl(type, text);
    return new LeafPsiElement(type, text);
  }

  private static boolean isWhitespace(@NotNull IElementType type) {
    ParserDefinition definition = definitionOf(type);
    return definition != null && definition.getWhitespaceTokens().contains(type);
  }

  private static boolean isComment(@NotNull IElementType type) {
    ParserDefinition definition = definitionOf(type);
    return definition != null && definition.getCommentTokens().contains(type);
  }

  private static @Nullable ParserDefinition definitionOf(@NotNull IElementType type) {
    try {
      return LanguageParserDefinitions.INSTANCE.forLanguage(type.getLanguage());
    }
    catch (RuntimeException e) {
      return null;
    }
  }

  private static @NotNull ASTFactory factory(@NotNull IElementType type) {
    ASTFactory factory = FACTORIES.forLanguage(type.getLanguage());
    return factory != null ? factory : DEFAULT;
  }

  /**
   * Unlike the platform, an ILeafElementType is not asked to make its own leaf here.
   */
  public static @NotNull LeafElement leaf(@NotNull IElementType type, @NotNull CharSequence text) {
    LeafElement leaf = factory(type).createLeaf(type, text);
    return leaf != null ? leaf : DEFAULT.createLeaf(type, text);
  }

  /**
   * Unlike the platform, an ICompositeElementType is not asked to make its own node here.
   */
  public static @NotNull CompositeElement composite(@NotNull IElementType type) {
    CompositeElement node = factory(type).createComposite(type);
    return node != null ? node : DEFAULT.createComposite(type);
  }

  public static @NotNull LazyParseableElement lazy(@NotNull ILazyParseableElementType type, @Nullable CharSequence text) {
    LazyParseableElement node = factory(type).createLazy(type, text);
    return node != null ? node : new LazyParseableElement(type, text);
  }

  /** A token node: a lazily parsed node for a lazily parseable type, a leaf otherwise. */
  public static @NotNull ASTNode leafOrLazy(@NotNull IElementType type, @NotNull CharSequence text) {
    if (type instanceof ILazyParseableElementType lazyType) return lazy(lazyType, text);
    if (type instanceof ILazyParseableElementTypeBase) return new LazyParseableElement(type, text);
    return leaf(type, text);
  }
}
