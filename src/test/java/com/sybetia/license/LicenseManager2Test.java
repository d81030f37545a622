/*
 * Tests LicenseManager2 over a FileLicenseStore in a temp directory, with no license server. Each
 * manager() call builds a new manager on the same file, standing for a restart: licenses one
 * manager creates must be found by the next with the same fields. The tests also cover expiry by
 * time and by uses, rejection of zero limits, and finding a license again after its install guid
 * changes.
 */
package com.sybetia.license;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LicenseManager2Test {

	/**
	 * A 14-day trial followed by a one-year full period.
	 */
	private static final ProductConfig BY_DAYS = new TestProductConfig("prod-a", "Product A", 1.5f, "install-a",
			ExpiryUnit.DAYS, 14, ExpiryUnit.YEARS, 1);
	/**
	 * A trial of 3 uses followed by a one-year full period.
	 */
	private static final ProductConfig BY_USES = new TestProductConfig("prod-b", "Product B", 2.0f, "install-b",
			ExpiryUnit.USES, 3, ExpiryUnit.YEARS, 1);

	@TempDir
	Path dir;
	private LicenseDetails owner;

	@BeforeEach
	void owner() {
		owner = new LicenseDetailsImpl();
		owner.setHolderId("tester");
		owner.setOwnerGuid("owner-1");
		owner.setOwnerName("Test Owner");
	}

	// The license server is needed only to activate, release and refresh.
	private LicenseManager2 manager() {
		// The third argument, the license server, is null.
		return new LicenseManager2(owner, new FileLicenseStore(dir.resolve("licenses.dat").toString()), null);
	}

	/**
	 * A reloaded license is a different object, so the fields are compared one by one.
	 */
	private static void assertSameLicense(License expected, License actual) {
		ProductInfo2 e = expected.getProductInfo(), a = actual.getProductInfo();
		assertEquals(e.getGuid(), a.getGuid());
		assertEquals(e.getInstallGuid(), a.getInstallGuid());
		assertEquals(e.getVersion(), a.getVersion());
		assertEquals(expected.getActivationDate(), actual.getActivationDate());
		assertEquals(expected.getExpiryDate(), actual.getExpiryDate());
		assertEquals(expected.getLastCheckDate(), actual.getLastCheckDate());
		assertEquals(expected.getStartDate(), actual.getStartDate());
		assertEquals(expected.getUsesLimit(), actual.getUsesLimit());
		assertEquals("Test Owner", actual.getOwner().getOwnerName());
		assertEquals("owner-1", actual.getOwner().getOwnerGuid());
	}

	@Test
	void licensesPerProductAreCreatedFoundAfterRestartAndRemoved() throws Exception {
		LicenseManager2 first = manager();
		assertNull(first.getLicense(BY_DAYS));
		License days = first.createLicense(BY_DAYS);
		License uses = first.createLicense(BY_USES);
		// Asking again for the same product returns the existing license instead of adding a
		// second one.
		assertSame(days, first.createLicense(BY_DAYS));

		LicenseManager2 restarted = manager();
		assertEquals(2, restarted.getLicenses().size());
		assertSameLicense(days, restarted.getLicense(BY_DAYS));
		assertSameLicense(uses, restarted.getLicense(BY_USES));
		for (ProductConfig config : new ProductConfig[] { BY_DAYS, BY_USES }) {
			// A license that has just been created is in trial mode, neither activated nor full,
			// and not expired.
			assertTrue(restarted.isInTrialMode(config));
			assertFalse(restarted.isActivated(config));
			assertFalse(restarted.isInFullMode(config));
			assertFalse(restarted.isExpired(config));
		}

		// Removing returns true the first time and false when nothing is left to remove. The new
		// manager below shows that the removal was saved.
		assertTrue(restarted.removeLicense(BY_DAYS));
		assertFalse(restarted.removeLicense(BY_DAYS));
		LicenseManager2 again = manager();
		assertNull(again.getLicense(BY_DAYS));
		assertNotNull(again.getLicense(BY_USES));
	}

	@Test
	void expiryByTimeAndByUsesAndZeroLimits() throws Exception {
		// A trial of -1 days, and a full period of -1 years in fullOver, both end before now, so
		// each license is expired as soon as it is made.
		ProductConfig trialOver = new TestProductConfig("t", "T", 1f, "i1", ExpiryUnit.DAYS, -1, ExpiryUnit.YEARS, 1);
		ProductConfig fullOver = new TestProductConfig("f", "F", 1f, "i2", ExpiryUnit.DAYS, 14, ExpiryUnit.YEARS, -1);
		LicenseManager2 m = manager();
		m.createLicense(trialOver);
		m.createLicense(fullOver);
		assertTrue(m.isExpired(trialOver));
		assertTrue(m.isExpired(fullOver));

		License uses = m.createLicense(BY_USES);
		// setMaxUsers sets the count compared with the limit of 3 uses: 2 is under the limit, and
		// 3 reaches it and expires.
		uses.setMaxUsers(2);
		assertFalse(m.isExpired(BY_USES));
		uses.setMaxUsers(3);
		assertTrue(m.isExpired(BY_USES));

		// A uses limit of zero is rejected when expiry is checked, with this message; the next
		// check gives a full-period limit of zero uses.
		LicenseException e = assertThrows(LicenseException.class, () -> new ProductLicense(owner,
				new TestProductConfig("z", "Zero", 1f, "i3", ExpiryUnit.USES, 0, ExpiryUnit.YEARS, 1)).isExpired());
		assertEquals("Max usage cannot be zero", e.getMessage());
		assertThrows(LicenseException.class, () -> new ProductLicense(owner,
				new TestProductConfig("z", "Zero", 1f, "i3", ExpiryUnit.DAYS, 14, ExpiryUnit.USES, 0)).isExpired());
	}

	@Test
	void changedInstallGuidIsKeptAndFoundAgain() throws Exception {
		LicenseManager2 m = manager();
		License license = m.createLicense(BY_DAYS);
		ProductConfig moved = new TestProductConfig("prod-a", "Product A", 1.5f, "install-new",
				ExpiryUnit.DAYS, 14, ExpiryUnit.YEARS, 1);
		// The lookup matches on the product guid although the install guid differs, and it updates
		// the stored license to the new install guid.
		assertSame(license, m.getLicense(moved));
		assertEquals("prod-a", license.getProductInfo().getGuid());
		assertEquals("install-new", license.getProductInfo().getInstallGuid());
		// A second lookup with the new install guid finds the same object.
		assertSame(license, m.getLicense(moved));
	}
}
