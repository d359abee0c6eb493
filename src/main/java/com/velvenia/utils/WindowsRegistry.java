package com.velvenia.utils;

import com.sun.jna.platform.win32.Advapi32Util;
import com.sun.jna.platform.win32.W32Errors;
import com.sun.jna.platform.win32.Win32Exception;
import com.sun.jna.platform.win32.WinNT;
import com.sun.jna.platform.win32.WinReg;

import java.util.Optional;

public class WindowsRegistry {

    /**
     * The HRESULT a delete returns when the value is absent.
     */
    private static final WinNT.HRESULT FILE_NOT_FOUND = W32Errors.HRESULT_FROM_WIN32(W32Errors.ERROR_FILE_NOT_FOUND);

    /** Get the value associated with registry path + key */
    public static Optional<String> readKeyValue(RegistryKeyValuePath key) {
        try {
            return Optional.of(Advapi32Util.registryGetStringValue(key.hKey, key.path, key.name));
        } catch (Exception ex) {
            return Optional.empty();
        }
    }

    /** Set the value associated with registry path + key. Create or overwrite any existing entry */
    public static void writeKeyValue(RegistryKeyValuePath key, String value) {
        // Creates the key path first so setting a value under a new path succeeds.
        Advapi32Util.registryCreateKey(key.hKey, key.path);
        Advapi32Util.registrySetStringValue(key.hKey, key.path, key.name, value);
    }

    /** Delete a key value pair, returns true if the key value pair existed */
    public static boolean deleteKeyValue(RegistryKeyValuePath key) {
        try {
            Advapi32Util.registryDeleteValue(key.hKey, key.path, key.name);
            return true;
        } catch (Win32Exception ex) {
            if (ex.getHR().equals(FILE_NOT_FOUND)) {
                return false;
            }
            // Errors other than a missing value propagate.
            throw ex;
        }
    }

    public static class RegistryKeyValuePath {
        public final WinReg.HKEY hKey;
        public final String path;
        public final String name;

        public RegistryKeyValuePath(WinReg.HKEY hKey, String path, String name) {
            this.hKey = hKey;
            this.path = path;
            this.name = name;
        }
    }
}
