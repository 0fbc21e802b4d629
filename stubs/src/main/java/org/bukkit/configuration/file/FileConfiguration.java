// Stand-in for the Bukkit server API, which can't be had here.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

// Holds the top-level keys of a configuration file.
public abstract class FileConfiguration {
	Map<String, Object> values = new LinkedHashMap<>();

	public boolean isSet(String path) {
		return values.containsKey(path);
	}

	public boolean isString(String path) {
		return values.get(path) instanceof String;
	}

	public boolean isBoolean(String path) {
		return values.get(path) instanceof Boolean;
	}

	public boolean isList(String path) {
		return values.get(path) instanceof List;
	}

	public String getString(String path) {
		return (String) values.get(path);
	}

	public boolean getBoolean(String path) {
		return Boolean.TRUE.equals(values.get(path));
	}

	// A new list that the caller may change, empty when the key is missing.
	public List<String> getStringList(String path) {
		List<String> list = new ArrayList<>();
		if (isList(path)) {
			for (Object value : (List<?>) values.get(path)) {
				list.add(String.valueOf(value));
			}
		}
		return list;
	}

	public void set(String path, Object value) {
		values.put(path, value);
	}

	public abstract void load(File file) throws IOException;

	public abstract void save(File file) throws IOException;
}
