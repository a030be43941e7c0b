package com.zalvadex.model.schema;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for anonymous complex type.
 * <p/>
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <p/>
 * <pre>
 * &lt;complexType>
 * &lt;complexContent>
 * &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 * &lt;sequence>
 * &lt;element ref="{}SoundFile" maxOccurs="unbounded"/>
 * &lt;/sequence>
 * &lt;/restriction>
 * &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
        "soundFile"
})
@XmlRootElement(name = "SoundFiles")
public class SoundFiles {

    // With FIELD access, JAXB reads and writes this field directly, bypassing the getter, so it
    // may stay null when no SoundFile elements occur.
    protected List<SoundFile> soundFile;

    /**
     * Returns the live list of sound files, creating it on first access.
     */
    public List<SoundFile> getSoundFile() {
        // There is no setter, so callers change contents by mutating the returned list. Creating
        // it here means callers never see null, even after unmarshalling an empty document.
        if (soundFile == null) {
            soundFile = new ArrayList<SoundFile>();
        }
        return this.soundFile;
    }

}
