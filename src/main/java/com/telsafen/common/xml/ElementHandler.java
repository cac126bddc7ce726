/*
 * Routes SAX events through a tree of handlers, each waiting for an element with a given local
 * name. An inactive handler ignores everything until that element starts; then it stores the
 * attributes, clears its text buffer and calls handleStartElement. While active it counts nested
 * elements and forwards each nested start to the first child that accepts it, keeping that child
 * selected until the child reports its own end. Text goes to the selected child or, when none is
 * selected, into this handler's buffer, which is handed to handleCharacterData just before
 * handleEndElement. Subclasses override the handle hooks and read values with the attribute
 * getters.
 */
package com.telsafen.common.xml;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/** provides a structure to parse vast xml data. */
public class ElementHandler {
    /**
     * Static, so every handler instance shares these patterns: full timestamp, timestamp with
     * zone, and day only.
     */
    private static SimpleDateFormat mFullDateFormatter =
            new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private static SimpleDateFormat mIsoDateFormatter =
            new SimpleDateFormat("yyyy-MM-dd HH:mm:ssz");
    private static SimpleDateFormat mBasicDateFormatter =
            new SimpleDateFormat("yyyy-MM-dd");
    private static SimpleDateFormat mTimeFormatter = new SimpleDateFormat("HH:mm");

    /**
     * Children are kept in the order they were added, and that order decides which child is
     * offered a nested element first.
     */
    private List<ElementHandler> mElementHandlerList = null;

    private String mElementName;
    /**
     * Protected so a subclass can start active, as RootElementHandler does, and take events from
     * the document start.
     */
    protected boolean mActive = false;
    private Attributes mAttributes;
    /**
     * Number of elements currently open inside this handler's own element; zero means the next end
     * tag closes its own element.
     */
    private int mDepth = 0;
    /**
     * Index of the child receiving nested events, or -1 when they stay with this handler.
     */
    private int mSelectedHandler = -1;


    /**
     * Reused for each occurrence of the element and cleared on every start, so text never carries
     * over.
     */
    private StringBuffer mStringBuffer = new StringBuffer();

    public ElementHandler(final String elementName) {
        mElementName = elementName;
        mElementHandlerList = new ArrayList<ElementHandler>();
    }

    // Public methods

    public final String getElementName() {
        return mElementName;
    }

    public final boolean getActive() {
        return mActive;
    }

    public final Attributes getAttributes() {
        return mAttributes;
    }

    /**
     * Includes text of nested elements that no child accepted, because such text is not forwarded
     * anywhere.
     */
    public final String getCharacterData() {
        return mStringBuffer.toString();
    }

    /**
     * Because children are tried in insertion order, an earlier child for the same element name
     * always wins over a later one.
     */
    public void addSubElementHandler(final ElementHandler elementHandler) {
        mElementHandlerList.add(elementHandler);
    }

    // Callback methods

    public void handleStartDocument() throws SAXException {

    }

    public void handleEndDocument() throws SAXException {

    }

    /**
     * Runs after the attributes are stored and the buffer is cleared, so the attribute getters can
     * be used here.
     */
    public void handleStartElement() throws SAXException {

    }

    /** This method is called whenever an end element has been reached. */
    public void handleEndElement() throws SAXException {

    }

    /**
     * Called only when the gathered text is non-empty, and always before handleEndElement.
     */
    public void handleCharacterData(String characterData) throws SAXException {

    }

    // Internal handling methods

    protected final void startDocument() throws SAXException {
        // Only this handler's own hook runs; document start and end are not passed on to child
        // handlers.
        handleStartDocument();
    }

    protected final void endDocument() throws SAXException {
        handleEndDocument();
    }

    protected final boolean startElement(String namespaceURI, String localName, String qName,
                                         Attributes atts) throws SAXException {

        // True when this handler or one of its descendants took the element, which lets the parent
        // pick its selected child.
        boolean dispatchResult = true;

        if (mActive) {
            // Counted even when a child takes the element, so the depth matches every open tag
            // nested inside this one.
            mDepth++;

            // If a lower handler is registered, pass it to that handler.
            if (mSelectedHandler >= 0) {
                dispatchResult = mElementHandlerList.get(mSelectedHandler).
                        startElement(namespaceURI, localName, qName, atts);
            } else {
                // No handler registered yet
                dispatchResult = false;
                // Example: with children for title and link, a nested link is refused by title and
                // accepted by link, so index 1 is selected.
                for (int i = 0; i < mElementHandlerList.size(); i++) {
                    dispatchResult = mElementHandlerList.get(i).
                            startElement(namespaceURI, localName, qName, atts);
                    if (dispatchResult) {
                        mSelectedHandler = i;
                        break;
                    }
                }
            }
        } else {
            // Matching uses the local name alone; namespace URI and qualified name play no part.
            if (mElementName.equals(localName)) {
                mActive = true;
                mDepth = 0;
                mAttributes = atts;
                mStringBuffer.setLength(0);
                handleStartElement();
            } else {
                // Not the tag we are interested in, so skip it!
                dispatchResult = false;
            }
        }

        return dispatchResult;
    }

    protected final boolean endElement(String namespaceURI, String localName, String qName)
            throws SAXException {

        // True only when this call closes this handler's own element, which tells the parent to
        // deselect it.
        boolean finished = false;

        if (mActive) {
            // At depth 0 this end tag closes this handler's own element.
            boolean ownEnd = mDepth == 0;
            if (mDepth > 0)
                mDepth--;

            // Example: an active item at depth 0 sees a nested title start, so the depth becomes 1
            // and the title child is selected; the title end brings the depth back to 0, the child
            // returns true, and the selection resets to -1.
            if (mSelectedHandler >= 0) {
                if (mElementHandlerList.get(mSelectedHandler).
                        endElement(namespaceURI, localName, qName)) {
                    mSelectedHandler = -1;
                }
            } else {
                // A nested element that no child accepted arrives here with ownEnd false, so its
                // end tag leaves this handler active.
                if (ownEnd && mElementName.equals(localName)) {
                    if (getCharacterData().length() > 0) {
                        handleCharacterData(getCharacterData());
                    }
                    handleEndElement();
                    // Clearing the flag lets the same handler match the next element of that name.
                    mActive = false;
                    finished = true;
                }
            }

        }

        return finished;
    }

    protected final void startPrefixMapping(String prefix, String uri) throws SAXException {
    }

    protected final void endPrefixMapping(String prefix) throws SAXException {
    }

    /**
     * SAX may split one text node over several calls, so the pieces are appended.
     */
    protected final void characters(char[] chars, int start, int length) throws SAXException {
        if (mActive) {
            if (mSelectedHandler >= 0) {
                mElementHandlerList.get(mSelectedHandler).characters(chars, start, length);
            } else {
                mStringBuffer.append(chars, start, length);
            }
        }
    }

    // Attribute getter functions

    protected final String getStringAttribute(final String name) {
        // Looks the attribute up with an empty namespace URI, so only attributes without a
        // namespace are found.
        int index = getAttributes().getIndex("", name);
        if (index >= 0) {
            return getAttributes().getValue(index);
        }

        return null;
    }

    /**
     * Null when the attribute is absent or is not a valid number; the long and double getters
     * below behave the same way.
     */
    protected final Integer getIntegerAttribute(final String name) {
        Integer result = null;
        int index = getAttributes().getIndex("", name);
        if (index >= 0) {
            try {
                result = Integer.parseInt(getAttributes().getValue(index));
            } catch (NumberFormatException e) {
                // Not a valid number
            }
        }

        return result;
    }

    protected final Long getLongAttribute(final String name) {
        Long result = null;
        int index = getAttributes().getIndex("", name);
        if (index >= 0) {
            try {
                result = Long.parseLong(getAttributes().getValue(index));
            } catch (NumberFormatException e) {
                // Not a valid number
            }
        }

        return result;
    }

    protected final Double getDoubleAttribute(final String name) {
        Double result = null;
        int index = getAttributes().getIndex("", name);
        if (index >= 0) {
            try {
                result = Double.parseDouble(getAttributes().getValue(index));
            } catch (NumberFormatException e) {
                // Not a valid number
            }
        }

        return result;
    }

    /**
     * Only "true", in any letter case, gives true; any other present value gives false, and an
     * absent attribute gives null.
     */
    protected final Boolean getBooleanAttribute(final String name) {
        int index = getAttributes().getIndex("", name);
        if (index >= 0) {
            return Boolean.parseBoolean(getAttributes().getValue(index));
        }

        return null;
    }

    // Falls back to the date formats when the value is not a plain time
    protected final Date getTimeAttribute(final String name) {
        Date result = null;
        int index = getAttributes().getIndex("", name);
        if (index >= 0) {
            String dateString = getAttributes().getValue(index);
            try {
                result = mTimeFormatter.parse(dateString);
            } catch (ParseException e) {
                result = getDateAttribute(name);
            }
        }
        return result;
    }

    protected final Date getDateAttribute(final String name) {
        Date result = null;
        int index = getAttributes().getIndex("", name);
        if (index >= 0) {
            String dateString = getAttributes().getValue(index);
            result = parseDateString(dateString);
        }
        return result;
    }

    protected final Date parseDateString(String date) {
        Date result = null;
        if (date.length() != 25) {
            // if date length is 25 it has a timezone indication
            // in some cases it is normal that it has 25 characters, timezone
            // indication should be treated gracefully, if not parseable
            // this method should return null!
            try {
                // The full timestamp is tried before the day-only pattern because DateFormat.parse
                // may stop before the end, so the day-only pattern would also accept a full
                // timestamp and drop its time.
                result = mFullDateFormatter.parse(date);
            } catch (ParseException exception) {
                // No date? Maybe it only has a day
                try {
                    result = mBasicDateFormatter.parse(date);
                    Log.d("ElementHandler", "parseDateString() parsed basic date");
                } catch (ParseException exception1) {
                    // Still no date? Maybe it's just numerical.
                    try {
                        // Read as seconds since the epoch, so 90 becomes 90000 milliseconds;
                        // non-numeric text fails here and leaves the result null.
                        Long dateNumerical = Long.parseLong(date);
                        result = new Date();
                        result.setTime(dateNumerical * 1000);
                        Log.d("ElementHandler", "parseDateString() parsed numerical date");
                    } catch (NumberFormatException e2) {
                        // Seems like there is no date information in here
                        Log.e("ElementHandler",
                                "parseDateString() unable to parse date [" + date + "]");
                    }
                }
            }
        } else {
            // A buffer of its own, so the element's gathered character data stays as it is.
            StringBuffer isoDate = new StringBuffer();
            // Keeps characters 0 to 9 and 11 to 24, so the separator at index 10 becomes a space
            // to fit the zoned pattern.
            isoDate.append(date.substring(0, 10)).append(" ").append(date.substring(11, 25));
            try {
                result = mIsoDateFormatter.parse(isoDate.toString());
            } catch (ParseException e) {
                // Only logged; the result stays null because this branch has no fallback format.
                Log.e("ElementHandler", "getDateAttribute: " + date, e);
            }
        }

        return result;
    }

    /** Joins lines, trims leading whitespace and collapses repeated whitespace between words. **/
    protected static final String getCleanText(String originalText) {
        // Example: "  a\r\nb" becomes "  a\r b", then "a\r b", then "a b", because the carriage
        // return and the space form a run of two between words.
        String target = originalText.replaceAll("\n", " ");
        target = target.replaceAll("^\\s+", "");
        // The word boundaries keep runs at the end, so trailing spaces survive, and a single
        // whitespace character between words is left as it is.
        target = target.replaceAll("\\b\\s{2,}\\b", " ");
        target = target.replaceAll("\r", "");

        return target;
    }

}
