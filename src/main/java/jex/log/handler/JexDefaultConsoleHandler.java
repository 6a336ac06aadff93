/*
 * Wraps a java.util.logging StreamHandler around one output stream, which is System.out by
 * default, and forwards publishing, flushing, formatter, encoding, filter, error manager and level
 * calls to it. All of those settings therefore live in the inner StreamHandler, not in this
 * object. Each publish is followed by a flush so that every record reaches the stream at once.
 * Every delegated call goes through getStreamHandler, so replacing the inner handler with
 * setStreamHandler redirects all of them.
 */
package jex.log.handler;

import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Map;
import java.util.logging.ErrorManager;
import java.util.logging.Filter;
import java.util.logging.Formatter;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.SimpleFormatter;
import java.util.logging.StreamHandler;

import jex.exception.JexException;
import jex.log.JexLogHandler;

public class JexDefaultConsoleHandler extends JexLogHandler
{
    
    private StreamHandler _handler = null;
    private OutputStream _output = null;

    public JexDefaultConsoleHandler()
    {
        this(System.out);
    }

    public JexDefaultConsoleHandler(OutputStream out)
    {
        this(out, null);
    }

    public JexDefaultConsoleHandler(OutputStream out, Formatter formatter)
    {
        _output = out;
        if (formatter != null)
        {
            _handler = new StreamHandler(out, formatter);
        }
        else
        {
            // When no formatter is given, SimpleFormatter is used, so both shorter constructors
            // produce SimpleFormatter output.
            _handler = new StreamHandler(out, new SimpleFormatter());
        }
    }

    protected OutputStream getOutputStream()
    {
        return _output;
    }

    protected StreamHandler getStreamHandler()
    {
        return _handler;
    }

    protected void setStreamHandler(StreamHandler handler)
    {
        _handler = handler;
    }

    protected void setOutputStream(OutputStream output)
    {
        // Changes only what getOutputStream returns; the existing StreamHandler keeps writing to
        // the stream it was built with.
        _output = output;
    }

    public void publish(LogRecord record)
    {
        getStreamHandler().publish(record);
        // StreamHandler writes through a buffered writer, so flushing here makes each record
        // visible immediately.
        flush();
    }

    public void close()
    {
        // Only flushes; the inner StreamHandler is not closed here, so System.out stays usable.
        flush();
    }

    @Override
    public void initiation(Map<String, String> attribute) throws JexException
    {
        // ignore
    }

    public void flush()
    {
        getStreamHandler().flush();
    }

    public void setFormatter(Formatter newFormatter) throws SecurityException
    {
        getStreamHandler().setFormatter(newFormatter);
    }

    public Formatter getFormatter()
    {
        return getStreamHandler().getFormatter();
    }

    public void setEncoding(String encoding) throws SecurityException, UnsupportedEncodingException
    {
        getStreamHandler().setEncoding(encoding);
    }

    public String getEncoding()
    {
        return getStreamHandler().getEncoding();
    }

    public void setFilter(Filter newFilter) throws SecurityException
    {
        getStreamHandler().setFilter(newFilter);
    }

    public Filter getFilter()
    {
        return getStreamHandler().getFilter();
    }

    public void setErrorManager(ErrorManager em)
    {
        getStreamHandler().setErrorManager(em);
    }

    public ErrorManager getErrorManager()
    {
        return getStreamHandler().getErrorManager();
    }

    public void setLevel(Level newLevel) throws SecurityException
    {
        getStreamHandler().setLevel(newLevel);
    }

    public Level getLevel()
    {
        return getStreamHandler().getLevel();
    }

    public boolean isLoggable(LogRecord record)
    {
        return getStreamHandler().isLoggable(record);
    }

}
