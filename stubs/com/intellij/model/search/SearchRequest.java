// Stand-in for the IDE platform's SearchRequest: a text search that finds references of a symbol.
package com.intellij.model.search;

public interface SearchRequest {
}
