package com.dorrovio.sps.Views;

import android.webkit.JavascriptInterface;

import com.dorrovio.sps.Util.SpsGlobalVariables;

import org.json.JSONException;

/**
 * Bridge object for a WebView's JavaScript. The page calls localizar with its HTML to report that
 * the landing page loaded.
 */
public class SpsHtmlReplace {
    /**
     * Interface del listener de reemplazar html
     */
    private interface SPSHtmlReplaceListenerOrig{

        public void sendData(String data);
    }

    /**
     * Listener de reemplazar html
     */
    public static class SPSHtmlReplaceListener implements SPSHtmlReplaceListenerOrig{
        public void sendData(String data){
        }
    }

    /**
     * Listener
     */
    private SPSHtmlReplaceListener listener = null;

    /**
     * Variables globales
     */
    private SpsGlobalVariables variableGlobal;

    /**
     * Ponemos el listener
     * @param listenerTemp
     */
    public void setSPSHtmlReplaceListener(SPSHtmlReplaceListener listenerTemp){
        listener = listenerTemp;
    }

    /**
     * Cogemos las variables globales
     * @param varGlobals
     */
    public void setGlobalVariables(SpsGlobalVariables varGlobals){
        variableGlobal = varGlobals;
    }

    /**
     * Si el html contiene la marca de landing, avisamos al listener
     */
    @JavascriptInterface
    public void localizar(String html) {
        if(html.contains("SPSLANDINGVER")){
            try {
                // Reports only when reemplazoBody is not "si". Any failure, including unset
                // globals, is caught and just printed.
                if(!variableGlobal.getJsonAd().getString("reemplazoBody").equals("si") && listener != null){
                    listener.sendData("landingVer");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
