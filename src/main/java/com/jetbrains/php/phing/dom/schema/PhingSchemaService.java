/*
 * Project-level service that loads the Phing schema from the classpath resource
 * "schemas/schema_test.xml" on the first getSchema call and reuses it afterwards. IOException and
 * JDOMException are logged and leave the field null, so that call returns null and the next call
 * loads again.
 */
package com.jetbrains.php.phing.dom.schema;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.JDOMUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.Objects;

import org.jdom.Element;
import org.jdom.JDOMException;
import org.jetbrains.annotations.NotNull;

public final class PhingSchemaService {
  private static final Logger LOG = Logger.getInstance(PhingSchemaService.class);

  public static PhingSchemaService getInstance(Project project) {
    return project.getService(PhingSchemaService.class);
  }

  private PhingSchema mySchema;

  @NotNull
  public PhingSchema getSchema() {
    if (mySchema == null) {
      try {
        mySchema = loadSchema();
      }
      catch (IOException e) {
        LOG.error("Failed to load schema for Phing", e);
      }
      catch (JDOMException e) {
        LOG.error("Failed to load schema for Phing", e);
      }
    }
    return mySchema;
  }

  @NotNull
  private static PhingSchema loadSchema() throws IOException, JDOMException {
    final InputStream schemaStream = PhingSchemaService.class.getClassLoader().getResourceAsStream("schemas/schema_test.xml");
    // Logging does not stop execution, so for a missing resource requireNonNull below throws
    // NullPointerException, which getSchema does not catch.
    if (schemaStream == null) {
      LOG.error("Schema is lost.");
    }
    final Element rootElement = JDOMUtil.load(Objects.requireNonNull(schemaStream));
    return PhingSchema.read(rootElement);
  }
}
