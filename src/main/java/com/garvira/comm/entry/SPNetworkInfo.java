/*
 * Maps a carrier code string to one of the network-type constants by prefix matching, and returns
 * NET_TYPE_OTHER when nothing matches.
 */
package com.garvira.comm.entry;

//网络运营商
public class SPNetworkInfo {
    /**
     * Each type is a distinct single-bit value, from 1 up to 256 for NET_TYPE_OTHER.
     */
    public static final int NET_TYPE_WIFI = 1;
    public static final int NET_TYPE_CMCC = 2;
    public static final int NET_TYPE_CTCC = 4;
    public static final int NET_TYPE_CUCC = 8;
    public static final int NET_TYPE_OTHER = 256;

    /**
     * Prefixes are tested rather than whole strings, so longer codes still match: "4600012"
     * returns NET_TYPE_CMCC, and null returns NET_TYPE_OTHER without any test.
     */
    public static int parseCarrier(String spCode) {
        if(spCode!=null) {
            if( spCode.startsWith("46000") ||
                spCode.startsWith("46002") ||
                spCode.startsWith("46007") ||
                spCode.startsWith("46020") ) {//CMCC
                return NET_TYPE_CMCC;
            }
            else if(spCode.startsWith("46001") || 
                    spCode.startsWith("46006") ||
                    spCode.startsWith("46009")) {//CUCC
                return NET_TYPE_CUCC;
            }
            else if(spCode.startsWith("46003") ||
                    spCode.startsWith("46005") ||
                    spCode.startsWith("46011")) {//CTCC
                return NET_TYPE_CTCC;
            }
            else if(spCode.startsWith("46003")){//CTCC
                return NET_TYPE_CTCC;
            }
        }
        return NET_TYPE_OTHER;
    }
}
