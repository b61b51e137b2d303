// Stand-in for the IDE platform's BuildNumber: a product code and dotted numeric components.
package com.intellij.openapi.util;

import java.util.Arrays;

public final class BuildNumber implements Comparable<BuildNumber> {
  private final String myProductCode;
  private final int[] myComponents;

  public BuildNumber(String productCode, int... components) {
    myProductCode = productCode;
    myComponents = components;
  }

  /**
   * A null or blank string throws in this stub, where the IDE's fromString gives null.
   */
  public static BuildNumber fromString(String version) {
    String productCode = "";
    String rest = version.trim();
    int dash = rest.indexOf('-');
    if (dash > 0) {
      productCode = rest.substring(0, dash);
      rest = rest.substring(dash + 1);
    }
    String[] parts = rest.split("\\.");
    int[] components = new int[parts.length];
    for (int i = 0; i < parts.length; i++) {
      components[i] = "SNAPSHOT".equals(parts[i]) || "*".equals(parts[i]) ? Integer.MAX_VALUE : Integer.parseInt(parts[i]);
    }
    return new BuildNumber(productCode, components);
  }

  public String getProductCode() { return myProductCode; }

  public int[] getComponents() { return myComponents.clone(); }

  public int getBaselineVersion() { return myComponents[0]; }

  public String asStringWithoutProductCode() {
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < myComponents.length; i++) {
      if (i > 0) sb.append('.');
      sb.append(myComponents[i] == Integer.MAX_VALUE ? "SNAPSHOT" : String.valueOf(myComponents[i]));
    }
    return sb.toString();
  }

  public String asString() { return myProductCode.isEmpty() ? asStringWithoutProductCode() : myProductCode + "-" + asStringWithoutProductCode(); }

  @Override
  public int compareTo(BuildNumber o) { return Arrays.compare(myComponents, o.myComponents); }

  @Override
  public boolean equals(Object o) { return o instanceof BuildNumber b && myProductCode.equals(b.myProductCode) && Arrays.equals(myComponents, b.myComponents); }

  @Override
  public int hashCode() { return myProductCode.hashCode() * 31 + Arrays.hashCode(myComponents); }

  @Override
  public String toString() { return asString(); }
}
