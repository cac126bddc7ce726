/*
 * Parses the app metadata XML. The root data element resets the shared AppDataModel, records its
 * xmlVersion and useMobfox values, and each app child becomes an ApplicationModel added to that
 * model. When a FitnessFeedModel is passed in, item entries under fitness_apps are also added to
 * it if valid. The child handlers are inner ElementHandlers writing through this parser's fields,
 * so the root start handler must run before any app element, as it does when app elements sit
 * inside data.
 */
package com.belrino.controller;

import android.util.Log;

import com.telsafen.common.xml.ElementHandler;
import com.belrino.model.AppDataModel;
import com.belrino.model.ApplicationModel;
import com.belrino.model.FitnessAppModel;
import com.belrino.model.FitnessFeedModel;

import org.xml.sax.SAXException;

public class AppParser extends ElementHandler
{
	private static final String TAG = "AppParser";
		
	private AppDataModel mAppDataModel;
	
	private ApplicationModel mApplication;
	
	private FitnessFeedModel mFitnessModel;
	
	public AppParser() {
		super("data");
		
		addSubElementHandler(applicationParser());
	}
	
	/**
	 * fitnessModel must not be null, since reset is called on it here; building this parser clears
	 * its earlier entries even before any parsing starts.
	 */
	public AppParser(FitnessFeedModel fitnessModel){
		super("data");
		
		mFitnessModel = fitnessModel;
		mFitnessModel.reset();
		
		addSubElementHandler(applicationParser());
		addSubElementHandler(fitnessAppsParser());
	}

	@Override
	public void handleStartElement() {
		Log.d(TAG, "start parser");
		
		// Calls reset before fetching the instance, and every app handler adds to that fetched
		// instance.
		AppDataModel.reset();

		mAppDataModel = AppDataModel.getInstance();
		
		mAppDataModel.setXmlVersion(getIntegerAttribute("xmlVersion"));
		mAppDataModel.setUseMobfox(getBooleanAttribute("useMobfox"));
	}

	@Override
	public void handleEndElement() throws SAXException {
		super.handleEndElement();
		
		Log.d(TAG, "done");
	}
	
	private ElementHandler applicationParser(){
		ElementHandler applicationParser = new ElementHandler("app") {

			@Override
			public void handleStartElement() throws SAXException {
				mApplication = new ApplicationModel();

				mApplication.setType(getStringAttribute("type"));
				mApplication.setVersionNumber(getIntegerAttribute("versionNumber"));
				mApplication.setWhatsNew(getStringAttribute("whatsNew"));
				mApplication.setDollarCost(getStringAttribute("dollarCost"));
				mApplication.setPoundCost(getStringAttribute("poundCost"));
				
				mApplication.setPromoted(getBooleanAttribute("isPromoted"));
				mApplication.setPromotionText(getStringAttribute("promotionText"));
				
				mAppDataModel.addApplication(mApplication);
			}
		};
		
		return applicationParser;
	}
	
	private ElementHandler fitnessAppsParser(){
		ElementHandler fitnessAppsParser = new ElementHandler("fitness_apps");
		
		ElementHandler itemParser = new ElementHandler("item"){
			@Override
			public void handleStartElement() throws SAXException {
				// Only the second constructor sets mFitnessModel, so with the first constructor
				// items are skipped.
				if(mFitnessModel!=null){
					FitnessAppModel fitnessApp = new FitnessAppModel();
					fitnessApp.setName(getStringAttribute("name"));
					fitnessApp.setPackageName(getStringAttribute("package_name"));
					
					// Invalid items are dropped without stopping the parse.
					if(fitnessApp.isValid())
						mFitnessModel.addFitnessApp(fitnessApp);
				}
			}
		};
		fitnessAppsParser.addSubElementHandler(itemParser);
		
		return fitnessAppsParser;
	}
	
}
