/*
 * Static helpers for refactorings that check whether strings are valid PHP names, build candidate
 * names and pull apart file names. Each validity check hands the test to PhpLangUtil and adds
 * keyword or reserved-name exclusions for some kinds of name. Name building covers splitting into
 * words, joining two names with case-aware glue, and making names unique with numeric suffixes.
 * The nested NameSuggestionsManager gathers suggestions under integer priorities and returns them
 * with the lowest number first. The static methods share no state.
 */
package com.jetbrains.php.refactoring;

import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.codeStyle.NameUtil;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.MultiMap;
import com.jetbrains.php.lang.PhpLangUtil;

import gnu.trove.THashSet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Utils for refactorings. Provides identifier check and name suggestion facilities.
 */
public final class PhpNameUtil {
  /**
   * getSuggestions sorts priorities in ascending order, so the smallest number, HIGH_PRIORITY,
   * comes out first.
   */
  public static final int HIGH_PRIORITY = 1;
  public static final int MEDIUM_PRIORITY = 2;
  public static final int LOW_PRIORITY = 3;

  private PhpNameUtil() {
  }

  /**
   * Filters valid PHP identifiers from the original collection.
   *
   * @param names Collection of String objects.
   * @return Filtered collection.
   */
  @NotNull
  public static List<String> filterIdentifiers(@NotNull Collection<String> names) {
    return ContainerUtil.filter(names, PhpLangUtil.PHP_IDENTIFIER_CONDITION);
  }

  /**
   * Checks whether two list of strings represent the same string item-wise.
   *
   * @param list1      String list.
   * @param list2      String list.
   * @param ignoreCase Specifies whether the case is relevant.
   * @return Boolean
   */
  public static boolean equals(@NotNull List<String> list1, @NotNull List<String> list2, boolean ignoreCase) {
    int cur1, cur2;
    // Both indices move together, and the loop stops at the end of the shorter list. Each pair is
    // compared with equalsIgnoreCase or equals depending on ignoreCase.
    for (cur1 = 0, cur2 = 0; cur1 < list1.size() && cur2 < list2.size(); cur1++, cur2++) {
      if (!(ignoreCase && list1.get(cur1).equalsIgnoreCase(list2.get(cur2)) || !ignoreCase && list1.get(cur1).equals(list2.get(cur2)))) {
        return false;
      }
    }
    // A list that is a strict prefix of the other gives false; for example ["a"] against ["a","b"]
    // ends with cur2 == 1 and not 2. Two empty lists give true.
    return cur1 == list1.size() && cur2 == list2.size();
  }

  /**
   * Splits name into its canonical parts.
   *
   * @param name Name.
   * @return List of strings.
   */
  @NotNull
  public static List<String> splitName(@NotNull String name) {
    return Arrays.asList(NameUtil.nameToWords(name));
  }

  /**
   * Concatenates two names.
   *
   * @param name1 First name.
   * @param name2 Second name.
   * @return Concatenated name.
   */
  @NotNull
  public static String concatenateNames(@NotNull String name1, @NotNull String name2) {
    // An empty side returns the other unchanged, which also keeps the charAt calls below in range.
    if (name1.length() == 0) {
      return name2;
    }
    if (name2.length() == 0) {
      return name1;
    }

    char lastCharInName1 = name1.charAt(name1.length() - 1);
    char firstCharInName2 = name2.charAt(0);
    // Examples: "item1"+"2" gives "item1_2" so the digits stay apart; "get"+"name" gives
    // "getName"; "get"+"Name" and "a1"+"b" fall through to plain concatenation.
    if (Character.isDigit(lastCharInName1) && Character.isDigit(firstCharInName2)) {
      return name1 + "_" + name2;
    }
    else if (Character.isUpperCase(lastCharInName1) && Character.isUpperCase(firstCharInName2)) {
      // "URL"+"ID" gives "URL_ID" because name2 is all uppercase, while "URL"+"Id" gives "URLId".
      // A digit or underscore in name2 makes isUppedCased false, so "URL"+"ID2" gives "URLID2".
      if (isUppedCased(name2)) {
        return name1 + "_" + name2;
      }
      return name1 + name2;
    }
    else if (Character.isLowerCase(lastCharInName1) && Character.isLowerCase(firstCharInName2)) {
      return name1 + StringUtil.capitalize(name2);
    }
    return name1 + name2;
  }

  /**
   * Check for given string consists of uppercased symbols.
   *
   * @param str String.
   */
  public static boolean isUppedCased(@NotNull String str) {
    // An empty string returns true, since no character fails the check.
    for (int i = 0; i < str.length(); i++) {
      if (!Character.isUpperCase(str.charAt(i))) {
        return false;
      }
    }
    return true;
  }

  /**
   * Appends numeric suffixes to names that are already occupied.
   */
  public static void unique(List<String> names, Set<String> occupiedNames) {
    // Each occupied entry gets the first free name from base1, base2 and so on, checked only
    // against occupiedNames. If two entries produce the same candidate, only the first is
    // replaced. For example ["a","a"] with {"a"} occupied becomes ["a1","a"].
    Set<String> alreadyAddedNames = new THashSet<String>();
    for (int i = 0; i < names.size(); i++) {
      String suggestedName = names.get(i);
      if (occupiedNames.contains(suggestedName)) {
        int numericSuffix = 1;
        String nameBase = suggestedName + numericSuffix;

        while (occupiedNames.contains(nameBase)) {
          numericSuffix++;
          nameBase = suggestedName + numericSuffix;
        }
        if (alreadyAddedNames.add(nameBase)) {
          names.set(i, nameBase);
        }
      }
    }
  }

  /**
   * Returns suggestedName when it is free; otherwise returns suggestedName+prefix+n+suffix for the
   * smallest free n from 1 up. With "foo", "_", "" and both "foo" and "foo_1" taken, the result is
   * "foo_2". The loop has no upper bound and runs until isOccupied reports false.
   */
  @NotNull
  public static String unique(@NotNull String suggestedName, @NotNull String prefix, @NotNull String suffix, Condition<? super String> isOccupied) {
    if (isOccupied.value(suggestedName)) {
      int numericSuffix = 1;
      String nameBase = suggestedName + prefix + numericSuffix + suffix;

      while (isOccupied.value(nameBase)) {
        numericSuffix++;
        nameBase = suggestedName + prefix + numericSuffix + suffix;
      }
      return nameBase;
    }
    return suggestedName;
  }

  @NotNull
  public static String getFullFileName(@NotNull String fileName, @NotNull String extension) {
    return fileName + "." + extension;
  }

  /**
   * Adds a reserved-keyword exclusion on top of the identifier shape. Constant, function,
   * namespace and goto-label names use exactly this check, and class names also exclude reserved
   * class names.
   */
  private static boolean isValidNameIdentifier(@NotNull String str) {
    return PhpLangUtil.isPhpIdentifier(str) && !PhpLangUtil.isPhpReservedKeyword(str);
  }

  /**
   * Variable, class-constant and method names need only the identifier shape, so reserved keywords
   * pass here.
   */
  public static boolean isValidVariableName(@NotNull String str) {
    return PhpLangUtil.isPhpIdentifier(str);
  }

  public static boolean isValidClassName(@NotNull String str) {
    return isValidNameIdentifier(str) && !PhpLangUtil.isPhpReservedClassName(str);
  }

  public static boolean isValidClassConstantName(@NotNull String str) {
    return PhpLangUtil.isPhpIdentifier(str);
  }

  public static boolean isValidConstantName(@NotNull String str) {
    return isValidNameIdentifier(str);
  }

  public static boolean isValidFieldName(@NotNull String str) {
    return PhpLangUtil.isPhpIdentifier(str) && !PhpLangUtil.isPhpReservedFieldName(str);
  }

  public static boolean isValidFunctionName(@NotNull String str) {
    return isValidNameIdentifier(str);
  }

  public static boolean isValidMethodName(@NotNull String str) {
    return PhpLangUtil.isPhpIdentifier(str);
  }

  public static boolean isValidParameterName(@NotNull String str) {
    // A parameter also may not be the this reference.
    return !PhpLangUtil.isThisReference(str) && isValidVariableName(str);
  }

  public static boolean isValidNamespaceName(@NotNull String str) {
    return isValidNameIdentifier(str);
  }

  public static boolean isValidGotoLabelName(@NotNull String str) {
    return isValidNameIdentifier(str);
  }

  public static boolean isValidNamespaceFullName(@NotNull String str) {
    return isValidNamespaceFullName(str, false);
  }

  public static boolean isValidNamespaceFullName(@NotNull String str, boolean allowFullyQualified) {
    if (StringUtil.isEmpty(str)) {
      return false;
    }
    // The last argument drops empty segments only when allowFullyQualified is true, so a leading
    // backslash as in "\Foo\Bar" is accepted then. Otherwise the empty segment is kept and checked
    // like any other.
    String[] names = StringUtil.split(str, "\\", true, allowFullyQualified);
    for (String name : names) {
      if (!isValidNamespaceName(name)) {
        return false;
      }
    }
    return true;
  }

  public static boolean isValidFileName(@NotNull String fileName) {
    // Only emptiness and both slash characters are checked; every other character is allowed.
    return fileName.length() != 0 && fileName.indexOf('/') < 0 && fileName.indexOf('\\') < 0;
  }

  public static boolean isPhpIdentifierInDoubleQuotes(@NotNull String identifier) {
    // Requiring length above 1 keeps a lone quote from counting as both the opening and the
    // closing quote.
    return identifier.length() > 1 &&
           identifier.startsWith("\"") &&
           identifier.endsWith("\"") &&
           PhpLangUtil.isPhpIdentifier(identifier.substring(1, identifier.length() - 1));
  }

  public static boolean isValidHeredocIdentifier(@NotNull String heredocIdentifier, boolean isHereDoc) {
    // The double-quoted form is accepted only when isHereDoc is true.
    return PhpLangUtil.isPhpIdentifier(heredocIdentifier) || (isPhpIdentifierInDoubleQuotes(heredocIdentifier) && isHereDoc);
  }

  /**
   * Removes the given chars from the end of a string.
   *
   * @param str   String.
   * @param chars Chars to remove.
   */
  @NotNull
  public static String trimEnd(@NotNull String str, char... chars) {
    final int length = str.length();
    if (length == 0) {
      return str;
    }

    final char value[] = str.toCharArray();
    // Walks back from the last character while it matches any of chars; the labeled continue
    // retests the new last character. For example, trimEnd("foo__", '_') stops at i == 2 and
    // returns "foo". If every character matches, i reaches -1 and the result is empty.
    int i = value.length - 1;
    l1:
    while (i > -1) {
      for (char curChar : chars) {
        if (value[i] == curChar) {
          i--;
          continue l1;
        }
      }
      break;
    }
    final char newValue[] = Arrays.copyOf(value, i + 1);
    return new String(newValue);
  }

  /**
   * Removes the given chars from the start of a string.
   *
   * @param str   String.
   * @param chars Chars to remove.
   */
  @NotNull
  public static String trimStart(@NotNull String str, char... chars) {
    final int length = str.length();
    if (length == 0) {
      return str;
    }

    final char value[] = str.toCharArray();
    // Mirrors trimEnd from the front. For example, trimStart("__foo", '_') stops at i == 2 and
    // returns "foo".
    int i = 0;
    l1:
    while (i < value.length) {
      for (char curChar : chars) {
        if (value[i] == curChar) {
          i++;
          continue l1;
        }
      }
      break;
    }
    final char newValue[] = Arrays.copyOfRange(value, i, value.length);
    return new String(newValue);
  }

  /**
   * Removes the given chars from the start and the end of a string.
   *
   * @param str   String.
   * @param chars Chars to remove.
   */
  @NotNull
  public static @NlsSafe String trim(@NlsSafe @NotNull String str, char... chars) {
    // The end is trimmed first, then the start, so a string made only of listed chars becomes
    // empty.
    return trimStart(trimEnd(str, chars), chars);
  }

  @NotNull
  public static String getExtension(@NotNull String fileName) {
    // Splits at the last dot: "a.tar.gz" gives "gz", ".htaccess" gives "htaccess", and a name with
    // no dot gives "".
    final int lastIndex = fileName.lastIndexOf('.');
    if (lastIndex > -1) {
      return fileName.substring(lastIndex + 1);
    }
    return "";
  }

  @NotNull
  public static String getNameWithoutExtension(@NotNull String fileName) {
    // Same split as getExtension: "a.tar.gz" gives "a.tar" and ".htaccess" gives "".
    final int lastIndex = fileName.lastIndexOf('.');
    if (lastIndex > -1) {
      return fileName.substring(0, lastIndex);
    }
    return fileName;
  }

  /**
   * Provides convenient methods to collect and sort name suggestions.
   */
  public static class NameSuggestionsManager {
    private final MultiMap<Integer, String> myNamesMap = new MultiMap<>();
    /**
     * Records every name ever added, so a name keeps the priority of its first add.
     */
    private final Set<String> myNamesSet = new THashSet<>();

    public NameSuggestionsManager() {
    }

    public void add(String name, int priority) {
      // A duplicate is ignored even when it comes with a better priority: add("x",3) followed by
      // add("x",1) leaves x at 3.
      if (myNamesSet.add(name)) {
        myNamesMap.putValue(priority, name);
      }
    }

    public void add(List<String> names, int priority) {
      for (String name : names) {
        add(name, priority);
      }
    }

    public List<String> getSuggestions() {
      final Collection<Integer> prioritySet = myNamesMap.keySet();
      // Any integer works as a priority, not just the three constants, and the keys are sorted so
      // that smaller numbers are listed first.
      final Integer[] priorities = prioritySet.toArray(new Integer[0]);
      Arrays.sort(priorities);
      final List<String> suggestedNames = new ArrayList<>();
      for (int priority : priorities) {
        suggestedNames.addAll(myNamesMap.get(priority));
      }
      return suggestedNames;
    }
  }
}
