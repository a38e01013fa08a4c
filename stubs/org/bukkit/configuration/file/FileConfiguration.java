// Stand-in for the Bukkit server API.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class FileConfiguration {
    private final Map<String, Object> values = new LinkedHashMap<>(), defaults = new LinkedHashMap<>();
    private String header;
    private boolean copyDefaults;

    public FileConfiguration(File file) {
        try {
            if (file.exists())
                read(null, new Yaml().load(Files.readString(file.toPath())));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private void read(String path, Object value) {
        if (value instanceof Map<?, ?> map)
            map.forEach((key, child) -> read(path == null ? "" + key : path + "." + key, child));
        else if (path != null)
            values.put(path, value);
    }

    public void save(File file) throws IOException {
        if (copyDefaults)
            defaults.forEach(values::putIfAbsent);
        Map<String, Object> tree = new LinkedHashMap<>();
        values.forEach((path, value) -> {
            Map<String, Object> map = tree;
            String[] keys = path.split("\\.");
            for (int i = 0; i < keys.length - 1; i++)
                map = (Map<String, Object>) map.computeIfAbsent(keys[i], key -> new LinkedHashMap<>());
            map.put(keys[keys.length - 1], value);
        });
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        file.getParentFile().mkdirs();
        // Only the header's first line gets '# ' here; Bukkit prefixes every header line.
        Files.writeString(file.toPath(), (header == null ? "" : "# " + header + "\n") + new Yaml(options).dump(tree));
    }

    public Options options() { return new Options(); }

    public class Options {
        public void header(String value) { header = value; }
        public boolean copyHeader() { return true; }
        public void copyDefaults(boolean value) { copyDefaults = value; }
    }

    public void addDefault(String path, Object value) { defaults.put(path, value); }

    private Object get(String path) { return values.containsKey(path) ? values.get(path) : defaults.get(path); }

    public String getString(String path) { return Objects.toString(get(path), null); }
    public int getInt(String path) { return get(path) instanceof Number number ? number.intValue() : 0; }
    public boolean getBoolean(String path) { return get(path) instanceof Boolean bool && bool; }
}
