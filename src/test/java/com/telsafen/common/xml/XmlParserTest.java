package com.telsafen.common.xml;

import static org.junit.Assert.assertEquals;

import java.io.InputStreamReader;
import java.util.ArrayList;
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
        parser.parse(new InputStreamReader(getClass().getResourceAsStream("/testdata/feed.xml"), "UTF-8"));

        assertEquals(2, titles.size());
        assertEquals("Lemon chicken", titles.get(0));
        assertEquals("Bean stew", titles.get(1));
        assertEquals(1, urls.size());
        assertEquals("http://chefs.example/1.jpg", urls.get(0));
    }
}
