// Stand-in for the gateway's log service (not served): hands on to slf4j, "{}" taking the next argument.
package co.id.ez.system.core.log;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.event.Level;

public class LogService {
    private final Logger logger;

    private LogService(Object pOwner) {
        logger = LoggerFactory.getLogger(pOwner.getClass());
    }

    public static LogService getInstance(Object pOwner) {
        return new LogService(pOwner);
    }

    public Entry stream() {
        return new Entry(Level.INFO);
    }

    public Entry trace() {
        return new Entry(Level.TRACE);
    }

    public Entry error() {
        return new Entry(Level.ERROR);
    }

    public Entry dbError() {
        return error();
    }

    public class Entry {
        private final Level level;
        private Throwable cause;

        private Entry(Level pLevel) {
            level = pLevel;
        }

        public Entry withCause(Throwable pCause) {
            cause = pCause;
            return this;
        }

        public void log(String pMessage, Object... pArgs) {
            logger.atLevel(level).setCause(cause).log(pMessage, pArgs);
        }
    }
}
