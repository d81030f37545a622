/*
 * Keeps a list of product licenses in memory and saves or loads it as a single serialized image
 * that a subclass persists through openStream, writeStoreBytes and prepareStore. save() writes a
 * plain version and cipher name, then the key object, a machine identification and one encrypted
 * text line per license, adds 7 to every byte of the result, and frames it with a leading Integer
 * length. load() reverses those steps and picks a reader by file version (8, 9, or 10 and up).
 * Files older than the current version are rewritten at once. The key field is shared by every
 * read and write helper and decides whether strings are encrypted.
 */
package com.sybetia.license;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.NetworkInterface;
import java.security.Key;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.KeyGenerator;

import org.apache.log4j.Logger;

import com.sybetia.crypto.Crypto;
import com.sybetia.env.SystemUtils;
import com.sybetia.util.Base64Codec;
import com.sybetia.util.NetworkUtils;

/**
 * The license store is where all the licenses for the current product are stored.
 *
 */
public abstract class AbstractLicenseStore implements LicenseStore {
       
	/**
	 * Named after the runtime subclass, so log lines show the concrete store type.
	 */
	protected Logger logger = Logger.getLogger(this.getClass());
		
	/**
	 * Written by save() as the file version; load() accepts files from 8 up to getVersion() and
	 * rewrites older ones at this value.
	 */
	protected static int VERSION = 10;
	
	//Map key names. Warning! Never delete or change a key. Only add more.
	protected static String LICENSE_KEY = "license_key";
	protected static String PROFILE_GUID = "profile_guid";
	protected static String PROFILE_NAME = "profile_name";
	protected static String PROFILE_OS_NAME = "profile_os_name";
	protected static String PROFILE_BIRTHDATE = "profile_birthdate";
	protected static String PROFILE_EMAIL = "profile_email";
	protected static String PROFILE_CONTENT_FILTER = "profile_content_filter";
	protected static String AGREE_EULA = "agree_eula";
	protected static String AGREE_ADULT = "agree_adult";
	protected static String PRODUCT_GUID = "product_guid";
	protected static String PRODUCT_NAME = "product_name";
	protected static String PRODUCT_VERSION = "product_version";
	protected static String INSTALL_GUID = "install_guid";
	protected static String DATE_CREATE = "date_create";
	protected static String DATE_START = "date_start";
	protected static String DATE_END = "date_end";
	protected static String DATE_ACTIVATE = "date_activate";
	/**
	 * The stored text must stay exactly as written here, or values already saved under it would no
	 * longer be found.
	 */
	protected static String DATE_RELEASE = "date_relase";
	protected static String DATE_TRIAL_START = "date_trial_start";
	protected static String DATE_TRIAL_END = "date_trial_end";
	protected static String RELEASE_COUNT = "release_count";
	protected static String MAX_USAGE = "max_usage";
	protected static String MAX_TRIAL_USAGE = "max_trial_usage";
	protected static String TOTAL_USAGE = "total_usage";
	protected static String EXPIRATION_TYPE = "expiration_type";
	protected static String TRIAL_EXPIRATION_TYPE = "trial_expiration_type";		
	
	/**
	 * Version of the last file read; zero until load() has parsed one.
	 */
	private int fileVersion = 0;
	/**
	 * Used to generate the key and, with "/ECB/PKCS5Padding" appended, as the transformation for
	 * field encryption; replaced by the name read from the file on load.
	 */
	private String cipherName = "DES";
	private ArrayList<License> licenses = new ArrayList<License>();
	
	/**
	 * Null until a file is read or initializeStore() runs; while null, readBytes and writeBytes
	 * pass text through unencrypted.
	 */
	private Key key;
	private String machineId;
	
	/**
	 * Set only after a load finishes without an exception, so a failed load leaves it false.
	 */
	private boolean loaded = false;
	
	/**
	 * When true, readStore logs instead of calling verifyIdentification, so a file from another
	 * machine or user still loads.
	 */
	private boolean ignoreFileIdentification = false;
	
	/**
	 * Identity stored in the file. save() builds one for the current machine when this is null, as
	 * it is after a version 9 file is read.
	 */
	private LicenseFileIdentification identification;
	

	@Override
	public int getVersion() {
		return VERSION;
	}


	public void setIgnoreFileIdentification(boolean ignore) {
		ignoreFileIdentification = ignore;
	}

	/**
	 * Looked up once and cached; if the lookup throws, the field stays null and the next call
	 * tries again.
	 */
	protected String getMachineId() throws SecurityException, IOException {
		if(machineId == null) {
			machineId = NetworkUtils.getMacAddress();
		}
		
		return machineId;
	}

	//Implement as necessary to save and load store file
	protected abstract InputStream openStream() throws LicenseException;
	/**
	 * Receives the complete framed image built by save(), ready to persist as is.
	 */
	protected abstract void writeStoreBytes(ByteArrayOutputStream storeBytes) throws LicenseException;
	/**
	 * Runs first in load(), before the in-memory list is cleared and the stream is opened.
	 */
	protected abstract void prepareStore() throws LicenseException;
	
	
	@Override
	public boolean isLoaded() {
		return loaded;
	}	
	
	@Override
	public void load() throws LicenseException {
		if(logger.isDebugEnabled()) logger.debug("Loading license store");
		InputStream is = null;
		
		try {
			prepareStore();
			// Existing licenses are dropped before reading, so a load that fails partway leaves
			// only the licenses read so far.
			licenses.clear();
			is = openStream();
			// The outer layer holds a serialized Integer giving the length of the shifted payload,
			// which follows as raw bytes, matching the framing in save().
			ObjectInputStream os = new ObjectInputStream(is);

			int numBytes = (Integer) os.readObject();		
			byte[] storeBytes = new byte[numBytes];
			is.read(storeBytes);

			//shift the bytes back before we read them
			for(int i = 0; i < storeBytes.length; i++) {
				int b = (int) storeBytes[i];
				// Undoes the +7 applied by save(). Byte arithmetic wraps, so a stored -124 becomes
				// -131 and casts back to 125.
				b = b - 7;
				storeBytes[i] = (byte) b;
			}

			ObjectInputStream nis = new ObjectInputStream(new ByteArrayInputStream(storeBytes));
			
			// The version is stored unencrypted so it can be read before the key is known.
			fileVersion = readInt(nis, false);
			if(logger.isDebugEnabled()) logger.debug("License store file has file version: " + fileVersion);
			
			if(fileVersion > getVersion()) {
				throw new LicenseSystemException("Error reading license file due to version conflict: File version = " + fileVersion + " Reader version = " + VERSION);
			}
			if(fileVersion < 8) {
				throw new LicenseSystemException("Error reading license file, version is obsolete: " + fileVersion + " Reader version = " + VERSION);			
			}
			
			// Version 8 and 9 files have their own readers. Everything from 10 up to getVersion()
			// goes through readStore.
			if(fileVersion == 8) {
				readStoreV8(nis);
			}
			else if(fileVersion == 9) {
				readStoreV9(nis);
			}
			else {
				readStore(nis);
			}
		}
		catch(LicenseException e) {
			throw e;
		}
		catch(Exception e) {			
			throw new LicenseException ("Error loading license file: " +e.getMessage(), e);
		}		
		finally {
			try {if(is != null) is.close();}
			catch(Exception e) {throw new LicenseException ("Error loading license file: " +e.getMessage(), e);}
		}

		loaded = true;
		
		// Version 8 and 9 files are rewritten right away in the current layout, with a fresh
		// identification where none was kept.
		if(fileVersion < getVersion()) {
			if(logger.isDebugEnabled()) logger.debug("Upgrading license store from version " + fileVersion + " to " + getVersion());
			save();
		}	
		
		if(logger.isDebugEnabled()) logger.debug("Finished loading license store.");
	}
	

	protected void readStore(ObjectInputStream nis) throws LicenseException {
		try {
			// The cipher name is Base64 text stored plain. The key object comes next and must be
			// read before any decrypting read, because readBytes decrypts with it.
			cipherName = readString(nis, false);
			cipherName = new String(Base64Codec.decode(cipherName));
			key = (Key) nis.readObject();

			identification = new LicenseFileIdentification();
			readIdentification(identification, nis);
			if(logger.isDebugEnabled()) logger.debug("License file identification: " + identification.toString());			
			
			if(!ignoreFileIdentification) verifyIdentification();
			else if(logger.isDebugEnabled()) logger.debug("License file identification check disabled");		
			
			// The count and everything after it are encrypted with the key just read.
			int numLicenses = readInt(nis, true);
			if(logger.isDebugEnabled()) logger.debug("License store file contains " + numLicenses + " licenses.");
			
			for(int i = 0; i < numLicenses; i++) {
				// Each license occupies one encrypted string in the stream.
				License product = new ProductLicense();
				readLicense(product, nis);				
				licenses.add(product);
				
				if(logger.isDebugEnabled()) logger.debug("Loaded license: " + product.toString());
			}
		}
		catch(LicenseException e) {
			throw e;
		}
		catch(Exception e) {			
			throw new LicenseException ("Error loading license file: " +e.getMessage(), e);
		}			
	}	

	protected void readStoreV9(ObjectInputStream nis) throws LicenseException {
		try {
			cipherName = readString(nis, false);
			cipherName = new String(Base64Codec.decode(cipherName));
			key = (Key) nis.readObject();

			identification = new LicenseFileIdentification();
			readIdentification(identification, nis);
			if(logger.isDebugEnabled()) logger.debug("License file identification: " + identification.toString());			
			// Dropping the stored identification skips the machine check for this version, and the
			// upgrade save then writes one for the current machine.
			identification = null;
			
			int numLicenses = readInt(nis, true);
			if(logger.isDebugEnabled()) logger.debug("License store file contains " + numLicenses + " licenses.");
			
			for(int i = 0; i < numLicenses; i++) {
				License product = new ProductLicense();
				readLicense(product, nis);				
				licenses.add(product);
				
				if(logger.isDebugEnabled()) logger.debug("Loaded license: " + product.toString());
			}
		}
		catch(LicenseException e) {
			throw e;
		}
		catch(Exception e) {			
			throw new LicenseException ("Error loading license file: " +e.getMessage(), e);
		}			
	}	
	
	protected void readStoreV8(ObjectInputStream nis) throws LicenseException {
		try {
			cipherName = readString(nis, false);
			cipherName = new String(Base64Codec.decode(cipherName));
			key = (Key) nis.readObject();

			// A version 8 file holds one encrypted string here; it is read and discarded to keep
			// the stream aligned with the license count.
			readString(nis, true);
			//	No identification - backward compatibility mode.			
			
			int numLicenses = readInt(nis, true);
			if(logger.isDebugEnabled()) logger.debug("License store file contains " + numLicenses + " licenses.");
			
			for(int i = 0; i < numLicenses; i++) {
				License product = new ProductLicense();
				readLicense(product, nis);				
				licenses.add(product);
				
				if(logger.isDebugEnabled()) logger.debug("Loaded license: " + product.toString());
			}
		}
		catch(LicenseException e) {
			throw e;
		}
		catch(Exception e) {			
			throw new LicenseException ("Error loading license file: " +e.getMessage(), e);
		}			
	}
	
	//Read an a license from the input stream
	protected void readLicense(License license, ObjectInputStream nis) throws LicenseException {
		try {
			String str = readString(nis, true);
			// Entries are split on '|' and then on '='. For example, "product_name=A|date_end=|"
			// gives product_name "A", while "date_end=" splits to a single part and is skipped, so
			// getDate later returns null. Neither character may appear inside a value.
			String[] props = str.split("\\|");
			Map<String, String> map = new HashMap<String, String>();
			for(int i = 0; i < props.length; i++) {
				String[] pair = props[i].split("=");
				if(pair.length > 1) {
					map.put(pair[0], pair[1]);
				}
			}

			// Stored keys feed these setters exactly as paired here. writeLicense uses the same
			// pairing, so a save-and-load round trip restores each field.
			license.setKey(getString(map, LICENSE_KEY));
			license.setIssueDate(getDate(map, DATE_CREATE));
			license.setLastCheckDate(getDate(map, DATE_START));
			license.setStartDate(getDate(map, DATE_END));
			license.setRenewalDate(getDate(map, DATE_ACTIVATE));
			license.setUsesCount(getInt(map, MAX_USAGE));
			license.setMaxUsers(getInt(map, TOTAL_USAGE));
			license.setActivationDate(getDate(map, DATE_TRIAL_START));
			license.setExpiryDate(getDate(map, DATE_TRIAL_END));
			
			license.setUsesLimit(getInt(map, MAX_TRIAL_USAGE));
			// valueOf throws when the entry is missing or unknown, which aborts the whole load
			// with a LicenseException.
			license.setExpiryUnit(ExpiryUnit.valueOf(getString(map, TRIAL_EXPIRATION_TYPE)));
			license.setLicenseType(ExpiryUnit.valueOf(getString(map, EXPIRATION_TYPE)));
			license.setGracePeriodEnd(getDate(map, DATE_RELEASE));
			license.setTrialDays(getInt(map, RELEASE_COUNT));

			LicenseDetails owner = new LicenseDetailsImpl();
			license.setOwner(owner);
			owner.setOwnerGuid(getString(map, PROFILE_GUID));
			owner.setOwnerName(getString(map, PROFILE_NAME));
			owner.setHolderId(getString(map, PROFILE_OS_NAME));
			owner.setTrial(getBoolean(map, AGREE_ADULT));
			owner.setOffline(getBoolean(map, AGREE_EULA));
			owner.setLicenseDate(getDate(map, PROFILE_BIRTHDATE));
			owner.setHolderName(getString(map, PROFILE_EMAIL));
			owner.setStatus(ProtectionMode.valueOf(getString(map, PROFILE_CONTENT_FILTER)));

			ProductInfo2 pInfo = new ProductInfo();
			license.setProductInfo(pInfo);
			pInfo.setGuid(getString(map, PRODUCT_GUID));
			pInfo.setName(getString(map, PRODUCT_NAME));
			// A missing version comes back as -1.
			pInfo.setVersion(getFloat(map, PRODUCT_VERSION));
			pInfo.setInstallGuid(getString(map, INSTALL_GUID));	
		}
		catch(LicenseException e) {
			throw e;
		}		
		catch(Exception e) {
			throw new LicenseException("Error loading product license.", e);
		}
	}
	
	protected void readIdentification(LicenseFileIdentification identification, ObjectInputStream nis) throws LicenseException {
		try {	
			// Read order must match writeIdentification: create date object, user name, MAC dump,
			// then the interface list.
			identification.setCreateDate((Date) nis.readObject());
			identification.setUserName(readString(nis, true));
			identification.setMacDump(readString(nis, true));
			
			String istr = readString(nis, true);			
			
			// Same "key=value|" layout as a license line, keyed by MAC address text.
			String[] props = istr.split("\\|");
			for(int i = 0; i < props.length; i++) {
				String[] pair = props[i].split("=");
				if(pair.length > 1) {
					identification.getInterfaces().put(pair[0], pair[1]);
				}
			}			
		}
		catch(LicenseException e) {
			throw e;
		}		
		catch(Exception e) {
			throw new LicenseException("Error loading license identification file.", e);
		}
	}	
	
	/**
	 * Save the in-memory licenses to the store.
	 * @throws LicenseException on error
	 */
	@Override
	public void save() throws LicenseException {
	
		// baos collects the inner serialized store. storeBytes receives the final framed image
		// handed to the subclass.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		ByteArrayOutputStream storeBytes = new ByteArrayOutputStream();

		ObjectOutputStream oos = null;
		
		if(logger.isDebugEnabled()) logger.debug("Saving license store.");
		
		try {
			oos = new ObjectOutputStream(baos);
			
			// Version and cipher name go out unencrypted, because load() reads them before it has
			// the key.
			writeInt(oos, VERSION, false);			
			writeString(oos, Base64Codec.encode(cipherName.getBytes()), false);
			oos.writeObject(key);
			
			if(identification == null) {
				identification = createIdentification();
			}
			
			writeIdentification(identification, oos);
			
			int numLicenses = licenses.size();
			// Encrypted whenever a key is set, matching readInt(nis, true) on load.
			writeInt(oos, numLicenses, true);
			if(logger.isDebugEnabled()) logger.debug("License store file will contain " + numLicenses + " licenses.");
			
			for(License product : licenses) {
				if(logger.isDebugEnabled()) logger.debug("Saving license: " + product.toString());
				writeLicense(product, oos);
			}
			
			byte[] bytes = baos.toByteArray();
			
			//shift the bytes before writing them
			for(int i = 0; i < bytes.length; i++) {
				int b = (int) bytes[i];
				// Example: a byte of 125 becomes 132, which casts to -124. load() subtracts 7 to
				// restore it.
				b = b + 7;
				bytes[i] = (byte) b;
			}	

			if(logger.isDebugEnabled()) logger.debug("Writing license store file.");
			
			// A separate ObjectOutputStream writes the length header; the shifted bytes follow
			// raw, so load() can read exactly that many bytes after the header.
			new ObjectOutputStream(storeBytes).writeObject(new Integer(bytes.length));
			storeBytes.write(bytes);
			
			if(logger.isDebugEnabled()) logger.debug("Finished saving license store.");
		}
		catch(Exception e) {
			throw new LicenseException ("Error preparing to save license file: " +e.getMessage(), e);
		}
				
		// Called outside the try, after serialization has fully succeeded, so nothing is persisted
		// when building the image fails, and the subclass's own LicenseException passes through
		// unwrapped.
		writeStoreBytes(storeBytes);
		
		try {
			oos.close();
		}
		catch(Exception e) {throw new LicenseException ("Error closing license file: " +e.getMessage(), e);}
	}
	
	//Save an a license from the input stream
	protected void writeLicense(License license, ObjectOutputStream oos) throws LicenseException {
		Map<String, String> map = new HashMap<String, String>();
		try {
			// A license key is required only once a renewal date is set; before that, a null key
			// is accepted.
			if(license.getRenewalDate() != null) {  //Already licensed
				checkRequired(license.getKey(), "license.key");
			}

			 putString(map, LICENSE_KEY, license.getKey()); 
			 putDate(map, DATE_CREATE, license.getIssueDate());
			 putDate(map, DATE_START, license.getLastCheckDate());
			 putDate(map, DATE_END, license.getStartDate());
			 putDate(map, DATE_ACTIVATE, license.getRenewalDate());

			 putInt(map, MAX_USAGE, license.getUsesCount());
			 putInt(map, TOTAL_USAGE, license.getMaxUsers());
			 putDate(map, DATE_TRIAL_START, license.getActivationDate());
			 putDate(map, DATE_TRIAL_END, license.getExpiryDate());
			
			 putInt(map, MAX_TRIAL_USAGE, license.getUsesLimit());
			 putString(map, TRIAL_EXPIRATION_TYPE, license.getExpiryUnit().toString());
			 putString(map, EXPIRATION_TYPE, license.getLicenseType().toString());
			 putDate(map, DATE_RELEASE, license.getGracePeriodEnd());
			 putInt(map, RELEASE_COUNT, license.getTrialDays());

			 LicenseDetails owner = license.getOwner();
			 // Owner holder id, product guid, name and install guid are mandatory; a null in any
			 // of them stops the save.
			 checkRequired(owner.getHolderId(), "owner.osUserName");
			 putString(map, PROFILE_GUID, owner.getOwnerGuid());
			 putString(map, PROFILE_NAME, owner.getOwnerName());
			 putString(map, PROFILE_OS_NAME, owner.getHolderId());			 
			 putBoolean(map, AGREE_ADULT, owner.isTrial()); 
			 putBoolean(map, AGREE_EULA, owner.isOffline());
			 putDate(map, PROFILE_BIRTHDATE, owner.getLicenseDate());
			 putString(map, PROFILE_EMAIL, owner.getHolderName());
			 putString(map, PROFILE_CONTENT_FILTER, owner.getStatus().toString());
			
			 ProductInfo2 pInfo = license.getProductInfo();
			 checkRequired(pInfo.getGuid(), "product.guid");
			 checkRequired(pInfo.getName(), "product.name");
			 checkRequired(pInfo.getInstallGuid(), "product.installGuid");
			 putString(map, PRODUCT_GUID, pInfo.getGuid());
			 putString(map, PRODUCT_NAME, pInfo.getName());
			 putFloat(map, PRODUCT_VERSION, pInfo.getVersion());
			 putString(map, INSTALL_GUID, pInfo.getInstallGuid());
			 
			 // write the map
			 StringBuffer str = new StringBuffer();
			 // HashMap order varies, but readLicense does not depend on entry order. A null value
			 // is written as "key=", which the reader skips.
			 for(String key : map.keySet()) {
				 str.append(key);
				 str.append("=");
				 if(map.get(key) != null) {
					 str.append(map.get(key));
				 }
				 str.append("|");				 
			 }
			 writeString(oos, str.toString(), true);
		}
		catch(LicenseException e) {
			throw e;
		}		
		catch(Exception e) {
			throw new LicenseException("Error saving product license.", e);
		}
	}	
	
	protected void writeIdentification(LicenseFileIdentification identification, ObjectOutputStream oos) throws LicenseException {
		try {	
			// The create date is written as a plain object; the remaining fields are encrypted
			// like license data.
			oos.writeObject(identification.getCreateDate());
			writeString(oos, identification.getUserName(), true);
			writeString(oos, identification.getMacDump(), true);
			
            // write the interfaces
			StringBuffer str = new StringBuffer();
			for(String key : identification.getInterfaces().keySet()) {
				 str.append(key);
				 str.append("=");
				 if(identification.getInterfaces().get(key) != null) {
					 str.append(identification.getInterfaces().get(key));
				 }
				 str.append("|");				 
			}		 
			writeString(oos, str.toString(), true);
		}
		catch(LicenseException e) {
			throw e;
		}		
		catch(Exception e) {
			throw new LicenseException("Error saving license identification file.", e);
		}
	}	
	
	
	/**
	 * Generate a new encryption key and identification, then save the store.
	 * @throws LicenseException on error
	 */
	protected void initializeStore() throws LicenseException {
	
		try {
			
			// If the configured cipher is unavailable, any cipher Crypto reports as available is
			// used, and its name is stored in the file on the next save.
			if(!Crypto.isAlgorithmAvailable(cipherName)) {
				cipherName = Crypto.findAvailableCipher();
				
				if(cipherName == null) {
					throw new Exception("Cannot locate cypher to generate keys");
				}				
			}
			
			KeyGenerator keygen = KeyGenerator.getInstance(cipherName);
			// The key is fresh random material, so licenses saved earlier under another key cannot
			// be decrypted with it.
			keygen.init(new SecureRandom());
			key = keygen.generateKey();
		}
		catch(Exception e) {
			throw new LicenseException("Failed to generate encryption key: " + e.getMessage(), e);
		}
		
		// Replaces any stored identification with the current machine's, binding the file to this
		// machine and user for later checks.
		identification = createIdentification();
		
		save();
	}
	
	/**
	 * Integers are stored as decimal text and go through the same encryption path as strings.
	 */
	private void writeInt(ObjectOutputStream oos, int value, boolean encrypt) throws Exception {
		writeString(oos, String.valueOf(value), encrypt);
	}
	
	private void writeString(ObjectOutputStream oos, String value, boolean encrypt) throws Exception {
		writeBytes(oos, value.getBytes(), encrypt);
	}
	
	private void writeBytes(ObjectOutputStream oos, byte[] bytes, boolean encrypt) throws Exception {
		String astring = new String(bytes);
		if(key != null && encrypt) {
			// Encryption happens only when a key exists and the caller asks for it; the resulting
			// text is written as a String object.
			astring = Crypto.encrypt(astring, key, cipherName + "/ECB/PKCS5Padding");
			bytes = astring.getBytes();
		}
		oos.writeObject(astring);
	}
	
	
	private String readString(ObjectInputStream nis, boolean decrypt) throws Exception {
		return new String(readBytes(nis, decrypt));
	}
	
	private int readInt(ObjectInputStream nis, boolean decrypt) throws Exception {
		return Integer.parseInt(readString(nis, decrypt));	
	}
	
	private byte[] readBytes(ObjectInputStream nis, boolean decrypt) throws Exception {
		// Expects a String object; anything else fails the cast and the surrounding load.
		String astring = (String) nis.readObject();		
		if(key != null && decrypt) {
			astring = Crypto.decrypt(astring, key, cipherName + "/ECB/PKCS5Padding");
		}		
		return astring.getBytes();
	}	
	
	@Override
	public List<License> getLicenses() {
		// Returns the live list, so changes made through it are written on the next save().
		return licenses;
	}
	
	@Override
	public void addLicense(License license) {
		licenses.add(license);
	}	
	
	@Override
	public boolean removeLicense(License license) {
		return licenses.remove(license);
	}	
	
	protected String getString(Map<String, String> map, String key) {
		return map.get(key);
	}

	/**
	 * A missing key yields -1; non-numeric text throws NumberFormatException.
	 */
	protected int getInt(Map<String, String> map, String key) {
		String i = map.get(key);
		if(i == null) {
			return -1;
		}
		
		return Integer.parseInt(i);
	}

	protected float getFloat(Map<String, String> map, String key) {
		String i = map.get(key);
		if(i == null) {
			return -1;
		}
		
		return Float.parseFloat(i);
	}	
	
	/**
	 * Only "1" or "true" count as true; a missing key or any other text is false.
	 */
	protected boolean getBoolean(Map<String, String> map, String key) {
		String i = map.get(key);
		if(i == null) {
			return false;
		}
		
		if(i.equals("1")) {
			return true;
		}
		
		if(i.equals("true")) {
			return true;
		}		
		
		return false;
	}

	/**
	 * Both a missing key and the text "null" give null. Otherwise the text is read as epoch
	 * milliseconds, and non-numeric text raises a LicenseException that names the key.
	 */
	protected Date getDate(Map<String, String> map, String key) throws LicenseException {
		String i = map.get(key);
		if(i == null) {
			return null;
		}
		
		if(i.equals("null")) {
			return null;
		}		
		
		Date date = null;
		
		try {
			long dTime = Long.parseLong(i);
			date = new Date(dTime);
		}
		catch(Exception e) {
			throw new LicenseException("Error reading date: " + key + " " + e.getMessage(), e);
		}
		
		return date;
	}

	protected void putString(Map<String, String> map, String key, String string) {
		map.put(key, string);
	}

	protected void putInt(Map<String, String> map, String key, int i) {
		map.put(key, String.valueOf(i));
	}
	
	protected void putFloat(Map<String, String> map, String key, float i) {
		map.put(key, String.valueOf(i));
	}	

	protected void putLong(Map<String, String> map, String key, long i) {
		map.put(key, String.valueOf(i));
	}	
	
	/**
	 * Booleans are stored as "1" or "0", which getBoolean reads back.
	 */
	protected void putBoolean(Map<String, String> map, String key, boolean i) {
		String st = "0";
		if(i) st = "1";		
		map.put(key, st);
	}
	
	/**
	 * Dates are stored as epoch milliseconds; null is kept as a null entry, written as an empty
	 * value.
	 */
	protected void putDate(Map<String, String> map, String key, Date date) {
		if(date != null) {
			putLong(map, key, date.getTime());
		}
		else {
			map.put(key, null);
		}
	}
	
	protected void checkRequired(String value, String keyname) throws LicenseException {
		// Only null is rejected; an empty string passes.
		if(value == null) {
			throw new LicenseException("Required field cannot be null: " + keyname);
		}
	}
	
	
	protected void verifyIdentification() throws LicenseException {		
		try {
			// Compares the identification read from the file with one built for the current
			// machine.
			LicenseFileIdentification ident = createIdentification();
			
			int matchCount = 0;
			for(String interall : ident.getInterfaces().keySet()) {				
				if(identification.getInterfaces().containsKey(interall)) {
					matchCount++;
				}				
			}
			
			boolean userNameMatch = ident.getUserName().equals(identification.getUserName());
			
			// Fails only when no current MAC address appears in the stored interfaces and the user
			// name differs. For example, new network cards but the same user still passes.
			if(matchCount == 0 && !userNameMatch) {				
				throw new LicenseMismatchException("License file identification mismatch.", ident, identification);	
			}
		}
		catch (LicenseMismatchException e) {
			throw e;
		}
		catch(Exception e) {
			throw new LicenseException("Error checking license file identification.", e);
		}
	}
	
	
	/**
	 * Create and return the identification for this system.
	 * 
	 * @return The identification
	 * @throws LicenseException
	 */
	protected LicenseFileIdentification createIdentification() throws LicenseException {
		// Collects the OS user name and the hardware addresses of physical interfaces. The create
		// date is left unset here.
		LicenseFileIdentification result = null;
		try {					
			
			result = new LicenseFileIdentification();
			
			// store the current user name
			result.setUserName(SystemUtils.getUserName());
			
			Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
			
			while(interfaces.hasMoreElements()) {
				NetworkInterface miniface = interfaces.nextElement();
								
				// Virtual, loopback and address-less interfaces are skipped, so only real hardware
				// adapters count toward a match.
				if(miniface.isVirtual()) continue;
				if(miniface.isLoopback()) continue;				
				if(miniface.getHardwareAddress() == null) continue;
				
				byte[] byteMac = miniface.getHardwareAddress();
				 

				StringBuffer mac = new StringBuffer();
				for(int i = 0; i < byteMac.length; i++) {
					// Each byte prints as two uppercase hex digits joined by colons, with negative
					// bytes taken unsigned; for example, {0x00, 0x1A, -1} gives "00:1A:FF".
					mac.append(String.format("%02X%s", byteMac[i], (i < byteMac.length - 1) ? ":" : ""));		
				}

				// Keyed by MAC text with the interface name as the value; verifyIdentification
				// compares only the keys.
				result.addInterface(mac.toString(), miniface.getName());				
			}
		}
		catch(Exception e) {
			throw new LicenseException("Failed to create license file identification: " + e.getMessage(), e);
		}
		
		//Store the network information dump if available
		try {
			// A failed MAC dump is only logged and leaves the dump unset, so identification still
			// succeeds.
			result.setMacDump(NetworkUtils.readMacCommandOutput());			
		}
		catch(Exception e) {
			logger.warn("Error capturing network information", e);
		}		
		
		return result;
	}
	
}
