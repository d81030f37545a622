/*
 * Tests Crypto's static helpers and its two key providers. Crypto looks up ciphers by name and
 * round-trips text with a generated key. generateKeyFile writes keys that FileKeyProvider reads or
 * creates, and ResourceKeyProvider reads a key through a Spring resource location. The providers
 * are set up with algorithm "AES" and suffix "/ECB/PKCS5Padding", and each loaded key must decrypt
 * what was encrypted with the written one.
 */
package com.sybetia.crypto;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.security.Key;

import javax.crypto.KeyGenerator;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.context.support.GenericApplicationContext;
import org.springframework.core.io.DefaultResourceLoader;

class CryptoTest {

  private static final String TEXT = "Grüße, secret text € 42";

  @TempDir Path dir;

  @Test
  void encryptDecryptWithChosenCipher() throws Exception {
    assertTrue(Crypto.isAlgorithmAvailable("AES"));
    assertFalse(Crypto.isAlgorithmAvailable("NoSuchCipher"));

    // The name findAvailableCipher returns is also passed to KeyGenerator, so it must be a name
    // KeyGenerator accepts.
    String cipher = Crypto.findAvailableCipher();
    Key key = KeyGenerator.getInstance(cipher).generateKey();
    String enc = Crypto.encrypt(TEXT, key, cipher);
    assertNotEquals(TEXT, enc);
    assertEquals(TEXT, Crypto.decrypt(enc, key, cipher));
    // Input that is not Base64 must come back as EncryptionException, not as a lower-level
    // exception.
    assertThrows(EncryptionException.class, () -> Crypto.decrypt("not base64!", key, cipher));
  }

  /** A generated key file is loaded; a missing one is created, or refused. */
  @Test
  void keyFilesGeneratedLoadedOrCreated() throws Exception {
    String file = dir.resolve("app.key").toString();
    Key key = Crypto.generateKeyFile(file, "AES");
    FileKeyProvider loaded = provider(file);
    // afterPropertiesSet is the only loading call made before getKey is compared with the key
    // written to the file.
    loaded.afterPropertiesSet();
    assertEquals(key, loaded.getKey());
    // Decrypting with the full "AES/ECB/PKCS5Padding" string shows that encryptWithConfig joins
    // the provider's algorithm and suffix.
    assertEquals(TEXT, Crypto.decrypt(Crypto.encryptWithConfig(TEXT, loaded), key, "AES/ECB/PKCS5Padding"));

    // The directories new/dir do not exist yet, so creating the key must also create them.
    String created = dir.resolve("new/dir/app.key").toString();
    FileKeyProvider first = provider(created), again = provider(created);
    first.loadOrCreateKey();
    // first creates the file and again then loads it, which is why both hold the same key.
    again.loadOrCreateKey();
    assertEquals(first.getKey(), again.getKey());
    assertEquals(TEXT, Crypto.decryptWithConfig(Crypto.encryptWithConfig(TEXT, first), again));

    FileKeyProvider strict = provider(dir.resolve("none.key").toString());
    // With creation turned off, a missing file must give KeyLoadException instead of a new key.
    strict.setCreateIfMissing(false);
    assertThrows(KeyLoadException.class, strict::loadOrCreateKey);
  }

  private static FileKeyProvider provider(String file) {
    FileKeyProvider p = new FileKeyProvider();
    p.setKeyFile(file);
    p.setAlgorithm("AES");
    p.setCipherSuffix("/ECB/PKCS5Padding");
    return p;
  }

  @Test
  void keyFromSpringResource() throws Exception {
    String file = dir.resolve("app.key").toString();
    Key key = Crypto.generateKeyFile(file, "AES");
    try (GenericApplicationContext ctx = new GenericApplicationContext()) {
      // The bean's properties are set by name; the "file:" prefix makes keyLocation a Spring file
      // resource.
      ctx.registerBean("keys", ResourceKeyProvider.class, bd -> bd.getPropertyValues()
          .add("keyLocation", "file:" + file).add("algorithm", "AES").add("cipherSuffix", "/ECB/PKCS5Padding"));
      // refresh creates the bean and runs its init callbacks, and the lookup by KeyConfig type
      // then finds it.
      ctx.refresh();
      KeyConfig keys = ctx.getBean(KeyConfig.class);
      assertEquals(key, keys.getKey());
      assertEquals(TEXT, Crypto.decryptWithConfig(Crypto.encryptWithConfig(TEXT, keys), keys));
    }

    ResourceKeyProvider missing = new ResourceKeyProvider();
    // Outside a context nothing supplies the resource loader, so it is set by hand before loadKey.
    missing.setResourceLoader(new DefaultResourceLoader());
    missing.setKeyLocation("file:" + dir.resolve("none.key"));
    assertThrows(KeyLoadException.class, missing::loadKey);
  }
}
