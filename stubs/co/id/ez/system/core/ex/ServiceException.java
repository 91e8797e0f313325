// Stand-in for the gateway's core library (not served).
package co.id.ez.system.core.ex;

import co.id.ez.system.core.rc.RC;

public class ServiceException extends RuntimeException {
    public ServiceException(RC pRc, String pMessage, Throwable pCause) {
        super(pRc + ": " + pMessage, pCause);
    }
}
