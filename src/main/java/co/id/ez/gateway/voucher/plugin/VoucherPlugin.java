/*
 * Base class for voucher plugins. JAX-RS fills uriInfo through @Context when the runtime creates
 * the instance, and each subclass turns a JSON request into its own BillerRequest. Instances share
 * a correlation id, the caller's RequestMapping and a VoucherController, all bound to the voucher
 * database. getProfile reads the caller's mitra row by client id, and sendDeposit inserts a
 * deposit row for the client in reqMap, so reqMap must be set before sendDeposit runs or the call
 * ends in a NullPointerException.
 */
package co.id.ez.gateway.voucher.plugin;

import co.id.ez.database.DB;
import co.id.ez.database.entity.WhereField;
import co.id.ez.database.enums.Operator;
import co.id.ez.database.query.QueryBuilder;
import co.id.ez.database.query.QueryType;
import co.id.ez.gateway.message.BillerRequest;
import co.id.ez.gateway.resource.MessageType;
import co.id.ez.gateway.util.RequestMapping;
import co.id.ez.gateway.util.enums.TableName;

import org.json.JSONObject;

import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.core.UriInfo;

import java.sql.SQLException;
import java.util.UUID;

public abstract class VoucherPlugin {
    @Context
    protected UriInfo uriInfo;
    /**
     * Stays null until createCorelationID stores a fresh random UUID string here.
     */
    protected String corelation_id;
    protected RequestMapping reqMap;
    protected String dbName = "voucher";
    /**
     * Field initializers run in textual order, so the controller gets "voucher"; a subclass that
     * reassigns dbName later does not move the controller to another database.
     */
    protected VoucherController controller = new VoucherController(dbName);

    protected void createCorelationID() {
        corelation_id = UUID.randomUUID().toString();
    }

    /**
     * Uses the runtime class's simple name, so each subclass gets its own id; a subclass named Foo
     * returns "Foo".
     */
    public String getId() {
        return getClass().getSimpleName();
    }

    /**
     * Wraps the first mitra row matching the client id under the key "detail". LinkedList.getFirst
     * throws NoSuchElementException when no row matches, so an unknown client fails instead of
     * giving an empty detail.
     */
    public JSONObject getProfile(RequestMapping pReqMap) throws SQLException {
        QueryBuilder builder = new QueryBuilder(TableName.MITRA.get(), QueryType.SELECT);
        builder.addWhereValue(new WhereField("mitra_id", pReqMap.getClient_id(), Operator.EQUALS));
        return new JSONObject().put("detail", DB.executeQuery(dbName, builder).getFirst());
    }

    /**
     * Writes one deposit row: mitra_id comes from the reqMap field, not from a parameter,
     * transaction_id from the request, and amount from pData's "harga". getDouble throws
     * JSONException when "harga" is missing or not numeric, and that happens before any insert is
     * made.
     */
    public void sendDeposit(JSONObject pData, BillerRequest pBillerRequest, String pType, String pDescription)
            throws SQLException {
        QueryBuilder builder = new QueryBuilder(TableName.DEPOSIT.get(), QueryType.INSERT);
        builder.addEntryValue("mitra_id", reqMap.getClient_id());
        builder.addEntryValue("transaction_id", pBillerRequest.getTrxid());
        builder.addEntryValue("type", pType);
        builder.addEntryValue("amount", pData.getDouble("harga"));
        builder.addEntryValue("description", pDescription);
        DB.executeUpdate(dbName, builder);
    }

    /**
     * Each subclass builds its own BillerRequest subtype from the incoming JSON.
     */
    public abstract BillerRequest constructBillerRequest(JSONObject request, MessageType pMsgType);
}
