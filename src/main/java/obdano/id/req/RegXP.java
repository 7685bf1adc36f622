/*
 * Rewrites a stored birth date for the server; any other input passes through unchanged.
 */
package obdano.id.req;

public class RegXP {
    // dd/MM/yyyy -> yyyy-MM-dd
    public static String convertBDTOSQL(String bd) {
        return bd.replaceAll("^(\\d{2})/(\\d{2})/(\\d{4})$", "$3-$2-$1");
    }
}
