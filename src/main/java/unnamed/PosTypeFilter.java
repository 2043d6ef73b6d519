/*
 * Selects stores by type: selected names are parsed into PosType2 values, and each store's advance
 * type name goes through the same parser before the membership check. Because both sides share
 * parsePosType, an unrecognised name on either side becomes PcPos7.
 */
package unnamed;

import java.util.HashSet;
import java.util.Set;

class PosTypeFilter implements PosTypeCondition {
    Set posTypes = null;

    PosTypeFilter(Set posTypes) {
        this.posTypes = posTypes;
    }

    /**
     * Reports the filter active when at least one type is selected.
     */
    public boolean hasPosTypes() {
        if(posTypes != null && posTypes.size() > 0) {
            return true;
        } else return false;
    }

    public PosTypeFilter(String[] posTypesNames) {
        this.posTypes = new HashSet();
        for(int i = 0; i < posTypesNames.length; i++) {
            // Blank names are skipped; a repeated type is stored once.
            if (posTypesNames[i].length() > 0) {
                String posTypeName = posTypesNames[i];
                PosType2 posType = parsePosType(posTypeName);
                this.posTypes.add(posType);
            }
        }
    }

    boolean matchesPosType(PosState state) {
        // Example: with {PcPos7} selected, a store whose type name is none of the five recognised
        // strings parses to PcPos7 and so matches.
        PosType2 type = parsePosType(state.getAdvance().getTypeName());
        if(this.posTypes.contains(type)) {
            return true;
        } else return false;
    }

    /**
     * Comparison ignores case, but the multi-word names need the single spaces shown, e.g. "pcpos7
     * petrol" maps to PcPos7Petrol.
     */
    private PosType2 parsePosType(String posTypeName) {
        if(posTypeName.equalsIgnoreCase("MiniMarket")) {
            return PosType2.MiniMarket;
        } else if(posTypeName.equalsIgnoreCase("PcPos7")) {
            return PosType2.PcPos7;
        } else if(posTypeName.equalsIgnoreCase("PcPos7 Petrol")) {
            return PosType2.PcPos7Petrol;
        } else if(posTypeName.equalsIgnoreCase("PcPos7 Gastronom")) {
            return PosType2.PcPos7Gastronom;
        } else if(posTypeName.equalsIgnoreCase("PcPos7 Gastronom Net")) {
            return PosType2.PcPos7GastronomNet;
        } else return PosType2.PcPos7;
    }

    @Override
    public boolean acceptsPosType(PosType2 type) {
        if(this.posTypes.contains(type)) {
            return true;
        } else return false;
    }
}
