/*
 * Injects PHP into an inject-style directive parameter, building "<?php $" + first part + " =
 * app('" + second part + "'); ?>". The parameter text is split at its first two commas into a
 * first and a second part. Each part is broken into visible ranges that skip parentheses and
 * quotes. These ranges are cached per element. They are then used both to register the injection
 * places and to map ranges in the injected PHP back to the element's text.
 */
package com.jetbrains.php.blade.injection;

import com.intellij.lang.injection.MultiHostRegistrar;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.impl.source.tree.LeafElement;
import com.intellij.psi.util.CachedValue;
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.util.CachedValuesManager;
import com.intellij.util.ObjectUtils;
import com.intellij.util.SmartList;
import com.jetbrains.php.blade.psi.BladePsiLanguageInjectionHost;
import com.jetbrains.php.blade.psi.BladeTokenTypes;
import com.jetbrains.php.blade.psi.BladeTranslatableElement;

import java.util.List;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class BladeInjectInjectionInfo extends BladeInjectionInfo {

  public static final String MY_MIDDLE_PART = " = app('";

  /**
   * Cache key for the per-element range description. The cached value depends on the element, so
   * it is rebuilt when that element changes.
   */
  private static final Key<CachedValue<InjectionDescription>> INJECTION_DESCRIPTION =
    Key.create("BLADE_INJECT_INJECTION_DESCRIPTION");

  /**
   * One character for the "(" that opens the directive parameters. The suffix length likewise
   * counts one ")".
   */
  public static final int BLADE_PREFIX_LENGTH = "(".length();

  public BladeInjectInjectionInfo() {
    super("<?php $", "'); ?>", BladeTokenTypes.DIRECTIVE_PARAMETER_CONTENT);
  }


  @Override
  public int getBladePrefixLength() {
    return BLADE_PREFIX_LENGTH;
  }

  @Override
  public int getBladeSuffixLength() {
    return ")".length();
  }

  @Override
  public boolean isConfigurable() {
    return false;
  }

  @Override
  @Nullable
  public String getUnmodifiablePresentableDescription() {
    // Shows the three fragments as a quoted tuple: ("<?php $", " = app('", "'); ?>").
    return "(\"" + getPhpPrefix() + "\", \"" + MY_MIDDLE_PART + "\", \"" + getPhpSuffix() + "\")";
  }

  @Nullable
  @Override
  public TextRange convertInjectedRangeToInnerVisible(BladeTranslatableElement host,
                                                      TextRange injected,
                                                      final int length,
                                                      final boolean showEmptyBorderIntersections) {
    return doConvertInjectedRangeToInnerVisible(getInjectionDescription(host),
                                                getPhpPrefix(),
                                                MY_MIDDLE_PART, getPhpSuffix(),
                                                injected,
                                                length,
                                                showEmptyBorderIntersections);
  }

  @Nullable
  static TextRange doConvertInjectedRangeToInnerVisible(@NotNull final InjectionDescription description,
                                                        @NotNull String phpPrefix,
                                                        @NotNull String middlePart,
                                                        @NotNull String phpSuffix,
                                                        TextRange injected,
                                                        final int length,
                                                        final boolean showEmptyBorderIntersections) {
    // Ranges lying wholly in the prefix or suffix map to nothing. A range that only touches those
    // borders is kept only when showEmptyBorderIntersections is set.
    if (injected.getEndOffset() < phpPrefix.length() ||
        injected.getStartOffset() > length - phpSuffix.length()) {
      return null;
    }
    if (!showEmptyBorderIntersections && (injected.getEndOffset() == phpPrefix.length() ||
                                          injected.getStartOffset() == length - phpSuffix.length())) {
      return null;
    }

    // walk the visible ranges, tracking the current offset inside the injected text
    int injectedOffset = phpPrefix.length();
    for (final TextRange range : description.getFirstPartRanges()) {
      TextRange intersection = findIntersection(injected, showEmptyBorderIntersections, injectedOffset, range);
      if (intersection != null) return intersection;

      injectedOffset += range.getLength();
    }

    // Skips the middle text. A range ending before the second part starts has no visible
    // counterpart.
    injectedOffset += middlePart.length();
    if (injected.getEndOffset() < injectedOffset) {
      return null;
    }
    if (!showEmptyBorderIntersections && injected.getEndOffset() == injectedOffset) {
      return null;
    }

    for (final TextRange range : description.getSecondPartRanges()) {
      TextRange intersection = findIntersection(injected, showEmptyBorderIntersections, injectedOffset, range);
      if (intersection != null) return intersection;

      injectedOffset += range.getLength();
    }
    return null;
  }

  @Nullable
  private static TextRange findIntersection(TextRange injected,
                                            boolean showEmptyBorderIntersections,
                                            int injectedOffset,
                                            TextRange range) {
    if (showEmptyBorderIntersections && injectedOffset + range.getLength() == injected.getStartOffset()) {
      return new TextRange(range.getEndOffset(), range.getEndOffset());
    }
    if (injectedOffset + range.getLength() > injected.getStartOffset()) {
      // end of injected can be after this range

      // range = <start, end>
      // injected = <start', end'>
      // start + start' - injectionOffset
      return new TextRange(range.getStartOffset() + injected.getStartOffset() - injectedOffset,
                           Math.min(range.getEndOffset(), range.getStartOffset() + injected.getEndOffset() - injectedOffset));
    }
    return null;
  }

  @Override
  public void handleContentChange(@NotNull LeafElement content, @NotNull TextRange changeRange, String newText) {
    //noinspection SSBasedInspection
    super.handleContentChange(content, changeRange, newText);
  }

  @Override
  public void register(MultiHostRegistrar registrar, final BladePsiLanguageInjectionHost host, PsiElement child) {
    BladeTranslatableElement translatableElement = ObjectUtils.tryCast(child, BladeTranslatableElement.class);
    if (translatableElement == null) return;
    InjectionDescription description = getInjectionDescription(translatableElement);
    doRegister(description, registrar, host, translatableElement);
  }

  void doRegister(@NotNull InjectionDescription description,
                  MultiHostRegistrar registrar,
                  BladePsiLanguageInjectionHost host,
                  @NotNull BladeTranslatableElement translatableElement) {
    List<TextRange> firstPartRanges = description.getFirstPartRanges();
    List<TextRange> secondPartRanges = description.getSecondPartRanges();
    final String prefix = getPhpPrefix();

    // With no visible characters, the whole element text becomes a single place, wrapped in the
    // prefix and the middle part plus suffix.
    if (firstPartRanges.isEmpty() && secondPartRanges.isEmpty()) {
      registrar.addPlace(
        prefix,
        MY_MIDDLE_PART + getPhpSuffix(),
        host,
        translatableElement.getTextRange()
      );
      return;
    }

    if (!firstPartRanges.isEmpty()) {
      for (int i = 0; i < firstPartRanges.size(); i++) {
        // Description ranges are relative to the element text, so they are shifted by the
        // element's text offset.
        TextRange range = firstPartRanges.get(i).shiftRight(translatableElement.getTextOffset());

        String suffix = null;
        if (i == firstPartRanges.size() - 1) {
          suffix = MY_MIDDLE_PART;
          // Without a second part, the suffix follows the middle at once so the PHP statement is
          // still closed.
          if (secondPartRanges.isEmpty()) {
            suffix = suffix + getPhpSuffix();
          }
        }

        registrar.addPlace(
          i == 0 ? prefix : null,
          suffix,
          host,
          range
        );
      }
    }

    if (!secondPartRanges.isEmpty()) {
      for (int i = 0; i < secondPartRanges.size(); i++) {
        TextRange range = secondPartRanges.get(i).shiftRight(translatableElement.getTextOffset());
        registrar.addPlace(
          i == 0 && firstPartRanges.isEmpty() ? prefix + MY_MIDDLE_PART : null,
          i == secondPartRanges.size() - 1 ? getPhpSuffix() : null,
          host,
          range
        );
      }
    }
  }


  @NotNull
  private static InjectionDescription getInjectionDescription(@NotNull BladeTranslatableElement host) {
    return CachedValuesManager.getManager(host.getProject())
      .getCachedValue(host,
                      INJECTION_DESCRIPTION,
                      () -> CachedValueProvider.Result.create(createInjectionDescription(host), host),
                      false);
  }

  private static InjectionDescription createInjectionDescription(@NotNull BladeTranslatableElement host) {
    return createFromText(host.getText());
  }

  public static InjectionDescription createFromText(@NotNull String text) {
    return new MyInjectionDescription(text);
  }

  public interface InjectionDescription {
    /**
     * Ranges are relative.
     */
    @NotNull
    List<TextRange> getFirstPartRanges();

    /**
     * Ranges are relative.
     */
    @NotNull
    List<TextRange> getSecondPartRanges();

    /**
     * Returns the overlap of the given range with the first description range that intersects it,
     * or null when none does.
     */
    @Nullable
    default TextRange intersect(TextRange rangeToIntersect) {
      TextRange range = getIntersectingRange(rangeToIntersect);
      return range == null ? null : range.intersection(rangeToIntersect);
    }

    @Nullable
    default TextRange getIntersectingRange(TextRange rangeToIntersect) {
      for (TextRange range : getFirstPartRanges()) {
        if (rangeToIntersect.intersects(range)) {
          return range;
        }
      }

      for (TextRange range : getSecondPartRanges()) {
        if (rangeToIntersect.intersects(range)) {
          return range;
        }
      }

      return null;
    }
  }

  private static final class MyInjectionDescription implements InjectionDescription {

    @NotNull
    private final SmartList<TextRange> firstPartRanges;
    @NotNull
    private final SmartList<TextRange> secondPartRanges;

    /**
     * Only the first two commas matter. Text before the first comma is the first part, and text up
     * to the second comma, or to the end, is the second part. Anything after a second comma is
     * ignored, and with no comma the second part stays empty.
     */
    private MyInjectionDescription(String text) {
      firstPartRanges = new SmartList<>();
      secondPartRanges = new SmartList<>();

      // $variableName = something("some string", 10, bla(10, 10));
      int firstComma = text.indexOf(',');
      int secondComma = firstComma == -1 ? -1 : text.indexOf(',', firstComma + 1);

      createRanges(firstPartRanges, text, 0, firstComma == -1 ? text.length() : firstComma);
      if (firstComma != -1) {
        createRanges(secondPartRanges, text, firstComma + 1, secondComma == -1 ? text.length() : secondComma);
      }
    }

    @Override
    @NotNull
    public List<TextRange> getFirstPartRanges() {
      return firstPartRanges;
    }

    @Override
    @NotNull
    public List<TextRange> getSecondPartRanges() {
      return secondPartRanges;
    }

    /**
     * Collects maximal runs of characters in [start, end) that shouldIgnore does not reject. For
     * example, "('bar')" yields one range over bar. Whitespace is kept inside runs.
     */
    private static void createRanges(SmartList<TextRange> result, String text, int start, int end) {
      int currentRangeIndex = -1;
      int i;
      for (i = start; i < end; i++) {
        char c = text.charAt(i);
        if (shouldIgnore(c)) {
          tryCloseRange(result, currentRangeIndex, i);
          currentRangeIndex = -1;
        }
        else if (currentRangeIndex == -1) {
          currentRangeIndex = i;
        }
      }

      // Closes a run still open at the end of the loop; i equals end here.
      tryCloseRange(result, currentRangeIndex, i);
    }

    private static void tryCloseRange(SmartList<TextRange> result, int currentRangeIndex, int i) {
      if (currentRangeIndex == -1) return; // all characters are ignored
      TextRange range = new TextRange(currentRangeIndex, i);
      result.add(range);
    }
  }

  /**
   * Parentheses and both kinds of quote are excluded from visible ranges and so never reach the
   * injected PHP text.
   */
  private static boolean shouldIgnore(char c) {
    return c == '(' ||
           c == ')' ||
           c == '\'' ||
           c == '"';
  }

  @NonNls
  @Override
  public String toString() {
    return "BIInfo{" +
           "prefix='" + getPhpPrefix() + '\'' +
           ", middlePart='" + MY_MIDDLE_PART + '\'' +
           ", suffix='" + getPhpSuffix() + '\\' +
           '}';
  }
}
