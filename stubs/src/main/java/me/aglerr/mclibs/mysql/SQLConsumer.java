// Stand-in for the MCLibs helper library's SQL callback type (a consumer that may throw SQLException).
package me.aglerr.mclibs.mysql;

import java.sql.SQLException;

@FunctionalInterface
public interface SQLConsumer<T> {

    void accept(T value) throws SQLException;
}
