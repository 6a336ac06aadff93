/*
 * Empty class: the no-argument constructor and main do nothing.
 */
package jex.sys.mon;

public class JexMonitoringManager {

    public JexMonitoringManager() {

    }

    public static void main(String[] args) {

    }

}
