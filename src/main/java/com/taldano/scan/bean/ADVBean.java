/*
 * Holds an advertising switch as a string, with the boolean answer derived from it.
 */
package com.taldano.scan.bean;

public class ADVBean {
    private String isOpenAdv;
    private boolean isOpen;

    public String getIsOpenAdv() {
        return isOpenAdv;
    }

    public void setIsOpenAdv(String isOpenAdv) {
        this.isOpenAdv = isOpenAdv;
    }

    public boolean isOpen() {
        // The result is true only for exactly "1", and anything else, null included, gives false.
        if ("1".equals(isOpenAdv)) {
            return true;
        }
        return false;
    }

    public void setOpen(boolean open) {
        isOpen = open;
    }
}
