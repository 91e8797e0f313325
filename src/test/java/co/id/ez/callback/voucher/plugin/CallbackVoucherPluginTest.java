/*
 * End-to-end tests for the voucher callback endpoint. They start Gateway on a free port against an
 * in-memory H2 database in MySQL mode, seed client M1, insert purchase rows directly, call
 * api/voucher/callback over HTTP, and then read tranmain_voucher and deposit back over JDBC.
 * Settlement rows appear after the HTTP reply, so checks that expect a row poll through await. The
 * tests treat flag 0 as pending, 1 as paid and 2 as failed, and a deposit changes only when a
 * pending purchase succeeds or a paid one fails.
 */
package co.id.ez.callback.voucher.plugin;

import co.id.ez.gateway.Gateway;

import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class CallbackVoucherPluginTest {
    /**
     * DB_CLOSE_DELAY=-1 keeps the in-memory database alive between connections. H2 runs the INIT
     * script on every new connection, so schema.sql has to tolerate being run again.
     */
    private static final String DB_URL = "jdbc:h2:mem:voucher;MODE=MySQL;DB_CLOSE_DELAY=-1;"
            + "INIT=RUNSCRIPT FROM 'classpath:schema.sql'";
    private static String baseUri;

    @BeforeAll
    static void startGateway() throws Exception {
        // Binding port 0 lets the OS choose a free port; the socket is closed at once so the
        // gateway can bind that port.
        try (ServerSocket tSocket = new ServerSocket(0)) {
            baseUri = "http://localhost:" + tSocket.getLocalPort() + "/";
        }
        // Both properties must be set before Gateway.main, because main reads gateway.uri when it
        // starts, and db.voucher.url sends the voucher database to the same H2 URL that the sql
        // helper uses.
        System.setProperty("gateway.uri", baseUri);
        System.setProperty("db.voucher.url", DB_URL);
        Gateway.main(new String[0]);
        // @BeforeAll runs once for the class, so every test shares this client and this database;
        // each test uses its own trxid values so their rows do not collide.
        sql("INSERT INTO mitra (mitra_id, mitra_access) VALUES (?, ?)", "M1", "secret");
    }

    @Test
    void successOfPendingPurchaseSettlesItAndDebitsTheDeposit() throws Exception {
        // The purchase is stored at 10500 but the callback reports price=10000. The expected debit
        // of 10500.00 shows that the amount comes from the stored purchase price, not from the
        // callback.
        purchase("T1", 10500, 0);
        HttpResponse<String> tResponse = callback("GET", "trxid=T1&status=S&dt=2026-12-16&product=V10&msisdn=0812&sn=SN1&price=10000");
        assertEquals(200, tResponse.statusCode());
        assertEquals("0000", new JSONObject(tResponse.body()).getString("rc"));
        assertTrue(tResponse.headers().firstValue("correlation_id").isPresent());
        List<String> tRow = settled("T1");
        // The columns are flag, paid_date (from dt), serial_number (from sn), ref_number and
        // info_text; with no reffnum in the query, ref_number and the Refnum in the text both come
        // out as "-".
        assertEquals(List.of("1", "2026-12-16", "SN1", "-", "Pembelian Voucher Sukses V10, No Tujuan: 0812, Refnum: -, SN: SN1"), tRow);
        assertEquals(List.of("M1 D 10500.00 Pembayaran"), deposited("T1"));
    }

    @Test
    void failureOfDebitedPurchaseCancelsItAndCreditsTheDeposit() throws Exception {
        purchase("T2", 20000, 1);
        // The endpoint also accepts POST, and a failure callback on a paid purchase sets flag 2
        // and credits the deposit back.
        assertEquals(200, callback("POST", "trxid=T2&status=F&dt=2026-12-16&product=V20&msisdn=0812&reffnum=R2&price=20000").statusCode());
        List<String> tRow = settled("T2");
        assertEquals("2", tRow.get(0));
        assertTrue(tRow.get(4).startsWith("Pembelian Voucher Gagal V20"));
        assertEquals(List.of("M1 C 20000.00 Pembatalan"), deposited("T2"));
    }

    @Test
    void onlyPendingSuccessAndDebitedFailureTouchTheDeposit() throws Exception {
        purchase("T3", 5000, 1);
        purchase("T4", 5000, 0);
        callback("GET", "trxid=T3&status=S&dt=2026-12-16&product=V5&msisdn=0812&price=5000");
        callback("GET", "trxid=T4&status=F&dt=2026-12-16&product=V5&msisdn=0812&price=5000");
        // settled waits until info_text is written, so these flag checks run only after each
        // callback has been handled.
        assertEquals("1", settled("T3").get(0));
        assertEquals("2", settled("T4").get(0));
        // An absence cannot be polled for, so the test waits a fixed 500 ms for any late write
        // before checking that neither purchase touched the deposit table.
        Thread.sleep(500);
        assertEquals(List.of(), deposits("T3"));
        assertEquals(List.of(), deposits("T4"));
    }

    @Test
    void callbackWithoutPriceIsRefused() throws Exception {
        // The missing price makes the endpoint reply 400 with the rc value "xxxx" in the JSON
        // body, and no settlement is attempted.
        HttpResponse<String> tResponse = callback("GET", "trxid=T5&status=S");
        assertEquals(400, tResponse.statusCode());
        assertEquals("xxxx", new JSONObject(tResponse.body()).getString("rc"));
    }

    @Test
    void unknownTrxidChangesNothing() throws Exception {
        // An unknown trxid still gets 200, so the test waits a second and then checks that no
        // transaction row and no deposit row were created.
        assertEquals(200, callback("GET", "trxid=T7&status=S&dt=2026-12-16&product=V7&msisdn=0812&price=7000").statusCode());
        Thread.sleep(1000);
        assertEquals(List.of(), sql("SELECT * FROM tranmain_voucher WHERE transaction_id = ?", "T7"));
        assertEquals(List.of(), deposits("T7"));
    }

    /**
     * The query string is appended as given, so test values must already be URL-safe; both GET and
     * POST calls send an empty body.
     */
    private static HttpResponse<String> callback(String pMethod, String pQuery) throws Exception {
        HttpRequest tRequest = HttpRequest.newBuilder(URI.create(baseUri + "api/voucher/callback?" + pQuery))
                .method(pMethod, HttpRequest.BodyPublishers.noBody()).build();
        return HttpClient.newHttpClient().send(tRequest, HttpResponse.BodyHandlers.ofString());
    }

    /**
     * The row already exists from purchase() with a null info_text, so filtering on IS NOT NULL
     * waits for the callback's settlement write and not for the purchase row.
     */
    private static List<String> settled(String pTrxID) throws Exception {
        return await(() -> sql("SELECT flag, paid_date, serial_number, ref_number, info_text FROM tranmain_voucher"
                + " WHERE info_text IS NOT NULL AND transaction_id = ?", pTrxID));
    }

    private static List<String> deposited(String pTrxID) throws Exception {
        return await(() -> deposits(pTrxID));
    }

    /**
     * Tries up to 100 times at 100 ms intervals, about 10 s in all, and returns the first
     * non-empty result; if none appears it fails the test with an AssertionError.
     */
    private static List<String> await(Callable<List<String>> pQuery) throws Exception {
        for (int i = 0; i < 100; i++) {
            List<String> tRows = pQuery.call();
            if (!tRows.isEmpty()) {
                return tRows;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no row appeared within 10 s");
    }

    /**
     * Each deposit row becomes one string such as "M1 D 10500.00 Pembayaran"; the amount's two
     * decimals come from how H2 renders the schema's amount column.
     */
    private static List<String> deposits(String pTrxID) throws Exception {
        return sql("SELECT CONCAT(mitra_id, ' ', type, ' ', amount, ' ', description) FROM deposit"
                + " WHERE transaction_id = ?", pTrxID);
    }

    /**
     * Inserts a purchase for client M1 with the given price and flag and leaves info_text null, so
     * settled does not match it until a callback settles it.
     */
    private static void purchase(String pTrxID, int pPrice, int pFlag) throws Exception {
        sql("INSERT INTO tranmain_voucher (transaction_id, mitra_id, price, flag) VALUES (?, 'M1', ?, ?)", pTrxID, pPrice, pFlag);
    }

    /**
     * Binds parameters from index 1 and flattens every column of every row into one list in row
     * order; for example, two rows of two columns give four strings. Statements that return no
     * result set give an empty list.
     */
    private static List<String> sql(String pSql, Object... pValues) throws Exception {
        try (Connection tConn = DriverManager.getConnection(DB_URL); PreparedStatement tStmt = tConn.prepareStatement(pSql)) {
            for (int i = 0; i < pValues.length; i++) {
                tStmt.setObject(i + 1, pValues[i]);
            }
            List<String> tValues = new ArrayList<>();
            if (tStmt.execute()) {
                ResultSet tRs = tStmt.getResultSet();
                while (tRs.next()) {
                    for (int i = 1; i <= tRs.getMetaData().getColumnCount(); i++) {
                        tValues.add(tRs.getString(i));
                    }
                }
            }
            return tValues;
        }
    }
}
