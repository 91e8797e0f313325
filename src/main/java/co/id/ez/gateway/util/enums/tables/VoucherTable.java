/*
 * Names columns of the voucher transaction table; each constant's name() is used as the SQL column
 * name as written.
 */
package co.id.ez.gateway.util.enums.tables;

public enum VoucherTable {
    transaction_id, mitra_id, flag, paid_date, serial_number, ref_number, info_text
}
