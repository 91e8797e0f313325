/*
 * Maps each table the voucher code uses to its database table name, which queries read through
 * get().
 */
package co.id.ez.gateway.util.enums;

public enum TableName {
    VOUCHER("tranmain_voucher"),
    MITRA("mitra"),
    DEPOSIT("deposit");

    private final String name;

    TableName(String pName) {
        name = pName;
    }

    public String get() {
        return name;
    }
}
