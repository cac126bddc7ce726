/*
 * Adapts a SAX parser to ElementHandler: it registers itself as content, entity and error handler
 * and passes every content event to one handler, normally the root of a handler tree.
 * setElementHandler must be called before parse, since each event calls the stored handler
 * directly. Warnings and recoverable errors are only logged, while fatal errors end the parse.
 */
package com.telsafen.common.xml;

import android.util.Log;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;

import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class XmlParser extends DefaultHandler {
    SAXParser saxParser = null;
    XMLReader xmlReader = null;
    ElementHandler mElementHandler = null;

    public XmlParser() throws ParserConfigurationException, SAXException,
            FactoryConfigurationError {

        SAXParserFactory factory = SAXParserFactory.newInstance();
        // ElementHandler matches local names, which only a namespace-aware parser reports.
        factory.setNamespaceAware(true);
        saxParser = factory.newSAXParser();
        xmlReader = saxParser.getXMLReader();
        // All three roles go to this instance, so the overrides below receive content events,
        // entity lookups and errors.
        xmlReader.setContentHandler(this);
        xmlReader.setEntityResolver(this);
        xmlReader.setErrorHandler(this);
    }

    public void parse(Reader reader) throws Exception {
        // Exceptions from the parser or from handler hooks reach the caller unchanged.
        xmlReader.parse(new InputSource(reader));
    }

    public void parse(InputSource inputSource) throws Exception {
        xmlReader.parse(inputSource);
    }

    public void setElementHandler(ElementHandler handler) {
        mElementHandler = handler;
    }

    // External entities are never loaded; they resolve to empty content.
    public InputSource resolveEntity(String publicId, String systemId)
            throws IOException, SAXException {
        return new InputSource(new StringReader(""));
    }

    // //////////////////////////////////////////////////////////////
    // Event handlers.
    // //////////////////////////////////////////////////////////////
    public void startDocument() throws SAXException {
        mElementHandler.startDocument();
    }

    public void endDocument() throws SAXException {
        mElementHandler.endDocument();
    }

    public void startElement(String namespaceURI, String localName, String qName, Attributes atts)
            throws SAXException {
        // The top handler's accept flag is dropped here; only its nested routing makes use of it.
        mElementHandler.startElement(namespaceURI, localName, qName, atts);
    }

    public void endElement(String namespaceURI, String localName, String qName)
            throws SAXException {
        mElementHandler.endElement(namespaceURI, localName, qName);
    }

    public void startPrefixMapping(String prefix, String uri) throws SAXException {
        // Forwarded, but the ElementHandler versions of these methods do nothing.
        mElementHandler.startPrefixMapping(prefix, uri);
    }

    public void endPrefixMapping(String prefix) throws SAXException {
        mElementHandler.endPrefixMapping(prefix);
    }

    public void characters(char[] chars, int start, int length) throws SAXException {
        mElementHandler.characters(chars, start, length);
    }

    public void unparsedEntityDecl(String name, String publicId, String systemId, String notationName)
            throws SAXException {
    }

    /**
     * Ignorable whitespace is dropped, so it never reaches an element's text buffer.
     */
    public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException {
    }

    public void warning(SAXParseException exception) throws SAXException {
        // Logging only, so parsing continues past warnings and recoverable errors.
        Log.e("XmlParser", "warning", exception);
    }

    public void error(SAXParseException exception) throws SAXException {
        Log.e("XmlParser", "error", exception);
    }

    public void fatalError(SAXParseException exception) throws SAXException {
        // DefaultHandler rethrows the exception, so a fatal error stops the parse and reaches the
        // caller of parse.
        super.fatalError(exception);
        Log.e("XmlParser", "fatalError", exception);
    }

    public void notationDecl(String name, String publicId, String systemId) throws SAXException {
    }

    /**
     * Ignored, as ElementHandler has no hook for processing instructions or notation declarations.
     */
    public void processingInstruction(String target, String data) throws SAXException {
    }

}
