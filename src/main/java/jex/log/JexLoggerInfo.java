/*
 * Groups a Logger with a Level, which defaults to ALL, and a parent entry held both as an object
 * and as an id.
 */
package jex.log;

import java.util.logging.Level;
import java.util.logging.Logger;

public class JexLoggerInfo
{
    Logger    logger = null;
    Level     level = Level.ALL;
    JexLoggerInfo     parent = null;
    String            parentId = null;
}
