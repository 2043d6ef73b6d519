/*
 * Selects stores by connection condition: the selected ConnectionState values arrive either as a
 * ready set or as names parsed case-insensitively, and matchesConnection tests a store's state
 * against them. StoreFilter calls hasStates before matchesConnection, so a null or empty set never
 * reaches the contains checks there.
 */
package unnamed;

import java.util.HashSet;
import java.util.Set;

class CommFilter implements ConnectionCondition {
    Set connectionStates = null;

    CommFilter(Set connectionStates) {
        this.connectionStates = connectionStates;
    }

    /**
     * Selected conditions combine with OR: with {DisConnected, ErrorOnServer} selected, a
     * connected store whose getLastError is non-null still matches through the third branch.
     */
    public boolean matchesConnection(PosState posState) {
        if (connectionStates.contains(ConnectionState.Connected) && !posState.isDisconnected()) {
            return true;
        } else if (connectionStates.contains(ConnectionState.DisConnected) && posState.isDisconnected()) {
            return true;
        } else if (connectionStates.contains(ConnectionState.ErrorOnServer) && posState.getLastError() != null) {
            return true;
        } else if (connectionStates.contains(ConnectionState.ErrorOnServerArchiver) && posState.getErrors() != null && posState.getErrors().length > 0) {
            return true;
        } else return false;
    }

    public boolean hasStates() {
        if(connectionStates != null && connectionStates.size() > 0) {
            return true;
        } else return false;
    }

    @Override
    public boolean acceptsState(ConnectionState state) {
        if(connectionStates.contains(state)) {
            return true;
        } else return false;
    }

    /**
     * Any unrecognised name falls back to Connected.
     */
    private ConnectionState parseState(String stateName) {
        if(stateName.equalsIgnoreCase("Connected")) {
            return ConnectionState.Connected;
        } else if(stateName.equalsIgnoreCase("DisConnected")) {
            return ConnectionState.DisConnected;
        } else if(stateName.equalsIgnoreCase("ErrorOnServer")) {
            return ConnectionState.ErrorOnServer;
        } else if(stateName.equalsIgnoreCase("ErrorOnServerArchiver")) {
            return ConnectionState.ErrorOnServerArchiver;
        } else return ConnectionState.Connected;
    }

    CommFilter(String[] conditionNames) {
        this.connectionStates = new HashSet();
        for(int i = 0; i < conditionNames.length; i++) {
            // Empty names are skipped and the HashSet keeps repeats once, so {"connected", "",
            // "CONNECTED"} yields the single state Connected.
            if (conditionNames[i].length() > 0) {
                String conditionName = conditionNames[i];
                ConnectionState state = parseState(conditionName);
                this.connectionStates.add(state);
            }
        }
    }
}
