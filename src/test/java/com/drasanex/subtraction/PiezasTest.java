/*
 * Checks three small standalone pieces: Rational's conversion of doubles into reduced fractions
 * and its simplificar, DeviceID's MD5 hashing and its id built from the ANDROID_ID secure setting,
 * and IabResult's success test and messages. Each test builds its objects directly, and only the
 * DeviceID test needs Robolectric's content resolver.
 */
package com.drasanex.subtraction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

// Rational, DeviceID and IabResult; Robolectric for DeviceID's Settings.Secure.
@RunWith(RobolectricTestRunner.class)
public class PiezasTest {

    @Test
    public void rationalTurnsADecimalIntoAReducedFraction() {
        // Rational.main reports only on standard output, so that stream is swapped for a buffer to
        // read back what it printed.
        ByteArrayOutputStream salida = new ByteArrayOutputStream();
        PrintStream consola = System.out;
        System.setOut(new PrintStream(salida, true));
        try {
            Rational.main(new String[0]);
        } finally {
            // Restored in finally so that later tests still print to the console even if main
            // throws.
            System.setOut(consola);
        }
        assertEquals("15432/125", salida.toString().trim());

        // A sum of tenths, which prints with seventeen decimals, and an exponent form.
        assertEquals("3/10", new Rational(0.1 + 0.2).toString());
        assertEquals("1/100000", new Rational(1.0E-5).toString());
    }

    @Test
    public void simplificarReducesByTheMagnitudesAndKeepsTheSigns() {
        // The gcd is taken on magnitudes and the signs stay where they were: 6/-4 divided by 2
        // gives 3/-2, not -3/2.
        Rational r = new Rational(6, -4);
        r.simplificar();
        assertEquals("3/-2", r.toString());

        // When the reduced denominator is 1 the fraction prints as a bare integer: 4/2 becomes
        // 2/1, shown as "2".
        Rational entero = new Rational(4, 2);
        entero.simplificar();
        assertEquals("2", entero.toString());
    }

    @Test
    public void deviceIdIsTheUpperCaseMd5OfTheAndroidId() {
        // MD5("abc") from RFC 1321's test suite.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", DeviceID.md5("abc"));

        // Robolectric keeps this secure setting, so get_device_ID hashes "abc", and the expected
        // id is the digest above in upper case.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "abc");
        assertEquals("900150983CD24FB0D6963F7D28E17F72",
                DeviceID.get_device_ID(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void iabResultOfCodeZeroIsOk() {
        // Code 0 with a null message gives the message "OK", and toString puts "IabResult: " in
        // front of it.
        IabResult r = new IabResult(0, null);
        assertTrue(r.isSuccess());
        assertEquals("OK", r.getMessage());
        assertEquals("IabResult: OK", r.toString());
    }

    @Test
    public void iabResultOfAFailingCodeDescribesItWithOrWithoutMessage() {
        // A failing code with a message of its own gets the code's description appended in
        // parentheses.
        IabResult conMensaje = new IabResult(7, "Compra fallida");
        assertFalse(conMensaje.isSuccess());
        assertTrue(conMensaje.isFailure());
        assertEquals("Compra fallida (response: Item already owned)", conMensaje.getMessage());

        // A message of blanks only counts as no message, so only the code's description is left.
        IabResult sinMensaje = new IabResult(1, "  ");
        assertFalse(sinMensaje.isSuccess());
        assertEquals("User canceled", sinMensaje.getMessage());
    }
}
