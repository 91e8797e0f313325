/*
 * Voucher inquiry message that adds a tujuan and a voucherId to the trxid inherited from
 * BillerRequest; all three are filled through setters after construction rather than through the
 * constructor.
 */
package co.id.ez.gateway.voucher.message;

import co.id.ez.gateway.message.BillerRequest;
import co.id.ez.gateway.voucher.plugin.VoucherPlugin;

public class VoucherInquiryRequest extends BillerRequest {
    private String tujuan;
    private String voucherId;

    public VoucherInquiryRequest(VoucherPlugin pPlugin) {
    }

    public void setTujuan(String pTujuan) {
        tujuan = pTujuan;
    }

    public void setVoucherId(String pVoucherId) {
        voucherId = pVoucherId;
    }
}
