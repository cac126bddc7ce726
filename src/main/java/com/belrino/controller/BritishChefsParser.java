/*
 * Parses a british_chefs XML element into BritishChefsModel entries added to the AppSessionModel
 * session. Building the parser clears earlier chefs from the session, the root start handler
 * stores baseUrl, and each recipe child then builds its icon URL from that base.
 */
package com.belrino.controller;

import android.util.Log;

import com.telsafen.common.xml.ElementHandler;
import com.belrino.model.AppSessionModel;
import com.belrino.model.BritishChefsModel;

import org.xml.sax.SAXException;

public class BritishChefsParser extends ElementHandler{

	private static final String TAG = "BritishChefsParser";
	private String baseUrl = null; 

	public BritishChefsParser() {
		super("british_chefs");
		
		AppSessionModel.getInstance().resetBritishChefs();
		addSubElementHandler(recipesParser());
	}

	@Override
	public void handleStartElement() throws SAXException {
		baseUrl = getStringAttribute("baseUrl");
		Log.e(TAG,"handleStartElem " + baseUrl);
	}
	
	private ElementHandler recipesParser(){
		ElementHandler recipesParser = new ElementHandler("recipe") {
			@Override
			public void handleStartElement() throws SAXException {
				BritishChefsModel model = new BritishChefsModel();
				model.setName(getStringAttribute("name"));
				// Icons are relative paths joined to the root's baseUrl by plain concatenation,
				// which is why the root start handler has to run before any recipe.
				model.setIcon(baseUrl + getStringAttribute("icon"));
				model.setWebsiteUrl(getStringAttribute("forwardUrl"));
				Log.e(TAG,"Recipe added " +model.getName());
				AppSessionModel.getInstance().addBritishChef(model);
			}
		};
		
		return recipesParser;
	}

}
