package com.jetbrains.php.lang.psi.elements.impl;

import org.jetbrains.annotations.Nullable;

/**
 * The Unicode properties that PHP's PCRE patterns know in \p{..} and \P{..}, with their descriptions.
 */
public final class PhpRegExprPropertiesProvider {
  /**
   * Each row is {name, description}. Names are matched with case, so "lu" is not "Lu".
   */
  private static final String[][] PROPERTIES = {
    {"C", "Other"}, {"Cc", "Control"}, {"Cf", "Format"}, {"Cn", "Unassigned"}, {"Co", "Private use"}, {"Cs", "Surrogate"},
    {"L", "Letter"}, {"Ll", "Lower case letter"}, {"Lm", "Modifier letter"}, {"Lo", "Other letter"},
    {"Lt", "Title case letter"}, {"Lu", "Upper case letter"}, {"L&", "Cased letter (Ll, Lu or Lt)"},
    {"M", "Mark"}, {"Mc", "Spacing mark"}, {"Me", "Enclosing mark"}, {"Mn", "Non-spacing mark"},
    {"N", "Number"}, {"Nd", "Decimal number"}, {"Nl", "Letter number"}, {"No", "Other number"},
    {"P", "Punctuation"}, {"Pc", "Connector punctuation"}, {"Pd", "Dash punctuation"}, {"Pe", "Close punctuation"},
    {"Pf", "Final punctuation"}, {"Pi", "Initial punctuation"}, {"Po", "Other punctuation"}, {"Ps", "Open punctuation"},
    {"S", "Symbol"}, {"Sc", "Currency symbol"}, {"Sk", "Modifier symbol"}, {"Sm", "Mathematical symbol"}, {"So", "Other symbol"},
    {"Z", "Separator"}, {"Zl", "Line separator"}, {"Zp", "Paragraph separator"}, {"Zs", "Space separator"},
    {"Xan", "Alphanumeric (L or N)"}, {"Xps", "POSIX space"}, {"Xsp", "Perl space"}, {"Xwd", "Perl word (L, N or underscore)"},
    {"Any", "Any character"},
  };

  private PhpRegExprPropertiesProvider() {
  }

  public static String[][] getAllKnownProperties() {
    // This is the shared array itself, so a change made by a caller shows up in every later
    // lookup.
    return PROPERTIES;
  }

  /** The description of the property; unknown names and null give null. */
  public static @Nullable String getPropertyDescription(@Nullable String name) {
    if (name == null) return null;
    for (String[] property : PROPERTIES) {
      // A linear scan in which the first row with the name wins.
      if (property[0].equals(name)) return property[1];
    }
    return null;
  }
}
