/*
 * Contract that accepts one Logback logging event per addLog call.
 */
package interfaces;

import ch.qos.logback.classic.spi.ILoggingEvent;

public interface ITranspriemLogger {

    void addLog(ILoggingEvent log);
}
