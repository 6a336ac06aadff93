package jex.log.handler;

import java.util.logging.LogRecord;

/**
 * SystemOut Template 을 이용하는 Console Handler
 * 
 */
public class JexSystemOutHandler extends JexDefaultConsoleHandler
{
    /**
     * 일반 Console 출력을 위한 생성자
     */
    public JexSystemOutHandler()
    {
        super();
    }

    /**
     * Prints the formatted record straight to System.out, bypassing the delegate's level, filter
     * and encoding; any stream passed to a parent constructor is ignored.
     */
    @Override
    public void publish(LogRecord record)
    {
        System.out.print(this.getFormatter().format(record));
    }

}
