/**
 * Shared integer constants for soft-button height and a bottom vertical offset.
 */
public class Const {

    // GOLF CONSTANTS
    
    public static final int iSoftButtHeight = 8;
    public static final int iBotYoff = 10;
}
