/*
 * Contract for a monitored item exposing its start time and a settable JexState.
 */
package jex.sys.mon;

import jex.enums.JexState;

public interface IJexMonitoringItem {
    public long get_StartTime();

    public JexState get_JexState();

    public void set_JexState(JexState state);
}
