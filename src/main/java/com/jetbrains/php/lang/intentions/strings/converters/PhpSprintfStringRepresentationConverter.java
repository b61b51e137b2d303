/*
 * Converts a PHP sprintf call whose format string is a literal into an ordered list of string
 * parts, and builds such a call back from parts. Reading parses the format string's conversion
 * specifications, keeps those that point at an existing argument, and sorts them by position. It
 * then alternates lazily built literal pieces with the matching call arguments. Building goes the
 * other way: literal parts are escaped into one format string, and every other part becomes an
 * argument with a placeholder chosen from its PHP type. getTargetElement and isAvailable both rely
 * on the same global-sprintf-with-literal check.
 */
package com.jetbrains.php.lang.intentions.strings.converters;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.util.SmartList;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.codeInsight.PhpCodeInsightUtil;
import com.jetbrains.php.codeInsight.highlighting.PhpConversionSpecificationParser;
import com.jetbrains.php.codeInsight.highlighting.PhpConversionSpecificationParser.ConversionSpecification;
import com.jetbrains.php.lang.intentions.PhpReplaceQuotesIntention;
import com.jetbrains.php.lang.intentions.stringDoc.PhpHeredocToStringIntention;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.FunctionReference;
import com.jetbrains.php.lang.psi.elements.PhpTypedElement;
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;

import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpSprintfStringRepresentationConverter implements PhpStringRepresentationConverter<FunctionReference> {

  /**
   * Shared instance; the converter holds no state.
   */
  public static final PhpSprintfStringRepresentationConverter INSTANCE = new PhpSprintfStringRepresentationConverter();

  @NotNull
  @Override
  public List<PhpStringPartDescriptor> getStringParts(@NotNull FunctionReference reference, @Nullable Editor editor) {
    PsiElement[] parameters = reference.getParameters();
    // Parameter 0 must be a string literal, as isSprintfWithStringLiteralAsFirstArgument requires,
    // or this cast throws.
    StringLiteralExpression string = (StringLiteralExpression)parameters[0];
    List<ConversionSpecification> specifications = getSpecifications(string, parameters);
    return getStringParts(reference.getProject(), parameters, string.getContents(), string.isSingleQuote(), specifications);
  }

  @NotNull
  private static List<ConversionSpecification> getSpecifications(StringLiteralExpression formatString, PsiElement[] parameters) {
    String contents = formatString.getContents();
    // Single-quoted and nowdoc strings are parsed as non-interpolating. Only orders below the
    // parameter count are kept, since getOrder indexes straight into parameters; with [format, $a]
    // an order of 2 is dropped. Sorting by start offset puts the specifications in text order for
    // the walk in getStringParts.
    return PhpConversionSpecificationParser.parseConversionSpecifications(contents,
                                                                          formatString.isSingleQuote() || PhpHeredocToStringIntention.isNowdoc(
                                                                            formatString))
      .values().stream().filter(e -> e.getOrder() < parameters.length).sorted(Comparator.comparingInt(e -> e.getRangeInElement().getStartOffset())).collect(
      Collectors.toList());
  }

  @NotNull
  private static List<PhpStringPartDescriptor> getStringParts(
    Project project, PsiElement[] parameters, String contents, boolean singleQuote, List<ConversionSpecification> specifications) {
    List<PhpStringPartDescriptor> elements = new SmartList<>();
    int lastOffset = 0;
    for (ConversionSpecification specification : specifications) {
      TextRange element = specification.getRangeInElement();
      int startOffset = element.getStartOffset();
      // Emits the literal text between the previous specification's end and this one's start, and
      // nothing when they touch. For example, "a%sb" with one specification at [1,3) gives "a"
      // from [0,1) here, then the argument, then "b" from [3,4) after the loop.
      if (startOffset > 0 && lastOffset < startOffset) {
        elements.add(getLazyStringDescriptor(project, contents, singleQuote, lastOffset, startOffset));
      }
      // Each specification becomes the argument it refers to, so two specifications with the same
      // order yield the same argument twice.
      elements.add(new PhpStringPartDescriptorImpl(parameters[specification.getOrder()]));
      lastOffset = specification.getRangeInElement().getEndOffset();
    }
    int length = contents.length();
    // Adds the trailing text after the last specification, or the whole string when none were
    // kept; empty contents add nothing.
    if (lastOffset < length) {
      elements.add(getLazyStringDescriptor(project, contents, singleQuote, lastOffset, length));
    }
    return elements;
  }

  @NotNull
  private static PhpLazyStringPartDescriptor getLazyStringDescriptor(Project project, String contents, boolean singleQuote, int lastOffset, int length) {
    // literal text between specifications: unescape "%%" back to "%"
    String substring = contents.substring(lastOffset, length).replace("%%", "%");
    // The literal is built by a supplier in the original quote style rather than created up front.
    return new PhpLazyStringPartDescriptor(
      () -> PhpPsiElementFactory.createStringLiteralExpression(project, substring, singleQuote),
      StringLiteralExpression.class, PhpElementTypes.STRING);
  }

  @Override
  public boolean isAvailable(@NotNull FunctionReference reference, @Nullable Editor editor) {
    if(!isSprintfWithStringLiteralAsFirstArgument(reference)) {
      return false;
    }
    PsiElement[] parameters = reference.getParameters();
    List<ConversionSpecification> specifications = getSpecifications((StringLiteralExpression)parameters[0], parameters);
    // An empty specification list also passes, so a format string with no specifications is
    // available.
    return specifications.stream().allMatch(ConversionSpecification::simple);
  }

  @NotNull
  @Override
  public FunctionReference createExpression(@NotNull Project project, @NotNull List<PsiElement> parts) {
    List<PsiElement> arguments = getArguments(project, parts);
    // The format string comes first; all arguments are joined with commas into sprintf(...) source
    // text that the factory parses.
    String argumentsText = StreamEx.of(arguments).map(PsiElement::getText).joining(",");
    return PhpPsiElementFactory.createFunctionReference(project, "sprintf(" + argumentsText + ")");
  }

  private static List<PsiElement> getArguments(@NotNull Project project, @NotNull List<PsiElement> parts) {
    List<PsiElement> restArguments = new SmartList<>();
    StringBuilder formatStringSb = new StringBuilder();
    // The result is single-quoted only when every literal part is. Otherwise single-quoted parts
    // are first switched to double quotes so their contents read correctly in a double-quoted
    // literal.
    boolean useSingleQuote = PhpInterpolationStringRepresentationConverter.allLiteralsAreSingleQuoted(parts);
    for (PsiElement part : parts) {
      if (part instanceof StringLiteralExpression) {
        String formatString = useSingleQuote || !((StringLiteralExpression)part).isSingleQuote()
          ? ((StringLiteralExpression)part).getContents()
          : PhpReplaceQuotesIntention.createLiteralWithChangedQuotes((StringLiteralExpression)part).getContents();
        // Percent signs are doubled so they are not read as specifications, the reverse of
        // getLazyStringDescriptor; "50%" becomes "50%%".
        formatStringSb.append(formatString.replace("%", "%%"));
      }
      else {
        restArguments.add(part);
        // Non-literal parts become arguments in order, each with a non-positional placeholder, so
        // the i-th argument matches the i-th placeholder.
        formatStringSb.append(getConversionSpecificationPlaceholder(part));
      }
    }
    StringLiteralExpression formatString = PhpPsiElementFactory.createStringLiteralExpression(project, formatStringSb.toString(), useSingleQuote);
    return ContainerUtil.prepend(restArguments, formatString);
  }

  private static String getConversionSpecificationPlaceholder(PsiElement part) {
    // Elements without a PHP type always get "%s".
    if (part instanceof PhpTypedElement) {
      PhpType type = ((PhpTypedElement)part).getType();
      // A type set holding only "\double" or only "\int" picks "%f" or "%d"; a mixed or unknown
      // type falls back to "%s".
      if (type.getTypes().size() != 1) return "%s";
      for (String typeString : type.getTypes()) {
        if (StringUtil.equals(typeString, "\\double")) {
          return "%f";
        }
        if (StringUtil.equals(typeString, "\\int")) {
          return "%d";
        }
      }
    }
    return "%s";
  }

  @Nullable
  @Override
  public FunctionReference getTargetElement(@NotNull PsiElement element) {
    // walk up through enclosing function calls until a suitable sprintf call is found
    FunctionReference functionReference;
    // Each round finds the nearest enclosing function reference and, if it is not a qualifying
    // sprintf, continues from that reference's parent; the loop ends once no reference is found.
    for (; element != null; element = functionReference != null ? functionReference.getParent() : null) {
      functionReference = PhpPsiUtil.getParentByCondition(element, false, FunctionReference.INSTANCEOF);
      if (isSprintfWithStringLiteralAsFirstArgument(functionReference)) {
        return functionReference;
      }
    }
    return null;
  }

  private static boolean isSprintfWithStringLiteralAsFirstArgument(@Nullable FunctionReference reference) {
    // Null gives false; otherwise argument 0 must be a literal and the call must be to the global
    // sprintf.
    return reference != null
           && reference.getParameter(0) instanceof StringLiteralExpression
           && PhpCodeInsightUtil.isGlobalFunctionCallWithName(reference, "sprintf");
  }
}
