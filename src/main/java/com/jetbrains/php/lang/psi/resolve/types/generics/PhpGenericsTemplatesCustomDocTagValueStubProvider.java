package com.jetbrains.php.lang.psi.resolve.types.generics;

import com.intellij.openapi.util.Pair;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.php.lang.documentation.phpdoc.PhpCustomDocTagValuesStubProvider;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocComment;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocType;
import com.jetbrains.php.lang.documentation.phpdoc.psi.tags.PhpDocTag;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpClassMember;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import com.jetbrains.php.lang.psi.elements.PhpReference;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Stream;

/**
 * The generics doc tags: templates declared with {@code @template T} (and its analyser-prefixed variants), and
 * the {@code @extends Base<T>} / {@code @implements} / {@code @use} tags that pass template arguments on. The
 * value kept in the stub of an extends-like tag is its class and arguments, encoded by
 * {@link #encodeTemplateParts} and read back by {@link #decodeExtendedClassAndTemplate}.
 */
public class PhpGenericsTemplatesCustomDocTagValueStubProvider implements PhpCustomDocTagValuesStubProvider {
  /** Separates the class and the arguments in an encoded value (it cannot occur in a type). */
  private static final String SEPARATOR = "\u2063";
  private static final String[] PREFIXES = {"@", "@psalm-", "@phpstan-"};

  /** The tag names for a base name with each analyser prefix, e.g. "yield" gives @yield, @psalm-yield, @phpstan-yield. */
  public static String @NotNull [] getTagNamesWithSuffixes(@NotNull String name) {
    return Arrays.stream(PREFIXES).map(prefix -> prefix + name).toArray(String[]::new);
  }

  /**
   * Three names with three prefixes give nine tag names.
   */
  public static String @NotNull [] getTemplateNames() {
    return Stream.of("template", "template-covariant", "template-contravariant")
      .flatMap(name -> Arrays.stream(getTagNamesWithSuffixes(name))).toArray(String[]::new);
  }

  /**
   * Four names with three prefixes give twelve tag names.
   */
  public static String @NotNull [] getExtendedNames() {
    return Stream.of("extends", "implements", "template-extends", "template-implements")
      .flatMap(name -> Arrays.stream(getTagNamesWithSuffixes(name))).toArray(String[]::new);
  }

  /**
   * Two names with three prefixes give six tag names.
   */
  public static String @NotNull [] getUsedNames() {
    return Stream.of("use", "template-use").flatMap(name -> Arrays.stream(getTagNamesWithSuffixes(name))).toArray(String[]::new);
  }

  /** The names of the templates declared in the comment or, for a member, in its class's comment. */
  public static @NotNull Collection<String> getTemplates(@Nullable PhpDocComment comment) {
    return getNamesInCurrentCommentOrClass(comment, PhpGenericsTemplatesCustomDocTagValueStubProvider::getOwnTemplates);
  }

  private static @NotNull List<String> getOwnTemplates(@NotNull PhpDocComment comment) {
    List<String> result = new ArrayList<>();
    for (String tagName : getTemplateNames()) {
      for (PhpDocTag tag : comment.getTagElementsByName(tagName)) {
        String value = tag.getTagValue().trim();
        int end = 0;
        while (end < value.length() && (Character.isLetterOrDigit(value.charAt(end)) || value.charAt(end) == '_')) end++;
        if (end > 0) result.add(value.substring(0, end));
      }
    }
    return result;
  }

  /**
   * The names that {@code names} finds in the comment, followed by those it finds in the comment of the class
   * of the commented member (a method's comment sees the templates of its class).
   */
  public static @NotNull List<String> getNamesInCurrentCommentOrClass(@Nullable PhpDocComment comment,
                                                                           @NotNull Function<PhpDocComment, List<String>> names) {
    if (comment == null) return List.of();
    // The LinkedHashSet keeps the comment's own names ahead of the class's names and drops a name
    // found in both.
    Set<String> result = new LinkedHashSet<>(names.apply(comment));
    PhpNamedElement owner = comment.getOwner() instanceof PhpNamedElement ? (PhpNamedElement)comment.getOwner() : null;
    if (owner instanceof PhpClassMember) {
      PhpClass containingClass = ((PhpClassMember)owner).getContainingClass();
      PhpDocComment classComment = containingClass == null ? null : containingClass.getDocComment();
      if (classComment != null && classComment != comment) result.addAll(names.apply(classComment));
    }
    return new ArrayList<>(result);
  }

  /**
   * The class and the template arguments that a tag names, in order: {@code Base<A, B>} gives the FQNs of Base,
   * A and B; {@code referenceExtractor} says which elements of the tag are the references.
   */
  public static @NotNull Stream<String> templatesParts(@NotNull PhpDocTag tag, @NotNull Function<PsiElement, PhpReference> referenceExtractor) {
    List<String> parts = new ArrayList<>();
    // The parts follow the order of the tag's elements, so the class comes before its arguments.
    // References with a null or empty FQN are left out.
    for (PsiElement element : PsiTreeUtil.findChildrenOfType(tag, PsiElement.class)) {
      PhpReference reference = referenceExtractor.apply(element);
      if (reference != null) {
        String fqn = reference.getFQN();
        if (fqn != null && !fqn.isEmpty()) parts.add(fqn);
      }
    }
    return parts.stream();
  }

  private static @Nullable PhpReference docTypeReference(@NotNull PsiElement element) {
    // A PhpDocType is cast to PhpReference, and every other element gives no reference.
    return element instanceof PhpDocType ? (PhpReference)element : null;
  }

  /** The class and arguments of an extends-like tag as one string, or null when the tag names no class. */
  public static @Nullable String encodeTemplateParts(@NotNull PhpDocTag tag) {
    List<String> parts = templatesParts(tag, PhpGenericsTemplatesCustomDocTagValueStubProvider::docTypeReference).toList();
    // The class and its arguments are joined with SEPARATOR, e.g. Base<A, B> gives "\Base", "\A"
    // and "\B" as one string. A tag that names no class stores no value.
    return parts.isEmpty() ? null : String.join(SEPARATOR, parts);
  }

  public static @NotNull Pair<String, List<String>> decodeExtendedClassAndTemplate(@NotNull String encoded) {
    // The limit -1 keeps trailing empty parts. A lone class gives an empty argument list, e.g.
    // "\Base" gives ("\Base", []).
    List<String> parts = Arrays.asList(encoded.split(SEPARATOR, -1));
    return Pair.create(parts.get(0), parts.subList(1, parts.size()));
  }

  @Override
  public @Nullable String getCustomValueToSaveIntoStubs(@NotNull PhpDocTag tag) {
    String name = tag.getName();
    // Only extends-like and use-like tags store a value. Template declarations and all other tags
    // give null.
    boolean extendsLike = Arrays.asList(getExtendedNames()).contains(name) || Arrays.asList(getUsedNames()).contains(name);
    return extendsLike ? encodeTemplateParts(tag) : null;
  }
}
