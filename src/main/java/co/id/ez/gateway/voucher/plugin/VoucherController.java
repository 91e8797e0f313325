/*
 * Gives voucher plugins one place to log messages and to read voucher transaction rows from a
 * single named database. The database name is fixed at construction and passed to DB on every
 * query, while each log call fills one pattern in argument order. VoucherPlugin creates one of
 * these for the voucher database as an instance field.
 */
package co.id.ez.gateway.voucher.plugin;

import co.id.ez.database.DB;
import co.id.ez.database.entity.WhereField;
import co.id.ez.database.enums.Operator;
import co.id.ez.database.query.QueryBuilder;
import co.id.ez.database.query.QueryType;
import co.id.ez.gateway.util.RequestMapping;
import co.id.ez.gateway.util.enums.TableName;
import co.id.ez.gateway.util.enums.tables.VoucherTable;
import co.id.ez.system.core.log.LogService;

import org.json.JSONObject;

import java.sql.SQLException;
import java.util.LinkedList;

public class VoucherController {
    private final String dbName;

    public VoucherController(String pDbName) {
        dbName = pDbName;
    }

    /**
     * The arguments after the pattern fill its seven {} slots in order: type, direction,
     * correlation id, plugin id, trxid, client id, message. A null pReqMap is allowed and logs the
     * client id as null.
     */
    public void logMessage(String pMsgType, String pDirection, String pCorrelationId, String pTrxID,
                           RequestMapping pReqMap, String pMessage, String pPluginId) {
        LogService.getInstance(this).stream().log("[{} {}] ({}) plugin: {}, trxid: {}, client_id: {}, message: {}",
                pMsgType, pDirection, pCorrelationId, pPluginId, pTrxID,
                pReqMap == null ? null : pReqMap.getClient_id(), pMessage);
    }

    /**
     * Selects every voucher transaction row whose transaction_id equals pTrxID and returns each
     * row as one JSONObject from DB.executeQuery, so the caller has to handle zero or several
     * rows. SQL failures propagate as SQLException.
     */
    public LinkedList<JSONObject> getVoucherTranmainData(String pTrxID) throws SQLException {
        QueryBuilder builder = new QueryBuilder(TableName.VOUCHER.get(), QueryType.SELECT);
        // The column name is the enum constant's name, so renaming that constant changes the
        // generated SQL.
        builder.addWhereValue(new WhereField(VoucherTable.transaction_id.name(), pTrxID, Operator.EQUALS));
        return DB.executeQuery(dbName, builder);
    }
}
