// Stand-in for the MCLibs helper library's SQLHelper (a HikariCP pool on the MariaDB driver).
package me.aglerr.mclibs.mysql;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import com.zaxxer.hikari.HikariConfig;
import com.zaxxer.hikari.HikariDataSource;

import me.aglerr.mclibs.libs.Common;

public final class SQLHelper {

    private static HikariDataSource dataSource;

    private SQLHelper() {
    }

    // waitTimeout (ms) becomes the pool's connection timeout and maxLifetime (ms) its maximum
    // connection lifetime, each only when > 0. A failed connection is logged.
    public static void init(String host, int port, String database, String user, String password,
                            boolean useSSL, boolean publicKeyRetrieval, int waitTimeout, int maxLifetime) {
        close();
        HikariConfig config = new HikariConfig();
        config.setDriverClassName("org.mariadb.jdbc.Driver");
        config.setJdbcUrl("jdbc:mariadb://" + host + ":" + port + "/" + database
                + "?sslMode=" + (useSSL ? "trust" : "disable")
                + "&allowPublicKeyRetrieval=" + publicKeyRetrieval);
        config.setUsername(user);
        config.setPassword(password);
        if (waitTimeout > 0) config.setConnectionTimeout(waitTimeout);
        if (maxLifetime > 0) config.setMaxLifetime(maxLifetime);
        try {
            dataSource = new HikariDataSource(config);
        } catch (RuntimeException e) {
            Common.log("&cCould not connect to the database: " + e.getMessage());
        }
    }

    public static void executeUpdate(String sql, Object... params) {
        try (Connection connection = connection();
             PreparedStatement statement = connection.prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++) {
                statement.setObject(i + 1, params[i]);
            }
            statement.executeUpdate();
        } catch (SQLException e) {
            Common.log("&cSQL error on '" + sql + "': " + e.getMessage());
        }
    }

    public static void executeQuery(String sql, SQLConsumer<ResultSet> consumer) {
        try (Connection connection = connection();
             PreparedStatement statement = connection.prepareStatement(sql);
             ResultSet resultSet = statement.executeQuery()) {
            consumer.accept(resultSet);
        } catch (SQLException e) {
            Common.log("&cSQL error on '" + sql + "': " + e.getMessage());
        }
    }

    public static void close() {
        if (dataSource != null) {
            dataSource.close();
            dataSource = null;
        }
    }

    private static Connection connection() throws SQLException {
        if (dataSource == null) throw new SQLException("The database is not connected");
        return dataSource.getConnection();
    }
}
