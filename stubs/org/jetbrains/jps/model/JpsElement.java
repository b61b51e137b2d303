// Stand-in for the build model's JpsElement: an element of a project model.
package org.jetbrains.jps.model;

public interface JpsElement {
}
