/*
 * Lets the user pick a TimePeriod, listing every constant by its enum name and starting on DAY so
 * the first chart load has a value.
 */
package com.welremex.ispe.ui.views.superuser.graph;

import com.welremex.ispe.model.superuser.TimePeriod;
import com.vaadin.flow.component.combobox.ComboBox;

public class TimePeriodComboBox extends ComboBox<TimePeriod> {
    public TimePeriodComboBox() {
        setLabel("Time Period");
        setItems(TimePeriod.values());
        setItemLabelGenerator(TimePeriod::name);
        setValue(TimePeriod.DAY);
    }
}
