/*
 * Walks a fixed directory tree recursively and prints each path whose file name ends with a space,
 * along with whether that path is a regular file or a directory.
 */
package com.evvabex.json;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Collectors;

public class Tester {

	public static void main(String[] args) throws IOException{
		Path p = Paths.get("C:\\SteamLibrary\\steamapps\\workshop\\content\\742500");
		List<Path> brokenFiles = Files.walk(p)
		           .filter(f -> f.getFileName().toString().endsWith(" "))
				.collect(Collectors.toList());
		for(Path path : brokenFiles) {
			System.out.println(path.toString());
			System.out.println("reg file: " + Files.isRegularFile(path));
			System.out.println("dir file: " + Files.isDirectory(path));
		}
	}

	private static String escapeToUnicode(String s) {
		StringBuilder b = new StringBuilder();
		for(char c : s.toCharArray()) {
			b.append("\\u").append(String.format("%04X", (int)c));
		}
		return b.toString();
	}

}
