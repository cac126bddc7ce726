package com.telsafen.common.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xml.sax.SAXException;

@RunWith(RobolectricTestRunner.class)
public class XmlParserTest {

    @Test
    public void nestedHandlersReceiveTextAndAttributesOfTheirElements() throws Exception {
        final List<String> titles = new ArrayList<String>();
        final List<String> urls = new ArrayList<String>();
        // The handlers are registered as root, rss, channel, item, then title and content,
        // following the feed's element names.
        ElementHandler item = new ElementHandler("item");
        item.addSubElementHandler(new ElementHandler("title") {
            @Override
            public void handleCharacterData(String text) throws SAXException {
                titles.add(getCleanText(text));
            }
        });
        item.addSubElementHandler(new ElementHandler("content") {
            @Override
            public void handleStartElement() throws SAXException {
                // Attributes are read when the element starts; this runs once per content element.
                urls.add(getStringAttribute("url"));
            }
        });
        ElementHandler channel = new ElementHandler("channel");
        channel.addSubElementHandler(item);
        ElementHandler rss = new ElementHandler("rss");
        rss.addSubElementHandler(channel);
        RootElementHandler root = new RootElementHandler();
        root.addSubElementHandler(rss);

        XmlParser parser = new XmlParser();
        parser.setElementHandler(root);
        // getResourceAsStream gives null if testdata/feed.xml is not on the test classpath, and
        // the reader then fails.
        parser.parse(new InputStreamReader(getClass().getResourceAsStream("/testdata/feed.xml"), "UTF-8"));

        // The counts and values are those of testdata/feed.xml: two titles but only one url.
        assertEquals(2, titles.size());
        assertEquals("Lemon chicken", titles.get(0));
        assertEquals("Bean stew", titles.get(1));
        assertEquals(1, urls.size());
        assertEquals("http://chefs.example/1.jpg", urls.get(0));
    }

    /**
     * Puts the handler under a fresh root for a one-off parse of an inline string.
     */
    private static void parse(ElementHandler handler, String xml) throws Exception {
        RootElementHandler root = new RootElementHandler();
        root.addSubElementHandler(handler);
        XmlParser parser = new XmlParser();
        parser.setElementHandler(root);
        parser.parse(new StringReader(xml));
    }

    @Test
    public void elementTextStaysReadableAfterItIsParsedAsADate() throws Exception {
        final List<Date> dates = new ArrayList<Date>();
        final List<String> texts = new ArrayList<String>();
        parse(new ElementHandler("updated") {
            @Override
            public void handleEndElement() throws SAXException {
                // getCharacterData is read twice; parsing the date must leave the text as it was.
                dates.add(parseDateString(getCharacterData()));
                texts.add(getCharacterData());
            }
        }, "<feed><updated>2010-01-02 03:04:05</updated></feed>");

        assertNotNull(dates.get(0));
        // The second read gives the text exactly as written, not a reformatted date.
        assertEquals(Arrays.asList("2010-01-02 03:04:05"), texts);
    }
}
