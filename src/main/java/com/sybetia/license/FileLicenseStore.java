/*
 * Stores license data in one file at a configurable path by implementing the storage hooks of
 * AbstractLicenseStore. Reads open the file. Writes replace its contents with a byte buffer. A
 * missing file leads to initializeStore. The path must be set, by constructor or setter, before
 * any hook runs.
 */
package com.sybetia.license;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import com.sybetia.util.FileUtil;

public class FileLicenseStore extends AbstractLicenseStore {

	private String path;
	

	public FileLicenseStore() {
		
	}
	
	public FileLicenseStore(String path) {
		this.path = path;
	}

	public String getPath() {
		return this.path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	@Override
	protected InputStream openStream() throws LicenseException {
		InputStream stream = null;
		try {
			stream = new FileInputStream(getPath());
		} catch (IOException ex) {
			throw new LicenseException("Error opening license file", ex);
		}
		return stream;
	}

	@Override
	protected void writeStoreBytes(ByteArrayOutputStream s) throws LicenseException {
		try {
			String path = getPath();
			String folder = FileUtil.getParentPath(path);
			if (!FileUtil.fileExists(folder)) {
				if (!FileUtil.makeDirectories(folder)) {
					throw new LicenseException("Error creating path for license file: " + folder);
				}
			}
			FileOutputStream f = new FileOutputStream(path);
			f.write(s.toByteArray());
			f.flush();
			f.close();
		} catch (IOException ex) {
			throw new LicenseException("Error saving license file", ex);
		}
	}

	@Override
	public void rebuild() throws LicenseException {
		FileUtil.deleteFile(this.path);
		if (FileUtil.fileExists(this.path)) {
			throw new LicenseException("Error rebuilding license, could not remove old license file.");
		}		
		load();
	}

	@Override
	protected void prepareStore() throws LicenseException {
		if (!FileUtil.fileExists(this.path)) {
			initializeStore();
		}
	}

}
