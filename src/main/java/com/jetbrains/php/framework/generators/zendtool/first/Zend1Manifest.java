/*
 * Collects the zf manifest output one line at a time into lookup tables, then joins them into
 * Zend1Command objects. parseString is called for each line in output order. It records mappings
 * from official names to console names for actions, providers and provider specialties. It also
 * records parameter lists keyed by action, provider and specialty, but only while the most recent
 * marker line was "actionableMethodLongParams". getConsoleCommandData should run after every line
 * has been fed in. It yields one command per recorded parameter entry, translating official names
 * through the maps.
 */
package com.jetbrains.php.framework.generators.zendtool.first;

import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.Trinity;
import com.intellij.openapi.util.text.StringUtil;
import com.jetbrains.php.framework.data.FrameworkCommand;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

class Zend1Manifest {
  /**
   * Time limit for each bombed character sequence, so that regex matching on a single line cannot
   * run unbounded.
   */
  private static final int DELAY_FOR_PATTERNS_MS = 1000;

  /**
   * A specialty with this official name means the command has no specialty, so its basic text has
   * no ".specialty" part.
   */
  @NonNls
  private static final String OFFICIAL_GENERAL_SPECIALITY_NAME = "_Global";

  /**
   * The optional "type=Tool, " prefix is accepted. For example, "clientName=console,
   * actionName=Create : create" gives group 2 "Create" and group 3 "create".
   */
  @NonNls
  private static final Pattern ACTION_PATTERN =
    Pattern.compile("^ *(type=Tool, )?clientName=console, actionName=([\\w-]*) *: ([\\w-]*).*$");
  @NonNls
  private static final Pattern PROVIDER_PATTERN =
    Pattern.compile("^ *(type=Tool, )?clientName=console, providerName=([\\w-]*) *: ([\\w-]*).*$");
  @NonNls
  private static final Pattern SPECIALTY_PATTERN =
    Pattern.compile("^ *(type=Tool, )?clientName=console, providerName=([\\w-]*), specialtyName=([\\w-]*) *: ([\\w-]*).*$");
  /**
   * Group 5 keeps everything after the colon, which is either "empty array" or a list of
   * name=value entries.
   */
  @NonNls
  private static final Pattern PARAMETERS_PATTERN =
    Pattern.compile("^ *(type=Tool, )?clientName=console, actionName=([\\w-]*), providerName=([\\w-]*), specialtyName=([\\w-]*) *: (.*)$");
  @NonNls
  private static final Pattern NO_PARAMETERS_PATTERN = Pattern.compile("^(empty array) *$");
  /**
   * Only the value part of each entry is kept as the parameter name. For example, "a=path, b=name"
   * gives path and name.
   */
  @NonNls
  private static final Pattern PARAMETERS_ENTRY_PATTERN = Pattern.compile("([\\w-]*)=([\\w-]*)");

  /**
   * Maps from official action names to console names. myProviders does the same for providers.
   */
  private final Map<String, String> myActions = new HashMap<>();
  private final Map<String, String> myProviders = new HashMap<>();
  /**
   * Keyed by the official provider and specialty names, since a specialty name is only meaningful
   * within its provider.
   */
  private final Map<Pair<String, String>, String> mySpecialties = new HashMap<>();
  private final Map<Trinity<String, String, String>, List<String>> myParameters = new HashMap<>();
  /**
   * Persists between calls and is changed only by the two marker lines, so the order in which
   * lines arrive decides which parameter lines are recorded.
   */
  private boolean myParseParameters = false;

  void parseString(String toParse) {
    if (toParse.trim().equals("actionableMethodLongParams")) {
      myParseParameters = true;
    }
    else if (toParse.trim().equals("actionableMethodShortParams")) {
      myParseParameters = false;
    }

    final CharSequence charSequence = StringUtil.newBombedCharSequence(toParse, DELAY_FOR_PATTERNS_MS);
    Matcher matcher = ACTION_PATTERN.matcher(charSequence);
    // A line is recorded in at most one table. Each pattern requires a colon right after its last
    // name, so action, provider and specialty lines do not match one another's patterns.
    if (matcher.find()) {
      myActions.put(matcher.group(2), matcher.group(3));
      return;
    }

    matcher = PROVIDER_PATTERN.matcher(charSequence);
    if (matcher.find()) {
      myProviders.put(matcher.group(2), matcher.group(3));
      return;
    }

    matcher = SPECIALTY_PATTERN.matcher(charSequence);
    if (matcher.find()) {
      mySpecialties.put(Pair.create(matcher.group(2), matcher.group(3)), matcher.group(4));
      return;
    }

    if (myParseParameters) {
      matcher = PARAMETERS_PATTERN.matcher(charSequence);
      if (matcher.find()) {
        final CharSequence parametersEntry = StringUtil.newBombedCharSequence(matcher.group(5), DELAY_FOR_PATTERNS_MS);
        Matcher parametersMatcher = NO_PARAMETERS_PATTERN.matcher(parametersEntry);
        List<String> parameters;
        if (parametersMatcher.matches()) {
          parameters = Collections.emptyList();
        }
        else {
          parametersMatcher = PARAMETERS_ENTRY_PATTERN.matcher(parametersEntry);
          parameters = new LinkedList<>();
          // Each search starts where the previous match ended. Every match contains an '=', so
          // each step moves forward and the loop ends.
          for (int start = 0; parametersMatcher.find(start); start = parametersMatcher.end()) {
            parameters.add(parametersMatcher.group(2));
          }
        }
        // A later line with the same action, provider and specialty replaces the earlier list.
        myParameters.put(new Trinity<>(matcher.group(2), matcher.group(3), matcher.group(4)), parameters);
      }
    }
  }

  @NotNull
  List<Zend1Command> getConsoleCommandData() {
    List<Zend1Command> result = new LinkedList<>();
    for (final Map.Entry<Trinity<String, String, String>, List<String>> actionProviderSpecialtyParametersEntry : myParameters.entrySet()) {
      // Official names from the key are translated to console names. A name with no recorded
      // mapping yields null.
      String action = myActions.get(actionProviderSpecialtyParametersEntry.getKey().getFirst());

      String officialProvider = actionProviderSpecialtyParametersEntry.getKey().getSecond();
      String provider = myProviders.get(officialProvider);

      String officialSpeciality = actionProviderSpecialtyParametersEntry.getKey().getThird();
      String specialty;
      if (OFFICIAL_GENERAL_SPECIALITY_NAME.equals(officialSpeciality)) {
        specialty = null;
      }
      else {
        specialty = mySpecialties.get(Pair.create(officialProvider, officialSpeciality));
      }

      List<String> parameterNames = actionProviderSpecialtyParametersEntry.getValue();
      final List<FrameworkCommand.Parameter> parameters = new ArrayList<>(parameterNames.size());
      for (String parameterName : parameterNames) {
        parameters.add(new FrameworkCommand.Parameter(parameterName));
      }

      result.add(new Zend1Command(action, provider, specialty, parameters));
    }

    return result;
  }
}
