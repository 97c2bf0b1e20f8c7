/*
 * Holds password rules and converts them between the broker's JSON form and fields. On input,
 * numeric 0/1 flags become booleans; on output, every value is written as a string and flags as
 * "1" or "0".
 */
package com.garvira.sportal.entry;

import com.garvira.comm.utils.SPJSONUtil;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * here with password policy attribute sets
 * <pre>
 * min_len, max_len, digit, lower, upper, special
 * expire_days, alert_days
 * reset_1st_logon, same_to_old
 * </pre>
 */
public class SPPasswordPolicy implements Serializable {
    private static final long serialVersionUID = 5428926930065993788L;

    /**
     * The defaults 6 and 32 apply only when fromBrokerRsp gets null. A given object overwrites
     * every field, so a missing min_len becomes 0.
     */
    public int  minLen = 6;
    public int  maxLen = 32;
    public int  digit = 0;
    public int  lower = 0;
    public int  upper = 0;
    public int  special = 0;

    public int  expireDays = 0;
    public int  alertDays = 0;
    public boolean resetFirstLogon = false;
    public boolean sameToOld = false;

    /**
     * @param xpolicy
     * @return
     * {"min_len":6, "max_len":30, "digit":1, "lower":0, "upper":0, "special":0,
     * "expire_days":0, "alert_days":10, "reset_1st_logon":0/1, "same_to_old":0/1}
     */
    public static SPPasswordPolicy fromBrokerRsp(JSONObject xpolicy) {
        SPPasswordPolicy stpolicy = new SPPasswordPolicy();
        if (xpolicy != null) {
            // For example, {"min_len":8} gives minLen 8 and maxLen 0, not 32.
            stpolicy.minLen = xpolicy.optInt("min_len");
            stpolicy.maxLen = xpolicy.optInt("max_len");
            stpolicy.digit = xpolicy.optInt("digit");
            stpolicy.lower = xpolicy.optInt("lower");
            stpolicy.upper = xpolicy.optInt("upper");
            stpolicy.special = xpolicy.optInt("special");
            stpolicy.expireDays = xpolicy.optInt("expire_days");
            stpolicy.alertDays = xpolicy.optInt("alert_days");
            // Any nonzero value, such as 2, reads as true.
            stpolicy.resetFirstLogon = (xpolicy.optInt("reset_1st_logon") != 0);
            stpolicy.sameToOld = (xpolicy.optInt("same_to_old") != 0);
        }
        return stpolicy;
    }

    public JSONObject toJSON() {
        JSONObject xout = new JSONObject();
        // Values are written as strings; optInt in fromBrokerRsp turns numeric strings back into
        // ints, so this output reads back to the same values.
        SPJSONUtil.put(xout, "min_len", String.valueOf(this.minLen));
        SPJSONUtil.put(xout, "max_len", String.valueOf(this.maxLen));
        SPJSONUtil.put(xout, "digit", String.valueOf(this.digit));
        SPJSONUtil.put(xout, "lower", String.valueOf(this.lower));
        SPJSONUtil.put(xout, "upper", String.valueOf(this.upper));
        SPJSONUtil.put(xout, "special", String.valueOf(this.special));
        
        SPJSONUtil.put(xout, "expire_days", String.valueOf(this.expireDays));
        SPJSONUtil.put(xout, "alert_days", String.valueOf(this.alertDays));
        SPJSONUtil.put(xout, "reset_1st_logon", (this.resetFirstLogon ? "1" : "0"));
        SPJSONUtil.put(xout, "same_to_old", (this.sameToOld ? "1" : "0"));
        return xout;
    }

}
