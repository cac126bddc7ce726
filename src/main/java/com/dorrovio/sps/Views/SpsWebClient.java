/*
 * Drives the WebView of an HTML ad and tells user clicks apart from redirects made while the page
 * loads. pageFinished becomes true only after a load that had no redirect, or after a 2-second
 * delay when a redirect happened. shouldOverrideUrlLoading reroutes a link to the listener only
 * once pageFinished is true. After each load, onPageFinished injects JavaScript that either
 * replaces placeholders in the body or passes the page HTML to window.HTMLReplace, then notifies
 * the listener. setGlobalVariables must be called before loading, because both callbacks read the
 * ad JSON.
 */
package com.dorrovio.sps.Views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dorrovio.sps.Util.SpsGlobalVariables;

import org.json.JSONException;

public class SpsWebClient extends WebViewClient{

    /**
     * May stay null: every call on it is guarded.
     */
    private SPSWebClientListener listener = null;

    private Context contexto;

    private SpsGlobalVariables variableGlobal;

    private taskRedirect taskRedirectVariable;

    private boolean pageFinished = false;

    /**
     * Set when a navigation starts before the current page has finished, which marks that load as
     * a redirect.
     */
    private boolean redirect = false;

    /**
     * Replaced on each onPageFinished, so that only the latest delayed task can set pageFinished.
     */
    private Handler handlerRedirect = new Handler();

    public SpsWebClient(Context context) {
        contexto=context;
    }

    public void setSPSWebClientListener(SPSWebClientListener listenerTemp) {
        listener = listenerTemp;
    }

    public void setGlobalVariables(SpsGlobalVariables varGlobals) {
        variableGlobal = varGlobals;
    }

    /**
     * Returns true, and reports the URL to the listener instead of loading it, only after a
     * finished page and for ad type "2" or "3", a "tel:" URL or the new-window flag; anything else
     * loads in the WebView. Either way pageFinished is reset.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {

        if(!pageFinished){
            redirect = true;
        }

        try {

            if(pageFinished && (variableGlobal.getJsonAd().getString("ad_tipoid").equals("3") || variableGlobal.getJsonAd().getString("ad_tipoid").equals("2") || url.startsWith("tel:") || variableGlobal.getJsonAd().getString("anc_linknuevaventana").equals("si"))){
                // Placeholders in the clicked URL are filled before it is stored and passed on.
                variableGlobal.setUrlToOpen(SpsViewsCommons.reemplazoVariables(url, contexto, variableGlobal));
                if(listener != null){
                    listener.onActionUrlOpen(variableGlobal.getUrlToOpen());
                }
                if(listener != null){
                    listener.sendData("abrirURL");
                }
                pageFinished = false;
            }else{
                pageFinished = false;
                return false;
            }

        } catch (JSONException e) {
            e.printStackTrace();
            pageFinished = false;
            return false;
        }

        return true;
    }

    @JavascriptInterface
    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);

        view.clearCache(true);
        view.setBackgroundColor(Color.TRANSPARENT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        try {
            if(variableGlobal.getJsonAd().getString("reemplazoBody").equals("si")){

                // The placeholders are joined by a separator, filled by reemplazoVariables in a
                // single call and split again. Entry i of both arrays then pairs a name with its
                // value, as long as no value contains the separator.
                String variablesAReemplazar="SPSNOMBRE =:SPSMOBELEADERX:= SPSEMAIL =:SPSMOBELEADERX:= SPSTELEFONO =:SPSMOBELEADERX:= SPSAPELLIDOS =:SPSMOBELEADERX:= SPSFECHNAC =:SPSMOBELEADERX:= SPSCP =:SPSMOBELEADERX:= SPSDIRECCIONPOSTAL =:SPSMOBELEADERX:= SPSPROVINCIA =:SPSMOBELEADERX:= SPSMAC =:SPSMOBELEADERX:= SPSANDROIDAID =:SPSMOBELEADERX:= SPSANDROIDID =:SPSMOBELEADERX:= SPSANDROIDDEVIDEID =:SPSMOBELEADERX:= SPSIPADDRESS =:SPSMOBELEADERX:= SPSADID =:SPSMOBELEADERX:= SPSAPPID =:SPSMOBELEADERX:= SPSLATITUD =:SPSMOBELEADERX:= SPSLONGITUD =:SPSMOBELEADERX:= SPSSESSIONMD =:SPSMOBELEADERX:= SPSCARRIER =:SPSMOBELEADERX:= SPSCODECARRIER =:SPSMOBELEADERX:= SPSADTRACKING =:SPSMOBELEADERX:= SPSLANDINGVER =:SPSMOBELEADERX:= SPSDEVICETYPE =:SPSMOBELEADERX:= SPSBUNDLEID =:SPSMOBELEADERX:= SPSIDFA =:SPSMOBELEADERX:= SPSTIMESTAMP";
                String[] variablesSeparadas=variablesAReemplazar.split("=:SPSMOBELEADERX:=");
                String[] remplazosSeparadas=SpsViewsCommons.reemplazoVariables(variablesAReemplazar, contexto, variableGlobal).split("=:SPSMOBELEADERX:=");
                String variablesR="document.body.innerHTML";
                for (int i=0; i<variablesSeparadas.length; i++) {
                    // Escapa el valor como texto HTML y para insertarlo dentro de una cadena JavaScript entre comillas simples
                    String reemplazo=TextUtils.htmlEncode(remplazosSeparadas[i].trim()).replace("$", "$$").replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
                    // Each name becomes a global RegExp, which builds a chain like
                    // document.body.innerHTML.replace(...).replace(...) over all names.
                    variablesR+=".replace(new RegExp('"+variablesSeparadas[i].trim()+"','g'),'" +reemplazo+ "')";
                }
                // void(0) leaves the script without a value, so the WebView keeps the document.
                view.loadUrl("javascript:document.body.innerHTML = "+variablesR+";void(0);");
            }else{
                // Expects an object exposed to the page as window.HTMLReplace, which receives the
                // whole document HTML.
                view.loadUrl("javascript:window.HTMLReplace.localizar(document.documentElement.outerHTML);");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if(listener != null){
            listener.pageLoaded(url);
        }

        // Cancels the delayed task of any earlier load, so that a stale task cannot set
        // pageFinished during this one.
        if (handlerRedirect != null) {
            handlerRedirect.removeCallbacks(taskRedirectVariable);
            handlerRedirect.removeCallbacksAndMessages(null);
            handlerRedirect=null;
        }

        // A load without a redirect counts as finished at once. After a redirect, the task waits
        // 2000 ms before clicks are treated as user clicks.
        if(!redirect){

            pageFinished = true;

        }else{

            taskRedirectVariable = new taskRedirect();
            handlerRedirect = new Handler();
            handlerRedirect.postDelayed(taskRedirectVariable, 2000);

        }

        // The flag is cleared after the task is scheduled, so the next load starts without a
        // redirect.
        if(!pageFinished && redirect){
            redirect = false;
        }

    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        // Every new page start blocks link rerouting until that page finishes.
        pageFinished = false;
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // empty
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        super.onLoadResource(view, url);
    }

    private interface SPSWebClientListenerOrig{
        void onActionUrlOpen(String url);

        void sendData(String tipoEnvio);

        void pageLoaded(String url);
    }

    /**
     * No-op implementation: callers override only the callbacks they need.
     */
    public static class SPSWebClientListener implements SPSWebClientListenerOrig{
        @Override
        public void onActionUrlOpen(String url) {
        }

        @Override
        public void sendData(String tipoEnvio) {
        }

        @Override
        public void pageLoaded(String url) {
        }
    }

    private class taskRedirect implements Runnable {

        @Override
        public void run() {

            // Requires the context passed to the constructor to be an Activity. pageFinished is
            // set only while that activity is the task root and is not finishing.
            Activity activity=(Activity) contexto;

            if (activity == null || activity.isFinishing() || !activity.isTaskRoot()) {

            }else{
                pageFinished = true;
            }

        }

    }


}
