// Stand-in for the Bukkit API's YamlConfiguration, over SnakeYAML (Locations are written as Bukkit writes them).
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Reader;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Level;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.InvalidConfigurationException;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;
import org.yaml.snakeyaml.error.YAMLException;
import org.yaml.snakeyaml.representer.Representer;

/**
 * On save, turns the section tree into plain nested maps for SnakeYAML. On load, rebuilds sections
 * from the parsed map. Only Location values get special handling in either direction.
 */
public class YamlConfiguration extends FileConfiguration {
    private final Yaml yaml;

    public YamlConfiguration() {
        DumperOptions dumperOptions = new DumperOptions();
        dumperOptions.setIndent(2);
        dumperOptions.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        dumperOptions.setWidth(Integer.MAX_VALUE);
        dumperOptions.setAllowUnicode(true);
        LoaderOptions loaderOptions = new LoaderOptions();
        yaml = new Yaml(new SafeConstructor(loaderOptions), new Representer(dumperOptions), dumperOptions, loaderOptions);
    }

    @Override
    public String saveToString() {
        String dump = yaml.dump(toPlainMap(this));
        if (dump.equals("{}\n")) {
            dump = "";
        }
        String header = options().header();
        if (header == null || header.isEmpty()) {
            return dump;
        }
        StringBuilder text = new StringBuilder();
        header.lines().forEach(line -> text.append(line.isEmpty() ? "#" : "# " + line).append('\n'));
        return text.append('\n').append(dump).toString();
    }

    private static Map<String, Object> toPlainMap(ConfigurationSection section) {
        Map<String, Object> result = new LinkedHashMap<>();
        section.getValues(false).forEach((key, value) -> result.put(key,
                value instanceof ConfigurationSection child ? toPlainMap(child)
                        : value instanceof Location location ? location.serialize() : value));
        return result;
    }

    @Override
    public void loadFromString(String contents) throws InvalidConfigurationException {
        Object input;
        try {
            // Comments are dropped here. Unlike Bukkit, which on load copies leading comment lines
            // into the header option, this stub leaves the header unchanged.
            input = yaml.load(contents);
        } catch (YAMLException e) {
            throw new InvalidConfigurationException("Could not parse YAML", e);
        }
        if (input != null && !(input instanceof Map)) {
            throw new InvalidConfigurationException("Top level is not a Map.");
        }
        map.clear();
        if (input != null) {
            convertMapsToSections((Map<?, ?>) input, this);
        }
    }

    @SuppressWarnings("unchecked")
    private static void convertMapsToSections(Map<?, ?> input, ConfigurationSection section)
            throws InvalidConfigurationException {
        for (Map.Entry<?, ?> entry : input.entrySet()) {
            String key = entry.getKey().toString();
            Object value = entry.getValue();
            // Only maps tagged as Location are rebuilt as objects. Bukkit rebuilds any registered
            // serializable type from its "==" tag, while here any other tagged map becomes a plain
            // section.
            if (value instanceof Map<?, ?> child && "org.bukkit.Location".equals(child.get("=="))) {
                try {
                    section.set(key, Location.deserialize((Map<String, Object>) child));
                } catch (IllegalArgumentException e) {
                    throw new InvalidConfigurationException("Could not deserialize object", e);
                }
            } else if (value instanceof Map<?, ?> child) {
                convertMapsToSections(child, section.createSection(key));
            } else {
                section.set(key, value);
            }
        }
    }

    @Override
    public YamlConfigurationOptions options() {
        if (options == null) {
            options = new YamlConfigurationOptions(this);
        }
        return (YamlConfigurationOptions) options;
    }

    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        try {
            config.load(file);
        } catch (FileNotFoundException ignored) {
            // a missing file gives an empty configuration, as in Bukkit
        } catch (IOException | InvalidConfigurationException ex) {
            Bukkit.getLogger().log(Level.SEVERE, "Cannot load " + file, ex);
        }
        return config;
    }

    public static YamlConfiguration loadConfiguration(Reader reader) {
        YamlConfiguration config = new YamlConfiguration();
        try {
            config.load(reader);
        } catch (IOException | InvalidConfigurationException ex) {
            Bukkit.getLogger().log(Level.SEVERE, "Cannot load configuration from stream", ex);
        }
        return config;
    }
}
