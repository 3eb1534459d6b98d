/*
 * Tests MainActivity's update path. A link from the page reaches the WebView's DownloadListener,
 * which queues an APK download and shows a toast. When DownloadManager broadcasts completion, the
 * app checks the file's status, package name and signature before starting an installer. iniciar
 * opens the activity and reinstalls its own PackageInfo with a known signature; baixar starts a
 * download and fakes what the download leaves behind; concluir broadcasts completion and returns
 * the activity started, if any. Download ids come from proximo, so each test must call baixar once
 * per queued download, in order.
 */
package br.com.tortevan.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Environment;
import android.webkit.DownloadListener;

import com.google.firebase.FirebaseApp;

import java.io.File;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AtualizacaoTest {
    private static final String APK = "application/vnd.android.package-archive";
    /**
     * Reinstalled as the app's only signature in iniciar, so a download counts as the app's own
     * only when it carries this one.
     */
    private static final Signature ASSINATURA = new Signature(new byte[] {1, 2, 3});
    /**
     * Toast the app shows when a download is queued.
     */
    private static final String BAIXANDO = "Baixando a atualização… o instalador abre ao terminar.";

    private ActivityController<MainActivity> tela;
    private MainActivity activity;
    private DownloadListener listener;
    private PackageManager pm;
    private DownloadManager dm;
    private ShadowDownloadManager downloads;
    /** ShadowDownloadManager numbers the downloads from 0. */
    private long proximo;

    @Before
    public void iniciar() throws Exception {
        tela = InicioTest.abrir();
        activity = tela.get();
        listener = shadowOf(InicioTest.webView(activity)).getDownloadListener();
        pm = activity.getPackageManager();
        dm = activity.getSystemService(DownloadManager.class);
        downloads = shadowOf(dm);
        PackageInfo instalado = pm.getPackageInfo(activity.getPackageName(), PackageManager.GET_PERMISSIONS);
        instalado.signatures = new Signature[] {ASSINATURA};
        // Reinstalling replaces the package the shadow reports, so the activity reads ASSINATURA
        // as the installed signature.
        shadowOf(pm).installPackage(instalado);
    }

    @After
    public void limpar() {
        // Clears Firebase so the next test's activity sets it up anew.
        FirebaseApp.clearInstancesForTest();
    }

    /** The page's link is downloaded; the download service leaves a file holding {@code pacote}. */
    private long baixar(int status, String pacote, Signature assinatura) {
        // The uppercase .APK with a query string is still queued, as the destination check in the
        // first test shows.
        listener.onDownloadStart("https://app-download.example/app/Tortevan.APK?v=2", "", "", "", 0);
        long id = proximo++;
        DownloadManager.Request pedido = downloads.getRequest(id);
        shadowOf(pedido).setStatus(status);
        PackageInfo arquivo = new PackageInfo();
        arquivo.packageName = pacote;
        arquivo.signatures = new Signature[] {assinatura};
        // The shadow then answers archive lookups at the destination path with pacote and
        // assinatura.
        shadowOf(pm).setPackageArchiveInfo(shadowOf(pedido).getDestination().getPath(), arquivo);
        return id;
    }

    private Intent concluir(long id) {
        activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        // Idling runs the receiver before the started activity is read; null means no installer
        // was started.
        shadowOf(activity.getMainLooper()).idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private int receptores() {
        return shadowOf(RuntimeEnvironment.getApplication())
                .getReceiversForIntent(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)).size();
    }

    /** What a device's DownloadManager and installer ask of the app. */
    private void temPermissao(String permissao) throws Exception {
        PackageInfo app = pm.getPackageInfo(activity.getPackageName(), PackageManager.GET_PERMISSIONS);
        // Fails when the manifest does not request the permission; requestedPermissions is only
        // filled because GET_PERMISSIONS is passed.
        assertTrue(Arrays.asList(app.requestedPermissions).contains(permissao));
    }

    @Test
    public void baixaOApkDaPaginaParaOsDownloadsDoApp() throws Exception {
        temPermissao(Manifest.permission.INTERNET);
        long id = baixar(DownloadManager.STATUS_RUNNING, "br.com.tortevan.app", ASSINATURA);
        DownloadManager.Request pedido = downloads.getRequest(id);
        assertEquals("Tortevan — nova versão", shadowOf(pedido).getTitle());
        assertEquals(APK, shadowOf(pedido).getMimeType());
        assertEquals(new File(activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "Tortevan.apk"),
                new File(shadowOf(pedido).getDestination().getPath()));
        assertEquals(BAIXANDO, ShadowToast.getTextOfLatestToast());

        listener.onDownloadStart("https://app-download.example/app/notas.pdf", "", "", "", 0);
        // A link that is not an APK is not queued, so the count stays at 1.
        assertEquals(1, downloads.getRequestCount());
    }

    @Test
    public void abreOInstaladorNoApkDesteApp() throws Exception {
        temPermissao(Manifest.permission.REQUEST_INSTALL_PACKAGES);
        long id = baixar(DownloadManager.STATUS_SUCCESSFUL, "br.com.tortevan.app", ASSINATURA);
        Intent instalar = concluir(id);
        assertEquals(Intent.ACTION_VIEW, instalar.getAction());
        assertEquals(APK, instalar.getType());
        assertEquals(dm.getUriForDownloadedFile(id), instalar.getData());
        // The flags must match exactly, so any extra flag fails.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION, instalar.getFlags());
    }

    @Test
    public void naoInstalaOQueNaoTerminouOuNaoEDesteApp() {
        String outro = "O arquivo baixado não é uma atualização deste aplicativo.";
        long id = baixar(DownloadManager.STATUS_FAILED, "br.com.tortevan.app", ASSINATURA);
        // An id the app did not queue starts nothing and leaves the last toast as it was.
        assertNull(concluir(id + 100));
        assertEquals(BAIXANDO, ShadowToast.getTextOfLatestToast());
        assertNull(concluir(id));
        assertEquals("O download não terminou. Tente de novo.", ShadowToast.getTextOfLatestToast());

        assertNull(concluir(baixar(DownloadManager.STATUS_SUCCESSFUL, "com.exemplo.outro", ASSINATURA)));
        assertEquals(outro, ShadowToast.getTextOfLatestToast());
        // Reset so the next assertion cannot pass on the toast just checked.
        ShadowToast.reset();
        assertNull(concluir(baixar(DownloadManager.STATUS_SUCCESSFUL, "br.com.tortevan.app", new Signature(new byte[] {9}))));
        assertEquals(outro, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void soOUltimoDownloadAbreOInstaladorEFecharSoltaOReceptor() {
        baixar(DownloadManager.STATUS_SUCCESSFUL, "br.com.tortevan.app", ASSINATURA);
        long id = baixar(DownloadManager.STATUS_SUCCESSFUL, "br.com.tortevan.app", ASSINATURA);
        // Two downloads still leave one completion receiver registered.
        assertEquals(1, receptores());
        assertNotNull(concluir(id));
        // Completing the latest one starts one installer and no second activity.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        baixar(DownloadManager.STATUS_RUNNING, "br.com.tortevan.app", ASSINATURA);
        tela.pause().stop().destroy();
        // Destroying the activity with a download still running unregisters the receiver.
        assertEquals(0, receptores());
    }
}
