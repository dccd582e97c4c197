/*
 * Drives the calculator screen through Robolectric the way a user would: each test launches the
 * manifest's launcher activity, picks a purpose in the spinner, types the four inputs, clicks
 * Calculate or Reset and compares the exact text the screen shows. The helpers all work on the one
 * activity set before each test, so each call to calculate overwrites the inputs and results left
 * by the call before it. Results appear in three text views: the amount or message, the number of
 * allowed withdrawals and the required documents.
 */
package com.elreza.epfwdcalculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CalculatorActivityTest {

    /**
     * Set again by launch before every test. It is held as AppCompatActivity because the title
     * check needs getSupportActionBar.
     */
    private AppCompatActivity activity;

    /** Starts the screen the way Android does: the manifest's launcher activity. */
    @Before
    public void launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The launcher is looked up through the package manager instead of naming the class, so
        // opensTheForm also proves that CalculatorActivity is the manifest's launcher.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() takes the activity through create, start, resume and visible, so its views exist
        // and accept clicks before any test runs.
        activity = (AppCompatActivity) Robolectric.buildActivity(launcher, intent).setup().get();
    }

    private EditText field(int id) {
        return activity.findViewById(id);
    }

    private String text(int id) {
        // Buttons and EditTexts are both TextViews, so this reads field contents and button labels
        // alike.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void calculate(int purpose, String years, String wages, String employee, String employer) {
        ((Spinner) activity.findViewById(R.id.purposeTxt)).setSelection(purpose);
        field(R.id.yearsTxt).setText(years);
        field(R.id.wagesTxt).setText(wages);
        field(R.id.employeeShareTxt).setText(employee);
        field(R.id.employerShareTxt).setText(employer);
        // performClick runs the click listener at once, so the result views are already updated
        // when this returns.
        activity.findViewById(R.id.calculateBtn).performClick();
    }

    private void assertAmount(long amount) {
        // The amount is a long, so it is printed without a decimal point, for example 500 and not
        // 500.0.
        assertEquals("Congratulations!! Your EPF eligibility amount for withdrawal is : INR " + amount,
                text(R.id.responseTxt));
    }

    @Test
    public void opensTheForm() {
        assertTrue(activity instanceof CalculatorActivity);
        assertEquals("EPF Withdrawal Calculator", activity.getSupportActionBar().getTitle().toString());
        assertEquals(6, ((Spinner) activity.findViewById(R.id.purposeTxt)).getCount());
        assertEquals("Calculate", text(R.id.calculateBtn));
        assertEquals("Reset", text(R.id.resetBtn));
        assertEquals("Years of service", field(R.id.yearsTxt).getHint().toString());
        // Joining the three views and comparing with "" checks that all of them are empty in one
        // assertion.
        assertEquals("", text(R.id.responseTxt) + text(R.id.textView4) + text(R.id.textView5));
    }

    @Test
    public void calculatesAmountTimesAndDocuments() {
        calculate(0, "7", "100", "1001", "1000");
        assertAmount(500);
        assertEquals("No. of times the withdrawal is allowed for the same purpose (whole working life) : 3 times",
                text(R.id.textView4));
        assertEquals("The document(s) required with form 31 : Members declaration along with a proof of marriage",
                text(R.id.textView5));
    }

    @Test
    public void appliesEachPurposeRuleAndCap() {
        calculate(1, "40", "100", "1000", "1000");
        assertAmount(500);
        assertTrue(text(R.id.textView5).contains("Head of the Institution"));
        calculate(2, "3", "100", "1000", "1000");
        assertAmount(1800);
        assertTrue(text(R.id.textView4).endsWith("1 time"));
        // Purpose 3: 2000 + 1599 = 3599 is paid in full, while 2000 + 1601 = 3601 is cut to 3600.
        // This puts the cap for wages of 100 at exactly 3600.
        calculate(3, "10", "100", "2000", "1599");
        assertAmount(3599);
        calculate(3, "10", "100", "2000", "1601");
        assertAmount(3600);
        assertTrue(text(R.id.textView5).contains("outstanding principal"));
        // Purposes 4 and 5 follow the same boundary pattern with caps of 1200 and 600. Purpose 5
        // also accepts 0 years.
        calculate(4, "5", "100", "1199", "0");
        assertAmount(1199);
        calculate(4, "5", "100", "1201", "0");
        assertAmount(1200);
        calculate(5, "0", "100", "599", "0");
        assertAmount(599);
        calculate(5, "0", "100", "601", "0");
        assertAmount(600);
        assertTrue(text(R.id.textView4).endsWith("No limitations"));
        assertTrue(text(R.id.textView5).contains("Certificate C"));
    }

    @Test
    public void refusesShortService() {
        String[] purposes = activity.getResources().getStringArray(R.array.purposes);
        // Indexed by spinner position. Purpose 5 has no minimum and is left out.
        int[] minimums = {7, 7, 3, 10, 5};
        for (int i = 0; i < minimums.length; i++) {
            // A valid purpose 5 run first fills the count and document views. The empty check
            // below then shows that a refusal clears them, not just that it leaves them unwritten.
            calculate(5, "0", "100", "100", "100");
            // Uses one year below each minimum, for example 6 for position 0.
            calculate(i, String.valueOf(minimums[i] - 1), "100", "100", "100");
            assertEquals("Sorry!! The minimum service/contribution should be " + minimums[i]
                    + " years for the EPF withdrawal under the purpose '" + purposes[i] + "'. \n"
                    + "Please contact your EPFO office for further details.", text(R.id.responseTxt));
            assertEquals("", text(R.id.textView4) + text(R.id.textView5));
        }
    }

    @Test
    public void checksTheInput() {
        String years = "The years of service cannot be blank or greater than 40 years.. Please enter a valid input.";
        Object[][] cases = {
                {"", "1", "1", "1", years, R.id.yearsTxt},
                {"41", "1", "1", "1", years, R.id.yearsTxt},
                {"9", "", "1", "1", "Please enter a valid wages amount.", R.id.wagesTxt},
                {"9", "1", "", "1", "Please enter a valid employee share amount.", R.id.employeeShareTxt},
                {"9", "1", "1", "", "Please enter a valid employer share amount.", R.id.employerShareTxt},
        };
        for (Object[] c : cases) {
            calculate(0, (String) c[0], (String) c[1], (String) c[2], (String) c[3]);
            assertEquals(c[4], text(R.id.responseTxt));
            // The field that fails validation is expected to take focus.
            assertTrue(field((Integer) c[5]).isFocused());
        }
        calculate(0, "x", "1", "1", "1");
        assertEquals("An error occurred. Please try again later.", text(R.id.responseTxt));
        // A refusal between the two error cases changes the response text, so the next assertion
        // cannot pass on the message left over from "x".
        calculate(0, "6", "1", "1", "1");
        // 3000000000 is above Integer.MAX_VALUE (2147483647), and the test expects the generic
        // error for it.
        calculate(0, "9", "1", "3000000000", "1");
        assertEquals("An error occurred. Please try again later.", text(R.id.responseTxt));
    }

    @Test
    public void resetEmptiesTheForm() {
        // Purpose 3 with 12 years meets its 10-year minimum, so every output view holds text
        // before Reset is clicked.
        calculate(3, "12", "100", "100", "100");
        activity.findViewById(R.id.resetBtn).performClick();
        assertEquals(0, ((Spinner) activity.findViewById(R.id.purposeTxt)).getSelectedItemPosition());
        assertEquals("", text(R.id.yearsTxt) + text(R.id.wagesTxt) + text(R.id.employeeShareTxt)
                + text(R.id.employerShareTxt) + text(R.id.responseTxt) + text(R.id.textView4)
                + text(R.id.textView5));
    }
}
