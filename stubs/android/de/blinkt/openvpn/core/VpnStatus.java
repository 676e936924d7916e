// Stand-in for the OpenVPN engine (de.blinkt.openvpn), a device-level host that no registry
// serves and that is not rebuilt: the engine's state, its level, and the listeners it tells.
package de.blinkt.openvpn.core;

import java.util.ArrayList;
import java.util.List;

public class VpnStatus {
    public static String mLaststate = "NOPROCESS";
    private static final List<StateListener> stateListeners = new ArrayList<StateListener>();

    public enum ConnectionStatus {
        LEVEL_CONNECTED, LEVEL_CONNECTING, LEVEL_AUTH_FAILED, LEVEL_NOTCONNECTED
    }

    public interface StateListener {
        void updateState(String state, String logmessage, int localizedResId, ConnectionStatus level);
    }

    public static ConnectionStatus getLevel(String state) {
        if (state.equals("CONNECTED")) {
            return ConnectionStatus.LEVEL_CONNECTED;
        } else if (state.equals("AUTH_FAILED")) {
            return ConnectionStatus.LEVEL_AUTH_FAILED;
        } else if (state.equals("NOPROCESS") || state.equals("EXITING")) {
            return ConnectionStatus.LEVEL_NOTCONNECTED;
        }
        return ConnectionStatus.LEVEL_CONNECTING;
    }

    public static synchronized void addStateListener(StateListener listener) {
        stateListeners.add(listener);
    }

    public static synchronized void removeStateListener(StateListener listener) {
        stateListeners.remove(listener);
    }

    // The engine reports a state: it becomes the last state and every listener hears it.
    public static synchronized void updateStateString(String state, String msg) {
        mLaststate = state;
        for (StateListener listener : new ArrayList<StateListener>(stateListeners)) {
            listener.updateState(state, msg, 0, getLevel(state));
        }
    }
}
