// Stand-in for the Bukkit API's YamlConfigurationOptions.
package org.bukkit.configuration.file;

/**
 * Narrows the return type of the chaining setters to YamlConfigurationOptions.
 */
public class YamlConfigurationOptions extends FileConfigurationOptions {
    protected YamlConfigurationOptions(YamlConfiguration configuration) {
        super(configuration);
    }

    @Override
    public YamlConfigurationOptions copyDefaults(boolean value) {
        super.copyDefaults(value);
        return this;
    }

    @Override
    public YamlConfigurationOptions header(String value) {
        super.header(value);
        return this;
    }
}
