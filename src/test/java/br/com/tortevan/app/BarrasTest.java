/*
 * Tests the object the page reaches as TortevanBarras. pintar parses a top and a bottom color,
 * sets the window's decor background to a DuasCores of the two, and sets light or dark bar
 * appearance to match; an unparseable color changes neither. The last test draws DuasCores on a
 * Canvas that records each drawRect call.
 */
package br.com.tortevan.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.Window;

import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.google.firebase.FirebaseApp;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BarrasTest {
    private Window janela;
    private MainActivity.Barras barras;

    @Before
    public void iniciar() {
        MainActivity activity = InicioTest.iniciar();
        janela = activity.getWindow();
        barras = (MainActivity.Barras) shadowOf(InicioTest.webView(activity)).getJavascriptInterface("TortevanBarras");
    }

    @After
    public void limpar() {
        FirebaseApp.clearInstancesForTest();
    }

    private MainActivity.DuasCores fundo() {
        return (MainActivity.DuasCores) janela.getDecorView().getBackground();
    }

    @Test
    public void pintaAsDuasMetadesComIconesQueContrastam() {
        barras.pintar("#FFFFFF", "#24344D");
        assertEquals(Color.WHITE, fundo().topo);
        // #24344D is read as opaque, so alpha FF is added.
        assertEquals(0xFF24344D, fundo().rodape);
        WindowInsetsControllerCompat icones = WindowCompat.getInsetsController(janela, janela.getDecorView());
        assertTrue(icones.isAppearanceLightStatusBars());
        // The white top makes light status bars; the dark bottom does not make light navigation
        // bars.
        assertFalse(icones.isAppearanceLightNavigationBars());
    }

    @Test
    public void corInvalidaNaoMudaNenhumaDasDuas() {
        barras.pintar("#112233", "#445566");
        MainActivity.DuasCores antes = fundo();
        barras.pintar("#FFFFFF", "azul");
        barras.pintar("azul", "#FFFFFF");
        // The same drawable stays, so a bad color in either place sets nothing new.
        assertSame(antes, fundo());
        assertEquals(0xFF112233, fundo().topo);
        assertEquals(0xFF445566, fundo().rodape);
    }

    @Test
    public void duasCoresPintaCadaMetadeDeUmaCor() {
        List<String> faixas = new ArrayList<>();
        Canvas tela = new Canvas() {
            @Override
            public void drawRect(float esquerda, float topo, float direita, float base, Paint tinta) {
                // Records each band as top-bottom and hex color, in draw order.
                faixas.add((int) topo + "-" + (int) base + " " + Integer.toHexString(tinta.getColor()));
            }
        };
        MainActivity.DuasCores fundo = new MainActivity.DuasCores(Color.RED, Color.BLUE);
        // Bounds from 10 to 111 split at 60: red fills 10 to 60, blue 60 to 111.
        fundo.setBounds(0, 10, 50, 111);
        fundo.draw(tela);
        assertEquals(List.of("10-60 ffff0000", "60-111 ff0000ff"), faixas);
    }
}
