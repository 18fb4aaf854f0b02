package com.zaldatia.utils.models;

import com.zaldatia.utils.APPLog;

/**
 * Regular Expression
 */
public class RE {

    private static final String THIS_FILE = "RE";

    /**
     * RE Pattern itself
     */
    private String pattern;

    /**
     * Type of the rule
     */
    private String type;

    /**
     * Allowed - Sets if this is allowed
     */
    private boolean allowed;

    /**
     * @return Pattern
     */
    public String getPattern() {
        return pattern;
    }

    /**
     * @return Type
     */
    public String getType() {
        return type;
    }

    /**
     * @return allowed
     */
    public boolean isAllowed() {
        return allowed;
    }

    /**
     * Pattern Administration
     * @param pattern
     */
    public void setPattern(String pattern) {
        this.pattern = pattern;
    }


    /**
     * Type Administration
     * @param type
     */
    public void setType(String type) {
        this.type = type;
    }

    /**
     * Allowed Field administration
     * @param allowed
     */
    public void setAllowed(boolean allowed) {
        this.allowed = allowed;
    }

    public String toString(){
        return "Type:"+this.type+", Pattern:"+this.pattern+", Allowed:"+this.allowed;
    }

    /**
     * checks init stat
     * @return
     */
    public boolean isInit() {
        APPLog.i(THIS_FILE, "isInit() --- checking init stat");
        boolean initStat = false;
        // Only the pattern and the type are required. The allowed flag has no effect on this
        // check.
        if( this.pattern != null && this.pattern.length() > 0
                && this.type != null && this.type.length() > 0 )
        {
            APPLog.i(THIS_FILE, "isInit() --- its init");
            initStat = true;
        }else{
            APPLog.i(THIS_FILE, "isInit() --- its NOT init");
        }
        return initStat;
    }
}
