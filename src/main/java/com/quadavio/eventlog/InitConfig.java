/*
 * Holds two initialization flags, with graphic info on and risk control off by default. The
 * setters chain, as in new InitConfig().setEnableRiskControl(true).setEnableGraphicInfo(false).
 * Fields are package-private, so code in the same package can read them directly.
 */
package com.quadavio.eventlog;

public class InitConfig {
    boolean enableGraphicInfo;
    boolean enableRiskControl;

    public InitConfig(){
        enableGraphicInfo = true;
        enableRiskControl = false;
    }

    public InitConfig setEnableGraphicInfo(boolean bEnableGraphicInfo){
        this.enableGraphicInfo = bEnableGraphicInfo;
        return this;
    }

    public InitConfig setEnableRiskControl(boolean bEnableRiskControl){
        this.enableRiskControl = bEnableRiskControl;
        return this;
    }

    public boolean isEnableRiskControl(){
        return enableRiskControl;
    }

    public boolean isEnableGraphicInfo() {
        return enableGraphicInfo;
    }
}
