package com.zalvadex.common;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * File helpers used when copying program and session files.
 */
public final class FileUtils {

	private FileUtils() {
	}

	/**
	 * Copies the file from onto to, replacing an existing to and keeping the modification time.
	 * A missing parent folder of to is created first.
	 */
	public static void copyFile(File from, File to) throws IOException {
		File parent = to.getAbsoluteFile().getParentFile();
		if (parent != null && !parent.exists() && !parent.mkdirs()) {
			throw new IOException("cannot create directory " + parent);
		}
		// COPY_ATTRIBUTES keeps the modification time. Without REPLACE_EXISTING an existing target
		// would throw FileAlreadyExistsException.
		Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING,
				StandardCopyOption.COPY_ATTRIBUTES);
	}
}
