/*
 * Holds the Mess Detector inspection's settings and turns them into the comma-separated ruleset
 * argument passed to the tool. Five public boolean fields mirror the built-in ruleset names in
 * RULESET_OPTIONS. They are read and written by reflection, so each option string must be the
 * lower-case form of a field name. getRuleSetsOption joins the enabled built-in names with the
 * custom ruleset paths. When the chosen interpreter is remote, those paths are first mapped to
 * their remote form.
 */
package com.jetbrains.php.tools.quality.messDetector;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.text.StringUtil;
import com.jetbrains.php.config.interpreters.PhpInterpreter;
import com.jetbrains.php.config.interpreters.PhpInterpretersManagerImpl;
import com.jetbrains.php.run.remote.PhpRemoteInterpreterManager;
import com.jetbrains.php.tools.quality.QualityToolAnnotator;
import com.jetbrains.php.tools.quality.QualityToolValidationInspection;
import com.jetbrains.php.util.pathmapper.PhpPathMapper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class MessDetectorValidationInspection extends QualityToolValidationInspection {
  public static final String DISPLAY_NAME = "PHP Mess Detector Validation";

  /**
   * Default ruleset path options
   */
  public boolean CODESIZE = false;
  /**
   * These flags must stay public: the reflective accessors use getField, which only finds public
   * fields.
   */
  public boolean CONTROVERSIAL = false;
  public boolean DESIGN = false;
  public boolean UNUSEDCODE = false;
  public boolean NAMING = false;
  public static final String CODE_SIZE_RULES_OPTION = "codesize";
  public static final String CONTROVERSIAL_RULES_OPTION = "controversial";
  public static final String DESIGN_RULES_OPTION = "design";
  public static final String NAMING_RULES_OPTION = "naming";
  public static final String UNUSED_CODE_RULES_OPTION = "unusedcode";

  /**
   * The order here fixes the order of built-in names in the joined argument.
   */
  static final String[] RULESET_OPTIONS = new String[]{
    CODE_SIZE_RULES_OPTION,
    CONTROVERSIAL_RULES_OPTION,
    DESIGN_RULES_OPTION,
    NAMING_RULES_OPTION,
    UNUSED_CODE_RULES_OPTION
  };

  /**
   * Final list, so changes are made in place. Each entry's path is appended after the built-in
   * names.
   */
  public final List<RulesetDescriptor> customRulesets = new ArrayList<>();

  @Nullable
  public JComponent createOptionsPanel() {
    return new MessDetectorOptionsPanel(this).getContentPane();
  }

  @NotNull
  @Override
  protected QualityToolAnnotator getAnnotator() {
    return MessDetectorAnnotator.INSTANCE;
  }

  @NlsSafe
  @Override
  public String getToolName() {
    return "PHP Mess Detector";
  }

  /**
   * Wraps currently selected checkboxes (default rulesets) and custom ruleset paths into parameter that is passed to php-md
   */
  public String getRuleSetsOption(String interpreterId, Project project) {
    // Keeps only the options whose matching boolean field is true.
    Stream<String> strings = Arrays.stream(RULESET_OPTIONS).filter(this::getRulesetOptionValue);

    final PhpInterpretersManagerImpl manager =
      PhpInterpretersManagerImpl.getInstance(project);
    final PhpInterpreter interpreter = manager.findInterpreterById(interpreterId);

    final PhpRemoteInterpreterManager remoteManager = PhpRemoteInterpreterManager.getInstance();
    // Remote path mapping applies only when a remote manager exists and the interpreter id
    // resolves to a remote interpreter. An unknown id or a local interpreter falls back to the
    // default mapper.
    final PhpPathMapper mapper =
      remoteManager != null && interpreter != null && interpreter.isRemote()
      ? PhpPathMapper.create(
        remoteManager.createPathMappings(project, interpreter.getPhpSdkAdditionalData())
          .getPathMappings())
      : PhpPathMapper.createDefaultMapper();
    Stream<String> stringStream = customRulesets.stream()
      .map(RulesetDescriptor::getPath)
      .map(mapper::getRemoteFilePath);
    // Example: with CODESIZE and NAMING set and one local custom ruleset at /p/r.xml, the result
    // is "codesize,naming,/p/r.xml". With nothing selected it is an empty string.
    return Stream.concat(strings, stringStream)
      .collect(Collectors.joining(","));
  }

  void setRulesetOptionValue(String optionName, boolean value) {
    try {
      // Example: "unusedcode" upper-cases to UNUSEDCODE. A name with no matching public boolean
      // field is silently ignored.
      Field field = getClass().getField(StringUtil.toUpperCase(optionName));
      field.setBoolean(this, value);
    }
    catch (Exception e) {
      // do nothing
    }
  }

  boolean getRulesetOptionValue(String optionName) {
    try {
      Field field = getClass().getField(StringUtil.toUpperCase(optionName));
      return field.getBoolean(this);
    }
    catch (Exception e) {
      // do nothing
    }
    // Reached when no matching public boolean field exists, so unknown options count as disabled.
    return false;
  }
}
