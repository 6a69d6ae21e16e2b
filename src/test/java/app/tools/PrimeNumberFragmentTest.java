/*
 * Checks the prime number tool for a prime and a composite input, including the text the share
 * button sends.
 */
package app.tools;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.solraNex.CalcKit.AppTest;
import com.solraNex.CalcKit.R;

import org.junit.Test;

public class PrimeNumberFragmentTest extends AppTest {

    @Test
    public void aPrime() {
        start(false);
        open("math_algebra_primenumber");
        type(R.id.math_algebra_primenumber_number, "13");
        assertEquals("Yes", text(R.id.math_algebra_primenumber_isPrime));
        // The next prime is taken above the input: after 13, the numbers 14, 15 and 16 are
        // skipped, so it is 17.
        assertEquals("17", text(R.id.math_algebra_primenumber_nextPrime));
    }

    @Test
    public void aNonPrimeAndItsFactors() {
        start(false);
        open("math_algebra_primenumber");
        type(R.id.math_algebra_primenumber_number, "360");
        assertEquals("No", text(R.id.math_algebra_primenumber_isPrime));
        // 361 = 19², 363 = 3·121 and 365 = 5·73 are not prime, so after 360 the next one is 367.
        assertEquals("367", text(R.id.math_algebra_primenumber_nextPrime));

        click(R.id.btn_shareresult);
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // 360 = 2³·3²·5, with each factor written with its exponent, even 5^1.
        assertEquals("PRIME NUMBER\n\nValue = 360\n\nIs it prime? = No\nPrime factors = 2^3 × 3^2 × 5^1\nNext prime = 367\n",
                send.getStringExtra(Intent.EXTRA_TEXT));
    }
}
