package br.com.tortevan.app;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

import androidx.core.view.WindowInsetsControllerCompat;

import com.getcapacitor.BridgeActivity;

public class MainActivity extends BridgeActivity {

    // cor do casco
    private static final int NAVY = android.graphics.Color.parseColor("#24344D");

    // dois tons: a metade de cima (topo) e a metade de baixo (rodapé) do fundo
    private final DuasCores fundo = new DuasCores(NAVY, NAVY);

    /**
     * Id of the latest enqueued download; -1 until one is enqueued.
     */
    private long downloadEmCurso = -1L;

    /**
     * Receiver of the latest download; unregistered when a newer download starts and at destroy.
     */
    private android.content.BroadcastReceiver receptor;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // SÓ quando não houver nenhuma instância do Firebase (build sem google-services.json)
        // sobe um Firebase vazio, para o app não quebrar; nesses builds as notificações ficam
        // desligadas. Com instâncias já existentes, esta parte não faz nada.
        try {
            // This runs before super.onCreate, so a Firebase instance already exists when the
            // bridge starts.
            if (com.google.firebase.FirebaseApp.getApps(this).isEmpty()) {
                com.google.firebase.FirebaseApp.initializeApp(this,
                        new com.google.firebase.FirebaseOptions.Builder()
                                .setApplicationId("1:000000000000:android:0000000000000000")
                                .setProjectId("tortevan-sem-firebase")
                                .setApiKey("sem-chave")
                                .build());
                android.util.Log.w("Tortevan",
                        "[push] sem google-services.json: Firebase vazio — notificações desligadas neste build");
            }
        } catch (Exception ignorado) {
            // não preparou — o push fica desligado, mas o app abre.
            android.util.Log.w("Tortevan", "[push] não consegui preparar o Firebase vazio", ignorado);
        }

        // The setup steps below call getBridge(), so they run after super.onCreate.
        super.onCreate(savedInstanceState);
        prepararBarras();
        prepararAtualizacao();
    }

    @Override
    public void onDestroy() {
        try { if (receptor != null) unregisterReceiver(receptor); } catch (Exception ignora) {}
        super.onDestroy();
    }

    // Usa o fundo de duas cores como fundo da janela (logo atrás do WebView), para que as
    // barras do sistema mostrem as mesmas cores da página.
    private void aplicarFundo() {
        android.view.Window w = getWindow();
        // The same drawable backs all three views, so one invalidateSelf repaints them all.
        w.setBackgroundDrawable(fundo);
        // pinta também o pai do WebView
        try {
            View pai = (View) getBridge().getWebView().getParent();
            if (pai != null) pai.setBackground(fundo);
        } catch (Exception ignorado) {}
        // e o container do conteúdo da tela
        View conteudo = findViewById(android.R.id.content);
        if (conteudo != null) conteudo.setBackground(fundo);
        // escolhe se os ÍCONES do statusbar e da nav bar serão escuros ou claros, conforme o
        // tom de cada metade do fundo.
        try {
            View decor = w.getDecorView();
            WindowInsetsControllerCompat c = new WindowInsetsControllerCompat(w, decor);
            // claro neste componente = cor clara = ícones ESCUROS (pra contrastar)
            c.setAppearanceLightStatusBars(claro(fundo.topo));
            c.setAppearanceLightNavigationBars(claro(fundo.rodape));
        } catch (Exception ignorado) {}
    }

    // a cor é "clara" se a luminância passar de 60%
    private static boolean claro(int cor) {
        // Uses the 0.299/0.587/0.114 luma weights. NAVY (36, 52, 77) gives about 50.1/255 = 0.196,
        // so it is dark and gets light icons.
        double l = 0.299 * android.graphics.Color.red(cor)
                 + 0.587 * android.graphics.Color.green(cor)
                 + 0.114 * android.graphics.Color.blue(cor);
        return l / 255.0 > 0.6;
    }

    // pinta topo e rodapé com as cores pedidas pela página (#rrggbb ou #aarrggbb).
    public class Barras {
        @android.webkit.JavascriptInterface
        public void pintar(final String topo, final String rodape) {
            // JavascriptInterface methods run on a WebView background thread, so view changes are
            // posted to the UI thread.
            runOnUiThread(new Runnable() { public void run() {
                try {
                    // parseColor throws on bad input: both parse before either is set.
                    int novoTopo = android.graphics.Color.parseColor(topo);
                    fundo.rodape = android.graphics.Color.parseColor(rodape);
                    fundo.topo   = novoTopo;
                    fundo.invalidateSelf();
                    aplicarFundo();
                } catch (Exception e) {
                    android.util.Log.w("Tortevan", "[barras] cor inválida: " + topo + " / " + rodape);
                }
            } });
        }
    }

    // registra a ponte window.TortevanBarras na página.
    private void prepararBarras() {
        try {
            aplicarFundo();
            // Only public methods annotated with @JavascriptInterface are callable from the page.
            getBridge().getWebView().addJavascriptInterface(new Barras(), "TortevanBarras");
        } catch (Exception e) {
            android.util.Log.w("Tortevan", "[barras] não consegui preparar as faixas do sistema", e);
        }
    }

    // Intercepta os downloads de APK da página: baixa com o DownloadManager e dispara o
    // instalador do sistema ao terminar.
    private void prepararAtualizacao() {
        try {
            getBridge().getWebView().setDownloadListener(
                    (url, userAgent, contentDisposition, mimetype, contentLength) -> {
                        if (url == null) return;
                        // The match is case-insensitive and covers ".apk" anywhere in the URL,
                        // query string included.
                        if (!url.toLowerCase().contains(".apk")) return; // só o APK, o resto fica como está
                        baixarEInstalar(url);
                    });
        } catch (Exception e) {
            android.util.Log.w("Tortevan", "[atualizar] não consegui preparar o download", e);
        }
    }

    // baixa o APK pelo DownloadManager e, quando terminar, abre o instalador.
    private void baixarEInstalar(String url) {
        try {
            android.app.DownloadManager dm =
                    (android.app.DownloadManager) getSystemService(DOWNLOAD_SERVICE);
            android.app.DownloadManager.Request req =
                    new android.app.DownloadManager.Request(android.net.Uri.parse(url));
            req.setTitle("Tortevan — nova versão");
            req.setDescription("Baixando a atualização do aplicativo");
            req.setMimeType("application/vnd.android.package-archive");
            req.setNotificationVisibility(
                    android.app.DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            // Every download writes to the same Tortevan.apk in the app's own external files dir.
            req.setDestinationInExternalFilesDir(this,
                    android.os.Environment.DIRECTORY_DOWNLOADS, "Tortevan.apk");
            // The id is stored before the receiver is registered, so the receiver can match its
            // broadcast.
            downloadEmCurso = dm.enqueue(req);
            android.widget.Toast.makeText(this,
                    "Baixando a atualização… o instalador abre ao terminar.",
                    android.widget.Toast.LENGTH_LONG).show();

            // quando o download termina, abre o instalador do sistema contra o arquivo baixado
            final android.content.BroadcastReceiver onDownload =
                    new android.content.BroadcastReceiver() {
                        @Override
                        public void onReceive(android.content.Context ctx, android.content.Intent i) {
                            long id = i.getLongExtra(
                                    android.app.DownloadManager.EXTRA_DOWNLOAD_ID, -1L);
                            // DOWNLOAD_COMPLETE arrives for every download, not only this one.
                            if (id != downloadEmCurso) return; // não é o nosso download
                            // The receiver unregisters itself first, so it handles only one
                            // completion.
                            try { ctx.unregisterReceiver(this); } catch (Exception ignora) {}
                            try {
                                android.net.Uri arquivo = dm.getUriForDownloadedFile(id);
                                // A null URI means the download did not finish successfully.
                                if (arquivo == null) {
                                    android.widget.Toast.makeText(ctx,
                                            "O download não terminou. Tente de novo.",
                                            android.widget.Toast.LENGTH_LONG).show();
                                    return;
                                }
                                // só instala se o APK for deste mesmo app, assinado com a mesma chave
                                String caminho = caminhoDoDownload(dm, id);
                                if (caminho == null || !mesmoApp(caminho)) {
                                    android.util.Log.w("Tortevan", "[atualizar] o APK baixado não é deste app");
                                    android.widget.Toast.makeText(ctx,
                                            "O arquivo baixado não é uma atualização deste aplicativo.",
                                            android.widget.Toast.LENGTH_LONG).show();
                                    return;
                                }
                                android.content.Intent instalar =
                                        new android.content.Intent(android.content.Intent.ACTION_VIEW);
                                instalar.setDataAndType(arquivo,
                                        "application/vnd.android.package-archive");
                                // NEW_TASK lets the installer start from the receiver's context.
                                // READ_URI_PERMISSION lets it read the downloaded file.
                                instalar.addFlags(
                                        android.content.Intent.FLAG_ACTIVITY_NEW_TASK
                                        | android.content.Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                ctx.startActivity(instalar);
                            } catch (Exception e2) {
                                android.util.Log.w("Tortevan", "[atualizar] não consegui abrir o instalador", e2);
                                android.widget.Toast.makeText(ctx,
                                        "Abra o arquivo Tortevan.apk na notificação de download.",
                                        android.widget.Toast.LENGTH_LONG).show();
                            }
                        }
                    };
            android.content.IntentFilter filtro =
                    new android.content.IntentFilter(android.app.DownloadManager.ACTION_DOWNLOAD_COMPLETE);
            // The completion broadcast comes from the system download service in another process,
            // so the receiver is registered as exported.
            // Only the latest download opens the installer, so the earlier receiver goes.
            try { if (receptor != null) unregisterReceiver(receptor); } catch (Exception ignora) {}
            receptor = onDownload;
            if (android.os.Build.VERSION.SDK_INT >= 33) {
                androidx.core.content.ContextCompat.registerReceiver(this, onDownload, filtro,
                        androidx.core.content.ContextCompat.RECEIVER_EXPORTED);
            } else if (android.os.Build.VERSION.SDK_INT >= 26) {
                androidx.core.content.ContextCompat.registerReceiver(this, onDownload, filtro,
                        androidx.core.content.ContextCompat.RECEIVER_EXPORTED);
            } else {
                registerReceiver(onDownload, filtro, null, null);
            }
        } catch (Exception e) {
            android.util.Log.w("Tortevan", "[atualizar] download falhou", e);
            android.widget.Toast.makeText(this,
                    "Não consegui baixar. Abra app-download.example/app no Chrome.",
                    android.widget.Toast.LENGTH_LONG).show();
        }
    }

    // caminho local do arquivo baixado pelo DownloadManager
    private static String caminhoDoDownload(android.app.DownloadManager dm, long id) {
        // Returns null when there is no cursor, no row, no COLUMN_LOCAL_URI column or no local
        // URI. The cursor is always closed.
        android.database.Cursor c = dm.query(new android.app.DownloadManager.Query().setFilterById(id));
        if (c == null) return null;
        try {
            if (!c.moveToFirst()) return null;
            int col = c.getColumnIndex(android.app.DownloadManager.COLUMN_LOCAL_URI);
            if (col < 0) return null;
            String local = c.getString(col);
            return local == null ? null : android.net.Uri.parse(local).getPath();
        } finally {
            c.close();
        }
    }

    // o APK tem o mesmo pacote e as mesmas assinaturas do app instalado?
    @SuppressWarnings("deprecation")
    private boolean mesmoApp(String caminho) {
        try {
            android.content.pm.PackageManager pm = getPackageManager();
            android.content.pm.PackageInfo novo = pm.getPackageArchiveInfo(caminho,
                    android.content.pm.PackageManager.GET_SIGNATURES);
            // The APK must parse and carry this app's package name.
            if (novo == null || !getPackageName().equals(novo.packageName)) return false;
            android.content.pm.PackageInfo atual = pm.getPackageInfo(getPackageName(),
                    android.content.pm.PackageManager.GET_SIGNATURES);
            // An APK with no signatures is rejected. Arrays.equals also requires the same
            // signature order. Any exception counts as a mismatch.
            return novo.signatures != null && novo.signatures.length > 0
                    && java.util.Arrays.equals(novo.signatures, atual.signatures);
        } catch (Exception e) {
            return false;
        }
    }

    // pinta a metade de cima e a de baixo do fundo com cores diferentes
    public static class DuasCores extends Drawable {
        private final Paint tinta = new Paint();
        int topo, rodape;
        public DuasCores(int topo, int rodape) { this.topo = topo; this.rodape = rodape; }
        @Override public void draw(Canvas c) {
            int h = getBounds().height(), l = getBounds().width(), t = getBounds().top;
            // With an odd height the bottom half gets the extra pixel. For h = 101, the top gets
            // 50 and the bottom gets 51.
            int meio = t + h / 2;
            tinta.setColor(topo);
            c.drawRect(getBounds().left, getBounds().top, getBounds().left + l, meio, tinta);
            tinta.setColor(rodape);
            c.drawRect(getBounds().left, meio, getBounds().left + l, getBounds().bottom, tinta);
        }
        /**
         * Alpha and color filters are ignored, and the drawable always reports itself opaque.
         */
        @Override public void setAlpha(int a) {}
        @Override public void setColorFilter(android.graphics.ColorFilter f) {}
        @Override public int getOpacity() { return android.graphics.PixelFormat.OPAQUE; }
    }
}
