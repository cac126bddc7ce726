package com.belrino.controller;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.belrino.model.AppSessionModel;
import com.belrino.model.BritishChefsModel;
import com.telsafen.common.network.XmlHttpTransaction;

@RunWith(RobolectricTestRunner.class)
public class BritishChefsParserTest {

    /** Feeds the test document through the transaction the app downloads the feed with. */
    private static void parseFeed() throws Exception {
        XmlHttpTransaction transaction = new XmlHttpTransaction(RuntimeEnvironment.getApplication(), false);
        transaction.setXmlHandler(new BritishChefsParser());
        transaction.startLocalTransaction(BritishChefsParserTest.class.getResourceAsStream("/testdata/british_chefs.xml"));
    }

    @Test
    public void feedFillsTheSessionWithOneChefPerRecipeAndAFreshParseReplacesThem() throws Exception {
        parseFeed();
        // Parsed twice: the size of 2 then shows the second parse replaced the session's list
        // rather than appending to it.
        parseFeed();

        List<BritishChefsModel> chefs = AppSessionModel.getInstance().getBritishChefsList();
        assertEquals(2, chefs.size());
        assertEquals("Lemon chicken", chefs.get(0).getName());
        assertEquals("http://chefs.example/icons/lemon.png", chefs.get(0).getIcon());
        assertEquals("http://chefs.example/lemon-chicken", chefs.get(0).getWebsiteUrl());
        assertEquals("Bean stew", chefs.get(1).getName());
        assertEquals("http://chefs.example/icons/stew.png", chefs.get(1).getIcon());
    }
}
