package com.jetbrains.php.behat.steps;

import org.junit.jupiter.api.Test;

import java.util.regex.Pattern;

import static org.junit.jupiter.api.Assertions.*;

class BehatPatternPolicyTest {
  private static boolean matches(BehatPatternPolicy policy, String pattern, String step) {
    // matches() needs the whole step text, not just a substring.
    return Pattern.compile(policy.process(pattern)).matcher(step).matches();
  }

  @Test
  void regexPolicyTakesDelimitedPatternsWithModifiersOnly() {
    BehatRegexPatternPolicy policy = BehatRegexPatternPolicy.INSTANCE;
    assertTrue(policy.isApplicable("/^I have (\\d+) apples$/i"));
    // Braces serve as delimiters too.
    assertTrue(policy.isApplicable("{^I eat$}"));
    // q is not an accepted modifier, so the pattern is not treated as a regex.
    assertFalse(policy.isApplicable("/^I have apples$/q"));
    assertFalse(policy.isApplicable("I have :count apples"));
    // A lone delimiter has nothing between two delimiters, so it is refused.
    assertFalse(policy.isApplicable("/"));
  }

  @Test
  void regexPolicyDropsDelimitersAndNamedGroups() {
    BehatRegexPatternPolicy policy = BehatRegexPatternPolicy.INSTANCE;
    // Java regexes do not accept the (?P<name>) group syntax. It becomes a plain group, and the
    // delimiters and the u modifier are removed.
    assertEquals("^I have (\\d+) apples$", policy.process("#^I have (?P<count>\\d+) apples$#u"));
    assertTrue(matches(policy, "/^I have (?P<count>\\d+) apples$/", "I have 12 apples"));
    assertFalse(matches(policy, "/^I have (?P<count>\\d+) apples$/", "I have many apples"));
  }

  @Test
  void turnipPolicyExpandsPlaceholdersOptionalAndAlternativeWords() {
    BehatTurnipPatterPolicy policy = BehatTurnipPatterPolicy.INSTANCE;
    // Applies to any text.
    assertTrue(policy.isApplicable("anything"));
    String pattern = "I have :count apple/apples (in stock)";
    // :count takes a number, a quoted string or a decimal; "apple/apples" is an alternative, and
    // the parenthesised "(in stock)" is optional.
    assertTrue(matches(policy, pattern, "I have 3 apples in stock"));
    assertTrue(matches(policy, pattern, "I have \"three\" apple"));
    assertTrue(matches(policy, pattern, "I have 2.5 apples"));
    assertFalse(matches(policy, pattern, "I have 3 pears"));
  }
}
