/*
 * Keeps an encrypted PIN, a second encrypted timeout PIN, the name of the key provider and a
 * fingerprint flag as user data on every account of one type. Writes go through writeToAccounts,
 * which sets the value on all accounts. Reads go through loadStringData, which returns the first
 * account's value and copies it onto the others. The constructor reads the saved provider name
 * before it builds the DataEncryptor, so a PIN saved with one provider is later decrypted with the
 * same one.
 */
package ru.pelraro.ui.fragments.settings.pin;

import android.accounts.Account;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import ru.pelraro.auth.AccountDataStore;
import ru.pelraro.auth.Authenticator;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "AccountManagerPinStorage")
public class AccountManagerPinStorage {
    private static final Log log = Log.getLog(AccountManagerPinStorage.class);

    private static final String PIN_CODE_KEY = "mail_pin_code";
    private static final String ENCRYPT_STRATEGY_KEY = "encrypt_strategy";
    private static final String FINGERPRINT_ENABLED_KEY = "enable_fingerprint_key";

    private static final String TIMEOUT_PIN_CODE_KEY = "timeout_pin_code";

    private final AccountDataStore accountManager;

    private final DataEncryptor encryptor;
    private final Context context;
    /**
     * One reentrant lock serializes every read and write. checkPin, savePin and clearPin lock it
     * and then call helpers that lock it again, which works because the owning thread can
     * re-acquire a reentrant lock.
     */
    private Lock lock = new ReentrantLock();

    public AccountManagerPinStorage(Context context) {
        this.context = context;
        // The provider name comes from account data written by an earlier savePin. When that name
        // is empty or missing, keyStoreFor falls back to the PIN provider.
        accountManager = Authenticator.getAccountDataStore(this.context);
        encryptor = new DataEncryptor(context, "mail.ru.alias",
                DataEncryptor.keyStoreFor(loadEncryptStrategy()));
    }


    /**
     * Returns VALID or INVALID by comparing against the decrypted stored PIN. Returns ERROR when
     * loading the stored PIN throws IllegalArgumentException.
     */
    public CheckPinStatus checkPin(PinCode verifiedPin) {
        lock.lock();

        try {
            return compareWithStoredPin(verifiedPin);
        } finally {
            lock.unlock();
        }
    }

    @NonNull
    private CheckPinStatus compareWithStoredPin(PinCode verifiedPin) {
        PinCode storedPin;
        try {
            storedPin = loadPin();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return CheckPinStatus.ERROR;
        }

        // storedPin is null when nothing is stored or decryption gives nothing. The result then
        // depends on how PinCode.equals treats a null argument.
        if (verifiedPin.equals(storedPin)) {
            return CheckPinStatus.VALID;
        } else {
            return CheckPinStatus.INVALID;
        }
    }

    /**
     * Returns false and writes nothing when encryption yields an empty result. Otherwise it writes
     * the ciphertext to every account, then the provider name, and returns true.
     */
    public boolean savePin(PinCode pin) {
        lock.lock();
        try {
            String encryptedPin = encryptor.encrypt(pin.getPin());
            log.d("savePin , encrypted = " + encryptedPin);
            if (TextUtils.isEmpty(encryptedPin)) {
                return false;
            } else {
                storeEncryptedPin(encryptedPin);
                // The provider is read after encrypt, because encrypt may have switched to the
                // legacy provider. The saved name therefore matches the key that produced the
                // ciphertext.
                storeEncryptStrategy(encryptor.getKeyStore().toString());
                return true;
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * Returns null both when nothing is stored and when decryption gives null or an empty string,
     * so callers cannot tell these two cases apart.
     */
    private PinCode loadPin() {
        String encrypted = loadEncryptedPin();
        log.d("loadPin, encrypted = " + encrypted);
        if (TextUtils.isEmpty(encrypted)) {
            return null;
        }

        String decryptedPin = encryptor.decrypt(encrypted);
        log.d("loadPin, pin is empty = " + TextUtils.isEmpty(decryptedPin));

        if (TextUtils.isEmpty(decryptedPin)) {
            return null;
        }

        return new PinCode(decryptedPin);
    }

    /**
     * With no accounts of this type the list is empty: reads then return null and writes change
     * nothing.
     */
    private List<Account> getAccounts() {
        Account[] accounts = accountManager.getAccountsByType("aol.mail.login.app");
        log.d("getAccounts = " + Arrays.toString(accounts));
        return Arrays.asList(accounts);
    }

    private void storeEncryptedPin(String encryptedPin) {
        writeToAccounts(encryptedPin, PIN_CODE_KEY);
    }

    private void storeEncryptStrategy(String strategy) {
        writeToAccounts(strategy, ENCRYPT_STRATEGY_KEY);
    }

    /**
     * Sets the same value on each account. clearPin passes null here to erase entries.
     */
    private void writeToAccounts(String value, String key) {
        lock.lock();
        try {
            for (Account account : getAccounts()) {
                accountManager.setUserData(account, key, value);
            }
        } finally {
            lock.unlock();
        }
    }

    private String loadEncryptedPin() {
        return loadStringData(PIN_CODE_KEY);
    }

    private String loadEncryptStrategy() {
        return loadStringData(ENCRYPT_STRATEGY_KEY);
    }

    /**
     * The first account is the reference copy. With accounts A, B and C, the value from A is
     * returned, and B and C are overwritten with it wherever they differ, so each read also
     * repairs copies that have drifted. With no accounts it returns null.
     */
    private String loadStringData(String key) {
        lock.lock();
        try {
            List<Account> accounts = getAccounts();
            String result = null;
            for (int i = 0; i < accounts.size(); i++) {
                if (i == 0) {
                    result = accountManager.getUserData(accounts.get(i), key);
                    log.d("loadStringData, key = " + key + ", firstAccountData = " + result);
                } else {
                    syncAccountData(accounts.get(i), result, key);
                }
            }
            return result;
        } finally {
            lock.unlock();
        }

    }

    /**
     * Writes only when the values differ, and null counts as a value. A null reference against a
     * stored "x" writes null, a reference "x" against a stored null writes "x", and equal values
     * write nothing.
     */
    private void syncAccountData(Account account, String firstAccountData, String key) {
        String data = accountManager.getUserData(account, key);
        if ((firstAccountData == null && data != null)
                || (firstAccountData != null && !firstAccountData.equals(data))) {
            accountManager.setUserData(account, key, firstAccountData);
        }
    }

    /**
     * Copy pin data from accountToCopy to accountToPaste
     */
    public void copyPinData(Account accountToCopy, Account accountToPaste) {
        // Reads all four keys straight from the source account, without syncing. A null value
        // clears the matching entry on the target.
        String pinCode = accountManager.getUserData(accountToCopy, PIN_CODE_KEY);
        String timeoutPinCode = accountManager.getUserData(accountToCopy, TIMEOUT_PIN_CODE_KEY);
        String encryptStrategy = accountManager.getUserData(accountToCopy, ENCRYPT_STRATEGY_KEY);
        String fingerprintEnabled = accountManager.getUserData(accountToCopy, FINGERPRINT_ENABLED_KEY);
        syncAccountData(accountToPaste, pinCode, PIN_CODE_KEY);
        syncAccountData(accountToPaste, timeoutPinCode, TIMEOUT_PIN_CODE_KEY);
        syncAccountData(accountToPaste, encryptStrategy, ENCRYPT_STRATEGY_KEY);
        syncAccountData(accountToPaste, fingerprintEnabled, FINGERPRINT_ENABLED_KEY);
    }

    public boolean hasPin() {
        // Checks only that ciphertext exists, without decrypting it. The read still syncs the
        // other accounts to the first.
        return loadEncryptedPin() != null;
    }

    public boolean isFingerprintEnabled() {
        // True only when the stored text is exactly "true". A null or any other value gives false.
        return String.valueOf(true).equals(loadStringData(FINGERPRINT_ENABLED_KEY));
    }

    public void setFingerprintEnabled(boolean value) {
        writeToAccounts(String.valueOf(value), FINGERPRINT_ENABLED_KEY);
    }

    /**
     * Erases the PIN, the timeout PIN and the provider name by writing null, but stores "false"
     * for the fingerprint flag instead of null.
     */
    public void clearPin() {
        lock.lock();
        try {
            storeEncryptedPin(null);
            storeTimeoutPin(null);
            storeEncryptStrategy(null);
            setFingerprintEnabled(false);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Returns the decrypted timeout PIN, or null when none is stored or decryption fails.
     */
    public String getTimeoutPin() {
        lock.lock();
        try {
            String encryptedPin = loadEncryptedTimeoutPin();

            if (TextUtils.isEmpty(encryptedPin)) {
                return null;
            } else {
                return encryptor.decrypt(encryptedPin);
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * An empty encryption result leaves the previous timeout PIN in place. Unlike savePin, this
     * method does not rewrite the provider name.
     */
    public void setTimeoutPin(String pin) {
        lock.lock();
        try {
            String encryptedPin = encryptor.encrypt(pin);
            if (!TextUtils.isEmpty(encryptedPin)) {
                storeTimeoutPin(encryptedPin);
            }
        } finally {
            lock.unlock();
        }
    }

    private void storeTimeoutPin(String encryptedPin) {
        writeToAccounts(encryptedPin, TIMEOUT_PIN_CODE_KEY);
    }

    private String loadEncryptedTimeoutPin() {
        return loadStringData(TIMEOUT_PIN_CODE_KEY);
    }
}
