/*
 * Loads native libraries bundled as classpath resources for steamworks4j. loadLibrary maps a base
 * name to the platform's file name, copies that resource into a temp directory, and loads it with
 * System.load. The temp directory is created on the first call and reused by later ones. A false
 * result, given when the resource is absent or any step fails, tells the caller nothing was
 * loaded.
 */
package industries.doublehelix.picrosstouch;

import com.codedisaster.steamworks.SteamLibraryLoader;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

public final class MinimalistSteamLibraryLoader implements SteamLibraryLoader {
	private Path tempDir;

	@Override
	public void setLibraryPath(String libraryPath) {
		// We manage temp directory ourselves.
	}

	@Override
	public boolean loadLibrary(String libraryName) {
		String mappedName = mapLibraryName(libraryName);

		try {
			if (tempDir == null) {
				tempDir = Files.createTempDirectory("steamworks4j-");
			}

			Path library = tempDir.resolve(mappedName);

			try (InputStream in = MinimalistSteamLibraryLoader.class.getResourceAsStream("/" + mappedName)) {
				if (in == null) {
					// Not found in JAR, let the system take over finding the library.
					return false;
				}
				Files.copy(in, library);
			}

			// The copied library is scheduled for deletion when the JVM exits, so the temp
			// directory does not keep it.
			library.toFile().deleteOnExit();

			System.load(library.toAbsolutePath().toString());

			return true;

		} catch (Exception | LinkageError e) {
			System.err.println("Could not load " + libraryName + " resolved to " + mappedName + ": " + e.getMessage());
			e.printStackTrace();
			return false;
		}
	}

	private static String mapLibraryName(String name) {
		String os = System.getProperty("os.name").toLowerCase();
		String arch = System.getProperty("os.arch").toLowerCase();

		if (os.contains("win")) {
			// On 64-bit Windows the name gets a 64 suffix, e.g. steam_api on amd64 maps to
			// steam_api64.dll; Linux and macOS add a lib prefix instead.
			return name + (is64Bit(arch) ? "64" : "") + ".dll";
		} else if (os.contains("linux")) {  // Note - probably more possibilities.
			return "lib" + name + ".so";
		} else if (os.contains("mac")) {  // Note - probably more possibilities.
			return "lib" + name + ".dylib";
		} else {
			return name;
		}
	}

	private static boolean is64Bit(String arch) {
		return arch.equals("amd64") || arch.equals("x86_64") || arch.equals("aarch64");
	}
}
