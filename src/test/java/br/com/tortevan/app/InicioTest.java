package br.com.tortevan.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.webkit.WebView;

import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class InicioTest {

    static MainActivity iniciar() {
        return abrir().get();
    }

    /** Starts MainActivity as Android would, on a device whose WebView is version 120. */
    static ActivityController<MainActivity> abrir() {
        PackageInfo webView = new PackageInfo();
        webView.packageName = "com.google.android.webview";
        webView.versionName = "120.0.0.0";
        // Set before building, so it is in place when the activity starts.
        ShadowWebView.setCurrentWebViewPackage(webView);
        // setup() takes the activity through create, start and resume.
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    static WebView webView(MainActivity activity) {
        return activity.getBridge().getWebView();
    }

    @After
    public void limpar() {
        // Clears Firebase so each test starts with no FirebaseApp.
        FirebaseApp.clearInstancesForTest();
    }

    @Test
    public void abreAPaginaComAsPontesEOFirebaseVazio() {
        WebView webView = webView(iniciar());
        assertEquals("https://localhost", shadowOf(webView).getLastLoadedUrl());
        assertTrue(shadowOf(webView).getJavascriptInterface("TortevanBarras") instanceof MainActivity.Barras);
        assertNotNull(shadowOf(webView).getDownloadListener());
        assertEquals("tortevan-sem-firebase", FirebaseApp.getInstance().getOptions().getProjectId());
    }

    @Test
    public void deixaOFirebaseQueJaExiste() {
        Context context = RuntimeEnvironment.getApplication();
        FirebaseApp.initializeApp(context, new FirebaseOptions.Builder()
                .setApplicationId("1:1:android:1").setProjectId("tortevan").build());
        iniciar();
        // The activity adds no second FirebaseApp and keeps the existing project id.
        assertEquals(1, FirebaseApp.getApps(context).size());
        assertEquals("tortevan", FirebaseApp.getInstance().getOptions().getProjectId());
    }
}
