/*
 * Runs a two-page time tool in a ViewPager: one page shows the hours and minutes from a start time
 * to an end time, wrapping past midnight, and the other adds or subtracts an hours-and-minutes
 * amount from a start time. Three Calendar fields hold the picked clock times. TimePickerDialogs
 * write into them and then call an update method that shows the HH:mm input and recomputes that
 * page's result. Both result methods also show or hide the activity's clear button, depending on
 * whether any of the four duration boxes has text. onCreateView must run before any update,
 * because it creates every view reference and calendar.
 */
package app.tools;

import android.app.TimePickerDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TimePicker;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.solraNex.CalcKit.Calculator;
import com.solraNex.CalcKit.KeypadController;
import com.solraNex.CalcKit.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.joda.time.DateTime;
import org.joda.time.Period;
import org.joda.time.PeriodType;

public class OtherTimeFragment extends Fragment {

	private ViewPager viewPager;
	private EditText differenceFromEdit, differenceToEdit, differenceHoursEdit, differenceMinutesEdit, addFromEdit, addHoursEdit, addMinutesEdit, addResultEdit;
	private Spinner methodSpinner;
	private TimePickerDialog startTimePicker, endTimePicker, addTimePicker;
	private Calendar startCalendar, endCalendar, addCalendar;
	/**
	 * True while the method spinner is at position 0; otherwise updateAddResult subtracts.
	 */
	private boolean isAddMode = true;

	private View rootView;

	/**
	 * Returns the two page views that already exist in the layout, so isViewFromObject compares by
	 * identity. The titles are read at construction, so the fragment must be attached by then.
	 */
	class TimePagerAdapter extends PagerAdapter {
		private String[] titles = {
			getResources().getString(R.string._other_time_difference),
			getResources().getString(R.string._other_add_or_subtract_time)
		};

		@Override
		public CharSequence getPageTitle(int position) {
			return titles[position];
		}

		@Override
		public int getCount() {
			return titles.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(View collection, int position) {

			switch(position){
				case 0: return rootView.findViewById(R.id.other_time_viewpager_1);
				case 1: return rootView.findViewById(R.id.other_time_viewpager_2);
				default: throw new RuntimeException("Invalid Tab Position");
			}
		}
	}

	/**
	 * Reads hours and minutes, counting an empty box as 0, moves the add-page start time forward
	 * or backward by them, and writes the result as HH:mm. Only the clock part is shown, so 23:30
	 * plus 1 h 45 min shows 01:15 and 00:10 minus 45 min shows 23:25.
	 */
	private void updateAddResult() {
		int hours = addHoursEdit.getText().toString().equals("") ? 0 : Integer.parseInt(addHoursEdit.getText().toString());
		int minutes = addMinutesEdit.getText().toString().equals("") ? 0 : Integer.parseInt(addMinutesEdit.getText().toString());

		// Any fixed day works here, because only the hour and minute of the result are formatted;
		// the date and seconds from addCalendar are dropped.
		DateTime startTime = new DateTime(2020, 1, 20, addCalendar.get(Calendar.HOUR_OF_DAY), addCalendar.get(Calendar.MINUTE));

		org.joda.time.base.AbstractInstant result = isAddMode ? startTime.plusHours(hours).plusMinutes(minutes) : startTime.minusHours(hours).minusMinutes(minutes);

		SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");

		addResultEdit.setText(timeFormat.format(result.toDate()));

		// The clear button is hidden only when all four duration boxes on both pages are empty;
		// the From, To and result boxes are not checked.
		if (differenceHoursEdit.getText().toString().equals("") && differenceMinutesEdit.getText().toString().equals("") && addHoursEdit.getText().toString().equals("") && addMinutesEdit.getText().toString().equals("")) {
			((Calculator)rootView.getContext()).findViewById(R.id.navbar_default_clear).setVisibility(View.GONE);
		} else {
			((Calculator)rootView.getContext()).findViewById(R.id.navbar_default_clear).setVisibility(View.VISIBLE);
		}
	}

	private void updateAddFromTime(){
		SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");

		addFromEdit.setText(timeFormat.format(addCalendar.getTime()));

		updateAddResult();
	}

	/**
	 * Computes end minus start as hours and minutes with a time-only PeriodType, so no day field
	 * absorbs the hours. When the end is earlier than the start, the parts come out negative and
	 * are turned into the forward distance across midnight.
	 */
	private void updateDifferenceResult() {
		DateTime startTime = new DateTime(2020, 1, 20, startCalendar.get(Calendar.HOUR_OF_DAY), startCalendar.get(Calendar.MINUTE));
		DateTime endTime = new DateTime(2020, 1, 20, endCalendar.get(Calendar.HOUR_OF_DAY), endCalendar.get(Calendar.MINUTE));

		Period differenceTime = new Period(startTime, endTime, PeriodType.time());

		int hours = differenceTime.getHours();
		int minutes = differenceTime.getMinutes();

		// A negative difference wraps around midnight
		if (hours <= 0 && minutes < 0) {
			// Negative minutes borrow an hour: 22:30 to 01:15 gives -21 h -15 min, which becomes 2
			// h 45 min, and 10:30 to 10:00 gives 0 h -30 min, which becomes 23 h 30 min.
			hours += 23;
			minutes += 60;
		} else if (hours < 0 && minutes >= 0) {
			// With whole negative hours only, 10:00 to 08:00 gives -2 h 0 min, which becomes 22 h.
			hours += 24;
		}

		// A zero part is shown as an empty box, so equal times leave both boxes empty, which also
		// lets the clear button hide.
		differenceHoursEdit.setText(hours == 0 ? "" : Integer.toString(hours));
		differenceMinutesEdit.setText(minutes == 0 ? "" : Integer.toString(minutes));

		// Same visibility rule as in updateAddResult.
		if (differenceHoursEdit.getText().toString().equals("") && differenceMinutesEdit.getText().toString().equals("") && addHoursEdit.getText().toString().equals("") && addMinutesEdit.getText().toString().equals("")) {
			((Calculator)rootView.getContext()).findViewById(R.id.navbar_default_clear).setVisibility(View.GONE);
		} else {
			((Calculator)rootView.getContext()).findViewById(R.id.navbar_default_clear).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Shows the picked start time and then recomputes; updateDifferenceToTime does the same for
	 * the end time.
	 */
	private void updateDifferenceFromTime(){
		SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");

		differenceFromEdit.setText(timeFormat.format(startCalendar.getTime()));

		updateDifferenceResult();
	}

	private void updateDifferenceToTime(){
		SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");

		differenceToEdit.setText(timeFormat.format(endCalendar.getTime()));

		updateDifferenceResult();
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.v4_tool_other_time, container, false);

		KeypadController.hideKeypad();

		differenceFromEdit = (EditText) rootView.findViewById(R.id.other_time_dif_from);
		differenceToEdit = (EditText) rootView.findViewById(R.id.other_time_dif_to);
		differenceHoursEdit = (EditText) rootView.findViewById(R.id.other_time_dif_result_hours);
		differenceMinutesEdit = (EditText) rootView.findViewById(R.id.other_time_dif_result_minutes);

		addFromEdit = (EditText) rootView.findViewById(R.id.other_time_add_from);
		addHoursEdit = (EditText) rootView.findViewById(R.id.other_time_add_hours);
		addMinutesEdit = (EditText) rootView.findViewById(R.id.other_time_add_minutes);
		addResultEdit = (EditText) rootView.findViewById(R.id.other_time_add_result);

		methodSpinner = (Spinner)rootView.findViewById(R.id.other_time_add_method);

		// The anonymous listeners below reach fields and views through this reference.
		final OtherTimeFragment fragment = this;

		// The icon belongs to the activity navbar, so this replaces any listener another tool set
		// on it. It resets all three calendars and the From and To texts to the current time,
		// empties the durations and the add result, and finally hides the clear button.
		getActivity().findViewById(R.id.navbar_default_clear_icon).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view){
				// Reset Values
				fragment.startCalendar.setTime(new Date());
				fragment.endCalendar.setTime(new Date());
				fragment.addCalendar.setTime(new Date());
				fragment.differenceFromEdit.setText(new SimpleDateFormat("HH:mm").format(new Date()));
				fragment.differenceToEdit.setText(new SimpleDateFormat("HH:mm").format(new Date()));
				fragment.differenceHoursEdit.setText("");
				fragment.differenceMinutesEdit.setText("");

				fragment.addFromEdit.setText(new SimpleDateFormat("HH:mm").format(new Date()));
				fragment.addHoursEdit.setText("");
				fragment.addMinutesEdit.setText("");
				// Emptying the add boxes can fire their text watcher, which refills the result
				// through updateAddResult, so the result is cleared after them to make sure it
				// ends up empty.
				fragment.addResultEdit.setText("");


				KeypadController.hideKeypad();

				((Calculator)fragment.rootView.getContext()).findViewById(R.id.navbar_default_title).requestFocus();
				// The same focus and keyboard cleanup runs again 200 ms later on a Handler tied to
				// the calling thread's Looper, ending with focus on the navbar title so that no
				// input box keeps it.
				new android.os.Handler().postDelayed(new Runnable(){
					@Override
					public void run(){
						View currentFocus = ((Calculator)fragment.rootView.getContext()).getCurrentFocus();
						if (currentFocus != null) {
							currentFocus.clearFocus();
						}
						InputMethodManager imm = (InputMethodManager)fragment.rootView.getContext().getSystemService(fragment.rootView.getContext().INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(((Calculator)fragment.rootView.getContext()).getWindow().getDecorView().getRootView().getWindowToken(), 0);

						KeypadController.hideKeypad();

						((Calculator)fragment.rootView.getContext()).findViewById(R.id.navbar_default_title).requestFocus();
					}
				}, 200);

				((Calculator)fragment.rootView.getContext()).findViewById(R.id.navbar_default_clear).setVisibility(View.GONE);
			}
		});

		// Each picker dialog is created once below and opens at its calendar's hour and minute as
		// they are at this moment.
		startCalendar = Calendar.getInstance();
		endCalendar = Calendar.getInstance();

		TimePickerDialog.OnTimeSetListener startTimePickerListener = new TimePickerDialog.OnTimeSetListener() {
			@Override
			public void onTimeSet(TimePicker view, int selectedHour, int selectedMinute) {
				// Only the hour and minute change; the calendar's date and seconds stay as they
				// were and are ignored later.
				fragment.startCalendar.set(Calendar.HOUR_OF_DAY, selectedHour);
				fragment.startCalendar.set(Calendar.MINUTE, selectedMinute);

				updateDifferenceFromTime();
			}
		};

		TimePickerDialog.OnTimeSetListener endTimePickerListener = new TimePickerDialog.OnTimeSetListener() {
			@Override
			public void onTimeSet(TimePicker view, int selectedHour, int selectedMinute) {
				fragment.endCalendar.set(Calendar.HOUR_OF_DAY, selectedHour);
				fragment.endCalendar.set(Calendar.MINUTE, selectedMinute);

				updateDifferenceToTime();
			}
		};

		// The final argument true makes the pickers 24-hour, which matches the HH:mm format used
		// for display.
		startTimePicker = new TimePickerDialog(rootView.getContext(), startTimePickerListener, startCalendar.get(Calendar.HOUR_OF_DAY), startCalendar.get(Calendar.MINUTE), true);
		endTimePicker = new TimePickerDialog(rootView.getContext(), endTimePickerListener, endCalendar.get(Calendar.HOUR_OF_DAY), endCalendar.get(Calendar.MINUTE), true);

		differenceFromEdit.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view){
				fragment.startTimePicker.show();
			}
		});


		differenceToEdit.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view){
				fragment.endTimePicker.show();
			}
		});

		// The initial text shows the current time, which matches the calendars just created.
		SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
		differenceFromEdit.setText(timeFormat.format(new Date()));
		differenceToEdit.setText(timeFormat.format(new Date()));

		// Add time cards

		addCalendar = Calendar.getInstance();

		// Listener
		TimePickerDialog.OnTimeSetListener addTimePickerListener = new TimePickerDialog.OnTimeSetListener() {
			@Override
			public void onTimeSet(TimePicker view, int selectedHour, int selectedMinute) {
				fragment.addCalendar.set(Calendar.HOUR_OF_DAY, selectedHour);
				fragment.addCalendar.set(Calendar.MINUTE, selectedMinute);

				updateAddFromTime();
			}
		};

		addTimePicker = new TimePickerDialog(rootView.getContext(), addTimePickerListener, addCalendar.get(Calendar.HOUR_OF_DAY), addCalendar.get(Calendar.MINUTE), true);

		addFromEdit.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view){
				fragment.addTimePicker.show();
			}
		});

		addFromEdit.setText(timeFormat.format(new Date()));

		addHoursEdit.setOnFocusChangeListener(KeypadController.focusNumpadListener);

		addMinutesEdit.setOnFocusChangeListener(KeypadController.focusNumpadListener);

		// Add text change listeners
		TextWatcher addTextWatcher = new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start,
										  int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start,
									  int before, int count) {
			}

			// Any edit to the hours or minutes box recomputes the add result.
			public void afterTextChanged(Editable s) {
				fragment.updateAddResult();
			}
		};

		addHoursEdit.addTextChangedListener(addTextWatcher);
		addMinutesEdit.addTextChangedListener(addTextWatcher);

		methodSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				// Position 0 means add and any other position means subtract; the result is
				// recomputed at once in the new direction.
				fragment.isAddMode = fragment.methodSpinner.getSelectedItemPosition() == 0;

				updateAddResult();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
        
        //Initialize Adapter
        TimePagerAdapter tPagerAdapter = new TimePagerAdapter();
        
        //Initialize ViewPager
        viewPager = (ViewPager)rootView.findViewById(R.id.other_time_viewpager);
        viewPager.setAdapter(tPagerAdapter);
        
        return rootView;
    }

    /**
     * These lifecycle overrides only call the superclass and add no behaviour of their own.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
}
