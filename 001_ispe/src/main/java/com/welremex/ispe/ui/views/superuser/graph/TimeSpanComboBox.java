/*
 * Offers the time spans 6, 12 and 30, starting on 6; SuperUserChart passes the chosen value to
 * getStatsGroupedBy as its span argument.
 */
package com.welremex.ispe.ui.views.superuser.graph;

import com.vaadin.flow.component.combobox.ComboBox;

import java.util.List;

public class TimeSpanComboBox extends ComboBox<Integer> {
    public static final List<Integer> AVAILABLE_TIME_SPANS = List.of(6, 12, 30);
    public static final int DEFAULT_TIME_SPAN = 6;

    public TimeSpanComboBox() {
        setLabel("Time Span");
        setItems(AVAILABLE_TIME_SPANS);
        setValue(DEFAULT_TIME_SPAN);
    }
}
