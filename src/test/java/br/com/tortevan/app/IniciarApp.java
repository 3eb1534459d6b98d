package br.com.tortevan.app;

import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app under Robolectric, outside the default test run (README): prints the URL that
 * the bridge loaded and the page's interface to the system bars.
 */
@RunWith(RobolectricTestRunner.class)
public class IniciarApp {
    @Test
    public void iniciar() {
        WebView webView = InicioTest.webView(InicioTest.iniciar());
        System.out.println("URL: " + shadowOf(webView).getLastLoadedUrl());
        System.out.println("window.TortevanBarras: " + shadowOf(webView).getJavascriptInterface("TortevanBarras").getClass().getName());
    }
}
