// Stand-in for the IDE platform's PsiFileImpl: a file's PSI, whose syntax tree is parsed from the file's text when first needed.
package com.intellij.psi.impl.source;

import com.intellij.extapi.psi.ASTDelegatePsiElement;
import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.lang.LanguageParserDefinitions;
import com.intellij.lang.ParserDefinition;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.impl.source.tree.FileElement;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.tree.IElementType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class PsiFileImpl extends ASTDelegatePsiElement implements PsiFile {
  private final FileViewProvider myViewProvider;
  private volatile IElementType myElementType;
  private volatile FileElement myTreeElement;

  protected PsiFileImpl(@NotNull IElementType elementType, @NotNull FileViewProvider viewProvider) {
    myElementType = elementType;
    myViewProvider = viewProvider;
  }

  protected PsiFileImpl(@NotNull FileViewProvider viewProvider) {
    this(parserDefinition(viewProvider.getBaseLanguage()).getFileNodeType(), viewProvider);
  }

  private static @NotNull ParserDefinition parserDefinition(@NotNull Language language) {
    ParserDefinition definition = LanguageParserDefinitions.INSTANCE.forLanguage(language);
    if (definition == null) throw new IllegalStateException("no parser definition for " + language);
    return definition;
  }

  /** Makes the file's tree of the given root type (code fragments parse their text as something other than a whole file). */
  protected void init(@NotNull IElementType elementType, @NotNull IElementType contentElementType) {
    synchronized (this) {
      // This stub sets both types to the content type, so getElementType and getContentElementType
      // always agree; the platform keeps elementType and contentElementType apart.
      myElementType = contentElementType;
      myTreeElement = null;
    }
  }

  public @NotNull IElementType getElementType() { return myElementType; }

  public @NotNull IElementType getContentElementType() { return myElementType; }

  /** The root of the syntax tree; its children are parsed from the file's text on first access. */
  public @NotNull FileElement getTreeElement() {
    FileElement tree = myTreeElement;
    if (tree == null) {
      synchronized (this) {
        if (myTreeElement == null) {
          FileElement element = new FileElement(myElementType, myViewProvider.getContents());
          element.setPsi(this);
          myTreeElement = element;
        }
        tree = myTreeElement;
      }
    }
    return tree;
  }

  @Override public @NotNull FileElement getNode() { return getTreeElement(); }

  /** The stub tree is only held while the syntax tree is not loaded; this file always works from its syntax tree. */
  public @Nullable StubElement<?> getStub() { return null; }

  public @Nullable StubElement<?> getGreenStub() { return null; }

  public @Nullable com.intellij.psi.stubs.StubTree getGreenStubTree() {
    StubElement<?> stub = getGreenStub();
    return stub == null ? null : new com.intellij.psi.stubs.StubTree(stub);
  }

  public @Nullable com.intellij.psi.stubs.StubTree getStubTree() {
    StubElement<?> stub = getStub();
    return stub == null ? null : new com.intellij.psi.stubs.StubTree(stub);
  }

  @Override public @NotNull FileViewProvider getViewProvider() { return myViewProvider; }
  @Override public PsiManager getManager() { return myViewProvider.getManager(); }
  @Override public @NotNull Project getProject() { return getManager().getProject(); }
  @Override public @NotNull Language getLanguage() { return myElementType.getLanguage(); }
  @Override public VirtualFile getVirtualFile() { return myViewProvider.getVirtualFile(); }
  @Override public @NotNull String getName() { return myViewProvider.getVirtualFile().getName(); }
  @Override
  public @Nullable PsiDirectory getContainingDirectory() {
    VirtualFile parent = getVirtualFile().getParent();
    return parent == null ? null : getManager().findDirectory(parent);
  }

  @Override public PsiDirectory getParent() { return getContainingDirectory(); }
  /** A file of its own has no context (an injected fragment's or a code fragment's context is its host). */
  @Override public @Nullable PsiElement getContext() { return null; }
  /** A file's children are all its nodes, leaves (the opening tag, white space) too. */
  @Override
  public PsiElement @NotNull [] getChildren() {
    java.util.List<PsiElement> children = new java.util.ArrayList<>();
    for (ASTNode child = getTreeElement().getFirstChildNode(); child != null; child = child.getTreeNext()) children.add(child.getPsi());
    return children.toArray(PsiElement.EMPTY_ARRAY);
  }

  @Override public PsiElement getNextSibling() { return null; }
  @Override public PsiElement getPrevSibling() { return null; }
  @Override public PsiFile getContainingFile() { return this; }
  @Override public TextRange getTextRange() { return new TextRange(0, getTextLength()); }
  @Override public int getStartOffsetInParent() { return 0; }
  @Override public int getTextOffset() { return 0; }
  @Override public boolean isValid() { return myViewProvider.getVirtualFile().isValid(); }
  @Override public void accept(@NotNull PsiElementVisitor visitor) { visitor.visitFile(this); }

  /**
   * This stub does nothing here, while the platform clears the file's caches.
   */
  @Override
  public void subtreeChanged() { }

  private volatile PsiFile myOriginalFile;

  /** Marks this file as a copy of the original (as completion's copy of a file is). */
  public void setOriginalFile(@NotNull PsiFile originalFile) {
    myOriginalFile = originalFile.getOriginalFile();
  }

  @Override
  public @NotNull PsiFile getOriginalFile() {
    PsiFile original = myOriginalFile;
    return original != null ? original : this;
  }

  @Override
  public String toString() { return getClass().getSimpleName() + ":" + getName(); }

  /** Whether the file's syntax tree has been built. */
  public boolean isContentsLoaded() { return myTreeElement != null; }

  /**
   * Builds the file's tree again from the given text (the committed text of its document); the file stays the same
   * object, the elements outside the changed part stay in it and those of the changed part are taken out of it.
   */
  public void rebuildTree(@NotNull CharSequence text) {
    synchronized (this) {
      FileElement old = myTreeElement;
      FileElement element = new FileElement(myElementType, text);
      element.setPsi(this);
      if (old != null && old.isParsed()) com.intellij.psi.impl.source.tree.TreeUtil.mergeChildren(old, element);
      else myTreeElement = element;
    }
    subtreeChanged();
    com.intellij.psi.util.PsiModificationTracker.getInstance(getProject()).incCounter();
  }

  /** Makes the file's tree of another root type from now on (the tree is rebuilt on next access). */
  public void setContentElementType(@NotNull IElementType contentElementType) {
    synchronized (this) {
      myElementType = contentElementType;
      myTreeElement = null;
    }
  }
}
