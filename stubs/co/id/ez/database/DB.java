// Stand-in for the gateway's database library (not served).
package co.id.ez.database;

import co.id.ez.database.query.QueryBuilder;

import org.json.JSONObject;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.LinkedList;

public final class DB {
    public static int executeUpdate(String pDbName, QueryBuilder pBuilder) throws SQLException {
        try (Connection tConn = connect(pDbName); PreparedStatement tStmt = prepare(tConn, pBuilder)) {
            return tStmt.executeUpdate();
        }
    }

    public static LinkedList<JSONObject> executeQuery(String pDbName, QueryBuilder pBuilder) throws SQLException {
        try (Connection tConn = connect(pDbName); PreparedStatement tStmt = prepare(tConn, pBuilder);
             ResultSet tRs = tStmt.executeQuery()) {
            ResultSetMetaData tMeta = tRs.getMetaData();
            LinkedList<JSONObject> tRows = new LinkedList<>();
            while (tRs.next()) {
                JSONObject tRow = new JSONObject();
                for (int i = 1; i <= tMeta.getColumnCount(); i++) {
                    tRow.put(tMeta.getColumnLabel(i).toLowerCase(), tRs.getObject(i));
                }
                tRows.add(tRow);
            }
            return tRows;
        }
    }

    private static Connection connect(String pDbName) throws SQLException {
        return DriverManager.getConnection(System.getProperty("db." + pDbName + ".url"));
    }

    private static PreparedStatement prepare(Connection pConn, QueryBuilder pBuilder) throws SQLException {
        PreparedStatement tStmt = pConn.prepareStatement(pBuilder.toSql());
        int i = 1;
        for (Object tValue : pBuilder.getValues()) {
            tStmt.setObject(i++, tValue);
        }
        return tStmt;
    }
}
