package com.zalvadex.model.schema;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * This object contains factory methods for each
 * Java content interface and Java element interface
 * generated in the com.zalvadex.model.schema package.
 * <p>An ObjectFactory allows you to programatically
 * construct new instances of the Java representation
 * for XML content. The Java representation of XML
 * content can consist of schema derived interfaces
 * and classes representing the binding of schema
 * type definitions, element declarations and model
 * groups.  Factory methods for each of these are
 * provided in this class.
 */
@XmlRegistry
public class ObjectFactory {

    /**
     * Create a new ObjectFactory that can be used to create
     * new instances of schema derived classes for package: com.zalvadex.model.schema
     */
    public ObjectFactory() {
    }

    /**
     * Create an instance of {@link SoundFile}
     */
    public SoundFile createSoundFile() {
        // Returns a new, unpopulated instance on every call. JAXB finds these factory methods
        // through the @XmlRegistry annotation, so removing or renaming one can break unmarshalling
        // of that element.
        return new SoundFile();
    }

    /**
     * Create an instance of {@link SoundFiles}
     */
    public SoundFiles createSoundFiles() {
        // The list inside is created lazily by its getter, so a fresh instance holds no list until
        // first accessed.
        return new SoundFiles();
    }

    /**
     * Create an instance of {@link FileDescription}
     */
    public FileDescription createFileDescription() {
        // No fields are set here; callers fill the instance after creation.
        return new FileDescription();
    }

    /**
     * Create an instance of {@link Price}
     */
    public Price createPrice() {
        // Each call yields a distinct object, so sharing one across parents needs an explicit
        // copy.
        return new Price();
    }

    /**
     * Create an instance of {@link LocalizedName}
     */
    public LocalizedName createLocalizedName() {
        return new LocalizedName();
    }

}
