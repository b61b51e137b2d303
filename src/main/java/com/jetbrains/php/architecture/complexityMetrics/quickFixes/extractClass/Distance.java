/*
 * Gives a numeric distance between two values of one type, used for both entities and clusters.
 */
package com.jetbrains.php.architecture.complexityMetrics.quickFixes.extractClass;

public interface Distance<T> {
  double distance(T first, T second);
}
