/*
 * Walks a PHP PSI tree and turns namespaces, classes, methods, constructors, fields and constants
 * that overlap the given text ranges into arrangement entries, which it registers in a shared
 * PhpArrangementInfo. A stack of container entries tracks the current parent: a namespace or class
 * visit pushes its entry, visits the children, then pops it, so members attach to the innermost
 * container. When settings are given, a section detector turns section-marker comments into
 * section entries under the current parent. An entry spans its element plus its doc comment when
 * that comment is not a section marker, widened to whole lines when a document is available and
 * clipped so it does not overlap neighbouring siblings.
 */
package com.jetbrains.php.arrangement;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.codeStyle.arrangement.ArrangementSectionDetector;
import com.intellij.psi.codeStyle.arrangement.ArrangementSettings;
import com.intellij.psi.codeStyle.arrangement.ArrangementUtil;
import com.intellij.psi.codeStyle.arrangement.std.ArrangementSettingsToken;
import com.intellij.psi.codeStyle.arrangement.std.StdArrangementTokens;
import com.intellij.psi.tree.IElementType;
import com.intellij.util.containers.Stack;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocComment;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.psi.PhpFile;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.Field;
import com.jetbrains.php.lang.psi.elements.GroupStatement;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpClassMember;
import com.jetbrains.php.lang.psi.elements.PhpModifier;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import com.jetbrains.php.lang.psi.elements.PhpNamespace;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpArrangementVisitor extends PhpElementVisitor {

  @Nullable
  private final Document myDocument;
  private final Collection<? extends TextRange> myRanges;
  @Nullable
  private ArrangementSectionDetector mySectionProcessor;
  private final PhpArrangementInfo myInfo;

  /**
   * The top of the stack is the parent for every entry created while a container's children are
   * being visited.
   */
  private final Stack<PhpElementArrangementEntry> myProcessingEntries = new Stack<>();

  public PhpArrangementVisitor(@Nullable ArrangementSettings settings, @NotNull PhpArrangementInfo info, @Nullable Document document,
                               @NotNull Collection<? extends TextRange> ranges) {
    myInfo = info;
    myDocument = document;
    myRanges = ranges;
    if (settings != null) {
      // Section entries take the current container as parent and go through registerEntry, so they
      // join the tree but are not offered to the method or field groupers.
      mySectionProcessor = new ArrangementSectionDetector(document, settings, data -> {
        PhpElementArrangementEntry parent = getCurrentElement();
        TextRange range = data.getTextRange();
        PhpSectionArrangementEntry sectionEntry =
          new PhpSectionArrangementEntry(parent, data.getToken(), data.getText(), range.getStartOffset(), range.getEndOffset(), true);
        myInfo.registerEntry(data.getElement(), sectionEntry, parent);
      });
    }
  }

  /**
   * The file itself gets no entry, so its top-level declarations become roots.
   */
  @Override
  public void visitPhpFile(PhpFile phpFile) {
    //Do not process every element in file, just go deeper
    phpFile.acceptChildren(this);
  }

  @Override
  public void visitPhpGroupStatement(GroupStatement groupStatement) {
    // Descending here without pushing anything keeps members inside braces under the same parent.
    groupStatement.acceptChildren(this);
  }

  @Override
  public void visitComment(@NotNull PsiComment comment) {
    if (mySectionProcessor != null) {
      mySectionProcessor.processComment(comment);
    }
  }

  @Override
  public void visitPhpNamespace(PhpNamespace namespace) {
    //TODO: namespace could be a part of file or could define several namespaces in file - so we need to create several entries
    processContainerEntry(namespace, StdArrangementTokens.EntryType.NAMESPACE, null);
  }

  @Override
  public void visitPhpClass(PhpClass clazz) {
    // Interface is checked before trait, and anything else counts as a class.
    final ArrangementSettingsToken type = clazz.isInterface()
                                          ? StdArrangementTokens.EntryType.INTERFACE
                                          : clazz.isTrait() ? StdArrangementTokens.EntryType.TRAIT : StdArrangementTokens.EntryType.CLASS;

    final Set<ArrangementSettingsToken> modifiers = new HashSet<>();
    if (clazz.isFinal()) {
      modifiers.add(StdArrangementTokens.Modifier.FINAL);
    }

    if (clazz.isAbstract()) {
      modifiers.add(StdArrangementTokens.Modifier.ABSTRACT);
    }

    processContainerEntry(clazz, type, modifiers);
  }

  private void processContainerEntry(@NotNull final PhpNamedElement element,
                                     @NotNull ArrangementSettingsToken type,
                                     @Nullable Set<ArrangementSettingsToken> modifiers) {
    final PhpElementArrangementEntry parent = getCurrentElement();
    // The doc comment is folded into the entry only when the section detector does not treat it as
    // a section marker.
    final PhpElementArrangementEntry entry = createEntry(element, type, parent, !hasSectionComment(element));

    // A null entry means the container lies outside every range, and its children are then not
    // visited at all.
    if (entry != null) {
      myInfo.registerEntry(element, entry, parent);
      if (modifiers != null && !modifiers.isEmpty()) {
        entry.addModifiers(modifiers);
      }

      // The push must come before acceptChildren and the pop after it, or members would attach to
      // the wrong parent.
      myProcessingEntries.push(entry);
      element.acceptChildren(this);
      myProcessingEntries.pop();
    }
  }

  @Nullable
  private PhpElementArrangementEntry getCurrentElement() {
    return myProcessingEntries.empty() ? null : myProcessingEntries.peek();
  }

  @Override
  public void visitPhpMethod(Method method) {
    // Passing false to getMethodType picks how a constructor is detected; only constructors get
    // the CONSTRUCTOR type.
    ArrangementSettingsToken type = method.getMethodType(false) == Method.MethodType.CONSTRUCTOR
                                    ? StdArrangementTokens.EntryType.CONSTRUCTOR
                                    : StdArrangementTokens.EntryType.METHOD;
    PhpElementArrangementEntry parent = getCurrentElement();
    PhpElementArrangementEntry entry = createEntry(method, type, parent, !hasSectionComment(method));
    // Children of a method are never visited, so nothing inside a method body produces entries.
    if (entry != null) {
      addModifiers(method, entry);
      myInfo.registerMethod(method, entry, parent);
    }
  }


  /**
   * Handles generic PHP elements: only field and constant declaration lists produce entries, and
   * other elements are neither recorded nor descended into.
   */
  @Override
  public void visitPhpElement(PhpPsiElement element) {
    processElementList(element, PhpElementTypes.CLASS_FIELDS, StdArrangementTokens.EntryType.FIELD);
    processElementList(element, PhpElementTypes.CLASS_CONSTANTS, StdArrangementTokens.EntryType.CONST);
  }

  private void processElementList(@NotNull final PhpPsiElement element,
                                  @NotNull IElementType type,
                                  @NotNull ArrangementSettingsToken entryType) {

    if (PhpPsiUtil.isOfType(element, type)) {
      final List<Field> fields = PhpPsiUtil.getChildren(element, Field.INSTANCEOF);
      if (!fields.isEmpty()) {
        // The whole declaration list becomes one entry, named after its first field and taking
        // that field's modifiers and doc comment; for example, a declaration of $a and $b yields a
        // single entry named after $a.
        final Field field = fields.get(0); //One field from "$var1, $var2"
        final PhpElementArrangementEntry parent = getCurrentElement();
        // The range comes from the list element rather than the field, so the entry covers the
        // full statement, including the modifiers and the trailing separator.
        final PhpElementArrangementEntry fieldEntry = createEntry(field, element, element.getTextRange(), entryType, parent,
                                                                 !hasSectionComment(field));
        if (fieldEntry != null) {
          addModifiers(field, fieldEntry);
          myInfo.registerField(field, fieldEntry, parent);
        }
      }
    }
  }

  protected boolean hasSectionComment(@NotNull PhpNamedElement element) {
    final PhpDocComment comment = element.getDocComment();
    // The detector is consulted only when a doc comment exists and section detection is enabled.
    return comment != null && mySectionProcessor != null && mySectionProcessor.processComment(comment);
  }

  /**
   * Modifiers are added to the set the entry already holds, so repeated calls only grow it.
   */
  private static void addModifiers(@NotNull PhpClassMember member, @NotNull PhpElementArrangementEntry entry) {
    final Set<ArrangementSettingsToken> modifiers = collectModifiers(member.getModifier());
    entry.addModifiers(modifiers);
  }

  private static Set<ArrangementSettingsToken> collectModifiers(@NotNull PhpModifier phpModifier) {
    final Set<ArrangementSettingsToken> modifiers = new HashSet<>();

    if (phpModifier.isAbstract()) {
      modifiers.add(StdArrangementTokens.Modifier.ABSTRACT);
    }
    if (phpModifier.isFinal()) {
      modifiers.add(StdArrangementTokens.Modifier.FINAL);
    }
    if (phpModifier.isStatic()) {
      modifiers.add(StdArrangementTokens.Modifier.STATIC);
    }

    // Any access value other than these three adds no visibility token.
    switch (phpModifier.getAccess()) {
      case PUBLIC -> modifiers.add(StdArrangementTokens.Modifier.PUBLIC);
      case PROTECTED -> modifiers.add(StdArrangementTokens.Modifier.PROTECTED);
      case PRIVATE -> modifiers.add(StdArrangementTokens.Modifier.PRIVATE);
    }

    return modifiers;
  }

  @Nullable
  private PhpElementArrangementEntry createEntry(@NotNull PhpNamedElement element,
                                                 @NotNull ArrangementSettingsToken type,
                                                 @Nullable PhpElementArrangementEntry parent,
                                                 boolean allowPhpDoc) {
    return createEntry(element, element, element.getTextRange(), type, parent, allowPhpDoc);
  }

  @Nullable
  private PhpElementArrangementEntry createEntry(@NotNull PhpNamedElement namedElement,
                                                 @NotNull PhpPsiElement elementToRearrange,
                                                 @NotNull TextRange elementToRearrangeRange,
                                                 @NotNull ArrangementSettingsToken type,
                                                 @Nullable PhpElementArrangementEntry parent,
                                                 boolean allowPhpDoc) {
    // Entries outside every range are not created, so untouched code is left out of the
    // arrangement.
    if (!isInRanges(elementToRearrangeRange)) {
      return null;
    }

    final PhpDocComment docComment = allowPhpDoc ? namedElement.getDocComment() : null;
    // Including the doc comment makes the comment move together with its element.
    final TextRange entryRange = docComment == null ? elementToRearrangeRange : docComment.getTextRange().union(elementToRearrangeRange);
    // Without a document the range stays unwidened, because line bounds cannot be computed.
    final TextRange updatedRange = myDocument == null ? entryRange : ArrangementUtil.expandToLineIfPossible(entryRange, myDocument);

    PsiElement prevSibling = PhpPsiUtil.getPrevSiblingIgnoreWhitespace(elementToRearrange, true);
    // When the doc comment is the preceding sibling, it is already inside the range, so clipping
    // uses the element before it instead.
    if (prevSibling == docComment && docComment != null) {
      prevSibling = PhpPsiUtil.getPrevSiblingIgnoreWhitespace(docComment, true);
    }

    int start = prevSibling != null && updatedRange.intersects(prevSibling.getTextRange())
                ? prevSibling.getTextRange()
                  .getEndOffset()
                : updatedRange
                  .getStartOffset();
    PsiElement nextSibling = PhpPsiUtil.getNextSiblingIgnoreWhitespace(elementToRearrange, true);
    // Continuing the same example, a next sibling at 42–45 cuts the end to 42, so the entry
    // becomes 18–42.
    int end = nextSibling != null && updatedRange.intersects(nextSibling.getTextRange()) ? nextSibling.getTextRange()
                                                                                           .getStartOffset() : updatedRange
      .getEndOffset();

    // Every entry made here is matchable by arrangement rules.
    return new PhpElementArrangementEntry(parent, type, namedElement.getName(), start, end, true);
  }

  /**
   * The entry must overlap at least one range; with no ranges, nothing is arranged.
   */
  private boolean isInRanges(@NotNull TextRange entryRange) {
    for (TextRange range : myRanges) {
      if (range.intersects(entryRange)) {
        return true;
      }
    }

    return false;
  }
}
