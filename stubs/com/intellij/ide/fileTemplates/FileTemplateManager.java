// Stand-in for the IDE platform's FileTemplateManager: a project's file, internal, code and include templates, with the default template variables.
package com.intellij.ide.fileTemplates;

import com.intellij.ide.fileTemplates.impl.CustomFileTemplate;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.WeakHashMap;

public class FileTemplateManager {
  public static final String DEFAULT_TEMPLATES_CATEGORY = "Default";
  public static final String INTERNAL_TEMPLATES_CATEGORY = "Internal";
  public static final String INCLUDES_TEMPLATES_CATEGORY = "Includes";
  public static final String CODE_TEMPLATES_CATEGORY = "Code";
  public static final String J2EE_TEMPLATES_CATEGORY = "J2EE";

  /** Where a category's templates are looked for on the class path: fileTemplates/FOLDER/NAME.EXT.ft. */
  private static final Map<String, String> FOLDERS = Map.of(DEFAULT_TEMPLATES_CATEGORY, "", INTERNAL_TEMPLATES_CATEGORY, "internal",
                                                            INCLUDES_TEMPLATES_CATEGORY, "includes", CODE_TEMPLATES_CATEGORY, "code",
                                                            J2EE_TEMPLATES_CATEGORY, "j2ee");
  private static final String[] EXTENSIONS = {"php", "json", "xml", "yml", "txt", "html", "js", "css", "twig", "tpl", "feature", "neon"};
  private static final Map<Project, FileTemplateManager> ourManagers = new WeakHashMap<>();

  private final Project myProject;
  private final FileTemplatesScheme myProjectScheme;
  private FileTemplatesScheme myCurrentScheme = FileTemplatesScheme.DEFAULT;
  private final Map<String, Map<String, FileTemplate>> myTemplates = new LinkedHashMap<>();

  protected FileTemplateManager(@NotNull Project project) {
    myProject = project;
    myProjectScheme = new FileTemplatesScheme("Project");
  }

  public static @NotNull FileTemplateManager getInstance(@NotNull Project project) {
    synchronized (ourManagers) {
      return ourManagers.computeIfAbsent(project, FileTemplateManager::new);
    }
  }

  /** The variables every template can use: the user, the project and the current date and time. */
  public @NotNull Properties getDefaultProperties() {
    Properties properties = new Properties();
    LocalDateTime now = LocalDateTime.now();
    properties.setProperty("USER", System.getProperty("user.name", ""));
    properties.setProperty("PROJECT_NAME", myProject.getName());
    properties.setProperty("DATE", now.format(DateTimeFormatter.ofPattern("M/d/yy")));
    properties.setProperty("TIME", now.format(DateTimeFormatter.ofPattern("h:mm a", Locale.US)));
    properties.setProperty("YEAR", String.valueOf(now.getYear()));
    properties.setProperty("MONTH", String.format("%02d", now.getMonthValue()));
    properties.setProperty("MONTH_NAME_SHORT", now.getMonth().getDisplayName(java.time.format.TextStyle.SHORT, Locale.US));
    properties.setProperty("MONTH_NAME_FULL", now.getMonth().getDisplayName(java.time.format.TextStyle.FULL, Locale.US));
    properties.setProperty("DAY", String.format("%02d", now.getDayOfMonth()));
    properties.setProperty("HOUR", String.format("%02d", now.getHour()));
    properties.setProperty("MINUTE", String.format("%02d", now.getMinute()));
    return properties;
  }

  public @NotNull FileTemplate getInternalTemplate(@NotNull String templateName) { return getTemplate(INTERNAL_TEMPLATES_CATEGORY, templateName); }

  public @NotNull FileTemplate getCodeTemplate(@NotNull String templateName) { return getTemplate(CODE_TEMPLATES_CATEGORY, templateName); }

  /** An include ("pattern") template, e.g. a file header. */
  public @NotNull FileTemplate getPattern(@NotNull String templateName) { return getTemplate(INCLUDES_TEMPLATES_CATEGORY, templateName); }

  public FileTemplate @NotNull [] getTemplates(@NotNull String category) {
    synchronized (myTemplates) {
      return category(category).values().toArray(FileTemplate.EMPTY_ARRAY);
    }
  }

  /** Replaces the category's templates with these. */
  public void setTemplates(@NotNull String category, @NotNull Collection<? extends FileTemplate> templates) {
    synchronized (myTemplates) {
      Map<String, FileTemplate> map = category(category);
      map.clear();
      for (FileTemplate template : templates) map.put(template.getName(), template);
    }
  }

  public @NotNull FileTemplatesScheme getCurrentScheme() { return myCurrentScheme; }

  public void setCurrentScheme(@NotNull FileTemplatesScheme scheme) { myCurrentScheme = scheme; }

  public @NotNull FileTemplatesScheme getProjectScheme() { return myProjectScheme; }

  private Map<String, FileTemplate> category(String category) {
    return myTemplates.computeIfAbsent(category, c -> new LinkedHashMap<>());
  }

  /** A template of the category known by name; one not known yet is read from the class path, else made empty. */
  private @NotNull FileTemplate getTemplate(@NotNull String category, @NotNull String templateName) {
    FileTemplate template = find(category, templateName);
    if (template != null) return template;
    int dot = templateName.lastIndexOf('.');
    CustomFileTemplate created = dot > 0 ? new CustomFileTemplate(templateName.substring(0, dot), templateName.substring(dot + 1))
                                         : new CustomFileTemplate(templateName, "");
    synchronized (myTemplates) {
      category(category).put(templateName, created);
    }
    return created;
  }

  private @Nullable FileTemplate find(@NotNull String category, @NotNull String templateName) {
    synchronized (myTemplates) {
      FileTemplate known = category(category).get(templateName);
      if (known != null) return known;
    }
    String folder = FOLDERS.getOrDefault(category, "");
    String base = "fileTemplates/" + (folder.isEmpty() ? "" : folder + "/") + templateName;
    List<String> candidates = new ArrayList<>();
    candidates.add(base + ".ft");
    for (String extension : EXTENSIONS) candidates.add(base + "." + extension + ".ft");
    for (String candidate : candidates) {
      try (InputStream stream = FileTemplateManager.class.getClassLoader().getResourceAsStream(candidate)) {
        if (stream == null) continue;
        String fileName = candidate.substring(candidate.lastIndexOf('/') + 1, candidate.length() - ".ft".length());
        int dot = fileName.lastIndexOf('.');
        CustomFileTemplate template = dot > 0 && !fileName.equals(templateName)
                                      ? new CustomFileTemplate(fileName.substring(0, dot), fileName.substring(dot + 1))
                                      : new CustomFileTemplate(templateName, "");
        template.setText(new String(stream.readAllBytes(), StandardCharsets.UTF_8));
        synchronized (myTemplates) {
          category(category).put(templateName, template);
        }
        return template;
      }
      catch (IOException ignored) {
      }
    }
    return null;
  }
}
