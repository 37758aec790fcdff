/*
 * Stand-in for the Windows registry, in the stubs build only (these machines have no Windows).
 * It shadows jna-platform's Advapi32 with the three calls the helper makes, and reads
 * HKEY_CURRENT_USER from a registry export in regedit's .reg text format: the file named by the
 * system property stub.registry.
 */
package com.sun.jna.platform.win32;

import com.sun.jna.Pointer;
import com.sun.jna.platform.win32.WinReg.HKEY;
import com.sun.jna.platform.win32.WinReg.HKEYByReference;
import com.sun.jna.ptr.IntByReference;

import java.io.IOException;
import java.io.StringReader;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.ini4j.Reg;
import org.ini4j.Registry;

public interface Advapi32 {
	Advapi32 INSTANCE = new RegistryExport();

	int RegOpenKeyEx(HKEY hKey, String lpSubKey, int ulOptions, int samDesired, HKEYByReference phkResult);

	int RegEnumValue(HKEY hKey, int dwIndex, char[] lpValueName, IntByReference lpcchValueName,
			IntByReference reserved, IntByReference lpType, byte[] lpData, IntByReference lpcbData);

	int RegCloseKey(HKEY hKey);
}

/**
 * Each RegOpenKeyEx reads the export anew, as Windows reads the live registry; ini4j parses it.
 */
final class RegistryExport implements Advapi32 {
	private final Map<Long, Registry.Key> openKeys = new ConcurrentHashMap<>();
	private final AtomicLong nextHandle = new AtomicLong(1);

	@Override
	public int RegOpenKeyEx(HKEY hKey, String lpSubKey, int ulOptions, int samDesired, HKEYByReference phkResult) {
		Registry.Key key = null;
		if(WinReg.HKEY_CURRENT_USER.equals(hKey)) {
			try {
				byte[] export = Files.readAllBytes(Path.of(System.getProperty("stub.registry", "")));
				// regedit writes UTF-16LE with a byte order mark; other exports are read as UTF-8
				boolean utf16 = export.length > 1 && export[0] == (byte) 0xFF && export[1] == (byte) 0xFE;
				String text = new String(export, utf16 ? StandardCharsets.UTF_16 : StandardCharsets.UTF_8);
				key = new Reg(new StringReader(text)).get("HKEY_CURRENT_USER\\" + lpSubKey);
			} catch(IOException e) {
				// an export that can't be read holds no key
			}
		}
		if(key == null) {
			return W32Errors.ERROR_FILE_NOT_FOUND;
		}
		long handle = nextHandle.getAndIncrement();
		openKeys.put(handle, key);
		phkResult.setValue(new HKEY(new Pointer(handle)));
		return W32Errors.ERROR_SUCCESS;
	}

	@Override
	public int RegEnumValue(HKEY hKey, int dwIndex, char[] lpValueName, IntByReference lpcchValueName,
			IntByReference reserved, IntByReference lpType, byte[] lpData, IntByReference lpcbData) {
		Registry.Key key = openKeys.get(Pointer.nativeValue(hKey.getPointer()));
		if(key == null) {
			return W32Errors.ERROR_INVALID_HANDLE;
		} else if(dwIndex < 0 || dwIndex >= key.size()) {
			return W32Errors.ERROR_NO_MORE_ITEMS;
		}
		String name = new ArrayList<>(key.keySet()).get(dwIndex);
		if(name.length() >= lpcchValueName.getValue()) {
			return W32Errors.ERROR_MORE_DATA;
		}
		name.getChars(0, name.length(), lpValueName, 0);
		lpcchValueName.setValue(name.length());
		Registry.Type type = key.getType(name, Registry.Type.REG_SZ);
		// Registry.Type lists the types in the order of their Windows codes
		lpType.setValue(type.ordinal());
		byte[] value = toBytes(type, key.get(name));
		int bufferSize = lpcbData.getValue();
		lpcbData.setValue(value.length);
		if(value.length > bufferSize) {
			return W32Errors.ERROR_MORE_DATA;
		}
		System.arraycopy(value, 0, lpData, 0, value.length);
		return W32Errors.ERROR_SUCCESS;
	}

	@Override
	public int RegCloseKey(HKEY hKey) {
		openKeys.remove(Pointer.nativeValue(hKey.getPointer()));
		return W32Errors.ERROR_SUCCESS;
	}

	/**
	 * ini4j leaves a hex value as its text ("31,2c,00") and gives a dword in decimal.
	 */
	private static byte[] toBytes(Registry.Type type, String value) {
		switch(type) {
			case REG_BINARY:
				String[] hex = value.isEmpty() ? new String[0] : value.split(",");
				byte[] bytes = new byte[hex.length];
				for(int i = 0; i < hex.length; i++) {
					bytes[i] = (byte) Integer.parseInt(hex[i].trim(), 16);
				}
				return bytes;
			case REG_DWORD:
				return ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt((int) Long.parseLong(value)).array();
			default:
				return (value + "\0").getBytes(StandardCharsets.UTF_16LE);
		}
	}
}
