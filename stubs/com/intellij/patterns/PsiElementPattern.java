// Stand-in for the IDE platform's PsiElementPattern: tests on a PSI element and on its parents, children, siblings and neighbouring leaves.
package com.intellij.patterns;

import com.intellij.lang.Language;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.intellij.psi.util.PsiUtilCore;
import com.intellij.util.ProcessingContext;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;

import java.util.List;

public abstract class PsiElementPattern<T extends PsiElement, Self extends PsiElementPattern<T, Self>> extends ObjectPattern<T, Self> {
  protected PsiElementPattern(@NotNull Class<T> aClass) {
    super(aClass);
  }

  protected PsiElementPattern(@NotNull InitialPatternCondition<T> condition) {
    super(condition);
  }

  // ---- parents

  public @NotNull Self withParent(@NotNull Class<? extends PsiElement> aClass) {
    return withSuperParent(1, aClass);
  }

  public @NotNull Self withParent(@NotNull ElementPattern<? extends PsiElement> pattern) {
    return withSuperParent(1, pattern);
  }

  public @NotNull Self withSuperParent(int level, @NotNull Class<? extends PsiElement> aClass) {
    return withSuperParent(level, new Capture<>(aClass));
  }

  /** The ancestor that many levels up (1 is the parent) must match. */
  public @NotNull Self withSuperParent(int level, @NotNull ElementPattern<? extends PsiElement> pattern) {
    return withTest("withSuperParent", (t, context) -> {
      PsiElement element = t;
      for (int i = 0; i < level && element != null; i++) {
        element = element instanceof PsiFile ? null : element.getParent();
      }
      return element != null && pattern.accepts(element, context);
    });
  }

  public @NotNull Self inside(@NotNull Class<? extends PsiElement> aClass) {
    return inside(false, new Capture<>(aClass));
  }

  public @NotNull Self inside(@NotNull ElementPattern<? extends PsiElement> pattern) {
    return inside(false, pattern);
  }

  public @NotNull Self inside(boolean strict, @NotNull ElementPattern<? extends PsiElement> pattern) {
    return inside(strict, pattern, null);
  }

  /** Some ancestor (or the element itself unless strict) matches, looking no higher than the first one that matches stopAt. */
  public @NotNull Self inside(boolean strict, @NotNull ElementPattern<? extends PsiElement> pattern,
                              @Nullable ElementPattern<? extends PsiElement> stopAt) {
    return withTest("inside", (t, context) -> {
      PsiElement element = strict ? t.getParent() : t;
      while (element != null) {
        if (pattern.accepts(element, context)) return true;
        if (stopAt != null && stopAt.accepts(element, context)) return false;
        if (element instanceof PsiFile) return false;
        element = element.getParent();
      }
      return false;
    });
  }

  public @NotNull Self insideStarting(@NotNull ElementPattern<? extends PsiElement> pattern) {
    return withTest("insideStarting", (t, context) -> {
      int start = t.getTextRange().getStartOffset();
      for (PsiElement element = t.getParent(); element != null && !(element instanceof PsiFile); element = element.getParent()) {
        if (element.getTextRange().getStartOffset() != start) return false;
        if (pattern.accepts(element, context)) return true;
      }
      return false;
    });
  }

  /** The element starts the nearest ancestor that matches. */
  public @NotNull Self atStartOf(@NotNull ElementPattern<? extends PsiElement> pattern) {
    return withTest("atStartOf", (t, context) -> {
      int start = t.getTextRange().getStartOffset();
      for (PsiElement element = t; element != null && !(element instanceof PsiFile); element = element.getParent()) {
        if (pattern.accepts(element, context)) return element.getTextRange().getStartOffset() == start;
      }
      return false;
    });
  }

  // ---- children

  public @NotNull Self withChild(@NotNull ElementPattern<? extends PsiElement> pattern) {
    return withTest("withChild", (t, context) -> {
      for (PsiElement child = t.getFirstChild(); child != null; child = child.getNextSibling()) {
        if (pattern.accepts(child, context)) return true;
      }
      return false;
    });
  }

  public @NotNull Self withFirstChild(@NotNull ElementPattern<? extends PsiElement> pattern) {
    return withTest("withFirstChild", (t, context) -> t.getFirstChild() != null && pattern.accepts(t.getFirstChild(), context));
  }

  public @NotNull Self withLastChild(@NotNull ElementPattern<? extends PsiElement> pattern) {
    return withTest("withLastChild", (t, context) -> t.getLastChild() != null && pattern.accepts(t.getLastChild(), context));
  }

  /** The list of all children must match. */
  public @NotNull Self withChildren(@NotNull ElementPattern<? extends java.util.Collection<? extends PsiElement>> pattern) {
    return withTest("withChildren", (t, context) -> {
      List<PsiElement> children = new ArrayList<>();
      for (PsiElement child = t.getFirstChild(); child != null; child = child.getNextSibling()) children.add(child);
      return pattern.accepts(children, context);
    });
  }

  /** Of the parent's children that match the pattern, the element is the first. */
  public @NotNull Self isFirstAcceptedChild(@NotNull ElementPattern<? super PsiElement> pattern) {
    return withTest("isFirstAcceptedChild", (t, context) -> {
      PsiElement parent = t.getParent();
      if (parent == null) return false;
      for (PsiElement child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
        if (pattern.accepts(child, context)) return child == t;
      }
      return false;
    });
  }

  // ---- siblings and leaves

  /** The previous sibling, past white space and comments, matches. */
  public @NotNull Self afterSibling(@NotNull ElementPattern<? extends PsiElement> pattern) {
    return afterSiblingSkipping(new Capture<>(PsiElement.class).with(new PatternCondition<PsiElement>("whiteSpaceOrComment") {
      @Override
      public boolean accepts(@NotNull PsiElement element, ProcessingContext context) {
        return isSpaceOrComment(element);
      }
    }), pattern);
  }

  public @NotNull Self afterSiblingSkipping(@NotNull ElementPattern<?> skip, @NotNull ElementPattern<? extends PsiElement> pattern) {
    return withTest("afterSiblingSkipping", (t, context) -> {
      PsiElement sibling = t.getPrevSibling();
      while (sibling != null && skip.accepts(sibling, context)) sibling = sibling.getPrevSibling();
      return sibling != null && pattern.accepts(sibling, context);
    });
  }

  public @NotNull Self beforeSibling(@NotNull ElementPattern<? extends PsiElement> pattern) {
    return withTest("beforeSibling", (t, context) -> {
      PsiElement sibling = t.getNextSibling();
      while (sibling != null && isSpaceOrComment(sibling)) sibling = sibling.getNextSibling();
      return sibling != null && pattern.accepts(sibling, context);
    });
  }

  /** The leaf before the element, past white space and comments, matches. */
  public @NotNull Self afterLeaf(@NotNull ElementPattern<? extends PsiElement> pattern) {
    // Only white space and comments are skipped here; the platform's afterLeaf also skips empty
    // leaves and error elements.
    return withTest("afterLeaf", (t, context) -> {
      PsiElement leaf = prevLeaf(t);
      while (leaf != null && isSpaceOrComment(leaf)) leaf = prevLeaf(leaf);
      return leaf != null && pattern.accepts(leaf, context);
    });
  }

  public @NotNull Self afterLeaf(@NotNull String @NotNull ... texts) {
    return afterLeaf(new Capture<>(PsiElement.class).withText(StandardPatterns.string().oneOf(texts)));
  }

  /** The leaf before the element, past the leaves that match skip, matches. */
  public @NotNull Self afterLeafSkipping(@NotNull ElementPattern<?> skip, @NotNull ElementPattern<?> pattern) {
    return withTest("afterLeafSkipping", (t, context) -> {
      PsiElement leaf = prevLeaf(t);
      while (leaf != null && skip.accepts(leaf, context)) leaf = prevLeaf(leaf);
      return leaf != null && pattern.accepts(leaf, context);
    });
  }

  /** The leaf after the element, past white space and comments, matches. */
  public @NotNull Self beforeLeaf(@NotNull ElementPattern<? extends PsiElement> pattern) {
    // As in afterLeaf, empty leaves and error elements are not skipped here, unlike the platform.
    return withTest("beforeLeaf", (t, context) -> {
      PsiElement leaf = nextLeaf(t);
      while (leaf != null && isSpaceOrComment(leaf)) leaf = nextLeaf(leaf);
      return leaf != null && pattern.accepts(leaf, context);
    });
  }

  public @NotNull Self beforeLeaf(@NotNull String @NotNull ... texts) {
    return beforeLeaf(new Capture<>(PsiElement.class).withText(StandardPatterns.string().oneOf(texts)));
  }

  // ---- the element itself

  public @NotNull Self withElementType(@NotNull IElementType type) {
    return withTest("withElementType", (t, context) -> PsiUtilCore.getElementType(t) == type);
  }

  public @NotNull Self withElementType(@NotNull TokenSet types) {
    return withTest("withElementType", (t, context) -> types.contains(PsiUtilCore.getElementType(t)));
  }

  public @NotNull Self withElementType(@NotNull ElementPattern<IElementType> pattern) {
    return withTest("withElementType", (t, context) -> pattern.accepts(PsiUtilCore.getElementType(t), context));
  }

  public @NotNull Self withText(@NotNull String text) {
    return withTest("withText", (t, context) -> text.equals(t.getText()));
  }

  public @NotNull Self withText(@NotNull ElementPattern<String> pattern) {
    return withTest("withText", (t, context) -> pattern.accepts(t.getText(), context));
  }

  public @NotNull Self withoutText(@NotNull String text) {
    return withTest("withoutText", (t, context) -> !text.equals(t.getText()));
  }

  public @NotNull Self notEmpty() {
    return withTest("notEmpty", (t, context) -> t.getTextLength() > 0);
  }

  public @NotNull Self withName(@NotNull String @NotNull ... names) {
    return withName(StandardPatterns.string().oneOf(names));
  }

  public @NotNull Self withName(@NotNull ElementPattern<String> namePattern) {
    return with(new PsiNamePatternCondition<>("withName", namePattern));
  }

  public @NotNull Self withLanguage(@NotNull Language language) {
    return withTest("withLanguage", (t, context) -> language.equals(t.getLanguage()));
  }

  public @NotNull Self inFile(@NotNull ElementPattern<? extends PsiFile> filePattern) {
    return withTest("inFile", (t, context) -> filePattern.accepts(t.getContainingFile(), context));
  }

  public @NotNull Self inVirtualFile(@NotNull ElementPattern<? extends VirtualFile> filePattern) {
    return withTest("inVirtualFile", (t, context) -> {
      PsiFile file = t.getContainingFile();
      if (file == null) return false;
      VirtualFile virtualFile = file.getOriginalFile().getVirtualFile();
      return filePattern.accepts(virtualFile, context);
    });
  }

  public @NotNull Self withTextLength(@NotNull ElementPattern<Integer> lengthPattern) {
    return withTest("withTextLength", (t, context) -> lengthPattern.accepts(t.getTextLength(), context));
  }

  // ---- helpers

  static boolean isSpaceOrComment(@NotNull PsiElement element) {
    return element instanceof PsiWhiteSpace || element instanceof PsiComment;
  }

  static @Nullable PsiElement prevLeaf(@NotNull PsiElement element) {
    PsiElement current = element;
    while (current != null && !(current instanceof PsiFile) && current.getPrevSibling() == null) current = current.getParent();
    if (current == null || current instanceof PsiFile) return null;
    PsiElement leaf = current.getPrevSibling();
    while (leaf.getLastChild() != null) leaf = leaf.getLastChild();
    return leaf;
  }

  static @Nullable PsiElement nextLeaf(@NotNull PsiElement element) {
    PsiElement current = element;
    while (current != null && !(current instanceof PsiFile) && current.getNextSibling() == null) current = current.getParent();
    if (current == null || current instanceof PsiFile) return null;
    PsiElement leaf = current.getNextSibling();
    while (leaf.getFirstChild() != null) leaf = leaf.getFirstChild();
    return leaf;
  }

  public static class Capture<T extends PsiElement> extends PsiElementPattern<T, Capture<T>> {
    public Capture(@NotNull Class<T> aClass) {
      super(aClass);
    }

    public Capture(@NotNull InitialPatternCondition<T> condition) {
      super(condition);
    }
  }

}
