package com.jetbrains.php.arrangement;

import com.intellij.lang.LanguageExtension;
import com.intellij.psi.codeStyle.CodeStyleSettings;
import com.intellij.psi.codeStyle.CommonCodeStyleSettings;
import com.intellij.psi.codeStyle.arrangement.Rearranger;
import com.intellij.psi.codeStyle.arrangement.match.StdArrangementMatchRule;
import com.intellij.psi.codeStyle.arrangement.model.ArrangementAtomMatchCondition;
import com.intellij.psi.codeStyle.arrangement.model.ArrangementCompositeMatchCondition;
import com.jetbrains.php.lang.PhpLanguage;
import host.HostExample;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.io.OutputStream;
import java.io.PrintStream;
import java.util.List;

import static com.intellij.psi.codeStyle.arrangement.std.StdArrangementTokens.EntryType.*;
import static com.intellij.psi.codeStyle.arrangement.std.StdArrangementTokens.Modifier.*;
import static org.junit.jupiter.api.Assertions.*;

/** The PHP rearranger's rules that need no PHP PSI: allowed tokens, blank lines, default order and entry dependencies. */
class PhpRearrangerTest {
  private static PhpRearranger rearranger;

  @BeforeAll
  static void load() {
    // Loads the host so the PHP rearranger extension is registered before the lookup below; its
    // printed output is thrown away.
    HostExample.run(new String[]{"load"}, new PrintStream(OutputStream.nullOutputStream()));
    // assertInstanceOf fails if PHP resolves to some other rearranger.
    Rearranger<?> registered = new LanguageExtension<Rearranger<?>>("com.intellij.lang.rearranger").forLanguage(PhpLanguage.INSTANCE);
    rearranger = assertInstanceOf(PhpRearranger.class, registered);
  }

  @Test
  void modifiersAllowedDependOnTheTypeInTheCondition() {
    // A modifier is allowed or refused according to the entry type found in the condition.
    assertTrue(rearranger.isEnabled(STATIC, new ArrangementAtomMatchCondition(FIELD)));
    assertFalse(rearranger.isEnabled(STATIC, new ArrangementAtomMatchCondition(CONSTRUCTOR)));
    // In a composite condition, the type is found among the operands; here it is METHOD.
    assertTrue(rearranger.isEnabled(ABSTRACT, new ArrangementCompositeMatchCondition().addOperand(new ArrangementAtomMatchCondition(PUBLIC))
      .addOperand(new ArrangementAtomMatchCondition(METHOD))));
    // no modifier at all for constants; any modifier without a type
    assertFalse(rearranger.isEnabled(PUBLIC, new ArrangementAtomMatchCondition(CONST)));
    // With no condition at all, any modifier is allowed.
    assertTrue(rearranger.isEnabled(FINAL, null));
    assertTrue(rearranger.isEnabled(TRAIT, new ArrangementAtomMatchCondition(CONST)));
  }

  @Test
  void blankLinesFollowTheTypeAndAnInterfaceParent() {
    CodeStyleSettings settings = new CodeStyleSettings();
    CommonCodeStyleSettings common = settings.getCommonSettings(PhpLanguage.INSTANCE);
    // Each setting gets a distinct value, so every assertion shows which setting was read.
    common.BLANK_LINES_AROUND_FIELD = 2;
    common.BLANK_LINES_AROUND_FIELD_IN_INTERFACE = 3;
    common.BLANK_LINES_AROUND_METHOD = 4;
    // Arguments: parent, type, name, start offset, end offset, then a flag. The interface and
    // class have no parent.
    PhpElementArrangementEntry iface = new PhpElementArrangementEntry(null, INTERFACE, "I", 0, 100, true);
    PhpElementArrangementEntry clazz = new PhpElementArrangementEntry(null, CLASS, "C", 0, 100, true);
    PhpElementArrangementEntry constant = new PhpElementArrangementEntry(iface, CONST, "A", 10, 20, true);
    PhpElementArrangementEntry method = new PhpElementArrangementEntry(clazz, METHOD, "m", 30, 40, true);

    // With no previous entry, -1 is returned and no blank-line count is imposed.
    assertEquals(-1, rearranger.getBlankLines(settings, clazz, null, method));
    // A constant counts as a field here, and an interface parent selects the in-interface setting:
    // 3.
    assertEquals(3, rearranger.getBlankLines(settings, iface, constant, constant));
    // The count follows the target entry's type, not the previous entry's. A constant in a class
    // gets the field setting, 2.
    assertEquals(2, rearranger.getBlankLines(settings, clazz, method, constant));
    // A method target gets the method setting, 4.
    assertEquals(4, rearranger.getBlankLines(settings, clazz, constant, method));
  }

  @Test
  void defaultOrderPutsStaticMembersFirstWithinEachVisibility() {
    // The second default alias holds the member order. Rules are tried in order, so their indexes
    // are the positions checked below.
    List<StdArrangementMatchRule> aliasRules = PhpRearranger.getDefaultAliases().get(1).getDefinitionRules();
    PhpElementArrangementEntry privateStatic = new PhpElementArrangementEntry(null, FIELD, "$a", 0, 10, true);
    privateStatic.addModifiers(java.util.Set.of(PRIVATE, STATIC));
    PhpElementArrangementEntry publicField = new PhpElementArrangementEntry(null, FIELD, "$b", 10, 20, true);
    publicField.addModifiers(java.util.Set.of(PUBLIC));
    assertEquals(2, firstMatch(aliasRules, privateStatic));
    assertEquals(3, firstMatch(aliasRules, publicField));
    // There are seven default rules; adding or removing one changes this count.
    assertEquals(7, PhpRearranger.getDefaultMatchRules().size());
  }

  /**
   * Returns the index of the first rule that matches, or -1 if none does.
   */
  private static int firstMatch(List<StdArrangementMatchRule> rules, PhpElementArrangementEntry entry) {
    for (int i = 0; i < rules.size(); i++) {
      if (rules.get(i).getMatcher().isMatched(entry)) return i;
    }
    return -1;
  }

  @Test
  void aDependentJoinsTheEndOfTheChain() {
    PhpElementArrangementEntry getter = new PhpElementArrangementEntry(null, METHOD, "getA", 0, 10, true);
    PhpElementArrangementEntry setter = new PhpElementArrangementEntry(null, METHOD, "setA", 10, 20, true);
    PhpElementArrangementEntry other = new PhpElementArrangementEntry(null, METHOD, "isA", 20, 30, true);
    // Null is never accepted as a dependence.
    assertFalse(setter.canUpdateDependence(null));
    setter.addDependency(getter);
    // getter already has a dependent (setter), so the next one is placed after setter
    other.addDependency(getter);
    // other hangs off setter, the current end of the chain, not off getter directly.
    assertEquals(List.of(setter), other.getDependencies());
    // getter tracks the end of its chain, which is now other.
    assertSame(other, getter.getLastDependent());
    assertFalse(other.canUpdateDependence(getter));
  }
}
