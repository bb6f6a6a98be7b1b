// Stand-in for the Bukkit API's PluginDescriptionFile (the fields of plugin.yml the host and callers read).
package org.bukkit.plugin;

import java.io.InputStream;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;

public final class PluginDescriptionFile {
    private final String name;
    private final String main;
    private final String version;
    private final String description;
    private final List<String> depend;
    private final List<String> softDepend;

    public PluginDescriptionFile(InputStream stream) {
        this(new Yaml(new SafeConstructor(new LoaderOptions())).<Map<?, ?>>load(stream));
    }

    public PluginDescriptionFile(Reader reader) {
        this(new Yaml(new SafeConstructor(new LoaderOptions())).<Map<?, ?>>load(reader));
    }

    public PluginDescriptionFile(String pluginName, String pluginVersion, String mainClass) {
        this(Map.of("name", pluginName, "version", pluginVersion, "main", mainClass));
    }

    private PluginDescriptionFile(Map<?, ?> map) {
        // Bukkit throws the checked InvalidDescriptionException here and also rejects names with
        // disallowed characters; this stub throws IllegalArgumentException instead.
        if (map == null || map.get("name") == null || map.get("main") == null || map.get("version") == null) {
            throw new IllegalArgumentException("plugin.yml needs name, main and version");
        }
        name = map.get("name").toString().replace(' ', '_');
        main = map.get("main").toString();
        version = map.get("version").toString();
        description = map.get("description") == null ? null : map.get("description").toString();
        depend = list(map.get("depend"));
        softDepend = list(map.get("softdepend"));
    }

    private static List<String> list(Object value) {
        List<String> result = new ArrayList<>();
        // A value that is not a list gives an empty list here; Bukkit rejects it.
        if (value instanceof List<?> list) {
            list.forEach(o -> result.add(String.valueOf(o)));
        }
        return List.copyOf(result);
    }

    public String getName() {
        return name;
    }

    public String getMain() {
        return main;
    }

    public String getVersion() {
        return version;
    }

    public String getDescription() {
        return description;
    }

    public List<String> getDepend() {
        return depend;
    }

    public List<String> getSoftDepend() {
        return softDepend;
    }

    public String getFullName() {
        return name + " v" + version;
    }
}
