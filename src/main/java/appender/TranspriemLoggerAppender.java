/*
 * A Logback appender that forwards each logging event to a TranspriemLogger. The constructor
 * builds that delegate once from the logger URL and entity in transpriem-logger.properties, and
 * append hands every event to it.
 */
package appender;

import ch.qos.logback.classic.spi.LoggingEvent;
import ch.qos.logback.core.AppenderBase;

import implementation.TranspriemLogger;

import interfaces.ITranspriemLogger;

import java.net.MalformedURLException;

import models.Configurations;
import models.Logger;

public class TranspriemLoggerAppender extends AppenderBase<LoggingEvent> {

    private ITranspriemLogger transpriemLogger;

    public TranspriemLoggerAppender() {
        try {
            // Both values come from the same properties file. A MalformedURLException anywhere in
            // this block is ignored and leaves transpriemLogger null.
            String loggerUrl = Configurations.buildFrom("transpriem-logger.properties").getProperty("TRANSPRIEM_LOGGER_URL");
            String loggerEntity = Configurations.buildFrom("transpriem-logger.properties").getProperty("TOKENS_LOGGER_ENTITY");
            transpriemLogger = new TranspriemLogger(new Logger(loggerEntity, loggerUrl));
        } catch (MalformedURLException ignored) { }
    }

    @Override
    protected void append(LoggingEvent loggingEvent) {
        // The field is null when construction failed, so events are then dropped quietly.
        if (transpriemLogger != null){
            transpriemLogger.addLog(loggingEvent);
        }
    }
}
