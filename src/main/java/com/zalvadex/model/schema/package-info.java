/**
 * JAXB types of the sound file, market file and channel lists (schemas in com/zalvadex/schema).
 */
@XmlSchema(namespace = "http://www.sounds.example/schema", elementFormDefault = XmlNsForm.QUALIFIED)
package com.zalvadex.model.schema;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
