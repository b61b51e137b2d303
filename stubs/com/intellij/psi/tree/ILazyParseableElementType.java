// Stand-in for the IDE platform's ILazyParseableElementType: parses its text with the parser definition of its language when first needed.
package com.intellij.psi.tree;

import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.lang.LanguageParserDefinitions;
import com.intellij.lang.ParserDefinition;
import com.intellij.lang.PsiBuilder;
import com.intellij.lang.PsiBuilderFactory;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ILazyParseableElementType extends IElementType implements ILazyParseableElementTypeBase {
  public ILazyParseableElementType(@NonNls @NotNull String debugName) { this(debugName, null); }

  public ILazyParseableElementType(@NonNls @NotNull String debugName, @Nullable Language language) { super(debugName, language); }

  public ILazyParseableElementType(@NonNls @NotNull String debugName, @Nullable Language language, boolean register) {
    super(debugName, language, register);
  }

  @Override
  public ASTNode parseContents(@NotNull ASTNode chameleon) {
    ASTNode parent = chameleon.getTreeParent();
    PsiElement psi = parent != null ? parent.getPsi() : chameleon.getPsi();
    return doParseContents(chameleon, psi).getFirstChildNode();
  }

  protected ASTNode doParseContents(@NotNull ASTNode chameleon, @NotNull PsiElement psi) {
    Project project = psi.getProject();
    Language language = getLanguageForParser(psi);
    ParserDefinition definition = LanguageParserDefinitions.INSTANCE.forLanguage(language);
    if (definition == null) throw new IllegalStateException("no parser definition for " + language);
    PsiBuilder builder = PsiBuilderFactory.getInstance().createBuilder(project, chameleon, null, language, chameleon.getChars());
    return definition.createParser(project).parse(this, builder);
  }

  protected Language getLanguageForParser(@NotNull PsiElement psi) { return getLanguage(); }

  /** A node of this type over the given text; null lets the platform create its plain lazy node. */
  public @Nullable ASTNode createNode(CharSequence text) { return null; }
}
