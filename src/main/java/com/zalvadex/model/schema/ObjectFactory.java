package com.zalvadex.model.schema;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * Registry JAXB uses to create the schema types of this package; each method only returns a new
 * empty instance.
 */
@XmlRegistry
public class ObjectFactory {

	/**
	 * Create a new ObjectFactory that can be used to create new instances of
	 * schema derived classes for package: com.zalvadex.model.schema
	 * 
	 */
	public ObjectFactory() {
	}

	/**
	 * Create an instance of {@link FileDescription }
	 * 
	 */
	public FileDescription createFileDescription() {
		// Every field of the returned object is unset, so required values must be filled in before
		// marshalling with a schema.
		return new FileDescription();
	}

	/**
	 * Create an instance of {@link SoundFile }
	 * 
	 */
	public SoundFile createSoundFile() {
		return new SoundFile();
	}

	/**
	 * Create an instance of {@link LocalizedName }
	 * 
	 */
	public LocalizedName createLocalizedName() {
		return new LocalizedName();
	}

	/**
	 * Create an instance of {@link Price }
	 * 
	 */
	public Price createPrice() {
		return new Price();
	}

	/**
	 * Create an instance of {@link SoundFiles }
	 * 
	 */
	public SoundFiles createSoundFiles() {
		return new SoundFiles();
	}

	/**
	 * Create an instance of {@link Channel }
	 * 
	 */
	public Channel createChannel() {
		return new Channel();
	}

	/**
	 * Create an instance of {@link Channels }
	 * 
	 */
	public Channels createChannels() {
		return new Channels();
	}

}
