/*
 * Plain data holder for one application entry: a type, a version number, what's-new text, two
 * price strings, promotion text and a promoted flag. The fields are package-private, so other
 * classes in this package can read and set them directly. isValid checks the required fields, and
 * hasPromotionText tests for non-empty promotion text.
 */
package com.belrino.model;

/**
 * Represents details of application model.
 */
public class ApplicationModel extends SerializedObject {

    private static final long serialVersionUID = 6171618765768319736L;

    /**
     * AppDataModel.getApplication matches this value case-insensitively.
     */
    String type;
    int versionNumber;
    String whatsNew;

    String dollarCost;
    String poundCost;

    String promotionText;

    boolean isPromoted;

    public String getType() {
        return type;
    }

    public void setType(final String type) {
        this.type = type;
    }

    public int getVersionNumber() {
        return versionNumber;
    }

    public void setVersionNumber(final int versionNumber) {
        this.versionNumber = versionNumber;
    }

    public String getWhatsNew() {
        return whatsNew;
    }

    public void setWhatsNew(final String whatsNew) {
        this.whatsNew = whatsNew;
    }

    public String getDollarCost() {
        return dollarCost;
    }

    public void setDollarCost(final String dollarCost) {
        this.dollarCost = dollarCost;
    }

    public String getPoundCost() {
        return poundCost;
    }

    public void setPoundCost(final String poundCost) {
        this.poundCost = poundCost;
    }

    public boolean isPromoted() {
        return isPromoted;
    }

    public void setPromoted(final boolean isPromoted) {
        this.isPromoted = isPromoted;
    }

    /**
     * Requires the type and both price strings to be non-null and the version to be nonzero. For
     * example, an entry with every string set but versionNumber 0 is invalid. The what's-new text
     * and the promotion text are optional.
     */
    public boolean isValid() {
        return (type != null && dollarCost != null && poundCost != null && versionNumber != 0);
    }

    /**
     * 
     * @return A promotion text (if defined) describing this application.
     */
    public String getPromotionText() {
        return promotionText;
    }

    public void setPromotionText(final String value) {
        promotionText = value;
    }

    public boolean hasPromotionText() {
        // A null value and an empty string both count as having no promotion.
        return (promotionText != null && promotionText.length() > 0);
    }

}
