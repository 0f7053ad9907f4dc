/*
 * Builds a settings object from a YAML file named after its class. When asked, it first copies the
 * jar default into the data folder. It then parses the file into a map, creates the class through
 * its no-argument constructor, and assigns each public non-static field whose name is a top-level
 * key. The recursive convert turns each raw value into the field's generic type. An I/O or
 * reflection failure is logged and returns null.
 */
package com.telsazo.MineSolder.Config;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class ConfigurationLoader {

	/**
	 * 读取配置: creates the settings object (its constructor sets the static I) and fills its public
	 * fields from <ClassName>.yml in the data folder. With saveDefault the default in the jar is
	 * written there first when the file is missing. Each value takes its field's declared type.
	 */
	public static <T> T loadYamlConfiguration(JavaPlugin plugin, Class<T> clazz, boolean saveDefault) {
		// Settings.class gives Settings.yml, and the same name serves for the jar resource and the
		// data-folder file.
		String name = clazz.getSimpleName() + ".yml";
		File file = new File(plugin.getDataFolder(), name);
		if (saveDefault && !file.exists()) {
			plugin.saveResource(name, false);
		}
		try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
			Map<?, ?> values = new Yaml().load(reader);
			T settings = clazz.getConstructor().newInstance();
			for (Field f : clazz.getFields()) {
				if (!Modifier.isStatic(f.getModifiers()) && values != null && values.containsKey(f.getName())) {
					f.set(settings, convert(values.get(f.getName()), f.getGenericType()));
				}
			}
			return settings;
		} catch (IOException | ReflectiveOperationException e) {
			plugin.getLogger().severe("读取配置" + name + "失败: " + e);
			return null;
		}
	}

	/**
	 * Follows the declared type. Map<K,V> converts each key with K and each value with V. Any
	 * other parameterized type is read as a list of its first argument. Scalars are parsed from
	 * their string form, so {6: a.b} for Map<Integer,String> becomes {6="a.b"}.
	 */
	private static Object convert(Object value, Type type) {
		if (value == null) {
			return null;
		}
		if (type instanceof ParameterizedType) {
			Type[] args = ((ParameterizedType) type).getActualTypeArguments();
			if (value instanceof Map) {
				Map<Object, Object> map = new LinkedHashMap<>();
				for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
					map.put(convert(e.getKey(), args[0]), convert(e.getValue(), args[1]));
				}
				return map;
			}
			List<Object> list = new ArrayList<>();
			for (Object o : (List<?>) value) {
				list.add(convert(o, args[0]));
			}
			return list;
		}
		String s = value.toString();
		// Parsing through Double accepts both 7 and 7.0, and intValue truncates, so 2.9 becomes 2.
		if (type == int.class || type == Integer.class) {
			return Double.valueOf(s).intValue();
		}
		if (type == double.class || type == Double.class) {
			return Double.valueOf(s);
		}
		if (type == boolean.class || type == Boolean.class) {
			return Boolean.valueOf(s);
		}
		// Types without a rule keep the YAML value unchanged; String fields take toString, so 12
		// becomes "12".
		return type == String.class ? s : value;
	}
}
