/*
 * A LicenseException for a mismatch between a generated license identification and one read from a
 * file, optionally holding both.
 */
package com.sybetia.license;

public class LicenseMismatchException extends LicenseException {

	private static final long serialVersionUID = -6435681007959262158L;
	
	private LicenseFileIdentification fileLicense;
	
	private LicenseFileIdentification generatedLicense;

	public LicenseMismatchException(String msg) {
		super(msg);
	}
	
	/**
	 * Both identifications must be non-null, since their toString text is appended to the message
	 * on separate lines. The other constructors leave both getters returning null.
	 */
	public LicenseMismatchException(String msg, LicenseFileIdentification generated, LicenseFileIdentification file) {
		super(msg + "\r\nGenerated License:" + generated.toString() + "\r\nFile License:" + file.toString());
		this.generatedLicense = generated;
		this.fileLicense = file;
	}

	public LicenseMismatchException(Exception ex) {
		super(ex);
	}

	public LicenseMismatchException(String msg, Exception ex) {
		super(msg, ex);
	}

	public LicenseFileIdentification getFileLicense() {
		return this.fileLicense;
	}

	public LicenseFileIdentification getGeneratedLicense() {
		return this.generatedLicense;
	}

}
