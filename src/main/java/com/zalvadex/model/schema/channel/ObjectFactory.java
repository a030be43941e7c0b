package com.zalvadex.model.schema.channel;

import com.zalvadex.model.schema.Channel;
import com.zalvadex.model.schema.Channels;
import com.zalvadex.model.schema.LocalizedName;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * Registry for the channel types, which live in com.zalvadex.model.schema even though this class is in
 * its own package.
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
	 * Create an instance of {@link LocalizedName }
	 * 
	 */
	public LocalizedName createLocalizedName() {
		// LocalizedName is shared with the sound file schema, so both factories create the same
		// type.
		return new LocalizedName();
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
