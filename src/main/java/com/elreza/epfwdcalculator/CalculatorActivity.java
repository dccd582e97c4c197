/*
 * Android screen that estimates how much can be withdrawn from an EPF account for a chosen
 * purpose, with how often that purpose may be used and the papers it needs. A calculate click
 * hides the keyboard and copies each input's text into string fields. It then checks those strings
 * and passes them to one per-purpose calculator. That calculator stores the amount in
 * epfAmountEligible, and processCalculation fills noOfTimes and docsReq for displayResponse to
 * show. The string fields must be filled by extractValuesFromGUI before validation or calculation
 * reads them. Reset empties every input and output view.
 */
package com.elreza.epfwdcalculator;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

public class CalculatorActivity extends AppCompatActivity {

    private TextView responseTxt, noOfTimesAllowed, docsRequired;
    private Button calcBtn, resetBtn;
    private Spinner purpose;
    private EditText yearsTxt, wagesTxt, employeeShareTxt, employerShareTxt;
    /**
     * Written only by processCalculation, and read by displayResponse to build the success
     * message.
     */
    private long epfAmountEligible;
    /**
     * The input strings hold the raw field text from the latest click. noOfTimes and docsReq are
     * rebuilt from their label prefixes by each calculation.
     */
    private String purposeString, yearsOfSvcString,noOfTimes, docsReq, wagesString,
            employeeShareString, employerShareString, errorMsg;

    @Override
    protected void onCreate (Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calculator);

        initializeFields();

        // set on click listener for calculate button
        calcBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs before extraction, so the keyboard is hidden whether validation passes or
                // not.
                refreshViews();
                // get the values of the views on GUI
                extractValuesFromGUI();
                // Calculation runs only after every field passes validation. A calculator that
                // refuses sets errorMsg before throwing; any other failure, such as an amount that
                // parseInt rejects, keeps the generic message. handleErrorScenario shows errorMsg
                // in place of a result.
                if (validateInputs()) {
                    try {
                        errorMsg = "An error occurred. Please try again later.";
                        processCalculation();
                        displayResponse();
                    } catch (Exception e) {
                        handleErrorScenario();
                    }
                }
            }
        });

        // set on click listener for reset button
        resetBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetFields();
                refreshViews();
            }
        });
    }

    /**
     * Selection 0 puts the spinner back on its first entry. The three result views are cleared
     * along with the inputs, so no earlier answer stays on screen.
     */
    private void resetFields() {
        yearsTxt.setText("");
        purpose.setSelection(0);
        wagesTxt.setText("");
        employeeShareTxt.setText("");
        employerShareTxt.setText("");
        responseTxt.setText("");
        noOfTimesAllowed.setText("");
        docsRequired.setText("");
    }

    private void refreshViews() {
        // remove the focus from fields
        employerShareTxt.clearFocus();
        yearsTxt.clearFocus();
        employeeShareTxt.clearFocus();
        wagesTxt.clearFocus();

        // Hide the keyboard.
        InputMethodManager in = (InputMethodManager) getApplicationContext().
                getSystemService(Context.INPUT_METHOD_SERVICE);
        // Every view in the activity shares one window token, so this hides the keyboard whichever
        // field had focus.
        in.hideSoftInputFromWindow(employerShareTxt.getWindowToken(), 0);
    }

    private void initializeFields() {
        // initialize the text views
        responseTxt = findViewById(R.id.responseTxt);
        // These two views hold the allowed-times line and the documents line, beneath the main
        // response.
        noOfTimesAllowed = findViewById(R.id.textView4);
        docsRequired = findViewById(R.id.textView5);

        // initialize the buttons
        calcBtn = findViewById(R.id.calculateBtn);
        resetBtn = findViewById(R.id.resetBtn);

        // initialize the fields
        purpose = findViewById(R.id.purposeTxt);
        yearsTxt = findViewById(R.id.yearsTxt);
        wagesTxt = findViewById(R.id.wagesTxt);
        employeeShareTxt = findViewById(R.id.employeeShareTxt);
        employerShareTxt = findViewById(R.id.employerShareTxt);
    }

    /**
     * Both prefixes are reassigned on every call, so suffixes do not pile up over repeated clicks.
     * Branches test substrings in order and the first match wins: a purpose text containing both
     * "Purchase" and "Repayment" would take the Purchase branch.
     */
    private void processCalculation() throws Exception {
        noOfTimes = "No. of times the withdrawal is allowed for the same purpose (whole working life) : ";
        docsReq = "The document(s) required with form 31 : ";

        if (purposeString.contains("Marriage")) {
            epfAmountEligible = calculateEPFWithdrawalForMarriage();
            noOfTimes += "3 times";
            docsReq += "Members declaration along with a proof of marriage";
        } else if (purposeString.contains("Education")) {
            epfAmountEligible = calculateEPFWithdrawalForEducation();
            noOfTimes += "3 times";
            docsReq += "A certificate regarding course of study and estimated expenditure from the Head of the Institution";
        } else if (purposeString.contains("Purchase")) {
            epfAmountEligible = calculateEPFWithdrawalForPurchase();
            noOfTimes += "1 time";
            docsReq += "Declaration form not required";
        } else if (purposeString.contains("Repayment")) {
            epfAmountEligible = calculateEPFWithdrawalForRepayment();
            noOfTimes += "1 time";
            docsReq += "Certificate from the financial agency indicating the outstanding principal and interest";
        } else if (purposeString.contains("Repairs")) {
            epfAmountEligible = calculateEPFWithdrawalForRepairs();
            noOfTimes += "1 time";
            docsReq += "Declaration form not required";
        } else if (purposeString.contains("Medical")) {
            epfAmountEligible = calculateEPFWithdrawalForMedical();
            noOfTimes += "No limitations";
            docsReq += "Certificate C signed by Employer and the Doctor";
        }
    }

    private void extractValuesFromGUI() {
        // The purpose is identified by the spinner entry's display text. Each entry must contain
        // one of the keywords tested in processCalculation.
        purposeString = purpose.getSelectedItem().toString();
        yearsOfSvcString = yearsTxt.getText().toString();
        wagesString = wagesTxt.getText().toString();
        // clear the response text
        responseTxt.setText("");
        employeeShareString = employeeShareTxt.getText().toString();
        employerShareString = employerShareTxt.getText().toString();
    }

    private boolean validateInputs() {
        boolean valid = false;
        try {
            // Only the first failing field is reported, and focus moves to it. Non-numeric years
            // make parseInt throw, which falls to the catch below. Only the 40-year upper bound is
            // checked here; each calculator enforces its own minimum. The amount fields are only
            // checked for emptiness, and their numbers are parsed later inside the calculators.
            if (yearsOfSvcString.equals("") || Integer.parseInt(yearsOfSvcString) > 40) {
                updateResponseText("The years of service cannot be blank or greater than 40 years.. " +
                        "Please enter a valid input.");
                yearsTxt.requestFocus();
            } else if (wagesString.equals("")) {
                updateResponseText("Please enter a valid wages amount.");
                wagesTxt.requestFocus();
            } else if (employeeShareString.equals("")) {
                updateResponseText("Please enter a valid employee share amount.");
                employeeShareTxt.requestFocus();
            } else if (employerShareString.equals("")) {
                updateResponseText("Please enter a valid employer share amount.");
                employerShareTxt.requestFocus();
            } else {
                valid = true;
            }
        } catch (Exception e) {
            updateResponseText("An error occurred. Please try again later.");
        }
        return valid;
    }

    private void updateResponseText(String text) {
        responseTxt.setText(text);
    }

    private long calculateEPFWithdrawalForMarriage() throws Exception {
        long empAmt;
        // Years are parsed again here because validation kept only the string.
        if (Integer.parseInt(yearsOfSvcString) < 7) {
            errorMsg = getErrorString(7, "Marriage for Self/Children/Siblings");
            throw new Exception();
        } else {
            // Employee share for marriage is 50% of its own contribution
            empAmt = Integer.parseInt(employeeShareString)/2;
        }
        return empAmt;
    }

    private long calculateEPFWithdrawalForEducation() throws Exception {
        long empAmt;
        if (Integer.parseInt(yearsOfSvcString) < 7) {
            errorMsg = getErrorString(7, "Education of Self/Children");
            throw new Exception();
        } else {
            // Employee share for education expense is 50% of own contribution
            empAmt = Integer.parseInt(employeeShareString)/2;
        }
        return empAmt;
    }

    private long calculateEPFWithdrawalForPurchase() throws Exception {
        long empAmt;
        if (Integer.parseInt(yearsOfSvcString) < 3) {
            errorMsg = getErrorString(3, "Purchase/Construction of House/Land");
            throw new Exception();
        } else {
            // Employee share for house purchase or construction can be 90% of own + employer
            empAmt = 90L*(Integer.parseInt(employeeShareString)+Integer.parseInt(employerShareString))/100;
        }
        return empAmt;
    }

    private long calculateEPFWithdrawalForRepayment() throws Exception {
        long empAmt, wagesCap, epf;
        if (Integer.parseInt(yearsOfSvcString) < 10) {
            errorMsg = getErrorString(10, "Repayment of Existing Home Loan");
            throw new Exception();
        } else {
            // Home loan repayment can be own + employer contribution
            // but it should not exceed 36 times wages
            wagesCap = 36 * Integer.parseInt(wagesString);
            epf = Integer.parseInt(employeeShareString) + Integer.parseInt(employerShareString);
            // This takes the smaller of the combined contribution and the cap; when they are
            // equal, the contribution itself is returned.
            if (epf <= wagesCap) {
                empAmt = epf;
            } else {
                empAmt =wagesCap;
            }
        }
        return empAmt;
    }

    private long calculateEPFWithdrawalForRepairs() throws Exception {
        long empAmt, wagesCap, emp;
        if (Integer.parseInt(yearsOfSvcString) < 5) {
            errorMsg = getErrorString(5, "Repairs/Alteration of Existing House/Flat");
            throw new Exception();
        } else {
            // Employee share for house repairs can be 100% of own contribution
            // but it should not exceed 12 times wages

            wagesCap = 12 * Integer.parseInt(wagesString);
            emp = Integer.parseInt(employeeShareString);
            if (emp <= wagesCap) {
                empAmt = emp;
            } else {
                empAmt = wagesCap;
            }
        }
        return empAmt;
    }

    /**
     * There is no minimum service check, so this method has no throws clause. A parse failure
     * still throws NumberFormatException to the catch in the click handler. With wages 15000 the
     * cap is 90000, so a share of 120000 is reduced to 90000.
     */
    private long calculateEPFWithdrawalForMedical()  {
        long empAmt, wagesCap, emp;
        // no service years required

            // Employee share for medical treatment can be 100% of own contribution
            // but it should not exceed 6 times wages

            wagesCap = 6 * Integer.parseInt(wagesString);
            emp = Integer.parseInt(employeeShareString);
            if (emp <= wagesCap) {
                empAmt = emp;
            } else {
                empAmt = wagesCap;
            }

        return empAmt;
    }

    @NonNull
    private String getErrorString(int requiredSvcYears, String purpose) {
        return "Sorry!! The minimum service/contribution should be " + requiredSvcYears +
                " years for the EPF withdrawal under the purpose '" + purpose + "'. \n" +
                "Please contact your EPFO office for further details.";
    }

    /**
     * The count and documents views are blanked so details from an earlier success do not sit
     * beside the error.
     */
    private void handleErrorScenario() {
        updateResponseText(errorMsg);
        noOfTimesAllowed.setText("");
        docsRequired.setText("");
    }

    private void displayResponse() {
        // The amount is appended as a plain long, with no digit grouping.
        updateResponseText("Congratulations!! Your EPF eligibility amount for withdrawal is : INR " + epfAmountEligible);
        noOfTimesAllowed.setText(noOfTimes);
        docsRequired.setText(docsReq);
    }
}
