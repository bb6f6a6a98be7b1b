package com.prisarel.cosmetics.mysql;

import com.prisarel.cosmetics.CosmeticPlugin;
import com.prisarel.cosmetics.configs.ConfigValue;

import me.aglerr.mclibs.libs.Common;
import me.aglerr.mclibs.mysql.SQLHelper;

/**
 * Connects to the MySQL database from config.yml and creates the two cosmetic tables when they are
 * missing. Columns follow the order of DataManager's REPLACE INTO queries.
 */
public class SQLDatabaseInitializer {

    private static final SQLDatabaseInitializer INSTANCE = new SQLDatabaseInitializer();

    public static SQLDatabaseInitializer getInstance() {
        return INSTANCE;
    }

    /**
     * SQLHelper logs a failed connection itself; the plugin then runs on with every query logging
     * its failure.
     */
    public void init(CosmeticPlugin plugin) {
        Common.log("&7Connecting to the MySQL database...");
        SQLHelper.init(ConfigValue.MYSQL_HOST, ConfigValue.MYSQL_PORT, ConfigValue.MYSQL_DATABASE,
                ConfigValue.MYSQL_USER, ConfigValue.MYSQL_PASSWORD, ConfigValue.MYSQL_SSL,
                ConfigValue.MYSQL_KEY_RETRIEVAL, ConfigValue.MYSQL_WAIT_TIMEOUT, ConfigValue.MYSQL_MAX_LIFETIME);
        this.createTable("cosmetics_backpack");
        this.createTable("cosmetics_helmet");
    }

    // A colour is stored as three nullable channels, so "no colour" stays apart from black.
    private void createTable(String table) {
        SQLHelper.executeUpdate("CREATE TABLE IF NOT EXISTS `" + table + "` ("
                + "`uuid` VARCHAR(36) NOT NULL PRIMARY KEY, "
                + "`cosmetic` VARCHAR(255) NOT NULL, "
                + "`red` INT NULL, "
                + "`green` INT NULL, "
                + "`blue` INT NULL);");
    }

}
