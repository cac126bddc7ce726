/*
 * Holds one shared, lazily created list of application entries, together with an XML version
 * number and a boolean flag. reset discards the instance, so the next getInstance call starts from
 * an empty list. getApplication scans the entries in the order they were added.
 */
package com.belrino.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents in-app-purchase applications for the Application.
 */
public class AppDataModel extends SerializedObject {

    private static final long serialVersionUID = 3384535108982329735L;

    private static AppDataModel mInstance = null;

    /**
     * Starts as true. setUseMobfox leaves it unchanged when it is given null.
     */
    private boolean useMobfox = true;
    private int xmlVersion;
    private List<ApplicationModel> applications;

    private AppDataModel() {
        applications = new ArrayList<ApplicationModel>();
    }

    public static AppDataModel getInstance() {
        if (mInstance == null) {
            mInstance = new AppDataModel();
        }
        return mInstance;
    }

    public void addApplication(final ApplicationModel app) {
        applications.add(app);
    }

    /**
     * Returns the stored list itself, so any change a caller makes to it changes this model.
     */
    public List<ApplicationModel> getApplications() {
        return applications;
    }

    public int getXmlVersion() {
        return xmlVersion;
    }

    public void setXmlVersion(final int version) {
        this.xmlVersion = version;
    }

    /**
     * Returns the first entry whose type matches regardless of case, or null when none matches.
     * Every stored entry's getType() is dereferenced, so entries are expected to have a type.
     */
    public ApplicationModel getApplication(final String type) {
        for (ApplicationModel app : applications) {
            if (app.getType().equalsIgnoreCase(type)) {
                return app;
            }
        }
        return null;
    }

    public boolean isUseMobfox() {
        return useMobfox;
    }

    /**
     * The parameter is a boxed Boolean so that a null value keeps the current setting; a non-null
     * value is unboxed into the field.
     */
    public void setUseMobfox(final Boolean value) {
        if (value != null) {
            this.useMobfox = value;
        }
    }

    /**
     * Callers that still hold the old instance can keep using it, but getInstance will no longer
     * return it.
     */
    public static void reset() {
        mInstance = null;
    }

}
