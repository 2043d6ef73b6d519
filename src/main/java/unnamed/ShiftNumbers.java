package unnamed;

/**
 * Reads the POS shift id "register/shift" (or a plain shift number) into {register, shift}.
 */
class ShiftNumbers {

    private static final ShiftNumbers INSTANCE = new ShiftNumbers();

    static ShiftNumbers getInstance() {
        return INSTANCE;
    }

    int[] parse(Object shiftId) throws DataException {
        String[] parts = String.valueOf(shiftId).trim().split("/");
        try {
            if (parts.length == 1) {
                return new int[] {0, Integer.parseInt(parts[0])};
            }
            return new int[] {Integer.parseInt(parts[0]), Integer.parseInt(parts[1])};
        }
        catch (NumberFormatException ex) {
            throw new DataException("Niepoprawny numer zmiany: " + shiftId, ex);
        }
    }
}
