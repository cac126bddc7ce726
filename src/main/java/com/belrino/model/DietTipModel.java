/*
 * Plain holder pairing a tip number with its text. They default to 0 and null until set.
 */
package com.belrino.model;

public class DietTipModel {

    private int number;
    private String tip;

    public DietTipModel() {
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(final int number) {
        this.number = number;
    }

    public String getTip() {
        return tip;
    }

    public void setTip(final String tip) {
        this.tip = tip;
    }

}
