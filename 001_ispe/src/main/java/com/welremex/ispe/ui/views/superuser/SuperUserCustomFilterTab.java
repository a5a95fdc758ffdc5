/*
 * Spring-managed filter tab that lets the user pick a date range and request state and shows the
 * matching super-user requests in a grid. Pressing Filter or calling loadTabState runs
 * reloadTable, which queries the service and swaps in a new grid. Each reload, and each row
 * double-click, stores the current filter values in the UI's data map under SUPER_USER_FILTER.
 * loadTabState reads them back so a later tab instance in the same UI can restore them. Both
 * reloadTable and loadTabState call getUI().get(), so they need the tab attached to a UI,
 * otherwise Optional.get throws.
 */
package com.welremex.ispe.ui.views.superuser;

import com.welremex.ispe.model.superuser.SuperUserFilterParameters;
import com.welremex.ispe.model.superuser.SuperUserRequestState;
import com.welremex.ispe.service.SuperUserService;
import com.welremex.ispe.ui.common.NotificationUtils;
import com.vaadin.flow.component.ComponentUtil;
import com.vaadin.flow.component.UI;
import com.vaadin.flow.component.button.Button;
import com.vaadin.flow.component.combobox.ComboBox;
import com.vaadin.flow.component.datepicker.DatePicker;
import com.vaadin.flow.component.formlayout.FormLayout;
import com.vaadin.flow.component.icon.Icon;
import com.vaadin.flow.component.icon.VaadinIcon;
import com.vaadin.flow.component.orderedlayout.HorizontalLayout;
import com.vaadin.flow.component.orderedlayout.VerticalLayout;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.Period;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * With prototype scope, each lookup gets a fresh tab, so any saved filter reaches a new instance
 * only through the UI data map.
 */
@Scope("prototype")
@Component
public class SuperUserCustomFilterTab extends VerticalLayout {

	public static final String SUPER_USER_FILTER = "su-filter";

	/**
	 * Field injection happens after construction, so the constructor must not use the service; it
	 * is first used in reloadTable.
	 */
	@Autowired
	private SuperUserService superUserService;

	private SuperUserRequestGrid grid;

	private final DatePicker fromDatePicker;
	private final DatePicker toDatePicker;
	private final ComboBox<SuperUserRequestState> stateComboBox;

	/**
	 * This records whether a grid is currently added, so the previous grid is removed before a new
	 * one replaces it.
	 */
	private boolean gridSet = false;

	public SuperUserCustomFilterTab() {
		setSizeFull();
		HorizontalLayout filterLayout = new HorizontalLayout();
		filterLayout.setSpacing(true);
		filterLayout.setSizeUndefined();
		add(filterLayout);

		fromDatePicker = new DatePicker("From");
		FormLayout fromDateLayout = new FormLayout(fromDatePicker);
		filterLayout.add(fromDateLayout);

		toDatePicker = new DatePicker("To");
		FormLayout toDateLayout = new FormLayout(toDatePicker);
		filterLayout.add(toDateLayout);

		stateComboBox = new ComboBox<>("Time Period");
		stateComboBox.setWidth("210px");
		stateComboBox.setItems(SuperUserRequestState.values());
		stateComboBox.setValue(SuperUserRequestState.USED);
		stateComboBox.setItemLabelGenerator(SuperUserRequestState::getCaption);
		FormLayout stateLayout = new FormLayout(stateComboBox);
		filterLayout.add(stateLayout);

		Button button = new Button("Filter", new Icon(VaadinIcon.FILTER));
		button.addClassName("margin-top");
		button.getStyle().set("align-self", "end");

		button.addClickListener(e -> reloadTable());
		filterLayout.add(button);
	}

	private void reloadTable() {
		LocalDate from = fromDatePicker.getValue();
		LocalDate to = toDatePicker.getValue();
		if (from == null || to == null) {
			NotificationUtils.showError("Date fields are not filled!");
			return;
		}
		// The filter is saved before the query so the stored state matches what is about to be
		// shown.
		UI ui = getUI().get();
		saveTabState(ui);
		if (gridSet) {
			remove(grid);
		}

		SuperUserRequestState state = stateComboBox.getValue();
		grid = new SuperUserRequestGrid(state);
		// The range is inclusive of whole days: from at 00:00 up to to at 23:59:59.999999999, so
		// picking the same day for both covers that entire day.
		grid.init(superUserService.findByDateRangeAndState(
				from.atStartOfDay(), to.atTime(LocalTime.MAX), state));
		// Remember the current filter when a row is double-clicked
		grid.addItemClickListener(e -> {
			if (e.getClickCount() == 2) {
				saveTabState(ui);
			}
		});
		add(grid);
		gridSet = true;
	}

	private void saveTabState(UI ui) {
		LocalDate from = fromDatePicker.getValue();
		LocalDate to = toDatePicker.getValue();
		SuperUserRequestState state = stateComboBox.getValue();
		SuperUserFilterParameters parameters = new SuperUserFilterParameters(from, to, state);
		ComponentUtil.setData(ui, SUPER_USER_FILTER, parameters);
	}

	/**
	 * This must run after the tab is attached. With no saved filter, it defaults to the last year
	 * up to today with state USED, then loads the grid at once.
	 */
	public void loadTabState() {
		Object data = ComponentUtil.getData(getUI().get(), SUPER_USER_FILTER);
		if (data != null) {
			// The cast relies on saveTabState being the only writer of this key in the shown code.
			SuperUserFilterParameters parameters = (SuperUserFilterParameters) data;
			fromDatePicker.setValue(parameters.getFrom());
			toDatePicker.setValue(parameters.getTo());
			stateComboBox.setValue(parameters.getState());
		} else {
			fromDatePicker.setValue(LocalDate.now().minus(Period.ofYears(1)));
			toDatePicker.setValue(LocalDate.now());
			stateComboBox.setValue(SuperUserRequestState.USED);
		}
		reloadTable();
	}
}
