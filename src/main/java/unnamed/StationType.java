/*
 * Station kinds with numeric codes; fromCode scans all constants and returns RESERVED for any
 * unmatched code, so 2 gives AIRPORT and 7 gives RESERVED.
 */
package unnamed;

public enum StationType {

    AIRLINE(1),
    AIRPORT(2),
    RESERVED(0);

    private int code = 0;

    StationType(int code){

        this.code = code;
    }

    public int getCode(){

        return this.code;
    }

    public static final StationType fromCode(int code){

        for(StationType type : StationType.values()){

            if(type.getCode() == code){

                return type;
            }
        }

        return RESERVED;
    }


}
