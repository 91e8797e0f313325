/*
 * Accepts voucher purchase callbacks sent as GET or POST query parameters. It answers at once and
 * finishes the real work on a background thread. performCallbackRequest copies the parameters into
 * a JSON record, logs the request and response through the controller, and passes a copy to
 * processData. processData finds the stored voucher transaction by trxid and rebuilds reqMap from
 * its mitra_id and profile. It then writes the outcome to the voucher table through
 * updateSuccessfullResponseToTranmain and may send a deposit cancellation or debit. The request
 * path and the thread share the corelation_id and reqMap fields.
 */
package co.id.ez.callback.voucher.plugin;

import co.id.ez.database.DB;
import co.id.ez.database.entity.WhereField;
import co.id.ez.database.enums.Operator;
import co.id.ez.database.query.QueryBuilder;
import co.id.ez.database.query.QueryConditional;
import co.id.ez.database.query.QueryType;
import co.id.ez.gateway.message.BillerRequest;
import co.id.ez.gateway.resource.MessageType;
import co.id.ez.gateway.util.RequestMapping;
import co.id.ez.gateway.util.enums.TableName;
import co.id.ez.gateway.util.enums.tables.VoucherTable;
import co.id.ez.gateway.voucher.message.VoucherInquiryRequest;
import co.id.ez.gateway.voucher.plugin.VoucherPlugin;
import co.id.ez.system.core.ex.ServiceException;
import co.id.ez.system.core.log.LogService;
import co.id.ez.system.core.rc.RC;

import org.json.JSONException;
import org.json.JSONObject;

import jakarta.ws.rs.GET;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.LinkedList;

/**
 * GET and POST on this path run the same handler, so the sender may use either method; only query
 * parameters are read, never a request body.
 */
@Path(value = "/api/voucher/callback")
public class CallbackVoucherPlugin extends VoucherPlugin {
    @Produces(value = MediaType.APPLICATION_JSON)
    @GET
    public Response getCallbackTransaction() {
        return performCallbackRequest();
    }
    @Produces(value = MediaType.APPLICATION_JSON)
    @POST
    public Response postCallbackTransaction() {
        return performCallbackRequest();
    }
    /**
     * Returns 200 with rc 0000 as soon as the data is parsed and handed off, before any processing
     * finishes; an exception while parsing or logging returns 400 with rc xxxx instead. tTrxID
     * starts empty so the error log still has a value if the failure comes before the trxid is
     * read.
     */
    private Response performCallbackRequest() {
        String tTrxID = "";
        try {
            // This must run first because every log line and the response header use
            // corelation_id.
            createCorelationID();
            LogService.getInstance(this)
                    .stream()
                    .log("({}) Callback request: {}", corelation_id,
                            uriInfo.getQueryParameters());

            tTrxID = uriInfo.getQueryParameters().getFirst("trxid");
            String tUserID = uriInfo.getQueryParameters().getFirst("user_id");
            String tStatus = uriInfo.getQueryParameters().getFirst("status");
            String tDate = uriInfo.getQueryParameters().getFirst("dt");
            String tInfo = uriInfo.getQueryParameters().getFirst("info");
            String tVoucherID = uriInfo.getQueryParameters().getFirst("product");
            String tDestNumber = uriInfo.getQueryParameters().getFirst("msisdn");
            String tRefnum = uriInfo.getQueryParameters().getFirst("reffnum");
            String tSerialNumber = uriInfo.getQueryParameters().getFirst("sn");
            // price must be present and numeric: null makes the BigDecimal constructor throw
            // NullPointerException and text such as "abc" throws NumberFormatException, and both
            // end in the 400 branch.
            BigDecimal tPrice = new BigDecimal(uriInfo.getQueryParameters().getFirst("price"));
            //put to json object
            JSONObject tCallbackData = new JSONObject()
                    .put("user_id", tUserID)
                    .put("status", tStatus)
                    .put("trxid", tTrxID)
                    .put("date", tDate)
                    .put("destnum", tDestNumber)
                    .put("voucherid", tVoucherID)
                    .put("reffnum", tRefnum)
                    .put("serialnumber", tSerialNumber)
                    .put("info", tInfo)
                    .put("price", tPrice.doubleValue());
            controller.logMessage("CBK", "REQ", corelation_id,
                    tTrxID, reqMap, tCallbackData.toString(), String.valueOf(getId()));
            // The thread gets a fresh parse of the record, so the rc and rcm puts on the next line
            // never touch the object it reads. Because org.json drops a key whose value is null, a
            // missing parameter leaves its key absent here.
            processData(new JSONObject(tCallbackData.toString()));
            // The caller is told the callback was processed even though processData has only
            // started its thread; errors raised there never reach this response.
            tCallbackData.put("rc", "0000").put("rcm", "Callback has been processed");
            controller.logMessage("CBK", "RES", corelation_id,
                    tTrxID, reqMap, tCallbackData.toString(), String.valueOf(getId()));
            LogService.getInstance(this)
                    .stream()
                    .log("({}) Callback response: {}", corelation_id,
                            tCallbackData);
            return Response
                    .status(Response.Status.OK)
                    .entity(tCallbackData.toString())
                    .type(MediaType.APPLICATION_JSON)
                    .header("correlation_id", corelation_id)
                    .build();
        } catch (Exception e) {
            // Unlike the success path, this response carries no correlation_id header.
            JSONObject tResponse = new JSONObject()
                    .put("rc", "xxxx")
                    .put("rcm", "Callback has been received, but cannot processing data");
            controller.logMessage("CBK", "RES", corelation_id,
                    tTrxID, reqMap, tResponse.toString(), String.valueOf(getId()));
            LogService.getInstance(this)
                    .error()
                    .withCause(e)
                    .log("("+corelation_id+") Error on handle callback request", true);

            LogService.getInstance(this)
                    .error()
                    .log("({}) Callback response: {}", corelation_id, tResponse);

            return Response
                    .status(Response.Status.BAD_REQUEST)
                    .entity(tResponse.toString())
                    .type(MediaType.APPLICATION_JSON)
                    .build();
        }
    }

    @Override
    public BillerRequest constructBillerRequest(JSONObject request, MessageType pMsgType) {
        // Only destnum and voucherid are copied, and pMsgType is not used; either key being absent
        // throws JSONException.
        VoucherInquiryRequest inqRequest = new VoucherInquiryRequest(this);
        inqRequest.setTujuan(request.getString("destnum"));
        inqRequest.setVoucherId(request.getString("voucherid"));
        return inqRequest;
    }
    /**
     * Writes both outcomes, not only successes, since flag can be 1 or 2. The update matches rows
     * by trxid and by the client id in reqMap, so reqMap must already be set, as processData does
     * before calling it. The keys date, flag, serialnumber, reffnum and text are required, and a
     * missing one throws an uncaught JSONException. An SQLException is logged and rethrown as a
     * ServiceException with RC.ERROR_DATABASE.
     */
    public void updateSuccessfullResponseToTranmain(JSONObject response) {
        try {
            LogService.getInstance(this).trace().log("({}) Before update to tranmain: {}", corelation_id, response);
            QueryBuilder builder = new QueryBuilder(TableName.VOUCHER.get(), QueryType.UPDATE);
            builder.addEntryValue(VoucherTable.paid_date.name(), response.getString("date"));
            builder.addEntryValue(VoucherTable.flag.name(), response.getString("flag"));
            builder.addEntryValue(VoucherTable.serial_number.name(), response.getString("serialnumber"));
            builder.addEntryValue(VoucherTable.ref_number.name(), response.getString("reffnum"));
            builder.addEntryValue(VoucherTable.info_text.name(), response.getString("text"));
            builder.addWhereValue(new WhereField(VoucherTable.transaction_id.name(),
                    response.getString("trxid"), Operator.EQUALS));
            builder.addWhereValue(new WhereField(VoucherTable.mitra_id.name(),
                    reqMap.getClient_id(), Operator.EQUALS, QueryConditional.AND));
            DB.executeUpdate(dbName, builder);
            LogService.getInstance(this).trace().log("({}) After update to tranmain: Ok, {}", corelation_id, response);
        } catch (SQLException ex) {
            LogService.getInstance(this).dbError().withCause(ex)
                    .log("("+corelation_id+")Failed updating data to tranmain voucher on callback."+ex.getMessage(), true);
            throw new ServiceException(RC.ERROR_DATABASE, "SQLException error update to tranmain on callback", ex);
        }
    }

    /**
     * Starts a new thread for each callback, and the caller never waits for it. Every exception is
     * caught and only logged. For example, a callback without a status parameter has no "status"
     * key, so getString throws and the thread ends after one error log.
     */
    private void processData(JSONObject pCallbackData) {
        new Thread(() -> {
            JSONObject tData = null;
            try {
                tData = pCallbackData;
                LogService.getInstance(this).trace()
                        .log("({}) Before executing voucher callback data: {}", this.corelation_id, tData);
                if (tData != null) {
                    String tStatus = tData.getString("status");
                    String tTrxID = tData.getString("trxid");
                    // reffnum and serialnumber fall back to "-" when their parameters were
                    // missing, so the text and the table update still have values.
                    String tRefnum = tData.has("reffnum") ? tData.getString("reffnum") : "-";
                    String tSerialNumber = tData.has("serialnumber") ? tData.getString("serialnumber") : "-";
                    LogService.getInstance(this).trace()
                            .log("({}) Before getting data on voucher tranmain for trxid: {}", this.corelation_id, tData);
                    LinkedList<JSONObject> tTranmainData = controller.getVoucherTranmainData(tTrxID);
                    LogService.getInstance(this).trace()
                            .log("({}) After getting data on voucher tranmain for trxid: {}", this.corelation_id, tTranmainData);
                    if(tTranmainData != null && !tTranmainData.isEmpty()) {
                        // The stored price passes through a double into BigDecimal and is later
                        // put back as a double in harga, so it keeps only double precision.
                        BigDecimal tAmount = new BigDecimal(tTranmainData.getFirst().getDouble("price"));
                        String tClientID = tTranmainData.getFirst().getString("mitra_id");
                        // reqMap is replaced with one that holds only the client id, and then the
                        // secret key from the profile. The table update and the deposit calls that
                        // follow rely on it.
                        reqMap = new RequestMapping(tClientID, null, null, null, null, null, null);
                        LogService.getInstance(this).trace()
                                .log("({}) Before get profile, client_id: {}", this.corelation_id, tClientID);
                        JSONObject tProfileUser = getProfile(reqMap);
                        LogService.getInstance(this).trace()
                                .log("({}) After get profile, client_id: {}", this.corelation_id, tClientID);
                        // The profile must contain detail.mitra_access, otherwise a JSONException
                        // ends the thread before anything is written.
                        reqMap.setSecret_key(tProfileUser.getJSONObject("detail").getString("mitra_access"));
                        // Only S, in any case, counts as success; any other value, including an
                        // empty one, becomes Gagal.
                        if (tStatus.equalsIgnoreCase("S")) {
                            tStatus = "Sukses";
                        } else {
                            tStatus = "Gagal";
                        }
                        // For status S, voucherid V10, destnum 123 and no reffnum or sn, this
                        // gives "Pembelian Voucher Sukses V10, No Tujuan: 123, Refnum: -, SN: -".
                        String tText = "Pembelian Voucher "
                                .concat(tStatus+" "+tData.getString("voucherid"))
                                .concat(", No Tujuan: "+tData.getString("destnum"))
                                .concat(", Refnum: "+tRefnum)
                                .concat(", SN: "+tSerialNumber);

                        // flag 1 means success and 2 means failure. This new flag is written to
                        // the table, but the deposit checks below use the flag read earlier into
                        // tTranmainData.
                        tData.put("flag", tStatus.equalsIgnoreCase("sukses") ? "1" : "2")
                                .put("trxid", tTrxID)
                                .put("reffnum", tRefnum)
                                .put("serialnumber", tSerialNumber)
                                .put("text", tText)
                                .put("harga", tAmount.doubleValue())
                                .put("rc", "0000")
                                .put("rcm", "Callback has been processed");

                        // The table is updated before any deposit call, so a ServiceException here
                        // stops the thread and no deposit is sent.
                        updateSuccessfullResponseToTranmain(tData);

                        BillerRequest billReq = constructBillerRequest(tData, null);
                        billReq.setTrxid(tTrxID);

                        // Stored flag 1 or 3 with a failed callback sends a cancellation (C). For
                        // example, stored flag 1 with status F cancels, while stored flag 1 with
                        // status S sends nothing.
                        if((tTranmainData.getFirst().getInt("flag") == 1 || tTranmainData.getFirst().getInt("flag") == 3) && !tStatus.equalsIgnoreCase("sukses")) {
                            LogService.getInstance(this).trace()
                                    .log("({}) Transaction status is failed, send cancelation transaction to deposit", corelation_id);
                            sendDeposit(tData, billReq, "C", "Pembatalan");
                        }
                        // Only stored flag 0 with a successful callback sends a debit (D); stored
                        // 0 with a failed callback, or stored 2 with any status, sends no deposit.
                        if(tTranmainData.getFirst().getInt("flag") == 0 && tStatus.equalsIgnoreCase("sukses")) {
                            LogService.getInstance(this).trace()
                                    .log("({}) Transaction status is success, send receiving transaction to deposit", corelation_id);
                            sendDeposit(tData, billReq, "D", "Pembayaran");
                        }
                        LogService.getInstance(this).trace()
                                .log("({}) AFter executing voucher callback data: {}, with status: {}", this.corelation_id, tData, tStatus);
                    } else
                        LogService.getInstance(this).trace()
                                .log("({}) Cannot processing callback, transaction not found on voucher tranmain data: {}", this.corelation_id, tData);
                } else
                    LogService.getInstance(this).trace()
                            .log("({}) Skip executing voucher callback data, because data is null", this.corelation_id);
            } catch (JSONException | ServiceException e) {
                // These errors are only logged, because the caller has already received its 200
                // response.
                LogService.getInstance(this).error()
                        .withCause(e)
                        .log("("+this.corelation_id+")[JSONException | ServiceException] Error on processing callback data.", true);

            } catch (Exception e) {
                LogService.getInstance(this).error()
                        .withCause(e)
                        .log("("+this.corelation_id+")[Exception] Error on processing callback data.", true);
            }
        }).start();
    }
}
