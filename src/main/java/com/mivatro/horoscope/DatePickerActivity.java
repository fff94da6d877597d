package com.mivatro.horoscope;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.DatePicker;

import java.util.Calendar;
import java.util.Date;

/**
 * Launcher. After the first run it goes straight to MainActivity. On the first run it shows the
 * privacy dialog, whose Agree starts this activity again with "notFirstRun" 0 to ask for the
 * birth date; the date gives the signs, and MainActivity starts with "notFirstRun" 1.
 */
public class DatePickerActivity extends AppCompatActivity {

    /**
     * 1 when the user signed in with Facebook. No sign-in is offered, so it stays 0.
     */
    public static int isFacebookLogin = 0;

    private static final String PRIVACY_DIALOG = "privacyDialog";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!SharedPrefs.getBoolean("firstTimeEnterTheApp", true, this)) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
            return;
        }

        if (!getIntent().hasExtra("notFirstRun")) {
            // The dialog starts the date screen as a new activity, so this one closes once the
            // dialog is gone, unless it is only being recreated.
            getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
                @Override
                public void onFragmentDetached(FragmentManager fm, Fragment f) {
                    if (f instanceof PrivacyDialogFragment && !isChangingConfigurations()) {
                        finish();
                    }
                }
            }, false);
            if (savedInstanceState == null) {
                new PrivacyDialogFragment().show(getSupportFragmentManager(), PRIVACY_DIALOG);
            }
            return;
        }

        setContentView(R.layout.activity_date_picker);
        final DatePicker datePicker = (DatePicker) findViewById(R.id.datePicker);
        datePicker.setMaxDate(System.currentTimeMillis());

        findViewById(R.id.continue_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveBirthday(DatePickerActivity.this, datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
                Intent intent = new Intent(DatePickerActivity.this, MainActivity.class);
                intent.putExtra("notFirstRun", 1);
                startActivity(intent);
                finish();
            }
        });
    }

    /**
     * Stores both sign ids, "bday" and "userBday" for the date; month is zero-based.
     */
    private static void saveBirthday(Context context, int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, day);
        Date date = calendar.getTime();

        SharedPrefs.putInt("sign", Methods.getHoroscopeSignIdByDate(date), context);
        SharedPrefs.putInt("chineseSign", Methods.getChineseHoroscopeSign(date), context);
        Methods.getStringFromInt(context, month, day);
        SharedPrefs.putString("userBday", Methods.getStringDateUser(month, day, year), context);
    }
}
