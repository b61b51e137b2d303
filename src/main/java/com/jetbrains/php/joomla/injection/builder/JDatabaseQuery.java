package com.jetbrains.php.joomla.injection.builder;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The clauses built up on one Joomla query object; a clause that was not called is null, and
 * every join call adds one join.
 */
public class JDatabaseQuery {
  private JDbQueryElement mySelect;
  private JDbQueryElement myInsert;
  private JDbQueryElement myUpdate;
  private JDbQueryElement myDelete;
  private JDbQueryElement myFrom;
  private JDbQueryElement myWhere;
  private JDbQueryElement myOrder;
  private JDbQueryElement mySet;
  private JDbQueryElement myColumns;
  private JDbQueryElement myValues;
  private final List<JDbQueryElement> myJoins = new ArrayList<>();

  /**
   * Adds the arguments of one builder call to the clause it belongs to; calls that build no
   * clause of the statement (quote, charLength...) are ignored.
   */
  void add(@NotNull String methodName, @NotNull List<String> arguments) {
    final JDbQueryElement element;
    switch (methodName) {
      case "select" -> element = mySelect = orNew(mySelect, "SELECT ", ", ", "");
      case "insert" -> element = myInsert = orNew(myInsert, "INSERT INTO ", ", ", "");
      case "update" -> element = myUpdate = orNew(myUpdate, "UPDATE ", ", ", "");
      case "delete" -> element = myDelete = orNew(myDelete, "DELETE ", ", ", "");
      case "from" -> element = myFrom = orNew(myFrom, " FROM ", ", ", "");
      case "where" -> element = myWhere = orNew(myWhere, " WHERE ", " AND ", "");
      case "order" -> element = myOrder = orNew(myOrder, " ORDER BY ", ", ", "");
      case "set" -> element = mySet = orNew(mySet, " SET ", ", ", "");
      case "columns" -> element = myColumns = orNew(myColumns, "(", ", ", ")");
      case "values" -> element = myValues = orNew(myValues, "(", ", ", ")");
      case "join", "leftjoin", "rightjoin", "innerjoin", "outerjoin" -> {
        // join(type, conditions) names its type first; the others name it in the method.
        String type = methodName.equals("join") ? (arguments.isEmpty() ? "" : arguments.get(0).toUpperCase() + " ")
                                                : methodName.substring(0, methodName.length() - "join".length()).toUpperCase() + " ";
        element = new JDbQueryElement(" " + type + "JOIN ", ", ", "");
        myJoins.add(element);
        for (String argument : methodName.equals("join") && !arguments.isEmpty() ? arguments.subList(1, arguments.size()) : arguments) {
          element.addArgument(argument);
        }
        return;
      }
      default -> {
        return;
      }
    }
    for (String argument : arguments) {
      element.addArgument(argument);
    }
  }

  private static JDbQueryElement orNew(@Nullable JDbQueryElement element, String start, String separator, String end) {
    return element != null ? element : new JDbQueryElement(start, separator, end);
  }

  public @Nullable JDbQueryElement getSelect() {
    return mySelect;
  }

  public @Nullable JDbQueryElement getInsert() {
    return myInsert;
  }

  public @Nullable JDbQueryElement getUpdate() {
    return myUpdate;
  }

  public @Nullable JDbQueryElement getDelete() {
    return myDelete;
  }

  public @Nullable JDbQueryElement getFrom() {
    return myFrom;
  }

  public @Nullable JDbQueryElement getWhere() {
    return myWhere;
  }

  public @Nullable JDbQueryElement getOrder() {
    return myOrder;
  }

  public @Nullable JDbQueryElement getSet() {
    return mySet;
  }

  public @Nullable JDbQueryElement getColumns() {
    return myColumns;
  }

  public @Nullable JDbQueryElement getValues() {
    return myValues;
  }

  public @NotNull List<JDbQueryElement> getJoins() {
    return myJoins;
  }
}
