// Stand-in for the gateway's database library (not served).
package co.id.ez.database.enums;

public enum Operator {
    EQUALS("=");

    public final String sign;

    Operator(String pSign) {
        sign = pSign;
    }
}
