/*
 * Runs the plugin against a live MariaDB database and checks that cosmetic rows are read at join
 * and written back at quit and at shutdown, reading and writing the tables directly over JDBC.
 * Each test creates its own database, points config.yml at it, and then starts the plugin. Rows
 * seeded with sql before the joins are what the plugin loads, and row reads back what it saved.
 * The second test also checks that the join delay and an AuthMe login hold the saved backpack
 * back.
 */
package com.prisarel.cosmetics;

import static com.prisarel.cosmetics.FileStorageTest.STEVE;
import static com.prisarel.cosmetics.FileStorageTest.shown;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.UUID;

import fr.xephi.authme.events.LoginEvent;

import org.bukkit.host.HostPlayer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Needs a MariaDB server on 127.0.0.1:3306 with a passwordless root; each test uses its own database. */
class MySqlStorageTest extends PluginHarness {

    /**
     * Hyphens are removed so the name is a plain unquoted identifier in CREATE and DROP DATABASE,
     * and the random part keeps tests apart.
     */
    private final String database = "cosmetics_test_" + UUID.randomUUID().toString().replace("-", "");

    @BeforeEach
    void createDatabase() throws Exception {
        // An empty database name gives a URL ending in a slash. That is a server connection with
        // no default database, which is what CREATE DATABASE needs.
        sql("", "CREATE DATABASE " + database);
        setFile("config.yml", "mysql.enabled", true);
        setFile("config.yml", "mysql.host", "127.0.0.1");
        setFile("config.yml", "mysql.database", database);
    }

    @AfterEach
    void dropDatabase() throws Exception {
        // The plugin is stopped before the drop so its connection pool lets go of the database.
        // This runs before the harness's own stop, since JUnit runs a subclass's @AfterEach first.
        if (server != null) {
            server.stop();
        }
        sql("", "DROP DATABASE " + database);
    }

    @Test
    void savesRowsOnQuitAndDisableAndPutsBackAtJoin() throws Exception {
        start();
        // Seeded after start, so the tables exist, and before the join that reads them. The column
        // order is uuid, cosmetic, red, green, blue.
        sql(database, "INSERT INTO cosmetics_backpack VALUES (?, 'bag', 10, 20, 30)", STEVE);
        sql(database, "INSERT INTO cosmetics_helmet VALUES (?, 'removed_hat', NULL, NULL, NULL)", STEVE);
        HostPlayer steve = join("Steve");
        HostPlayer bob = join("Bob");
        server.tick();
        assertEquals("Bag 10,20,30", shown(steve, steve, true));
        assertEquals("Bag 10,20,30", shown(bob, steve, true));
        assertNull(shown(steve, steve, false), "a cosmetic that no longer exists is skipped");

        server.dispatchCommand(server.getConsoleSender(), "cosmetics equip crown Steve");
        server.quit(steve);
        server.tick();
        assertNull(shown(bob, steve, true), "the quitter's stand is destroyed");
        // Written at quit: the backpack keeps its colour, the console-equipped crown has NULL
        // colours, and row renders SQL NULL as the word null.
        assertEquals("bag 10 20 30", row("cosmetics_backpack", STEVE));
        assertEquals("crown null null null", row("cosmetics_helmet", STEVE));

        HostPlayer alex = join("Alex");
        server.dispatchCommand(server.getConsoleSender(), "cosmetics equip bunny Alex");
        server.stop();
        String alexId = alex.getUniqueId().toString();
        // Alex never wore a backpack, yet a row exists with every column NULL. A missing row would
        // make row return null instead.
        assertEquals("null null null null", row("cosmetics_backpack", alexId));
        assertEquals("bunny null null null", row("cosmetics_helmet", alexId));
        // The process list holds this query's own connection too.
        assertEquals("1", query("SELECT COUNT(*) FROM information_schema.PROCESSLIST WHERE DB = ?", database),
            "the pool is closed");
    }

    @Test
    void theJoinDelayAndTheAuthMeLoginHoldTheSavedBagBack() throws Exception {
        setFile("config.yml", "backpack-equip-join-delay", 2);
        start();
        sql(database, "INSERT INTO cosmetics_backpack VALUES (?, 'bag', 10, 20, 30)", STEVE);
        HostPlayer steve = join("Steve");
        // With the delay set to 2, the bag is still missing after 39 ticks and shows after the
        // 40th.
        server.tick(39);
        assertNull(shown(steve, steve, true), "not during the delay");
        server.tick();
        assertEquals("Bag 10,20,30", shown(steve, steve, true));
        server.quit(steve);
        server.tick();

        // Set before stopping so the next start reads a zero delay, leaving only the login to hold
        // the bag back.
        setFile("config.yml", "backpack-equip-join-delay", 0);
        server.stop();
        startWith("AuthMe");
        steve = join("Steve");
        server.tick(8);
        assertNull(shown(steve, steve, true), "not before the login");
        server.getPluginManager().callEvent(new LoginEvent(steve));
        // Nine ticks after the login nothing shows, and the tenth shows the bag, even with no join
        // delay.
        server.tick(9);
        assertNull(shown(steve, steve, true), "not before the login's delay");
        server.tick();
        assertEquals("Bag 10,20,30", shown(steve, steve, true));
    }

    private String row(String table, String uuid) throws SQLException {
        return query("SELECT cosmetic, red, green, blue FROM " + table + " WHERE uuid = ?", uuid);
    }

    /** The first row's columns joined by spaces, or null when there is none. */
    private String query(String query, String param) throws SQLException {
        // Opens a fresh connection per call, so reads never share the plugin's pool. Only the
        // first row is read, and its column count comes from the metadata.
        try (Connection connection = DriverManager.getConnection("jdbc:mariadb://127.0.0.1:3306/" + database, "root", "");
             PreparedStatement statement = connection.prepareStatement(query)) {
            statement.setString(1, param);
            ResultSet result = statement.executeQuery();
            if (!result.next()) {
                return null;
            }
            // getObject returns null for SQL NULL, and StringBuilder appends that as null, giving
            // strings such as crown null null null.
            StringBuilder row = new StringBuilder().append(result.getObject(1));
            for (int i = 2; i <= result.getMetaData().getColumnCount(); i++) {
                row.append(' ').append(result.getObject(i));
            }
            return row.toString();
        }
    }

    private static void sql(String database, String update, Object... params) throws SQLException {
        try (Connection connection = DriverManager.getConnection("jdbc:mariadb://127.0.0.1:3306/" + database, "root", "");
             PreparedStatement statement = connection.prepareStatement(update)) {
            for (int i = 0; i < params.length; i++) {
                // JDBC parameters are 1-based, so params[0] fills the first placeholder.
                statement.setObject(i + 1, params[i]);
            }
            // executeUpdate also runs the CREATE and DROP DATABASE statements.
            statement.executeUpdate();
        }
    }
}
