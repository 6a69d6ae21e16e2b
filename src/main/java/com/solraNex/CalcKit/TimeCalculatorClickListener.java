/*
 * Forwards each click to TimeCalculator.useValueInUnit with the calculator, label, unit and dialog
 * array captured at construction, so one handler can serve many buttons that differ only in those
 * values.
 */
package com.solraNex.CalcKit;

import android.view.View;

// Listener
public final class TimeCalculatorClickListener implements View.OnClickListener {
    public final TimeCalculator calculator;
    public final String label;
    public final TimeCalculator.TimeUnit option;
    /**
     * The field holds the caller's array itself, so an element stored in it after construction is
     * still seen when a click arrives.
     */
    public final androidx.appcompat.app.b_2[] dialogs;

	public TimeCalculatorClickListener(TimeCalculator calculator, String label, TimeCalculator.TimeUnit option, androidx.appcompat.app.b_2[] dialogs) {
        super();
        this.calculator = calculator;
        this.label = label;
        this.option = option;
        this.dialogs = dialogs;
	}

    @Override
    public final void onClick(View view) {
        TimeCalculator.useValueInUnit(this.calculator, this.label, this.option, this.dialogs, view);
    }
}
