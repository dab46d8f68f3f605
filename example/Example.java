// Plays the application that uses the library: logs each command-line argument through SLF4J;
// example/logback.xml names appender.TranspriemLoggerAppender.

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Example {

    public static void main(String[] args) {
        Logger logger = LoggerFactory.getLogger(Example.class);
        // Each argument becomes one INFO event, routed to the Transpriem appender by logback.xml.
        for (String arg : args) {
            logger.info(arg);
        }
    }
}
