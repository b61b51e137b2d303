/*
 * Builds a file-based index that maps each path named by a PHPUnit `@covers` tag to the test
 * classes and test methods that cover it. The indexer walks every test class in a PHP file and
 * reads class-level and method-level tags through getCoveredPaths. parseCoveredPath turns each
 * tag's PSI into a class, method or access-filter path. Each key's value set is seeded with the
 * key itself and then collects test class or test method paths.
 */
package com.jetbrains.php.lang.psi.stubs.indexes;

import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.TokenType;
import com.intellij.psi.tree.IElementType;
import com.intellij.testIntegration.TestFinderHelper;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.indexing.DataIndexer;
import com.intellij.util.indexing.FileBasedIndex;
import com.intellij.util.indexing.FileBasedIndexExtension;
import com.intellij.util.indexing.FileContent;
import com.intellij.util.indexing.ID;
import com.intellij.util.io.DataExternalizer;
import com.intellij.util.io.KeyDescriptor;
import com.jetbrains.php.PhpClassHierarchyUtils;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.documentation.phpdoc.lexer.PhpDocTokenTypes;
import com.jetbrains.php.lang.documentation.phpdoc.parser.PhpDocElementTypes;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocMethod;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocRef;
import com.jetbrains.php.lang.documentation.phpdoc.psi.impl.PhpDocCommentImpl;
import com.jetbrains.php.lang.documentation.phpdoc.psi.tags.PhpDocCoversTag;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.psi.PhpFile;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.phpunit.PhpUnitUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpUnitCoversIndex extends FileBasedIndexExtension<PhpPathInfo, Set<PhpPathInfo>> {

  /**
   * Identifier under which the platform stores and looks up this index.
   */
  @NonNls public static final ID<PhpPathInfo, Set<PhpPathInfo>> KEY = ID.create("php.unit.covers");

  @Override
  public @NotNull ID<PhpPathInfo, Set<PhpPathInfo>> getName() {
    return KEY;
  }

  @Override
  public @NotNull DataIndexer<PhpPathInfo, Set<PhpPathInfo>, FileContent> getIndexer() {
    return new DataIndexer<>() {
      @Override
      public @NotNull Map<PhpPathInfo, Set<PhpPathInfo>> map(final @NotNull FileContent inputData) {
        final Map<PhpPathInfo, Set<PhpPathInfo>> map = new HashMap<>();
        final PhpFile file = ObjectUtils.tryCast(inputData.getPsiFile(), PhpFile.class);
        if (file != null) {
          for (PhpClass clazz : PhpPsiUtil.findAllClasses(file)) {
            // Classes the platform does not recognise as tests are skipped, so only test classes
            // contribute entries.
            if (!TestFinderHelper.isTest(clazz)) {
              continue;
            }
            final String testClassFQN = clazz.getFQN();
            // Class-level tags get no default class, so a bare `@covers ::method` on the class doc
            // comment yields nothing.
            for (var path : getCoveredPaths(clazz, null)) {
              // The value set starts with the key itself, then gains the test class; e.g. `@covers
              // \App\Foo` on FooTest gives key Foo mapped to {Foo, FooTest}.
              map.computeIfAbsent(path, p -> ContainerUtil.newHashSet(p)).add(PhpPathInfo.byClass(testClassFQN));
            }
            // Method-level tags of the form `::method` resolve against this class name.
            final String defaultCoveredClassName = PhpUnitUtil.getDefaultCoveredClassName(clazz);
            PhpClassHierarchyUtils.processMethods(clazz, clazz, (m, s, t) -> {
              // PhpDocMethod elements contribute no entries; the callback returns true for every
              // method.
              if (!(m instanceof PhpDocMethod)) {
                for (var path : getCoveredPaths(m, defaultCoveredClassName)) {
                  // Registers the individual test method as covering the parsed path.
                  map.computeIfAbsent(path, p -> ContainerUtil.newHashSet(p)).add(PhpPathInfo.byMethod(testClassFQN, m.getName()));
                  // Also records the covered path's class as covered by the whole test class, so a
                  // class-level lookup finds tests that only cover one of its methods.
                  map.computeIfAbsent(PhpPathInfo.byClass(path.getClassFQN()), p -> ContainerUtil.newHashSet(p)).add(PhpPathInfo.byClass(testClassFQN));
                }
              }
              return true;
            }, true, false);
          }
        }
        return map;
      }
    };
  }

  public static @NotNull Set<PhpPathInfo> getCoveredPaths(final @NotNull PhpNamedElement element, final @Nullable String defaultCoveredClassFQN) {
    final Set<PhpPathInfo> result = new HashSet<>();
    final PhpDocCommentImpl comment = (PhpDocCommentImpl)element.getDocComment();
    if (comment != null) {
      final String namespaceName = element.getNamespaceName();
      final List<PhpDocCoversTag> tags = comment.getDocTagByClass(PhpDocCoversTag.class);
      for (var tag : tags) {
        ContainerUtil.addIfNotNull(result, parseCoveredPath(tag, defaultCoveredClassFQN, namespaceName));
      }
    }
    return result;
  }

  private static @Nullable PhpPathInfo parseCoveredPath(final @NotNull PhpDocCoversTag tag,
                                                        final @Nullable String defaultCoveredClassFQN,
                                                        final @NotNull String namespaceName) {
    final PhpPsiElement tagValue = tag.getFirstPsiChild();
    // A PhpDocRef means a class name is present; otherwise only the `::method` form without a
    // class is handled.
    if (tagValue instanceof PhpDocRef) {

      // okay, this is the resolvable case, let's parse namespace resolution
      final PsiElement firstChild = tagValue.getFirstChild();
      final PsiElement classIdentifier;
      // For a qualified name the first child is the namespace reference and the class identifier
      // must follow it directly; otherwise the first child is the identifier itself.
      if (PhpPsiUtil.isOfType(firstChild, PhpElementTypes.NS_REFERENCE)) {
        classIdentifier = getNextSibling(firstChild, PhpDocTokenTypes.DOC_IDENTIFIER);
      }
      else {
        classIdentifier = firstChild;
      }

      // Null here, when the identifier is not a DOC_IDENTIFIER token, makes the whole tag yield
      // null.
      final String coveredClassFQN = getCoveredClassFqn(classIdentifier, namespaceName);

      if (coveredClassFQN != null) {
        // let's try to extract method, first check method itself
        final PsiElement staticSign = getNextSibling(classIdentifier, PhpDocTokenTypes.DOC_STATIC);
        if (staticSign != null) {
          final PsiElement methodNameIdentifier = getNextSibling(staticSign, PhpDocTokenTypes.DOC_IDENTIFIER);
          if (methodNameIdentifier != null) {
            return PhpPathInfo.byMethod(coveredClassFQN, methodNameIdentifier.getText());
          }
          else {
            // let's then extract only the "<access>" part following the static sign
            final PsiElement dynamicAccessContent = getNextSibling(staticSign, PhpDocTokenTypes.DOC_LAB);
            if (dynamicAccessContent != null) {
              // Joins adjacent tokens up to whitespace, so an option split across several tokens
              // is read as one string such as `<!public>`.
              String option = getTextBeforeFirstWhitespace(dynamicAccessContent);
              if (StringUtil.startsWith(option, "<")) {
                return parseCoveredAccess(option, coveredClassFQN);
              }
            }
          }
        }

        // this is the case when no method or access option is specified
        return PhpPathInfo.byClass(coveredClassFQN);
      }
    }
    else if (defaultCoveredClassFQN != null && PhpPsiUtil.isOfType(tagValue, PhpDocElementTypes.phpDocTagValue)) {
      // this is the case when "@covers ::method" is used without a class name,
      // so the default covered class is assumed
      final PsiElement staticSign = tagValue.getFirstChild();
      // Only the `::method` shape is accepted; anything else falls through to null.
      if (PhpPsiUtil.isOfType(staticSign, PhpDocTokenTypes.DOC_STATIC)) {
        PsiElement methodNameIdentifier = getNextSibling(staticSign, PhpDocTokenTypes.DOC_IDENTIFIER);
        if (methodNameIdentifier != null) {
          return PhpPathInfo.byMethod(defaultCoveredClassFQN, methodNameIdentifier.getText());
        }
      }
    }

    return null;
  }

  /**
   * Looks at the immediate next sibling only, with no skipping of whitespace, so tokens separated
   * by spaces do not match.
   */
  private static @Nullable PsiElement getNextSibling(final @Nullable PsiElement element, final @NotNull IElementType type) {
    if (element == null) {
      return null;
    }
    final PsiElement current = element.getNextSibling();
    return PhpPsiUtil.isOfType(current, type) ? current : null;
  }

  /**
   * A preceding namespace reference is converted to a fully qualified name and joined with the
   * identifier; without one, the identifier is joined to the namespace of the annotated element.
   */
  private static @Nullable String getCoveredClassFqn(final @Nullable PsiElement classIdentifier, final @NotNull String baseNamespaceName) {
    if (PhpPsiUtil.isOfType(classIdentifier, PhpDocTokenTypes.DOC_IDENTIFIER)) {
      final PsiElement namespace = classIdentifier.getPrevSibling();

      return PhpPsiUtil.isOfType(namespace, PhpElementTypes.NS_REFERENCE) ? PhpLangUtil.concat(PhpLangUtil.toFQN(namespace.getText()), classIdentifier.getText())
                                                                          : PhpLangUtil.concat(baseNamespaceName, classIdentifier.getText());
    }
    return null;
  }

  /**
   * Stops at the first whitespace token or at the end of the sibling chain.
   */
  private static @NotNull String getTextBeforeFirstWhitespace(final @NotNull PsiElement docLab) {
    StringBuilder result = new StringBuilder();

    PsiElement current = docLab;
    while (current != null && !PhpPsiUtil.isOfType(current, TokenType.WHITE_SPACE)) {
      result.append(current.getText());
      current = current.getNextSibling();
    }

    return result.toString();
  }

  private static @Nullable PhpPathInfo parseCoveredAccess(final @NotNull String coveredAccess, final @NotNull String coveredClassFQN) {
    // Anything shorter than three characters, such as `<>`, cannot hold an access name.
    if (coveredAccess.length() < 3) {
      return null;
    }

    // E.g. `<!private>` (length 10) sets the inverse flag and takes substring(2, 9), which is
    // "private"; `<public>` takes substring(1, 7), which is "public".
    final boolean inverseAccess = coveredAccess.charAt(1) == '!';
    final String access = coveredAccess.substring(inverseAccess ? 2 : 1, coveredAccess.length() - 1);
    final boolean isAccessValid = StringUtil.equals("public", access)
                                  || StringUtil.equals("protected", access)
                                  || StringUtil.equals("private", access);

    // Any other word, such as `<static>`, gives null and the tag is ignored.
    return isAccessValid ? PhpPathInfo.byAccess(coveredClassFQN, access, inverseAccess) : null;
  }

  @Override
  public @NotNull KeyDescriptor<PhpPathInfo> getKeyDescriptor() {
    return PhpPathInfoDescriptor.INSTANCE;
  }

  @Override
  public @NotNull DataExternalizer<Set<PhpPathInfo>> getValueExternalizer() {
    return PhpPathInfoSetExternalizer.INSTANCE;
  }

  @Override
  public int getVersion() {
    // Raising this number makes the platform discard stored data and rebuild the index when the
    // entry format changes.
    return 3;
  }

  @Override
  public @NotNull FileBasedIndex.InputFilter getInputFilter() {
    // Reuses the PHP file filter defined by the constant name index, so the same set of files is
    // indexed.
    return PhpConstantNameIndex.PHP_INPUT_FILTER;
  }

  @Override
  public boolean dependsOnFileContent() {
    // Content is needed because the indexer parses the PSI of each file.
    return true;
  }
}
