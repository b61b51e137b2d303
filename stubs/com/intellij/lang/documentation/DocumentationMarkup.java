// Stand-in for the IDE platform's DocumentationMarkup: the HTML pieces quick documentation is written with.
package com.intellij.lang.documentation;

public interface DocumentationMarkup {
  String DEFINITION_START = "<div class='definition'><pre>";
  String DEFINITION_END = "</pre></div>";
  String CONTENT_START = "<div class='content'>";
  String CONTENT_END = "</div>";
  String SECTIONS_START = "<table class='sections'>";
  String SECTIONS_END = "</table>";
  String SECTION_HEADER_START = "<tr><td valign='top' class='section'><p>";
  String SECTION_SEPARATOR = "</td><td valign='top'>";
  String SECTION_START = "<td valign='top'>";
  String SECTION_END = "</td>";
  String GRAYED_START = "<span class='grayed'>";
  String GRAYED_END = "</span>";
  String INFORMATION_ICON = "<icon src='AllIcons.General.Information'/>";
}
