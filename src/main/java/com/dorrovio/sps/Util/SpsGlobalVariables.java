/*
 * Holds per-instance state in private fields behind get/set pairs, plus a few public Android
 * handler, runnable, video and view-map fields that callers read and write directly. Each setter
 * stores its argument as given and each getter returns the stored value, with no validation,
 * copying or derived computation. The constructor sets nothing, so every value keeps its field
 * default until a caller sets it. The class adds no locking or volatile markers of its own.
 */
package com.dorrovio.sps.Util;

import android.app.Dialog;
import android.os.Handler;
import android.view.View;
import android.widget.VideoView;

import com.dorrovio.sps.SpsListener;

import java.util.Map;

import org.json.JSONObject;

public class SpsGlobalVariables {
	
	/**
	 * Has no setter, so getSpsVersion reports this literal for the life of the instance.
	 */
	private String spsVersion = "4.0100";
	private String spsAppIdName = null;
	private String spsUserName = null;
	private String spsUserEmail = null;
	private String spsPhoneNumber = null;
	private String spsAppSpace = null;
	private int spsAdType = 0;
	private int spsAdSubType = 0;
	private int spsAdIdSent = 0;
	private JSONObject jsonAnuncio = null;
	private String spsMacAddress = null;
	private String spsIpAddress = null;
	private String spsAdId = null;
	private String spsAppId = null;
	private String spsOperatorName = null;
	private String spsOperatorCode = null;
	/**
	 * These three start as empty strings rather than null, so their getters return "" until set,
	 * unlike the other String fields, which return null.
	 */
	private String spsSessionMd = ""; 
	private String spsChecksum = "";
	private String spsUniCheck = "";
	private String spsUrlToOpen = null;
	/**
	 * Only a reference is held; setting or clearing it does not show or dismiss the dialog.
	 */
	private Dialog spsPopWindow = null;
	/**
	 * Image sizes, view sizes and the border all start at zero, and nothing here checks sign or
	 * range when they are set.
	 */
	private int spsImageWidth = 0;
	private int spsImageHeight = 0;	
	private int spsViewWidth = 0;
	private int spsViewHeight = 0;	
	private int spsImageBorder = 0;	
	/**
	 * The two listeners live in separate slots, so setting one leaves the other unchanged; both
	 * are null until assigned.
	 */
	private SpsListener spsListener = null;
	private SpsListener spsListenerInterno = null;
	/**
	 * Defaults to true, unlike the other flags here, so getCloseAppWhenClosePopUp returns true
	 * before any setter call.
	 */
	private boolean spsCloseAppWhenClosePopUp = true;
	private boolean spsFromLayout = false;
	private boolean spsShowAdAfterLoad = false;
	private boolean brandingAbierto = false;

	//Handlers y Runnables
	public Handler handlerMovimiento = null;
	/**
	 * These public fields have no accessors and start null or false; callers assign and clear them
	 * directly.
	 */
	public Runnable movimientoTask = null;
	public VideoView video = null;
	public boolean handlerBotonCerradoActivo = false;
	public Handler handlerBotonCerrado = null;
	/**
	 * Stays null until a caller assigns a map, because this class never creates one.
	 */
	public Map<String,View> camposDeEdicion = null;
	public Handler handlerBranding = null;
	
	public SpsGlobalVariables(){
	}

	/**
	 * Stores the caller's object itself, so later changes to that JSONObject show up through
	 * getJsonAd.
	 */
	public void setJsonAd(JSONObject jsonAd){
		jsonAnuncio = jsonAd;
	}

	public JSONObject getJsonAd(){
		return jsonAnuncio;
	}
	
	
	
	public String getSpsVersion(){ return spsVersion; }
	
	/**
	 * Returns a constant that does not depend on any field.
	 */
	public String getSpsType(){ return "lite"; }
	
	public void setAppIdName(String appName){ spsAppIdName = appName; }
	
	public String getAppIdName(){ return spsAppIdName; }
	
	public void setUserName(String userName){ spsUserName = userName; }
	
	public String getUserName(){ return spsUserName; }
	
	public void setUserEmail(String userEmail){ spsUserEmail = userEmail; }
	
	public String getUserEmail(){ return spsUserEmail; }
	
	public void setPhoneNumber(String phoneNumer){ spsPhoneNumber = phoneNumer; }
	
	public String getPhoneNumber(){ return spsPhoneNumber; }
	
	public void setAdType(int adType){ spsAdType = adType; }
	
	public int getAdType(){ return spsAdType; }
	
	public void setAdSubType(int adSubType){ spsAdSubType = adSubType; }
	
	public int getAdSubType(){ return spsAdSubType; }
	
	public void setUrlToOpen(String urlToOpen){ spsUrlToOpen = urlToOpen; }
	
	public String getUrlToOpen(){ return spsUrlToOpen; }
	
	public void setSessionMd(String sessionmd){ spsSessionMd = sessionmd; }
	
	public String getSessionMd(){ return spsSessionMd; }
	
	public void setChecksum(String checksum){ spsChecksum = checksum; }
	
	public String getChecksum(){ return spsChecksum; }
	
	public void setUniCheck(String uniCheck){ spsUniCheck = uniCheck; }
	
	public String getUniCheck(){ return spsUniCheck; }
	
	public void setAppSpace(String appSapace){ spsAppSpace = appSapace; }
	
	public String getAppSpace(){ return spsAppSpace; }
	
	public void setAdIdSent(int adIdSent){ spsAdIdSent = adIdSent; }
	
	public int getAdIdSent(){ return spsAdIdSent; }
	
	public void setMacAddress(String macAddress){ spsMacAddress = macAddress; }
	
	public String getMacAddress(){ return spsMacAddress; }
	
	public void setIpAddress(String ipAddress){ spsIpAddress = ipAddress; }
	
	public String getIpAddress(){ return spsIpAddress; }
	
	public void setAdId(String adId){ spsAdId = adId; }
	
	public String getAdId(){ return spsAdId; }
	
	public void setAppId(String appId){ spsAppId = appId; }
	
	public String getAppId(){ return spsAppId; }
	
	public void setOperatorName(String operatorName){ spsOperatorName = operatorName; }
	
	public String getOperatorName(){ return spsOperatorName; }
	
	public void setOperatorCode(String operatorCode){ spsOperatorCode = operatorCode; }
	
	public String getOperatorCode(){ return spsOperatorCode; }
	
	public void setPopWindow(Dialog popWindow){ spsPopWindow = popWindow; }
	
	public Dialog getPopWindow(){ return spsPopWindow; }
	
	public void setImageWidth(int imageWidth){ spsImageWidth = imageWidth; }
	
	public int getImageWidth(){ return spsImageWidth; }	
	
	public void setImageHeight(int imageHeight){ spsImageHeight = imageHeight; }
	
	public int getImageHeight(){ return spsImageHeight; }	
	
	public void setViewWidth(int viewWidth){ spsViewWidth = viewWidth; }
	
	public int getViewWidth(){ return spsViewWidth; }	
	
	public void setViewHeight(int viewHeight){ spsViewHeight = viewHeight; }
	
	public int getViewHeight(){ return spsViewHeight; }	

	public void setImageBorder(int imageBorder){ spsImageBorder = imageBorder; }
	
	public int getImageBorder(){ return spsImageBorder; }	
	
	public void setListener(SpsListener listener){ spsListener = listener; }
	
	public SpsListener getListener(){ return spsListener; }
	
	public SpsListener getInternalListener() { return spsListenerInterno; }

	public void setInternalListener(SpsListener listenerInterno){ spsListenerInterno = listenerInterno; }
	
	/**
	 * The boxed Boolean is unboxed into a primitive field, so passing null throws
	 * NullPointerException here; the getter boxes the primitive again and so never returns null.
	 */
	public void setCloseAppWhenClosePopUp(Boolean closeAppWhenClosePopUp){ spsCloseAppWhenClosePopUp = closeAppWhenClosePopUp; }
	
	public Boolean getCloseAppWhenClosePopUp(){ return spsCloseAppWhenClosePopUp; }

	/**
	 * Same unboxing as the setter above, so a null argument throws NullPointerException and the
	 * getter never returns null.
	 */
	public void setShowAdAfterLoad(Boolean showAdAfterLoad) {  spsShowAdAfterLoad = showAdAfterLoad; }

	public Boolean getShowAdAfterLoad(){ return spsShowAdAfterLoad; }	
	
	/**
	 * A null argument throws NullPointerException on unboxing; otherwise the flag keeps its false
	 * default until set.
	 */
	public void setFromLayout(Boolean fromLayout) { spsFromLayout = fromLayout; }
	
	public Boolean getFromLayout(){ return spsFromLayout; }
	
	/**
	 * Unboxes into the primitive field, so null throws NullPointerException and getBrandingOpened
	 * always returns true or false.
	 */
	public void setBrandingOpened(Boolean brandingOpened) { this.brandingAbierto = brandingOpened; }
	
	public Boolean getBrandingOpened(){ return brandingAbierto; }
	
}
