/*
 * Holds a caller's client_id, fixed at construction, and a secret_key that can be replaced later;
 * VoucherPlugin uses client_id as mitra_id when it reads profiles and writes deposits, and
 * VoucherController logs it.
 */
package co.id.ez.gateway.util;

public class RequestMapping {
    private final String client_id;
    private String secret_key;

    public RequestMapping(String client_id, String secret_key, String user_id, String product, String trxid,
                          String signature, String ip_address) {
        this.client_id = client_id;
        this.secret_key = secret_key;
    }

    public String getClient_id() {
        return client_id;
    }

    public void setSecret_key(String secret_key) {
        this.secret_key = secret_key;
    }
}
