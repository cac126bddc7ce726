package com.telsafen.common.xml;

/** Element handler that is active from the start of the document. */
public class RootElementHandler extends ElementHandler {

    /**
     * The empty name never matches a real element, so this handler stays active and only passes
     * elements on to its children.
     */
    public RootElementHandler() {
        // Starting active makes every top-level element go straight to the child handlers.
        super("");
        mActive = true;
    }

}
