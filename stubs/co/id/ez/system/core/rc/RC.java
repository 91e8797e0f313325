// Stand-in for the gateway's core library (not served).
package co.id.ez.system.core.rc;

public enum RC {
    ERROR_DATABASE
}
