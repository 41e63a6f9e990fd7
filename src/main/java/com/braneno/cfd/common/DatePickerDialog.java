/*
 * Shows a custom date dialog whose title gives the chosen day in English as weekday, day, short
 * month and year, and hands the picked date to the Info callback when Set is tapped. init runs
 * from onCreate, binds the views and starts the calendar at the current moment. setDatePicker then
 * seeds the picker and registers the change listener that keeps the calendar and the title in
 * step. Views are bound only in onCreate, so setDatePicker works only once the dialog has been
 * created, and setInfo must be called before Set is tapped.
 */
package com.braneno.cfd.common;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import com.braneno.cfd.activity.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DatePickerDialog extends AlertDialog {

    private Context context;
    private TextView title;
    private Button cancel,set;
    private Calendar calendar = null;
    private SimpleDateFormat simpleDateFormat = null;
    private DatePicker datePicker;
    private Info info;

    public DatePickerDialog(Context context) {
        super(context);
        this.context=context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    private void init(){
        setContentView(R.layout.date_picker_dialog);
        title=(TextView)findViewById(R.id.title);
        cancel= (Button)findViewById(R.id.dg_cancel);
        set   =(Button)findViewById(R.id.dg_set);

        cancel.setOnClickListener(onClickListener);
        set.setOnClickListener(onClickListener);

        calendar=Calendar.getInstance(Locale.ENGLISH);
        simpleDateFormat = new SimpleDateFormat("EEE, dd MMM yyyy",Locale.ENGLISH);
        title.setText(simpleDateFormat.format(calendar.getTime()));

        datePicker=(DatePicker)findViewById(R.id.date_picker);
    }

    private View.OnClickListener onClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v==set){
                // The calendar keeps the time of day from when init ran. Only year, month and day
                // change, through setTitle.
                info.onDateSet(calendar.getTime());
            }
            dismiss();
        }
    };

    private DatePicker.OnDateChangedListener onDateChangedListener=new DatePicker.OnDateChangedListener() {
        @Override
        public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            setTitle(year, monthOfYear, dayOfMonth);
        }
    };

    private void setTitle(int year,int month,int day){
        calendar.set(Calendar.YEAR,    year);
        // The month is zero-based here, as in both DatePicker and Calendar, so 0 is January.
        calendar.set(Calendar.MONTH,   month);
        calendar.set(Calendar.DATE,    day);
        title.setText(simpleDateFormat.format(calendar.getTime()));
    }
    public void setDatePicker(int year,int month,int day){
        // Shows the raw values, with the month still zero-based.
        Toast.makeText(context,year + "_" + month + "_" + day,Toast.LENGTH_SHORT).show();
        setTitle(year,month,day);
        // Sets the picker's shown date and attaches the listener. Without this call, later changes
        // in the picker would update neither the title nor the calendar.
        datePicker.init(year,month,day, onDateChangedListener);
    }

    public void setInfo(Info info) { this.info = info; }

    public interface Info{
        void onDateSet(Date date);
    }
}
