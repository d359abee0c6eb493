/*
 * Opens a SQLite database file under the application folder, brings its schema up to date with
 * Flyway, and runs SQL on one connection kept for the life of the singleton. The constructor order
 * matters: the data source is set up first, migration runs next, and only then is the shared
 * connection opened. Each executeQuery overload opens a statement on that connection and closes
 * the statement but never the connection. Manipulation and Query commands bind their own
 * parameters before execution, and a Query also turns the result set into its typed result.
 */
package com.velvenia.registry.sql;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.velvenia.VelveniaConnectorException;
import com.velvenia.utils.ApplicationFolder;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;

import javax.sql.ConnectionPoolDataSource;

import org.flywaydb.core.Flyway;
import org.sqlite.javax.SQLiteConnectionPoolDataSource;

@Singleton
public class Database {
    private static final String DATABASE_NAME = "database.db";

    private final ConnectionPoolDataSource dataSource;
    private final ApplicationFolder appFolder;

    private final Connection dbConnection;

    @Inject
    public Database(ApplicationFolder appFolder) {
        this.appFolder = appFolder;
        this.dataSource = initializeDataSource();

        // Runs before the connection is created, so every statement issued through this instance
        // sees the migrated schema.
        migrateDatabase();

        this.dbConnection = createDbConnection();
    }

    private void migrateDatabase() {
        final Flyway flyway = Flyway
                .configure()
                .dataSource(getDatabaseUrl(), "", "")
                .baselineOnMigrate(true)
                .load();

        flyway.migrate();
    }

    private ConnectionPoolDataSource initializeDataSource() {
        final SQLiteConnectionPoolDataSource dataSource = new SQLiteConnectionPoolDataSource();
        dataSource.setUrl(getDatabaseUrl());
        return dataSource;
    }

    private String getDatabaseUrl() {
        final String protocol = "jdbc:sqlite:";
        // A root of /app gives jdbc:sqlite:/app/database.db.
        final String databasePath = Path.of(appFolder.getRoot().toString(), DATABASE_NAME).toString();
        return protocol + databasePath;
    }

    private Connection createDbConnection() {
        try {
            return dataSource.getPooledConnection().getConnection();
        } catch (SQLException exception) {
            // Thrown from the constructor as an unchecked exception, so the singleton is never
            // built.
            throw new VelveniaConnectorException("Failed during database creation.", exception);
        }
    }

    private Connection getConnection() throws SQLException {
        return dbConnection;
    }

    public void executeQuery(String sql) throws SQLException {
        try (final Statement statement = createStatement()) {
            statement.execute(sql);
        }
    }

    public void executeQuery(Manipulation query) throws SQLException {
        try (final PreparedStatement statement = prepareStatement(query.getSql())) {
            query.addParameters(statement);
            statement.execute();
        }
    }

    public <T> T executeQuery(Query<T> query) throws SQLException {
        try (final PreparedStatement statement = prepareStatement(query.getSql())) {
            query.addParameters(statement);
            // The result set is not closed here; closing the statement closes it under JDBC rules.
            return query.retrieve(statement.executeQuery());
        }
    }

    private Statement createStatement() throws SQLException {
        return getConnection().createStatement();
    }

    private PreparedStatement prepareStatement(String sql) throws SQLException {
        return getConnection().prepareStatement(sql);
    }
}
