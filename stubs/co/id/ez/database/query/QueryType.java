// Stand-in for the gateway's database library (not served).
package co.id.ez.database.query;

public enum QueryType {
    SELECT, INSERT, UPDATE
}
