/*
 * Base type for biller request messages, holding only the transaction id that
 * VoucherPlugin.sendDeposit writes as the deposit row's transaction_id.
 */
package co.id.ez.gateway.message;

public abstract class BillerRequest {
    private String trxid;

    public String getTrxid() {
        return trxid;
    }

    public void setTrxid(String pTrxid) {
        trxid = pTrxid;
    }
}
