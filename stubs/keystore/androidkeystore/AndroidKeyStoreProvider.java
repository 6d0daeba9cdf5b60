/*
 * Stand-in for the phone's "AndroidKeyStore" JCA provider, used because Robolectric has none
 * (KeyStoreException "AndroidKeyStore not found"). It keeps RSA key pairs in memory for the whole
 * JVM (alias -> key pair + certificate) and generates them with the JDK. The test set-up registers it
 * with the JDK's Security (security.provider.13 in stubs/keystore/java.security, given to surefire's
 * JVM as -Djava.security.properties), as the phone's system does, so the app never names it.
 * It is loaded by the system class loader, so it never casts Android classes: the app's
 * android.security.KeyPairGeneratorSpec comes from Robolectric's sandbox loader and is read by reflection.
 */
package androidkeystore;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidParameterException;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyPairGeneratorSpi;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.KeyStoreSpi;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.SignatureException;
import java.security.Provider;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class AndroidKeyStoreProvider extends Provider {
  private static final long serialVersionUID = 1L;

  /** The process-wide store: alias -> key pair with its certificate. */
  static final Map<String, Entry> ENTRIES = new ConcurrentHashMap<>();

  record Entry(KeyPair pair, Certificate certificate, Date created) {}

  public AndroidKeyStoreProvider() {
    super("AndroidKeyStore", "1.0", "Host stand-in for the phone's AndroidKeyStore");
    put("KeyStore.AndroidKeyStore", Store.class.getName());
    put("KeyPairGenerator.RSA", RsaGenerator.class.getName());
  }

  /** KeyStore "AndroidKeyStore": read-only view of ENTRIES; keys are added by RsaGenerator. */
  public static final class Store extends KeyStoreSpi {
    @Override public void engineLoad(InputStream stream, char[] password) {} // always loaded
    @Override public void engineStore(OutputStream stream, char[] password) {
      throw new UnsupportedOperationException("AndroidKeyStore cannot be exported");
    }
    @Override public Key engineGetKey(String alias, char[] password) {
      Entry e = ENTRIES.get(alias);
      return e == null ? null : e.pair().getPrivate();
    }
    @Override public Certificate engineGetCertificate(String alias) {
      Entry e = ENTRIES.get(alias);
      return e == null ? null : e.certificate();
    }
    @Override public Certificate[] engineGetCertificateChain(String alias) {
      Entry e = ENTRIES.get(alias);
      return e == null ? null : new Certificate[] {e.certificate()};
    }
    @Override public KeyStore.Entry engineGetEntry(String alias, KeyStore.ProtectionParameter p) {
      Entry e = ENTRIES.get(alias); // no password, as on the phone (pre-28 branch of callers)
      return e == null ? null
          : new KeyStore.PrivateKeyEntry(e.pair().getPrivate(), new Certificate[] {e.certificate()});
    }
    @Override public Date engineGetCreationDate(String alias) {
      Entry e = ENTRIES.get(alias);
      return e == null ? null : new Date(e.created().getTime());
    }
    @Override public void engineSetKeyEntry(String alias, Key key, char[] pw, Certificate[] chain)
        throws KeyStoreException {
      throw new KeyStoreException("stand-in: generate keys with KeyPairGenerator instead");
    }
    @Override public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain)
        throws KeyStoreException {
      throw new KeyStoreException("stand-in: generate keys with KeyPairGenerator instead");
    }
    @Override public void engineSetCertificateEntry(String alias, Certificate cert)
        throws KeyStoreException {
      throw new KeyStoreException("stand-in: certificate-only entries are not supported");
    }
    @Override public void engineDeleteEntry(String alias) { ENTRIES.remove(alias); }
    @Override public Enumeration<String> engineAliases() {
      return Collections.enumeration(ENTRIES.keySet());
    }
    @Override public boolean engineContainsAlias(String alias) { return ENTRIES.containsKey(alias); }
    @Override public int engineSize() { return ENTRIES.size(); }
    @Override public boolean engineIsKeyEntry(String alias) { return ENTRIES.containsKey(alias); }
    @Override public boolean engineIsCertificateEntry(String alias) { return false; }
    @Override public String engineGetCertificateAlias(Certificate cert) {
      for (Map.Entry<String, Entry> e : ENTRIES.entrySet()) {
        if (e.getValue().certificate().equals(cert)) return e.getKey();
      }
      return null;
    }
  }

  /** KeyPairGenerator "RSA": 2048-bit pair from the JDK, stored under the spec's alias. */
  public static final class RsaGenerator extends KeyPairGeneratorSpi {
    private String alias;

    @Override public void initialize(int keysize, SecureRandom random) {
      throw new InvalidParameterException("AndroidKeyStore needs a spec with a keystore alias");
    }

    @Override public void initialize(AlgorithmParameterSpec params, SecureRandom random)
        throws InvalidAlgorithmParameterException {
      try { // KeyPairGeneratorSpec / KeyGenParameterSpec, possibly from another class loader
        alias = (String) params.getClass().getMethod("getKeystoreAlias").invoke(params);
      } catch (ReflectiveOperationException | RuntimeException e) {
        throw new InvalidAlgorithmParameterException("no getKeystoreAlias() on " + params, e);
      }
      if (alias == null) throw new InvalidAlgorithmParameterException("spec has no alias");
    }

    @Override public KeyPair generateKeyPair() {
      if (alias == null) throw new IllegalStateException("not initialised with a spec");
      try {
        KeyPairGenerator jdk = KeyPairGenerator.getInstance("RSA", "SunRsaSign");
        jdk.initialize(2048);
        KeyPair pair = jdk.generateKeyPair();
        ENTRIES.put(alias, new Entry(pair, new SelfCertificate(pair.getPublic()), new Date()));
        return pair;
      } catch (GeneralSecurityException e) {
        throw new IllegalStateException(e);
      }
    }
  }

  /** Minimal certificate carrying the public key; no real X.509 encoding. */
  static final class SelfCertificate extends Certificate {
    private static final long serialVersionUID = 1L;
    private final PublicKey key;

    SelfCertificate(PublicKey key) {
      super("X.509");
      this.key = key;
    }
    @Override public PublicKey getPublicKey() { return key; }
    @Override public byte[] getEncoded() { return key.getEncoded(); }
    @Override public void verify(PublicKey signer) throws SignatureException {
      if (!key.equals(signer)) throw new SignatureException("not signed by this key");
    }
    @Override public void verify(PublicKey signer, String sigProvider) throws SignatureException {
      verify(signer);
    }
    @Override public String toString() { return "AndroidKeyStore stand-in certificate: " + key; }
  }
}
