package com.zalvadex.model.schema;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * Where a sound file lies (server folder dir and name, or a local full path), its length as
 * "m:ss" or seconds and its size in bytes.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "FileDescription")
public class FileDescription {

	@XmlAttribute
	protected String name;
	@XmlAttribute
	protected String dir;
	@XmlAttribute
	protected String fullpath;
	/**
	 * Plain text; nothing here checks that it is "m:ss" or seconds.
	 */
	@XmlAttribute
	protected String time;
	/**
	 * An Integer, so a size above 2147483647 bytes cannot be stored; null when the attribute is
	 * absent.
	 */
	@XmlAttribute
	protected Integer size;

	public String getName() {
		return name;
	}

	public void setName(String value) {
		this.name = value;
	}

	public String getDir() {
		return dir;
	}

	public void setDir(String value) {
		this.dir = value;
	}

	public String getFullpath() {
		return fullpath;
	}

	public void setFullpath(String value) {
		this.fullpath = value;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String value) {
		this.time = value;
	}

	public Integer getSize() {
		return size;
	}

	public void setSize(Integer value) {
		this.size = value;
	}
}
