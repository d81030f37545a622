/*
 * Checks FileLicenseStore against files in a temp directory. Loading a missing file creates it,
 * with its parent directories, and leaves the store empty. A saved license is read back by a new
 * store, rebuild keeps it, and a second load does not duplicate it. storeWithOneLicense always
 * loads before adding and saving.
 */
package com.sybetia.license;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileLicenseStoreTest {

	private static final ProductConfig PRODUCT = new TestProductConfig("prod-a", "Product A", 1.5f, "install-a",
			ExpiryUnit.DAYS, 14, ExpiryUnit.YEARS, 1);

	private static FileLicenseStore storeWithOneLicense(Path file) throws Exception {
		LicenseDetails owner = new LicenseDetailsImpl();
		owner.setHolderId("tester");
		FileLicenseStore store = new FileLicenseStore(file.toString());
		// Loading first creates or reads the file, so addLicense and save work on a loaded store.
		store.load();
		store.addLicense(new ProductLicense(owner, PRODUCT));
		store.save();
		return store;
	}

	@Test
	void storeIsCreatedSavedLoadedAndRebuilt(@TempDir Path dir) throws Exception {
		Path file = dir.resolve("sub/licenses.dat");
		FileLicenseStore created = new FileLicenseStore(file.toString());
		created.load();
		assertTrue(created.isLoaded());
		assertTrue(Files.exists(file));
		assertTrue(created.getLicenses().isEmpty());

		storeWithOneLicense(file);
		FileLicenseStore store = new FileLicenseStore(file.toString());
		store.load();
		assertEquals(1, store.getLicenses().size());
		// The product name is stored with the license and comes back after reloading.
		assertEquals("Product A", store.getLicenses().get(0).getProductInfo().getName());

		store.rebuild();
		assertEquals(1, store.getLicenses().size());
		FileLicenseStore reread = new FileLicenseStore(file.toString());
		reread.load();
		assertEquals(1, reread.getLicenses().size());
	}

	@Test
	void loadReadsEachGuidIntoItsOwnField(@TempDir Path dir) throws Exception {
		Path file = dir.resolve("licenses.dat");
		storeWithOneLicense(file);
		FileLicenseStore store = new FileLicenseStore(file.toString());
		store.load();
		ProductInfo2 info = store.getLicenses().get(0).getProductInfo();
		// The two guids have different values, so reading one into the other's field makes these
		// checks fail.
		assertEquals("prod-a", info.getGuid());
		assertEquals("install-a", info.getInstallGuid());
	}

	@Test
	void secondLoadHoldsWhatTheFileHolds(@TempDir Path dir) throws Exception {
		FileLicenseStore store = storeWithOneLicense(dir.resolve("licenses.dat"));
		store.load();
		// Two loads on the same store still give one license, so load replaces the list instead of
		// appending to it.
		store.load();
		assertEquals(1, store.getLicenses().size());
	}
}
